package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import co.talvovel.android.R;

public class DialogUtils {

    /***
     * creates a hint dialog according to the given string
     * @param context the context of the caller
     * @param hintText hint to display
     * @return the generated dialog
     */
    public static Dialog showHintDialog(Context context, String hintText) {
        Dialog dialog = new Dialog(context);
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated with no parent, so layout params on the layout's root element are not applied.
        View view = mInflater.inflate(R.layout.dialog_hint, null, false);
        // init view
        TextView hintLabel = view.findViewById(R.id.hint_text);
        TextView hintOkay = view.findViewById(R.id.hint_okay_btn);
        // update the hint if it's provided
        if (GeneralUtils.isNotEmpty(hintText))
            hintLabel.setText(hintText);
        hintOkay.setOnClickListener(clickedView -> dismissDialog(dialog, clickedView));
        // Android requires window features to be requested before content is set, so this must
        // stay above setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
        // The hint dialog is still cancelable with the back button; only outside touches are
        // blocked.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /***
     * creates a progress dialog with loading message
     * @param context the context of the caller
     * @param progressSource source message of progress text view
     * @return the generated dialog
     */
    public static Dialog showProgressDialog(Context context, String progressSource) {
        // This dialog is returned without being shown; the caller must call show() and later
        // dismiss() it.
        Dialog dialog = new Dialog(context);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.dialog_progress_bar, null, false);
        // init view
        TextView progressText = view.findViewById(R.id.progress_text);
        if (GeneralUtils.isNotEmpty(progressSource)) {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(progressSource);
        } else {
            progressText.setVisibility(View.GONE);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Neither back nor outside touch closes the dialog, so only the caller's dismiss() ends
        // it.
        dialog.setCancelable(false);
        return dialog;
    }

    /***
     * dismiss the given dialog
     * @param dialog the dialog to dismiss
     * @param view the clicked view
     */
    private static void dismissDialog(Dialog dialog, View view){
        dialog.dismiss();
    }
}
