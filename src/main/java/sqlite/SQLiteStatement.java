package sqlite;

/**
 * Represents a statement that can be executed against a database.
 */

public interface SQLiteStatement extends SQLiteProgram {
  int executeUpdateDelete();

  /**
   * Execute this SQL statement and return the ID of the row inserted due to this
   * call. The SQL statement should be an INSERT for this to be a useful call.
   *
   * @return the row ID of the last row inserted.
   */
  long executeInsert();
}
