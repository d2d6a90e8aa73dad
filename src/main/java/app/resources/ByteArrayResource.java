/*
 * Wraps a byte array as a Glide Resource so raw bytes can pass through Glide's loading pipeline,
 * and reports the array length as its size.
 */
package app.resources;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource<byte[]> {

    private final byte[] bytes;

    public ByteArrayResource(final byte[] bytes) {
        // A null array throws here rather than failing later in get or getSize.
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int getSize() { return bytes.length; }

    /**
     * Nothing is released; the array is left to the garbage collector.
     */
    @Override
    public void recycle() {
    }

}
