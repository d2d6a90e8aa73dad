/*
 * Binds values to the numbered parameters of a compiled SQL program, with one method per value
 * type.
 */
package sqlite;

import java.io.Closeable;

public interface SQLiteProgram extends Closeable {
  void bindNull(int index);

  void bindLong(int index, long value);

  void bindDouble(int index, double value);

  void bindString(int index, String value);

  void bindBlob(int index, byte[] value);
}
