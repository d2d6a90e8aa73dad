/*
 * Turns a burst of camera frames into a looping video. processFrame copies each frame and converts
 * it to a rotated bitmap on the Default dispatcher, then saves it as a JPEG on the IO dispatcher.
 * It counts saved frames, and once FRAME_TOTAL_COUNT are saved, generateVideo builds a concat file
 * and hands it to FfmpegLoopHelper, whose callbacks publish either videoPath or errorMessage on
 * the main thread. The shared state is frameCount, which the IO coroutines update, and the
 * processing flag, which decides whether performCleanup deletes the frames. setEffectType or
 * selectEffect must run before startRecording or any frame, because effectAnalyticsName is
 * lateinit and those paths read it.
 */
package app.frames

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import co.talvovel.android.R
import co.talvovel.android.data.models.MusicItem
import co.talvovel.android.views.record.CameraFacing
import co.talvovel.android.views.record.LoopEffectType
import com.google.firebase.perf.metrics.Trace
import camera.Resolution
import app.events.SingleLiveEvent
import app.media.CrashReporter
import app.media.Logger
import app.media.flip
import app.media.rotate
import app.util.CameraUtils
import app.util.FileCache
import app.util.MediaConstants
import app.util.RemoteConfigValues
import app.video.FFmpegCallback
import app.video.FfmpegLoopHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import capture.Frame
import prefs.Preferences
import render.FrameRenderer
import com.google.firebase.perf.FirebasePerformance
import java.io.File
import java.io.FileOutputStream

