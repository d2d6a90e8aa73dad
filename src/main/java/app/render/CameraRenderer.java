package app.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraMetadata;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.effects.EffectType;
import app.effects.FilterType;
import app.gl.GlHelper;
import app.media.Logger;
import app.ui.picker.CameraFragment;
import app.util.FileUtils;
import audio.anim.AudioAnimator;
import co.talvovel.android.views.glcamera.RecordMode;
import host.CameraShaders;
import host.GlContext;
import host.Recorder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

/**
 * Draws the camera preview onto the screen's surface on its own thread, with the chosen effect and
 * filter, and records it. The listener hears onRenderReady once GL is set up (before the first
 * frame) and onRenderStopped after the shutdown has released GL; both on the render thread.
 * In SING mode the microphone is recorded beside the video. Subclasses add their shader inputs
 * in the hooks, each calling super.
 */
public class CameraRenderer extends HandlerThread implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "CameraRenderer";

    public interface OnRenderReadyListener {
        void onRenderReady();

        void onRenderStopped();
    }

    /** Takes the shutdown to the render thread. */
    public static class RenderHandler extends Handler {
        private static final int MSG_SHUTDOWN = 1;
        private final CameraRenderer renderer;

        RenderHandler(Looper looper, CameraRenderer renderer) {
            super(looper);
            this.renderer = renderer;
        }

        /** GL is released on the render thread, then the listener hears onRenderStopped. */
        public void sendShutdown() {
            sendEmptyMessage(MSG_SHUTDOWN);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHUTDOWN) renderer.quit();
        }
    }

    protected final Context context;
    protected int programHandle;
    protected volatile EffectType effectType = EffectType.NONE;
    protected volatile FilterType filterType = FilterType.NONE;
    protected volatile boolean recording;
    /** The frame's view matrix (animated zoom and rotation, mirrored for the front camera). */
    protected final float[] viewMatrix = new float[16];
    protected AudioAnimator animator;

    private final SurfaceTexture outSurface;
    private final int width;
    private final int height;
    private final float[] cameraMatrix = new float[16];
    private GlContext gl;
    private RenderHandler renderHandler;
    private volatile SurfaceTexture previewTexture;
    private int cameraTexture;
    private int positionAttrib;
    private int texCoordAttrib;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private OnRenderReadyListener listener;
    private CameraFragment cameraFragment;
    private RecordMode recordMode = RecordMode.MUSIC;
    private String musicPath;
    private Recorder recorder;
    private File videoFile;
    private File audioFile;

    public CameraRenderer(Context context, SurfaceTexture outSurface, int width, int height) {
        super(TAG);
        this.context = context;
        this.outSurface = outSurface;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onLooperPrepared() {
        gl = new GlContext(outSurface);
        gl.makeCurrent();
        setupTexCoords();
        programHandle = glCreateProgram();
        glAttachShader(programHandle, GlHelper.loadShader(GL_VERTEX_SHADER, CameraShaders.VERTEX));
        glAttachShader(programHandle, GlHelper.loadShader(GL_FRAGMENT_SHADER, CameraShaders.FRAGMENT));
        glLinkProgram(programHandle);
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        cameraTexture = textures[0];
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        SurfaceTexture texture = new SurfaceTexture(cameraTexture);
        texture.setOnFrameAvailableListener(this, getRenderHandler());
        previewTexture = texture;
        notifyRenderReady();
    }

    @Override
    public void run() {
        super.run();
        // The looper has quit: the shutdown arrived.
        releaseGl();
        if (listener != null) listener.onRenderStopped();
    }

    /** Draws each camera frame. */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(cameraMatrix);
        glViewport(0, 0, width, height);
        glClearColor(0f, 0f, 0f, 1f);
        glClear(GL_COLOR_BUFFER_BIT);
        glUseProgram(programHandle);
        setupShaderHandles();
        drawFrame();
        disableAttribs();
        gl.swapBuffers();
    }

    /** Binds the camera frame and the view matrix; subclasses add their uniforms after it. */
    protected void setupShaderHandles() {
        positionAttrib = glGetAttribLocation(programHandle, "position");
        texCoordAttrib = glGetAttribLocation(programHandle, "camTexCoordinate");
        glEnableVertexAttribArray(positionAttrib);
        glVertexAttribPointer(positionAttrib, 2, GL_FLOAT, false, 8, vertexBuffer);
        glEnableVertexAttribArray(texCoordAttrib);
        glVertexAttribPointer(texCoordAttrib, 2, GL_FLOAT, false, 8, texCoordBuffer);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        glUniform1i(glGetUniformLocation(programHandle, "camTexture"), 0);
        glUniformMatrix4fv(glGetUniformLocation(programHandle, "camTextureTransform"), 1, false, cameraMatrix, 0);
        updateViewMatrix();
        glUniformMatrix4fv(glGetUniformLocation(programHandle, "uMVPMatrix"), 1, false, viewMatrix, 0);
    }

    /**
     * UNIFORM_ZOOM scales the frame up to 1.5 times with the music, ROTATE_ZOOM also turns it up to
     * 30 degrees; the front camera is shown mirrored.
     */
    private void updateViewMatrix() {
        Matrix.setIdentityM(viewMatrix, 0);
        if (cameraFragment != null && cameraFragment.getCameraFacing() == CameraMetadata.LENS_FACING_FRONT) {
            Matrix.scaleM(viewMatrix, 0, -1f, 1f, 1f);
        }
        float value = recording || animator.isRunning() ? animator.getValue() : 0f;
        if (effectType == EffectType.UNIFORM_ZOOM || effectType == EffectType.ROTATE_ZOOM) {
            Matrix.scaleM(viewMatrix, 0, 1f + 0.5f * value, 1f + 0.5f * value, 1f);
        }
        if (effectType == EffectType.ROTATE_ZOOM) {
            Matrix.rotateM(viewMatrix, 0, 30f * value, 0f, 0f, 1f);
        }
    }

    protected void drawFrame() {
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
    }

    protected void disableAttribs() {
        glDisableVertexAttribArray(positionAttrib);
        glDisableVertexAttribArray(texCoordAttrib);
    }

    /** Builds the full-screen quad, once before the first frame. */
    protected void setupTexCoords() {
        vertexBuffer = floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
        texCoordBuffer = floatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** GL is set up and the program linked: the camera may deliver frames now. */
    protected void notifyRenderReady() {
        if (listener != null) listener.onRenderReady();
    }

    /** On shutdown, on the render thread; an unfinished recording is finished first. */
    protected void releaseGl() {
        stopRecording();
        previewTexture.release();
        GlHelper.deleteTexture(cameraTexture);
        glDeleteProgram(programHandle);
        gl.release();
    }

    /** Waits for the render thread's looper when called before it has started. */
    public synchronized RenderHandler getRenderHandler() {
        if (renderHandler == null) renderHandler = new RenderHandler(getLooper(), this);
        return renderHandler;
    }

    /** The texture the camera delivers into; set before onRenderReady. */
    public SurfaceTexture getPreviewTexture() {
        return previewTexture;
    }

    public void setCameraFragment(CameraFragment cameraFragment) {
        this.cameraFragment = cameraFragment;
    }

    /** The song's player, whose level animates the effects. */
    public void setMusicPlayer(AudioAnimator animator) {
        this.animator = animator;
    }

    public void setEffectType(EffectType effectType) {
        this.effectType = effectType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    /** Takes effect from the next frame. */
    public void changeEffect(EffectType effectType) {
        setEffectType(effectType);
    }

    public void changeFilter(FilterType filterType) {
        setFilterType(filterType);
    }

    public void setRecordMode(RecordMode recordMode) {
        this.recordMode = recordMode;
    }

    /** The song: the audio of a MUSIC recording. */
    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setRenderListener(OnRenderReadyListener listener) {
        this.listener = listener;
    }

    /** Starts the video (and in SING mode the microphone) into new temporary files, and the song. */
    public synchronized void startRecording() {
        if (recording) return;
        try {
            videoFile = FileUtils.createTempVideoFile(context);
            audioFile = recordMode == RecordMode.SING ? FileUtils.createTempAudioFile(context) : new File(musicPath);
        } catch (IOException e) {
            Logger.error(TAG, "cannot create the recording files: " + e.getMessage());
            return;
        }
        recorder = new Recorder(videoFile, recordMode == RecordMode.SING ? audioFile : null, width, height);
        recorder.start();
        animator.play();
        recording = true;
    }

    /** Returns once the video (and the microphone) file is complete. */
    public synchronized void stopRecording() {
        if (!recording) return;
        recording = false;
        animator.reset();
        recorder.stop();
    }

    public boolean isRecording() {
        return recording;
    }

    public File getVideoFile() {
        return videoFile;
    }

    /** The microphone's track in SING mode, the song in MUSIC mode. */
    public File getAudioFile() {
        return audioFile;
    }
}
