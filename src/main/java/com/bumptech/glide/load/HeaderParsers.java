/*
 * Asks an ordered list of image header parsers for an image's orientation or type and keeps the
 * first parser that gives an answer. Each public method wraps its source (an InputStream, a
 * ParcelFileDescriptorRewinder or a ByteBuffer) in a small reader callback that runs one parser
 * and rewinds the source. getOrientationInternal and getTypeInternal only loop over the parsers
 * and stop at the first result other than -1 or UNKNOWN. Streams without mark support are buffered
 * so they can be reset between parsers.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class HeaderParsers {

  public static int getOrientation(
      List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool)
      throws IOException {
    // A null stream gives -1, the same "no orientation" value returned when no parser answers.
    if (is == null) {
      return -1;
    }

    final InputStream markableInputStream;
    // Rewinding between parsers needs mark and reset, so a stream without them is wrapped in a
    // RecyclableBufferedInputStream that uses byteArrayPool.
    if (!is.markSupported()) {
      markableInputStream = new RecyclableBufferedInputStream(is, byteArrayPool);
    } else {
      markableInputStream = is;
    }

    // InputStream.mark only promises a working reset while at most this many bytes (5 MiB) have
    // been read since the mark, which bounds how far one parser may read.
    markableInputStream.mark(5242880);
    return getOrientationInternal(
        parsers,
        new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            // The reset in finally runs even when the parser throws, so the stream is left at the
            // mark for the next parser or for the caller.
            try {
              return parser.getOrientation(markableInputStream, byteArrayPool);
            } finally {
              markableInputStream.reset();
            }
          }
        });
  }

  public static int getOrientation(
      List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder,
      final ArrayPool byteArrayPool)
      throws IOException {
    return getOrientationInternal(
        parsers,
        new OrientationReader() {
          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            // Each parser gets a new buffered stream on the rewound descriptor. The stream is
            // closed afterwards, and rewindAndGet is called again so the next parser or the caller
            // starts from the beginning.
            InputStream is = null;
            try {
              is =
                  new RecyclableBufferedInputStream(
                      new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
              return parser.getOrientation(is, byteArrayPool);
            } finally {
              if (is != null) {
                try {
                  // A failed close is ignored so it cannot replace the parser's result or its
                  // exception.
                  is.close();
                } catch (IOException e) {
                  // Ignored
                }
              }
              rewinder.rewindAndGet();
            }
          }
        });
  }

  private static int getOrientationInternal(
      List<ImageHeaderParser> parsers, OrientationReader callback) throws IOException {
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      final int orientation = callback.getOrientationAndRewind(parser);
      if (orientation != -1) {
        return orientation;
      }
    }

    return -1;
  }

  /**
   * Keeps getOrientationInternal independent of the source: each implementation reads through one
   * parser and rewinds its own source.
   */
  private interface OrientationReader {
    int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
  }

  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool)
          throws IOException {
    // A null stream gives UNKNOWN, the same value returned when no parser recognises the data.
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }
    final InputStream markableInputStream;
    if (!is.markSupported()) {
      markableInputStream = new RecyclableBufferedInputStream(is, byteArrayPool);
    } else {
      markableInputStream = is;
    }
    // Same 5 MiB mark limit as the orientation path.
    markableInputStream.mark(5242880);

    return getTypeInternal(
            parsers,
            new TypeReader() {
              @Override
              public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                  return parser.getType(markableInputStream);
                } finally {
                  markableInputStream.reset();
                }
              }
            });
  }

  public static ImageHeaderParser.ImageType getType(
          List<ImageHeaderParser> parsers,
          final ParcelFileDescriptorRewinder rewinder,
          final ArrayPool byteArrayPool)
          throws IOException {
    return getTypeInternal(
            parsers,
            new TypeReader() {
              @Override
              public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                  is =
                          new RecyclableBufferedInputStream(
                                  new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                  return parser.getType(is);
                } finally {
                  if (is != null) {
                    try {
                      is.close();
                    } catch (IOException e) {
                      // Ignored
                    }
                  }
                  // Rewinds the descriptor again after each parser, as in the orientation variant.
                  rewinder.rewindAndGet();
                }
              }
            });
  }

  /**
   * Unlike the stream variants, this callback does no rewinding itself; each parser is handed the
   * same buffer object.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ByteBuffer buffer)
          throws IOException {
    if (buffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }
    return getTypeInternal(
            parsers,
            new TypeReader() {
              @Override
              public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                return parser.getType(buffer);
              }
            });
  }

  /**
   * The type counterpart of OrientationReader: it runs one parser against its own source and
   * handles any rewinding.
   */
  private interface TypeReader {
    ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Same first-answer rule as getOrientationInternal, with UNKNOWN as the "no answer" value. An empty list gives
   * UNKNOWN.
   */
  private static ImageHeaderParser.ImageType getTypeInternal(
          List<ImageHeaderParser> parsers, TypeReader callback) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      final ImageHeaderParser.ImageType type = callback.getTypeAndRewind(parser);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }
}
