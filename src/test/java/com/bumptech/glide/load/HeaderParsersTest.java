/*
 * Checks that HeaderParsers, given a single DefaultImageHeaderParser, reads both the EXIF
 * orientation and the JPEG image type from the same hand-built header bytes.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;


import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HeaderParsers (Glide's parser loop); Robolectric because Glide logs through android.util.Log. */
@RunWith(RobolectricTestRunner.class)
public class HeaderParsersTest {
    @Test
    public void readsTheOrientationAndTypeOfAJpeg() throws IOException {
        byte[] jpeg = {
            (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, // SOI, APP1 "Exif"
            'M', 'M', 0, 42, 0, 0, 0, 8, // TIFF header: big endian, first IFD at 8
            0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, // one entry: orientation (SHORT) = 6
            (byte) 0xFF, (byte) 0xD9};
        // A single-parser list means both answers come from DefaultImageHeaderParser, with no
        // other parser to fall back on.
        List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
        LruArrayPool pool = new LruArrayPool();

        // Each call gets a fresh stream over the bytes, since reading the header advances a stream
        // and the second call must start again at the first byte.
        assertEquals(6, HeaderParsers.getOrientation(parsers, new ByteArrayInputStream(jpeg), pool));
        assertEquals(ImageHeaderParser.ImageType.JPEG, HeaderParsers.getType(parsers, new ByteArrayInputStream(jpeg), pool));
    }
}
