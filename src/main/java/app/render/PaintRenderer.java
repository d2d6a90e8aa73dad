/*
 * Draws one image as a textured square over the current view, using its own GL program built in
 * the constructor from two shader assets. loadFromPath decodes a file and passes it to setBitmap,
 * which uploads it to a texture and sets ready. draw does nothing until ready is true. The
 * transform is the caller's view matrix plus the stored translation, scale and enabled rotations;
 * invalidate frees the texture, and destroy frees the program as well.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import app.util.AssetUtils;

import app.gl.GlHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import static android.opengl.GLES20.*;

public class PaintRenderer
{

    private int textureUniform, positionAttrib, texCoordAttrib, mvpUniform;

    /**
     * Default size until setScale is called; the quad spans 1 unit, so 0.15 draws it 0.15 units
     * across.
     */
    private float scale = 0.15F;

    /**
     * True only between a successful setBitmap and the next texture delete; it gates both draw and
     * the delete itself.
     */
    private boolean ready;
    private Context context;
    private String vertexSource;
    private String fragmentSource;

    private float translateX, translateY, translateZ;
    private float angleX, angleY, angleZ;

    private boolean rotateXOn;
    private boolean rotateYOn;
    private boolean rotateZOn;

    private int textureId = -1;
    private int program;

    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private FloatBuffer texCoordBuffer;

    /**
     * These arrays are static, so every instance overwrites the same ones, while each instance
     * keeps its own buffers.
     */
    private static float[] vertexCoords;
    private static float[] texCoords;
    private static short[] indices;

    private float mvpMatrix[] = new float[16];

    public PaintRenderer(Context ctx)
    {
        this.context = ctx;
        setup();
    }

    private void deleteTexture()
    {
        // Nothing is deleted unless a texture was uploaded, but ready is cleared either way.
        if (textureId >= 0 && ready)
            glDeleteTextures(1, new int[] { textureId }, 0);
        ready = false;
    }

    /**
     * On a read failure the error is only logged, and the source fields keep their previous
     * values.
     */
    private void loadShaders(String fragmentName, String vertexName)
    {
        try
        {
            fragmentSource = AssetUtils.readAsset(context, fragmentName);
            vertexSource = AssetUtils.readAsset(context, vertexName);
        }
        catch (IOException e)
        {
            Log.e("ImageRenderer", "loadFromShadersFromAssets() failed. Check paths to assets.\n" + e.getMessage());
        }
    }

    /**
     * Builds a unit square centred on the origin, drawn as the two triangles 0-1-2 and 0-2-3
     * through the index buffer.
     */
    private void initBuffers()
    {

/// Setup position vertex coordinates ///
        vertexCoords = new float[]{
                // X, Y, Z
                -0.5f, 0.5f, 0,
                -0.5f, -0.5f, 0,
                0.5f, -0.5f, 0,
                0.5f, 0.5f, 0 };

        // The order of vertexrendering for a quad
        indices = new short[]{
                0, 1, 2, 0, 2, 3 };

        // vertex buffer
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertexCoords.length * 4);
        // Native order lets GL read the floats directly, and position(0) rewinds after the put so
        // drawing starts at the first vertex.
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);

        // indices buffer
        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        // Two bytes per short index, matching GL_UNSIGNED_SHORT in draw.
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);
    }

    /**
     * Drops the current image so that nothing is drawn until the next successful setBitmap.
     */
    public void invalidate()
    {
        deleteTexture();
        ready = false;
    }

    public void destroy()
    {
        deleteTexture();
        glDeleteProgram(program);
    }

    public void draw(float[] viewMatrix, boolean applyScale, boolean applyRotation, boolean applyTranslation)
    {
        if (!ready) return;

        glUseProgram(program);

/// Get handle to vertex shader's vPosition member ///
        positionAttrib = glGetAttribLocation(program, "vPosition");
        // Locations are looked up again on every draw rather than cached.
        texCoordAttrib = glGetAttribLocation(program, "a_texCoord");
        mvpUniform = glGetUniformLocation(program, "uMVPMatrix");
        textureUniform = glGetUniformLocation(program, "paintTexture");


/// Enable a handle to the attribs ///
        glEnableVertexAttribArray(positionAttrib);
        glVertexAttribPointer(positionAttrib, 3, GL_FLOAT, false, 0, vertexBuffer);

        glEnableVertexAttribArray(texCoordAttrib);
        // A stride of 0 means tightly packed data: three floats per position and two per UV. The
        // image texture is then bound to unit 1, replacing whatever was bound there.
        glVertexAttribPointer(texCoordAttrib, 2, GL_FLOAT, false, 0, texCoordBuffer);


/// Apply second texture unit ///
        glActiveTexture(GL_TEXTURE1);

/// Bind the texture to this unit ///
        glBindTexture(GL_TEXTURE_2D, textureId);

/// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 1 ///
        glUniform1i(textureUniform, 1);


/// Setup transformations ///
        System.arraycopy(viewMatrix, 0, mvpMatrix, 0, 16);

        // The view matrix is copied first so the caller's array stays unchanged. Matrix calls
        // post-multiply, so vertices are rotated first, then scaled, then translated.
        if (applyTranslation) Matrix.translateM(mvpMatrix, 0, translateX, translateY, translateZ);

        // The negative X scale mirrors the image left to right.
        if (applyScale) Matrix.scaleM(mvpMatrix, 0, -scale, scale, scale);

        if (applyRotation)
        {
            if (rotateXOn) Matrix.rotateM(mvpMatrix, 0, angleX, 1, 0, 0);
            if (rotateYOn) Matrix.rotateM(mvpMatrix, 0, angleY, 0, 1, 0);
            if (rotateZOn) Matrix.rotateM(mvpMatrix, 0, angleZ, 0, 0, 1);
        }

        glUniformMatrix4fv(mvpUniform, 1, false, mvpMatrix, 0);

/// Draw the triangles ///
        glDrawElements(GL_TRIANGLES, indices.length, GL_UNSIGNED_SHORT, indexBuffer);

/// Disable the attribs ///
        glDisableVertexAttribArray(positionAttrib);
        glDisableVertexAttribArray(texCoordAttrib);
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public void setTranslation(float x, float y, float z)
    {
        this.translateX = x;
        this.translateY = y;
        this.translateZ = z;
    }

    /**
     * Replaces the current image: the old texture is deleted first, and a null bitmap returns with
     * ready false, so nothing is drawn.
     */
    public void setBitmap(Bitmap bitmap)
    {
        deleteTexture();

        if (bitmap == null) return;

        ready = true;

/// Setup texture coordinates for the *image* ///
        texCoords = new float[] { // X, Y
                0, 0,
                0, 1,
                1, 1,
                1, 0 };
        // UV (0,0) goes to the top-left vertex (-0.5, 0.5) and (1,1) to the bottom-right vertex
        // (0.5, -0.5), in the same vertex order as initBuffers.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuffer.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

/// Generate Textures, if more needed, alter these numbers ///
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Unit 1 is the same unit that draw samples from.
        glActiveTexture(GL_TEXTURE1);
        GlHelper.checkGlError("Texture Active generate");
// Set filtering ///
        glBindTexture(GL_TEXTURE_2D, textures[0]);
        GlHelper.checkGlError("Texture bind");
        // Linear filtering without mipmaps, so the single level uploaded below is enough.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);

        // The bitmap is recycled after upload, so callers must not use it again.
        bitmap.recycle();
    }

    /**
     * An undecodable file makes decodeStream return null, so setBitmap leaves nothing to draw; an
     * IOException is printed and the renderer's state is left unchanged.
     */
    public void loadFromPath(String imagePath)
    {
        try
        {
            final Bitmap oBitmap;
            try (FileInputStream in = new FileInputStream(imagePath)) {
                oBitmap = BitmapFactory.decodeStream(in);
            }
            setBitmap(oBitmap);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the shader sources, compiles and links them into one program, then builds the quad
     * buffers that draw uses.
     */
    public void setup()
    {
/// Load the shaders etc. ///
        loadShaders("paint.frag.glsl", "paint.vert.glsl");

        int vertexShader = GlHelper.loadShader(GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = GlHelper.loadShader(GL_FRAGMENT_SHADER, fragmentSource);

        program = glCreateProgram();
        glAttachShader(program, vertexShader);
        glAttachShader(program, fragmentShader);
        glLinkProgram(program);

        initBuffers();
    }
}
