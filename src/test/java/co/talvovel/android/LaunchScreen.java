package co.talvovel.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part, run by {@link Launch}: starts the launcher activity (or the one named), lets the main looper run,
 * follows each activity that the shown one starts, prints each activity's name and writes a PNG of its window
 * (and of a dialog it shows) under the output folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen {

    private static final int MAX_SCREENS = 6;

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        musicapi.MusicApiServer.start(); // the web music API's stand-in; sets music.api.url to it
        File out = new File(System.getProperty("launch.out", "target"));
        Intent intent = startIntent(context, System.getProperty("launch.start", "").trim());
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            runMainLooper();
            System.out.println("Shown: " + cls.getName());
            String name = screen + "-" + cls.getSimpleName();
            write(activity.getWindow(), new File(out, name + ".png"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                write(dialog.getWindow(), new File(out, name + "-dialog.png"));
            }
            intent = next(context, shadowOf(activity).getNextStartedActivity());
        }
    }

    /** Lets posted and delayed work run, with real time for worker threads that post back. */
    private static void runMainLooper() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(200);
        }
    }

    /** Like `am start -n component --es key value --esal key a,b`; the launcher activity when empty. */
    private static Intent startIntent(Context context, String spec) {
        if (spec.isEmpty()) {
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launcher == null) {
                throw new IllegalStateException("no LAUNCHER activity in the manifest");
            }
            return launcher;
        }
        String[] words = spec.split("\\s+");
        String component = words[0].contains("/") ? words[0].substring(words[0].indexOf('/') + 1) : words[0];
        if (component.startsWith(".")) {
            component = context.getPackageName() + component;
        }
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), component));
        for (int i = 1; i + 2 < words.length; i += 3) {
            if (words[i].equals("--es")) {
                intent.putExtra(words[i + 1], words[i + 2]);
            } else if (words[i].equals("--esal")) {
                intent.putStringArrayListExtra(words[i + 1], new ArrayList<>(Arrays.asList(words[i + 2].split(","))));
            } else {
                throw new IllegalArgumentException("unknown option " + words[i]);
            }
        }
        return intent;
    }

    /** The started activity, when it is one of this app's; an outside intent is printed and ends the run. */
    private static Intent next(Context context, Intent started) {
        if (started == null) {
            return null;
        }
        if (started.getComponent() == null
                || !context.getPackageName().equals(started.getComponent().getPackageName())) {
            System.out.println("Started outside the app: " + started);
            return null;
        }
        return started;
    }

    private static void write(Window window, File file) throws Exception {
        View root = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        int[] copy = {-1};
        PixelCopy.request(window, bitmap, r -> copy[0] = r, new Handler(getMainLooper()));
        shadowOf(getMainLooper()).idle();
        if (copy[0] != PixelCopy.SUCCESS) {
            root.draw(new Canvas(bitmap));
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Window " + root.getWidth() + "x" + root.getHeight() + " -> " + file.getAbsolutePath());
    }
}
