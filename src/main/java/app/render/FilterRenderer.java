/*
 * Extends the camera renderer so that each frame's shader also gets a filter code, an effect code,
 * an overlay texture on texture unit 1 and per-effect uniforms, all set in setupShaderHandles. The
 * public setters only store values or raise flags, and setupShaderHandles reads them the next time
 * it runs. For the EMOJI effect those values go to a PaintRenderer, which drawFrame draws over the
 * camera image. The PaintRenderer is created in notifyRenderReady, and releaseGl frees it along
 * with the overlay texture before the base cleanup.
 */
package app.render;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;

import co.talvovel.android.R;

import app.util.GeneralUtils;

import app.gl.GlHelper;

import app.effects.EffectType;
import app.effects.FilterType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import static android.opengl.GLES20.*;

public class FilterRenderer extends CameraRenderer
{
    /**
     * GL name of the loaded overlay; it is -1 until the first load, which the > 0 check in
     * setupShaderHandles relies on before deleting.
     */
    private int overlayTexture = -1;
    private int filterCoordAttrib;
    private FloatBuffer filterCoordBuffer;
    private float tintRed = 0.89F;
    private float tintGreen = 0.82F;
    private float tintBlue = 0.45F;
    private float hueStart;
    private float hueEnd;

    /**
     * Starts at 0, and resource ids are nonzero, so the first setupShaderHandles call always loads
     * an overlay.
     */
    private int overlayResId;

    private PaintRenderer paintRenderer;
    private String imagePath;
    /**
     * These flags are raised by setImagePath and cleared in setupShaderHandles, so the texture
     * delete and upload happen there beside the other GL calls rather than in the setter.
     */
    private boolean resetRequested;
    private boolean pathPending;

    private float intensity = 0.35F;
    private float offsetX, offsetY;
    private Random random = new Random();
    private float lastPickLevel = -1;

    private int[] effectColors;

    public FilterRenderer(Context context, SurfaceTexture surface, int width, int height)
    {
        super(context, surface, width, height);

        // Palette for DISCO_COLORS, from which one entry is picked at random.
        effectColors = GeneralUtils.parseColorArray(context, R.array.effect_colors_list);
    }

    /**
     * FOCUS is checked before the filter, so FOCUS combined with HEFE still gets the radial
     * overlay.
     */
    private int overlayDrawable(FilterType filter, EffectType effect)
    {
        if (effect == EffectType.FOCUS) return R.drawable.filter_overlay_radial;

        if (filter == FilterType.HEFE) return R.drawable.filter_overlay_rect;

        return R.drawable.filter_overlay_normal;
    }

    /**
     * Gives the integer the shader receives as effectType; any effect not listed, EMOJI included,
     * becomes 0.
     */
    private int effectTypeCode(EffectType effect)
    {
        switch (effect)
        {
            case COLORS:
                return 1;
            case SATURATION:
                return 2;
            case STROBE:
                return 3;
            case DISCO_COLORS:
                return 4;
            case COLOR_POP:
                return 5;
            case COLOR_FLOW:
                return 6;
            case FOCUS:
                return 7;
        }

        return 0;
    }

    /**
     * Same idea for the filterType uniform; unlisted filters give 0.
     */
    private int filterTypeCode(FilterType filter)
    {
        switch (filter)
        {
            case BLACK_WHITE:
                return 1;
            case X_PRO:
                return 2;
            case HEFE:
                return 3;
            case HUDSON:
                return 4;
            case MAYFAIR:
                return 5;
            case WILLOW:
                return 6;
            case RISE:
                return 7;
            case AMARO:
                return 8;
            case EARLY_BIRD:
                return 9;
        }

        return 0;
    }

    @Override
    protected void setupShaderHandles()
    {
        super.setupShaderHandles();

        int filterCodeHandler = glGetUniformLocation(programHandle, "filterType");
/// Code for selecting the hard-coded filter ///
        glUniform1i(filterCodeHandler, filterTypeCode(filterType));
        int overlayHandle = glGetUniformLocation(programHandle, "u_FilterTexture");
        filterCoordAttrib = glGetAttribLocation(programHandle, "filterTexCoordinate");

/// Refresh overlay texture if filter/effect changed ///
        int newOverlayDrawable = overlayDrawable(filterType, effectType);

        // Reloads only when the chosen drawable changes, so switching between filters that share
        // an overlay keeps the existing texture.
        if (newOverlayDrawable != overlayResId)
        {
            overlayResId = newOverlayDrawable;

            if (overlayTexture > 0) GlHelper.deleteTexture(overlayTexture);

            overlayTexture = GlHelper.loadTexture(context, overlayResId);
        }

/// Bind the OVERLAY texture onto second texture-unit ///
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, overlayTexture);
        glUniform1i(overlayHandle, 1);

        glEnableVertexAttribArray(filterCoordAttrib);
        // A stride of 8 is two 4-byte floats per vertex; filterCoordBuffer comes from
        // setupTexCoords, which has to have run before this.
        glVertexAttribPointer(filterCoordAttrib, 2, GL_FLOAT, false, 8, filterCoordBuffer);

