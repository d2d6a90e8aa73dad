package co.talvovel.android;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * README's start command: plays the host's part under Robolectric (see {@link LaunchScreen}).
 * args: [0] folder for the PNGs, [1] optional start spec "component [--es key value]... [--esal key a,b]".
 * Its name matches no surefire pattern, so `mvn verify` does not run it as a test.
 */
public final class Launch {

    public static void main(String[] args) {
        System.setProperty("launch.out", args.length > 0 ? args[0] : "target");
        System.setProperty("launch.start", args.length > 1 ? args[1] : "");
        Result result = new JUnitCore().run(LaunchScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
