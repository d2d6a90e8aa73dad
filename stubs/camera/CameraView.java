/*
 * Stand-in for the camera device and its preview view (there is no camera here; the camera library
 * is not served). It offers the lenses, picture sizes and frame-rate ranges a phone camera lists
 * and, once started, makes plain NV21 preview frames at the chosen size and rate and hands each one
 * to a FrameProcessor on the main thread, drawing it upright. A frame is dark grey (dark blue from
 * the front lens) with a white bar that moves along the sensor's long side from frame to frame.
 * Used by LoopRecordActivity only.
 */
package camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.List;

public class CameraView extends View {

    /** Receives each preview frame: NV21 bytes of the given size. */
    public interface FrameProcessor {
        void process(byte[] nv21, Resolution size);
    }

    private static final int DARK = 64, BRIGHT = 235;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint barPaint = new Paint();
    private FrameProcessor processor;
    private Resolution size;
    private boolean front;
    private long frameMillis;
    private int frameCount;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frameCount++;
            processor.process(makeFrame(), size);
            invalidate();
            handler.postDelayed(this, frameMillis);
        }
    };

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.WHITE);
    }

    public List<LensType> getLensTypes() {
        return Arrays.asList(LensType.Back.INSTANCE, LensType.Front.INSTANCE);
    }

    public List<Resolution> getResolutions() {
        return Arrays.asList(new Resolution(1920, 1080), new Resolution(1440, 1080), new Resolution(1280, 720),
                new Resolution(960, 720), new Resolution(800, 480), new Resolution(640, 480),
                new Resolution(640, 360), new Resolution(320, 240));
    }

    public List<FpsRange> getFpsRanges() {
        return Arrays.asList(new FpsRange(15000, 15000), new FpsRange(15000, 30000),
                new FpsRange(24000, 30000), new FpsRange(30000, 30000));
    }

    /** Opens the lens and starts the frames, at the top of the range; a running preview stops first. */
    public void start(LensType lens, Resolution size, FpsRange fps, FrameProcessor processor) {
        stop();
        this.front = lens == LensType.Front.INSTANCE;
        this.size = size;
        this.processor = processor;
        this.frameMillis = 1000000L / fps.getMax();
        handler.post(nextFrame);
    }

    public void stop() {
        handler.removeCallbacks(nextFrame);
    }

    private int barStart() {
        return frameCount * 8 % size.width;
    }

    private byte[] makeFrame() {
        int w = size.width, h = size.height;
        byte[] nv21 = new byte[w * h * 3 / 2];
        byte[] row = new byte[w];
        Arrays.fill(row, (byte) DARK);
        Arrays.fill(row, barStart(), Math.min(barStart() + w / 16, w), (byte) BRIGHT);
        for (int y = 0; y < h; y++) {
            System.arraycopy(row, 0, nv21, y * w, w);
        }
        // chroma: V then U for each 2x2 block; neutral from the back lens, blue from the front one
        byte v = (byte) (front ? 110 : 128), u = (byte) (front ? 170 : 128);
        for (int i = w * h; i < nv21.length; i += 2) {
            nv21[i] = v;
            nv21[i + 1] = u;
        }
        return nv21;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (size == null) return;
        canvas.drawColor(front ? Color.rgb(27, 54, 141) : Color.rgb(56, 56, 56));
        // the sensor lies sideways: its long side runs down the upright preview
        float top = getHeight() * barStart() / (float) size.width;
        canvas.drawRect(0, top, getWidth(), top + getHeight() / 16f, barPaint);
    }
}
