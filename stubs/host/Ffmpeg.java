/*
 * Part of the recorder stand-in: runs the machine's ffmpeg (/usr/bin/ffmpeg) and waits for it.
 */
package host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Ffmpeg {

    private Ffmpeg() {
    }

    /** Overwrites the output; throws when ffmpeg fails, as a device encoder error would. */
    static void run(String... arguments) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-nostdin"));
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) throw new IllegalStateException("ffmpeg failed: " + output);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
