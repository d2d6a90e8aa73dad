/*
 * Reads a packaged asset file into one String, line by line. readAsset appends a newline after
 * every line, the last one included, while readAssetLines with withNewlines false joins the lines
 * with nothing between them.
 */
package app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetUtils {

    public static String readAsset(Context context, String filePath) throws IOException {
        return readAssetLines(context, filePath, true);
    }

    public static String readAssetLines(Context context, String filePath, boolean withNewlines) throws IOException {
        InputStream is = context.getAssets().open(filePath);
        // InputStreamReader decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder contents = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            contents.append(line).append(withNewlines ? "\n" : "");
        }

        is.close();
        return contents.toString();
    }
}
