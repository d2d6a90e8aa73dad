/*
 * Stand-in for TedImagePicker (io.github.ParkSangGwon:tedimagepicker is not served here): only the
 * members the app calls. Instead of its own gallery screen it asks the system for images
 * (ACTION_GET_CONTENT, several when multiple) and hands what was picked to the callback; a cancelled
 * pick calls nothing. More than max images: the max message is shown and the first max are kept.
 */
package gun0912.tedimagepicker.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TedImagePicker {

    private static int requests;

    private TedImagePicker() {
    }

    /** The context must be the activity that shows the pick (a ComponentActivity). */
    public static Builder with(Context context) {
        return new Builder((ComponentActivity) context);
    }

    public static final class Builder {
        private final ComponentActivity activity;
        private int max = Integer.MAX_VALUE;
        private int maxMessage;

        Builder(ComponentActivity activity) {
            this.activity = activity;
        }

        /** At most max images; the message (a string resource, may take %d) when more are picked. */
        public Builder max(int max, int maxMessage) {
            this.max = max;
            this.maxMessage = maxMessage;
            return this;
        }

        /** One image; the callback gets its Uri (null when the answer carries none). */
        public void start(Function1<? super Uri, Unit> onSelected) {
            pick(false, uris -> onSelected.invoke(uris.isEmpty() ? null : uris.get(0)));
        }

        /** Several images; the callback gets their Uris (empty when the answer carries none). */
        public void startMultiImage(Function1<? super List<? extends Uri>, Unit> onSelected) {
            pick(true, onSelected::invoke);
        }

        private void pick(boolean multiple, java.util.function.Consumer<List<Uri>> onPicked) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
            ActivityResultLauncher<Intent> started = activity.getActivityResultRegistry().register(
                    "TedImagePicker#" + requests++, new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> {
                        launcher[0].unregister();
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            onPicked.accept(uris(result.getData()));
                        }
                    });
            launcher[0] = started;
            started.launch(intent);
        }

        private List<Uri> uris(Intent data) {
            List<Uri> uris = new ArrayList<>();
            if (data != null && data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            if (uris.size() > max) {
                Toast.makeText(activity, activity.getString(maxMessage, max), Toast.LENGTH_LONG).show();
                uris = new ArrayList<>(uris.subList(0, max));
            }
            return uris;
        }
    }
}
