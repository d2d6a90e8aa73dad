/*
 * Checks how SimpleSQLiteQuery binds its arguments to a SQLiteProgram and reports an argument type
 * it cannot bind.
 */
package sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SimpleSQLiteQueryTest {
    @Test
    public void bindsEachArgumentTypeAndRejectsAnUnsupportedOne() {
        List<String> bound = new ArrayList<>();
        SQLiteProgram program = (SQLiteProgram) Proxy.newProxyInstance(SQLiteProgram.class.getClassLoader(),
                new Class<?>[] {SQLiteProgram.class}, (p, method, args) -> {
                    // Logs each bind call as its name plus deepToString of the arguments, which
                    // prints the byte array's contents as [7].
                    bound.add(method.getName() + Arrays.deepToString(args));
                    return null;
                });
        SimpleSQLiteQuery query = new SimpleSQLiteQuery("SELECT ?", new Object[] {
                null, new byte[] {7}, 1.5f, 2.5d, 3L, 4, (short) 5, (byte) 6, "s", true, false});

        query.bindTo(program);
        assertEquals("SELECT ?", query.getSql());
        // Indices start at 1; float and double both bind as double, every integral type as long,
        // and true and false as 1 and 0.
        assertEquals(Arrays.asList("bindNull[1]", "bindBlob[2, [7]]", "bindDouble[3, 1.5]", "bindDouble[4, 2.5]",
                "bindLong[5, 3]", "bindLong[6, 4]", "bindLong[7, 5]", "bindLong[8, 6]", "bindString[9, s]",
                "bindLong[10, 1]", "bindLong[11, 0]"), bound);

        // A char is not among the accepted types, so binding it throws at index 1.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new SimpleSQLiteQuery("SELECT ?", new Object[] {'c'}).bindTo(program));
        assertEquals("Cannot bind c at index 1 Supported types: null, byte[], float, double, long, int, short, byte, string",
                e.getMessage());
    }
}
