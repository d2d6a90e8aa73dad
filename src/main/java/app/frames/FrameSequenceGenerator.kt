/*
 * Builds a sequence file of frame image paths, ordered to play the capture as one of five loop
 * effects. createConcatFile picks a builder by effect type. Each builder splits captureCount into
 * equal segments and joins inclusive index runs into one list. Each index is turned into a path
 * under captureDir through captureNamePattern. writeConcatFile then writes the list to the cache
 * file, skipping missing frames and reporting heavy loss to CrashReporter.
 */
package app.frames

import android.content.Context
import app.media.CrashReporter
import app.media.logd
import app.media.logi
import app.media.logw
import app.util.FileCache
import co.talvovel.android.views.record.LoopEffectType
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

typealias Frame = String

class FrameSequenceGenerator(
    private val context: Context,
    private val captureNamePattern: String,
    private val captureDir: File,
    private val captureCount: Int,
    private val cameraConfig: String
) {

    /**
     * Rewrites the shared capture sequence file from FileCache and returns it even if writing
     * failed part way, so the caller can get a partial or absent file.
     */
    private fun writeConcatFile(frames: List<Frame>): File {
        val file = FileCache.INSTANCE.getCaptureSeqFile(context)

        if (file.exists()) {
            file.delete()
        }

        try {
            val fileOutputStream = FileOutputStream(file)
            // Counted per entry, so a missing frame that appears several times in the sequence is
            // counted once for each time it appears.
            var dropFrameCount = 0
            for ((idx, frame) in frames.withIndex()) {
                val frameFile = File(frame)
                val frameAbsPath = frameFile.absolutePath

                if (frameFile.exists()) {
                    val content = if (idx < frames.size - 1) {
                        "file '$frameAbsPath'\n"
                    } else {
                        // No new line after the last entry of the concat file
                        "file '$frameAbsPath'"
                    }
                    fileOutputStream.write(content.toByteArray())
                } else {
                    // Missing frames are left out of the concat file and counted as dropped.

                    dropFrameCount += 1
                    val msg = "$frameAbsPath doesn't exist. Dropping frame."
                    logw("FrameSequence", msg)
                }
            }
            fileOutputStream.close()

            val msg = " --------------- generateConcatFile: Completed with ${dropFrameCount} dropped frame."
            logd("FrameSequence", msg)

            // If about a third or more of the frames are dropped, report it.
            if (captureCount / 3 <= dropFrameCount) {
                // Integer division sets the bar from captureCount, not frames.size: with 50
                // captures it is 16, and below 3 captures it is 0, so every run reports.
                val errorMsg =
                    "Too many frame drop occurred. Output video quality may be effected. Frame dropped = $dropFrameCount"
                CrashReporter
                    .logConcatError("CONCAT_FILE_GENERATION", file.absolutePath, cameraConfig, errorMsg)
            }
        } catch (e: IOException) {
            // An IOException ends the loop early, and lines already written stay in the file.
            val msg = " --------------- generateConcatFile: Failed"
            logw("FrameSequence", msg)
            e.printStackTrace()
            CrashReporter
                .logConcatError("CONCAT_FILE_GENERATION", file.absolutePath, cameraConfig, e.message.toString())
        }

        return file
    }

    /**
     * Worked example with captureCount 50, where splitCount is 10: the run is 1..20, then (20..30,
     * 30..20) three times, then 20..30, 30..50 and 50..1. Frames where two runs meet repeat back
     * to back, and frames past splitCount * 5 are left out.
     */
    private fun buildEchoFile(): File {
        val splitCount = captureCount / 5
        val forwardFrames = frameRange(1, splitCount * 2)
        val echoForwardFrames = frameRange(splitCount * 2, splitCount * 3)
        val echoBackwardFrames = frameRange(splitCount * 3, splitCount * 2)
        val remainingFrames = frameRange(splitCount * 3, splitCount * 5)
        val finalFrames = frameRange(splitCount * 5, 1)

        val framesInOrder =
            forwardFrames +
                    echoForwardFrames + echoBackwardFrames +
                    echoForwardFrames + echoBackwardFrames +
                    echoForwardFrames + echoBackwardFrames +
                    echoForwardFrames + remainingFrames +
                    finalFrames

        return writeConcatFile(framesInOrder)
    }

    private fun frameRange(frameStart: Int, frameEnd: Int): List<Frame> {
        return repeatedFrameRange(frameStart, frameEnd, 1)
    }

    /**
     * Yields every index from frameStart to frameEnd inclusive, walking down when frameStart is
     * larger, each repeated repeatCount times; (3, 1, 2) gives 3, 3, 2, 2, 1, 1, and repeatCount
     * below 1 gives nothing.
     */
    private fun repeatedFrameRange(frameStart: Int, frameEnd: Int, repeatCount: Int): List<Frame> {
        val shouldReverse = frameStart > frameEnd
        var idx = frameStart
        val nameTemplate = "${captureDir.absolutePath}${File.separator}${this.captureNamePattern}"
        val frames = mutableListOf<String>()
        if (shouldReverse) {
            while (idx >= frameEnd) {
                for (i in 1..repeatCount) {
                    val frame = nameTemplate.format(idx)
                    frames.add(frame)
                }
                if (idx == frameEnd) {
                    break
                }
                --idx
            }
        } else {
            while (idx <= frameEnd) {
                for (i in 1..repeatCount) {
                    val frame = nameTemplate.format(idx)
                    frames.add(frame)
                }
                if (idx == frameEnd) {
                    break
                }
                ++idx
            }
        }
        return frames
    }

    /**
     * Keeps only indices that are multiples of step, by absolute index, so (21, 30, 2) gives 22,
     * 24, ... 30. step must be nonzero, since idx % 0 throws ArithmeticException.
     */
    private fun sampledFrameRange(frameStart: Int, frameEnd: Int, step: Int): List<Frame> {
        val shouldReverse = frameStart > frameEnd
        var idx = frameStart
        val nameTemplate = "${captureDir.absolutePath}${File.separator}${this.captureNamePattern}"
        val frames = mutableListOf<String>()

        if (shouldReverse) {
            while (idx >= frameEnd) {
                // add each frame to the final output if mod step is zero
                if (idx % step == 0) {
                    val frame = nameTemplate.format(idx)
                    frames.add(frame)
                }

                if (idx == frameEnd) {
                    break
                }

                --idx
            }
        } else {
            while (idx <= frameEnd) {
                if (idx % step == 0) {
                    val frame = nameTemplate.format(idx)
                    frames.add(frame)
                }

                if (idx == frameEnd) {
                    break
                }

                ++idx
            }
        }

        return frames
    }

    /**
     * With captureCount 40 (splitCount 20): 1..20, three round trips over even frames 20, 22, ...
     * 40 and back, then 20..1.
     */
    private fun buildGlideFile(): File {
        val splitCount = this.captureCount / 2
        val order = mutableListOf<Frame>()
        // The second half is played back and forth using every second frame
        order += frameRange(1, splitCount * 1)
        order += sampledFrameRange(splitCount * 1, splitCount * 2, 2)
        order += sampledFrameRange(splitCount * 2, splitCount * 1, 2)
        order += sampledFrameRange(splitCount * 1, splitCount * 2, 2)
        order += sampledFrameRange(splitCount * 2, splitCount * 1, 2)
        order += sampledFrameRange(splitCount * 1, splitCount * 2, 2)
        order += sampledFrameRange(splitCount * 2, splitCount * 1, 2)
        order += frameRange(splitCount * 1, 1)

        return writeConcatFile(order)
    }

    /**
     * With captureCount 50: 1..20, 20..10, 10..30, 30..20, 20..40, 40..30, 30..50, then 50..1.
     */
    private fun buildSeesawFile(): File {
        val splitCount = this.captureCount / 5
        val frames = mutableListOf<Frame>()
        frames += frameRange(1, splitCount * 2)
        frames += frameRange(splitCount * 2, splitCount * 1)
        frames += frameRange(splitCount * 1, splitCount * 3)
        frames += frameRange(splitCount * 3, splitCount * 2)
        frames += frameRange(splitCount * 2, splitCount * 4)
        frames += frameRange(splitCount * 4, splitCount * 3)
        frames += frameRange(splitCount * 3, splitCount * 5)
        frames += frameRange(splitCount * 5, 1)

        return writeConcatFile(frames)
    }

    /**
     * With captureCount 40: 1..20, then 20, 20, 21, 21 ... 40, 40 and back doubled, then 20..1.
     */
    private fun buildSlackFile(): File {
        val splitCount = this.captureCount / 2
        val frames = mutableListOf<Frame>()
        frames += frameRange(1, splitCount * 1)
        frames += repeatedFrameRange(splitCount * 1, splitCount * 2, 2)
        frames += repeatedFrameRange(splitCount * 2, splitCount * 1, 2)
        frames += frameRange(splitCount * 1, 1)

        return writeConcatFile(frames)
    }

    /**
     * Bounds close toward the middle; with captureCount 50: 1..50, 50..10, 10..40, 40..20, 20..30,
     * then 30..1.
     */
    private fun buildSpiralFile(): File {
        val splitCount = this.captureCount / 5
        val frames = mutableListOf<Frame>()
        frames += frameRange(1, splitCount * 5)
        frames += frameRange(splitCount * 5, splitCount * 1)
        frames += frameRange(splitCount * 1, splitCount * 4)
        frames += frameRange(splitCount * 4, splitCount * 2)
        frames += frameRange(splitCount * 2, splitCount * 3)
        frames += frameRange(splitCount * 3, 1)

        return writeConcatFile(frames)
    }

    /**
     * The when has no else branch, so a new LoopEffectType value needs its own builder here before
     * this compiles.
     */
    fun createConcatFile(effectType: LoopEffectType): File {
        val msg = "Capture Count $captureCount"
        logi("FrameSequence", msg)

        logd("FrameSequence", " ----------------- generateConcatFile: Starting")

        return when (effectType) {
            LoopEffectType.ECHO -> buildEchoFile()
            LoopEffectType.SEESAW -> buildSeesawFile()
            LoopEffectType.SLACK -> buildSlackFile()
            LoopEffectType.SPIRAL -> buildSpiralFile()
            LoopEffectType.GLIDE -> buildGlideFile()
        }
    }
}
