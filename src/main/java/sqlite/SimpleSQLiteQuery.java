package sqlite;

/**
 * A very basic implementation of {@link SQLiteQuery} that receives the query
 * String and inputs as constructor parameters.
 */
public final class SimpleSQLiteQuery implements SQLiteQuery {
  private final String sql;
  private final Object[] bindArgs;

  /**
   * Creates a SQLite query.
   *
   * @param query    The query string.
   * @param bindArgs The query parameters.
   */
  public SimpleSQLiteQuery(String query, Object[] bindArgs) {
    this.sql = query;
    this.bindArgs = bindArgs;
  }

  /**
   * Creates a SQLite query without any parameters.
   *
   * @param query The query string.
   */
  public SimpleSQLiteQuery(String query) {
    this(query, null);
  }

  private static void bindObject(SQLiteProgram statement, int index, Object arg) {
    if (arg == null) {
      statement.bindNull(index);
    } else if (arg instanceof byte[]) {
      statement.bindBlob(index, (byte[]) arg);
    } else if (arg instanceof Float) {
      statement.bindDouble(index, (Float) arg);
    } else if (arg instanceof Double) {
      statement.bindDouble(index, (Double) arg);
    } else if (arg instanceof Long) {
      statement.bindLong(index, (Long) arg);
    } else if (arg instanceof Integer) {
      statement.bindLong(index, (Integer) arg);
    } else if (arg instanceof Short) {
      statement.bindLong(index, (Short) arg);
    } else if (arg instanceof Byte) {
      statement.bindLong(index, (Byte) arg);
    } else if (arg instanceof String) {
      statement.bindString(index, (String) arg);
    } else if (arg instanceof Boolean) {
      Boolean bool = (Boolean) arg;
      statement.bindLong(index, bool ? 1 : 0);
    } else {
      throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
          + " Supported types: null, byte[], float, "
          + "double, long, int, short, byte," + " string");
    }
  }

  /**
   * Helper method to bind arguments against a binding statement.
   *
   * @param statement The target statement.
   * @param bindArgs  The list of bind arguments
   */
  public static void bind(SQLiteProgram statement, Object[] bindArgs) {
    if (bindArgs == null) {
      return;
    }
    final int count = bindArgs.length;
    for (int i = 0; i < count; i++) {
      final Object arg = bindArgs[i];
      bindObject(statement, i + 1, arg);
    }
  }

  @Override
  public void bindTo(SQLiteProgram program) {
    bind(program, bindArgs);
  }

  @Override
  public String getSql() {
    return sql;
  }
}
