/*
 * Database handle covering transactions, raw SQL, compiled statements and cursor queries, run
 * either from a plain SQL string or from a query object that binds its own arguments.
 */
package sqlite;

import android.database.Cursor;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SupportDatabase extends Closeable {
  void beginTransaction();

  boolean inTransaction();

  void endTransaction();

  boolean isOpen();

  List<Pair<String, String>> getAttachedDbs();

  void execSQL(String sql);

  String getPath();

  void setTransactionSuccessful();

  SQLiteStatement compileStatement(String sql);

  Cursor query(String sql);

  Cursor query(SQLiteQuery sqLiteQuery);
}
