/*
 * Stand-in for the recording screen's effect and filter shader, which the sources lack: a plain
 * pair that draws the camera frame as it is, through the view matrix (zoom, rotation, mirror).
 * The effect and filter uniforms that FilterRenderer sets are absent, so GL ignores them.
 */
package host;

public final class CameraShaders {

    private CameraShaders() {
    }

    public static final String VERTEX =
            "attribute vec4 position;\n"
            + "attribute vec4 camTexCoordinate;\n"
            + "uniform mat4 camTextureTransform;\n"
            + "uniform mat4 uMVPMatrix;\n"
            + "varying vec2 v_CamTexCoordinate;\n"
            + "void main() {\n"
            + "  v_CamTexCoordinate = (camTextureTransform * camTexCoordinate).xy;\n"
            + "  gl_Position = uMVPMatrix * position;\n"
            + "}\n";

    public static final String FRAGMENT =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES camTexture;\n"
            + "varying vec2 v_CamTexCoordinate;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(camTexture, v_CamTexCoordinate);\n"
            + "}\n";
}