        int effectTypeHandler = glGetUniformLocation(programHandle, "effectType");
        glUniform1i(effectTypeHandler, effectTypeCode(effectType));

/// If we aren't looking at the "EMOJI"-effect, do the regular shader calculation ///
        if (effectType != EffectType.EMOJI)
        {

            int offsetRHandler = glGetUniformLocation(programHandle, "offsetR");
            int offsetGHandler = glGetUniformLocation(programHandle, "offsetG");
            int offsetBHandler = glGetUniformLocation(programHandle, "offsetB");

            int intensityHandler = glGetUniformLocation(programHandle, "intensityVal");
            int hueStartHandler = glGetUniformLocation(programHandle, "hueRangeStart");
            int hueEndHandler = glGetUniformLocation(programHandle, "hueRangeEnd");

            // Only DISCO_COLORS changes the tint here; other effects keep whatever setTint last
            // stored.
            if (effectType == EffectType.DISCO_COLORS)
            {
                // A new random colour is picked only after the animator has moved at least 0.015
                // since the last pick. lastPickLevel starts at -1 so the first frame always picks.
                if (Math.abs(animator.getValue() - lastPickLevel) >= 0.015F)
                {

                    int color = effectColors[random.nextInt(effectColors.length)];
                    setTint(Color.red(color), Color.green(color), Color.blue(color));

                    lastPickLevel = animator.getValue();
                }
            }

            glUniform1f(offsetRHandler, tintRed);
            glUniform1f(offsetGHandler, tintGreen);
            glUniform1f(offsetBHandler, tintBlue);

            glUniform1f(hueStartHandler, hueStart);
            glUniform1f(hueEndHandler, hueEnd);

            // While recording or animating, the intensity follows the animator; at rest it is
            // fixed at 0.8, and the intensity field is read only in the EMOJI branch.
            if (recording || animator.isRunning())
                glUniform1f(intensityHandler, animator.getValue());
            else
                glUniform1f(intensityHandler, 0.8f);
        }
        else
        {
/// We are looking at the "EMOJI"-effect ///

            if (resetRequested)
            {
                // The old sticker texture is dropped before any new upload, so a path that fails
                // to load leaves nothing drawn rather than the previous image.
                resetRequested = false;
                paintRenderer.invalidate();
            }

/// If a new path was set, load the image as a texture ///
            if (pathPending)
            {
                pathPending = false;

                if (GeneralUtils.isNotEmpty(imagePath))
                    paintRenderer.loadFromPath(imagePath);
            }

            // Example: intensity 0.35 and animator value 0.5 give a scale of 0.35 × 0.5 + 0.25 =
            // 0.425; at rest the scale is the intensity alone.
            if (recording || animator.isRunning())
                paintRenderer.setScale((intensity * animator.getValue()) + 0.25f);
            else
                paintRenderer.setScale(intensity);
            paintRenderer.setTranslation(offsetX, offsetY, 0);
        }
    }

    @Override
    protected void setupTexCoords()
    {
        super.setupTexCoords();

        float[] filterTexCoords = new float[]{ // X, Y
                0, 1,
                0, 0,
                1, 1,
                1, 0 };

        // Direct buffer in native byte order with four bytes per float, as glVertexAttribPointer
        // needs; position(0) rewinds it after the put so GL reads from the first pair.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(filterTexCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        filterCoordBuffer = byteBuffer.asFloatBuffer();
        filterCoordBuffer.put(filterTexCoords);
        filterCoordBuffer.position(0);
    }

    public void setHueIndex(int hueIndex)
    {
        // Index 0 gives a range that wraps past 1.0, from 0.9167 to 0.0833, so hueStart is larger
        // than hueEnd. Other indices centre a window 0.1667 wide on index × 0.1667, so index 2
        // gives 0.25 to 0.4167.
        if (hueIndex == 0)
        {
            hueStart = 0.91666667f;
            hueEnd = 0.083333336f;
        }
        else
        {
            float colorAngle = 0.1666666667f * hueIndex;
            hueStart = colorAngle - 0.083333336f;
            hueEnd = colorAngle + 0.083333336f;
        }
    }

    public void setImagePath(String imagePath)
    {
        // Null or empty paths are ignored, which keeps the current image and flags.
        if (!GeneralUtils.isNotEmpty(imagePath)) return;

        this.imagePath = imagePath;

        resetRequested = true;
        pathPending = true;
    }

    public void setIntensity(float intensity)
    {
        this.intensity = intensity;
    }

    public void setTint(int r, int g, int b)
    {
        // Scales 0–255 channels to the 0–1 range, e.g. 255 gives 1.0 and 128 about 0.502.
        tintRed = r / 255F;
        tintGreen = g / 255F;
        tintBlue = b / 255F;
    }

    public void setOffset(float x, float y)
    {
        this.offsetX = x;
        this.offsetY = y;
    }

    @Override
    protected void releaseGl()
    {
        // paintRenderer stays null if notifyRenderReady never ran.
        if (paintRenderer != null) paintRenderer.destroy();

        GlHelper.deleteTexture(overlayTexture);

        super.releaseGl();
    }

    @Override
    protected void drawFrame()
    {
        super.drawFrame();

        // Drawn after the camera frame so the sticker ends up on top; the null check covers frames
        // drawn before notifyRenderReady.
        if (effectType == EffectType.EMOJI && paintRenderer != null)
        {
/// Render the paint/sticker ///
            paintRenderer.draw(viewMatrix, true, true, true);
        }
    }

    @Override
    protected void disableAttribs()
    {
        super.disableAttribs();

        // Matches the enable done in setupShaderHandles.
        glDisableVertexAttribArray(filterCoordAttrib);
    }

    @Override
    protected void notifyRenderReady()
    {
        // The PaintRenderer constructor compiles and links a GL program, so it is created here
        // rather than in this class's constructor.
        paintRenderer = new PaintRenderer(context);
        super.notifyRenderReady();
    }
}
