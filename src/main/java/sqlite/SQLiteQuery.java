/*
 * A SQL string paired with a way to bind its arguments onto a program.
 */
package sqlite;

public interface SQLiteQuery {
  String getSql();

  void bindTo(SQLiteProgram program);
}