class LoopRecordViewModel(
    application: Application, private val prefs: Preferences
) : BaseViewModel(application) {

    /**
     * Set when the frame with index 1 arrives, and subtracted from the clock when the last index
     * arrives to log the capture duration.
     */
    private var captureStartTime = 0L
    /**
     * Only setEffectType assigns this, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var effectAnalyticsName: String
    private val videoPathData = SingleLiveEvent<String>()
    private val errorMessageData = SingleLiveEvent<Int>()

    /**
     * Null before the first video, true from the last captured frame until FFmpeg reports back,
     * then false; performCleanup only deletes frames when it is not true.
     */
    private val processing = MutableLiveData<Boolean>()

    /**
     * A percentage taken from the frame index, for example index 30 of 60 gives 50.
     */
    val progress = MutableLiveData<Int>()

    val isProcessing: MutableLiveData<Boolean>
        get() = processing

    val errorMessage: SingleLiveEvent<Int>
        get() = errorMessageData

    val videoPath: SingleLiveEvent<String>
        get() = videoPathData

    private var highResolution = false

    var resolution: Resolution = Resolution(0, 0)
        set(selectedResolution) {
            field = selectedResolution
            // Only the width is compared, so Resolution(1280, 720) counts as high and
            // Resolution(640, 480) does not; the flag is passed to the encoder.
            highResolution = selectedResolution.width >= 720
        }

    private var selectedMusic: MusicItem? = null

    val recordingState = SingleLiveEvent<Boolean>()

    private val frameRenderer = FrameRenderer(application)

    /**
     * Incremented from several IO coroutines; the increment happens inside the synchronized
     * onFrameProcessed, and the volatile lets other threads see the latest value.
     */
    @Volatile
    private var frameCount = 0

    private var effectType = LoopEffectType.ECHO
    private var cameraLens = CameraFacing.BACK

    // Tracers. A stopped trace can't start again, so each start takes a new one.
    private var captureTrace: Trace =
        FirebasePerformance.getInstance().newTrace("frame_capture")
    private var recordTrace: Trace =
        FirebasePerformance.getInstance().newTrace("record")
    private var generateTrace: Trace =
        FirebasePerformance.getInstance().newTrace("generate_video")

    /**
     * Tracks the number of captured frames and marks the capture as finished after the last one.
     */
    @Synchronized
    private fun onFrameCaptured(totalFrames: Int) {
        // Start time and tracer
        if (totalFrames == 1) {
            captureStartTime = System.currentTimeMillis()
            captureTrace = FirebasePerformance.getInstance().newTrace("frame_capture")
            captureTrace.start()
        }
        // Capture completion is keyed to the frame index, not to a count, so a missing last index
        // would leave recording on and the trace running.
        if (totalFrames == FRAME_TOTAL_COUNT) {
            Logger.log(TAG, " ------------- frameCapture: Frame captured count $totalFrames")
            Logger.log(TAG, " ------------- frameCapture: Completed")
            captureTrace.stop()
            manager.logEffectEvent("capture_end", effectAnalyticsName)
            recordingState.value = false
            // Processing turns true here, before the saves finish, so a cleanup that runs in the
            // meantime keeps the frames still being written.
            processing.value = true
            val frameCaptureDuration = System.currentTimeMillis() - captureStartTime
            Logger.log(
                TAG,
                "Time to capture $totalFrames frames = ${frameCaptureDuration}ms"
            )
        }
    }

    /**
     * Gets the number of processed frames and invokes [generateVideo].
     */
    @Synchronized
    private fun onFrameProcessed() {
        // Counts saved frames rather than indices because saves finish out of order; a frame whose
        // save failed still counts, since saveFrame swallows its exception.
        frameCount++
        Logger.log(TAG, "frame processed: $frameCount")
        if (frameCount == FRAME_TOTAL_COUNT) {
            Logger.log(TAG, " ------------- frameProcessing: Frame processed count $frameCount")
            Logger.log(TAG, " ------------- frameProcessing: Completed")
            // Called from an IO coroutine, so generateVideo is moved to Main, where it can set
            // LiveData values.
            viewModelScope.launch(Dispatchers.Main) { generateVideo() } // LiveData is set on the main thread
            manager.logEffectEvent("capture_save", effectAnalyticsName)
        }
    }

    private fun resetFrameCount() {
        frameCount = 0
    }

    private fun saveFrame(bitmap: Bitmap, frameIndex: Int) {
        // FrameSequenceGenerator is given the same prefix and extension, so both sides must keep
        // CAPTURE_FILE_PREFIX and ".jpg" in step.
        val namePattern = CameraUtils.formatFilePattern(CAPTURE_FILE_PREFIX, ".jpg")
        val fileName = String.format(namePattern, frameIndex)
        val captureDir = FileCache.INSTANCE.getCaptureDir(getApplication())
        val imgFile = File(captureDir, fileName)

        try {
            Logger.log(TAG, "bitmap saved: $frameIndex")
            // use closes the stream even when compress throws; the catch reports the error and
            // does not rethrow, so the caller goes on to onFrameProcessed.
            FileOutputStream(imgFile).use {
                // Convert to JPEG
                bitmap.compress(Bitmap.CompressFormat.JPEG, MediaConstants.JPEG_QUALITY, it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReporter.logImageError(
                "FRAME_CAPTURE",
                CameraUtils.describeBitmap(bitmap),
                imgFile.absolutePath,
                CameraUtils.describeCamera(cameraLens, resolution),
                e.message.toString()
            )
        }
    }

    private fun convertFrameBytes(
        bytes: ByteArray,
        width: Int,
        height: Int,
        cameraLens: CameraFacing,
        frameIndex: Int
    ) {
        // Convert frame image to a bitmap
        val originalBitmap = frameRenderer.toBitmap(bytes, width, height)

        // Rotate side-faced images
        var bitmapRotated = rotate(originalBitmap, 90.0f)

        // Flip the bitmap for the front camera
        val flipX = false
        // Only front-camera frames are flipped, on the Y axis, after the 90-degree rotation; X is
        // never flipped.
        val flipY = cameraLens == CameraFacing.FRONT
        bitmapRotated = flip(bitmapRotated, flipX, flipY)

        // Run in a background thread
        viewModelScope.launch(Dispatchers.IO) {
            // Save image to storage
            saveFrame(bitmapRotated, frameIndex)

            // Recycled once the JPEG is written, because nothing reads the rotated bitmap after
            // this.
            bitmapRotated.recycle()
            onFrameProcessed()
        }

        // Recycle the old bitmap
        originalBitmap.recycle()
    }

    /**
     * captureCount reads frameCount at call time, which is FRAME_TOTAL_COUNT when reached from
     * onFrameProcessed.
     */
    private fun createConcatFile(): File {
        // File name pattern of the saved images
        val namePattern = CameraUtils.formatFilePattern(CAPTURE_FILE_PREFIX, ".jpg")

        // The folder where the images are saved
        val captureDir = FileCache.INSTANCE.getCaptureDir(getApplication())

        // Get the camera metadata
        val cameraMetadata = CameraUtils.describeCamera(cameraLens, resolution)

        // Create the sequence generator
        val sequenceGenerator = FrameSequenceGenerator(
            context = getApplication(),
            captureNamePattern = namePattern,
            captureDir = captureDir,
            captureCount = frameCount,
            cameraConfig = cameraMetadata
        )

        // Return the concat file
        return sequenceGenerator.createConcatFile(effectType)
    }

    private fun generateVideo() {
        // Already true from onFrameCaptured; setting it again keeps cleanup from deleting the
        // frames FFmpeg is about to read.
        processing.value = true
        viewModelScope.launch(Dispatchers.Default) {
            // Create the concat file
            val concatFile = createConcatFile()

            // Create the destination video file
            val destinationFile = FileCache.INSTANCE.createVideoFile(getApplication())

            manager.logProcessEvent(VIDEO_PROCESSING_START, effectAnalyticsName)
            Logger.log(TAG, " --------------- generateVideo: FFmpeg starting")
            generateTrace = FirebasePerformance.getInstance().newTrace("generate_video")
            generateTrace.start()

            // A null selectedMusic passes a null audio path; the frame rate comes from remote
            // config.
            FfmpegLoopHelper.concatAndEncode(
                concatFile.absolutePath, destinationFile.absolutePath, selectedMusic?.path,
                RemoteConfigValues.INSTANCE.videoFrameRate, highResolution,
                object : FFmpegCallback {
                    // Nothing happens at start; progress is not updated during encoding.
                    override fun onStarted() {
                    }

                    override fun onSuccess() {
                        viewModelScope.launch(Dispatchers.Main) { // ffmpeg calls back on its own thread
                        Logger.log(TAG, "------------- generateVideo: FFmpeg command was successful!")
                        generateTrace.stop()
                        recordTrace.stop()
                        manager.logProcessEvent(VIDEO_PROCESSING_SUCCESS, effectAnalyticsName)

                        // Display the video
                        isProcessing.value = false
                        videoPath.value = destinationFile.absolutePath
                        performCleanup()
                        }
                    }

                    override fun onFailure() {
                        viewModelScope.launch(Dispatchers.Main) {
                        Logger.logError(TAG, "------------ generateVideo: FFmpeg command failed!")
                        generateTrace.stop()
                        recordTrace.stop()
                        manager.logProcessEvent(VIDEO_PROCESSING_FAILED, effectAnalyticsName)

                        isProcessing.value = false
                        // A generic error string is shown; the details go only to CrashReporter
                        // below.
                        errorMessage.value = R.string.error_unknown
                        performCleanup()
                        CrashReporter.logConversionError(
                            "VIDEO_ENCODING",
                            concatFile.absolutePath,
                            destinationFile.absolutePath,
                            CameraUtils.describeCamera(cameraLens, resolution),
                            "Failed"
                        )
                        }
                    }
                })
        }
    }

    /**
     * Changes the lens without storing it in preferences.
     */
    fun selectEffect(effectType: LoopEffectType, cameraLens: CameraFacing) {
        setEffectType(effectType)
        setCameraLens(cameraLens, false)
    }

    /**
     * Starts recording unless a recording is already running.
     */
    fun startRecording() {
        // A second start while recording only reports an error and leaves the running capture
        // alone.
        if (recordingState.value == true) {
            errorMessage.value = R.string.glrecord_error_creating_video
            return
        }
        // Removes frames left from an earlier run, unless a video is still being encoded, in which
        // case the files and the count stay.
        performCleanup()
        recordingState.value = true
        recordTrace = FirebasePerformance.getInstance().newTrace("record")
        recordTrace.start()
        manager.logEffectEvent("capture_start", effectAnalyticsName)
    }

    fun performCleanup() {
        Logger.log(TAG, "-------------- performing cleanup")
        // Frames and the count are kept only while a video is being made (processing is true);
        // otherwise, also before the first video (processing still null), they are deleted.
        if (processing.value != true) {
            // Delete the captured frames
            FileCache.INSTANCE.clearCache(getApplication())
            resetFrameCount()
        }
    }

    fun processFrame(frame: Frame) {
        Logger.log(TAG, "frame capture: $frame")
        // The copy given to the background coroutine cannot change if frame.data is changed after
        // this call returns.
        val bytes = frame.data.copyOf()
        val frameIndex = frame.index
        val width = frame.size.width
        val height = frame.size.height
        // For example, index 15 gives (15 / 60) * 100 = 25.
        progress.value = ((frameIndex / FRAME_TOTAL_COUNT.toFloat()) * 100).toInt()
        viewModelScope.launch(Dispatchers.Default) {
            convertFrameBytes(bytes, width, height, cameraLens, frameIndex)
        }
        // Called after the conversion is launched, so the last index can turn processing on before
        // its own save finishes.
        onFrameCaptured(frame.index)
    }

    fun setCameraLens(cameraLens: CameraFacing, writeToPrefs: Boolean) {
        this.cameraLens = cameraLens
        val event = if (cameraLens == CameraFacing.FRONT) "camera_front" else "camera_back"
        manager.logEvent(event)
        // The ordinal is stored, so reordering CameraFacing would change which lens
        // getSavedCameraLens returns.
        if (writeToPrefs) prefs.putInt("lens_position", cameraLens.ordinal)
    }

    fun setEffectType(effectType: LoopEffectType) {
        this.effectType = effectType
        // This is where the lateinit effectAnalyticsName first gets its value.
        effectAnalyticsName = CameraUtils.getEffectName(effectType)
        manager.logChangeEffect(effectAnalyticsName)
    }

    fun setMusicItem(item: MusicItem?) {
        selectedMusic = item
    }

    override fun onCleared() {
        // A cancel event is logged if the screen closes mid-capture or mid-encode.
        if (recordingState.value == true) {
            manager.logEffectEvent("capture_cancel", effectAnalyticsName)
        }
        if (processing.value == true) {
            manager.logEffectEvent("video_processing_cancel", effectAnalyticsName)
        }
        // The renderer is released here; viewModelScope coroutines are cancelled by the ViewModel
        // framework during clearing.
        frameRenderer.release()
        super.onCleared()
    }

    fun abortRecording() {
        // Does nothing unless recording; progress is set back to 0 and the count is reset even
        // when cleanup kept the files.
        if (recordingState.value == true) {
            performCleanup()
            progress.value = 0
            recordingState.value = false
            resetFrameCount()
        }
    }

    fun getSavedCameraLens(): CameraFacing {
        val allFacings = CameraFacing.values()
        val pos = prefs.getInt("lens_position")
        // Any negative or too-large stored value falls back to NONE instead of throwing.
        if (pos >= 0 && pos < allFacings.size) return allFacings[pos]
        return CameraFacing.NONE
    }

    companion object {
        // Number of frames to save from camera
        const val FRAME_TOTAL_COUNT = 60
        const val VIDEO_PROCESSING_START = "video_processing_start"
        const val VIDEO_PROCESSING_SUCCESS = "video_processing_success"
        const val VIDEO_PROCESSING_FAILED = "video_processing_failed"
        const val TAG = "LoopRecordVM"
        const val CAPTURE_FILE_PREFIX = "cap_"
    }
}
