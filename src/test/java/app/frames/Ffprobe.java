package app.frames;

/** Reads a video's size and counted frames with the machine's ffprobe. */
final class Ffprobe {
    private Ffprobe() {
    }

    static String frames(String video) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=width,height,nb_read_frames", "-of", "compact", video)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }
}
