/*
 * Holds one int constant, inlined into callers at compile time.
 */
package app.ids.small;

public final class AttrIds
{

    public static final int ATTR_ID = 2131230829;
}
