package app.frames;

import co.talvovel.android.TestTools;

/** Reads a video's size and counted frames with the machine's ffprobe. */
final class Ffprobe {
    private Ffprobe() {
    }

    static String frames(String video) throws Exception {
        return TestTools.run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=width,height,nb_read_frames", "-of", "compact", video);
    }
}
