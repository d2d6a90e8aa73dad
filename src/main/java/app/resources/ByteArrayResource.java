package app.resources;

import cache.CacheEntry;

import checks.Checks;

/**
 * Cache entry that holds a byte array by reference.
 */
public class ByteArrayResource implements CacheEntry<byte[]> {

    private final byte[] bytes;

    public ByteArrayResource(final byte[] bytes) {
        this.bytes = Checks.checkNotNull(bytes);
    }

    @Override
    public Class<byte[]> getValueClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int getSize() { return bytes.length; }

    @Override
    public void release() {
    }

}
