/*
 * Hides the soft keyboard using the window token of the activity's focused view.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

  public static void hideKeyboard(Activity activity) {
    InputMethodManager inputManager =
        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View v = activity.getCurrentFocus();
    // With nothing focused, a detached new View stands in, and its window token is null.
    if (v == null)
      v = new View(activity);
    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

}
