/*
 * Exposes three int constants, each assigned once in a static initializer.
 */
package app.res.ids;

public final class ThemeIds {
    public static final int resIdFirst;
    public static final int resIdSecond;
    public static final int resIdThird;

    static {
        resIdFirst = 2131296724;
        resIdSecond = 2131296725;
        resIdThird = 2131296726;
    }
}
