package app.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import static android.opengl.GLES20.*;

/**
 * GL helpers of the renderers; each runs on the render thread with its GL context current.
 */
public final class GlHelper {

    private static final String TAG = "GlHelper";

    private GlHelper() {
    }

    /** Uploads a bitmap resource as a 2D texture and returns its id. */
    public static int loadTexture(Context context, int resId) {
        int[] ids = new int[1];
        glGenTextures(1, ids, 0);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        glBindTexture(GL_TEXTURE_2D, ids[0]);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        checkGlError("loadTexture");
        return ids[0];
    }

    /** Ids below 1 (-1 for "none yet") name no texture and are skipped. */
    public static void deleteTexture(int textureId) {
        if (textureId > 0) glDeleteTextures(1, new int[]{textureId}, 0);
    }

    /** Compiles a shader; 0 when it does not compile (the log says why). */
    public static int loadShader(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] compiled = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == GL_FALSE) {
            Log.e(TAG, "shader not compiled: " + glGetShaderInfoLog(shader));
            glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static void checkGlError(String operation) {
        int error;
        while ((error = glGetError()) != GL_NO_ERROR) {
            Log.e(TAG, operation + ": glError " + error);
        }
    }
}
