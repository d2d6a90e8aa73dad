package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A yes/no question (title, message and two button labels) that reports the answer to its listener.
 */
public class ConsentDialog extends DialogFragment {

    public interface Listener {
        void onPositive();

        void onNegative();
    }

    private Listener listener;

    public static ConsentDialog create(String title, String message, String positive, String negative) {
        ConsentDialog dialog = new ConsentDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The host dismisses it from its own onDestroy, after its child fragments (this one among them,
     * with its dialog) are already gone: nothing is left to dismiss then.
     */
    @Override
    public void dismiss() {
        if (isAdded()) {
            super.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), (d, which) -> {
                    if (listener != null) listener.onPositive();
                })
                .setNegativeButton(args.getString("negative"), (d, which) -> {
                    if (listener != null) listener.onNegative();
                })
                .create();
    }
}
