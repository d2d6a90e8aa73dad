package capture;

import camera.Resolution;

/**
 * One camera preview frame handed to LoopRecordViewModel.processFrame: the NV21 bytes, its index
 * in the recording (1 to 60) and the preview size the bytes have.
 */
public final class Frame {
    public final byte[] data;
    public final int index;
    public final Resolution size;

    public Frame(byte[] data, int index, Resolution size) {
        this.data = data;
        this.index = index;
        this.size = size;
    }

    @Override
    public String toString() {
        return "Frame(index=" + index + ", size=" + size + ", bytes=" + data.length + ")";
    }
}
