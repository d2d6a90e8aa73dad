/*
 * Three int constants; callers inline them, so changes need recompiling callers.
 */
package app.ids;

public final class ColorIds
{

    public static final int COLOR_1 = 2131361794;
    public static final int COLOR_2 = 2131361802;
    public static final int COLOR_3 = 2131361814;
}
