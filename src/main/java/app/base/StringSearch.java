package app.base;

public abstract class StringSearch extends TextBase {
    /**
     * When defaultMask has the 2 bit set, fromIndex is ignored and the search starts at 0. For
     * example, defaultMask = 2 with fromIndex = 7 searches the whole string.
     */
    public static int indexOf(String str, char c, int fromIndex, int defaultMask) {
        if ((defaultMask & 2) != 0) {
            fromIndex = 0;
        }
        return str.indexOf(c, fromIndex);
    }
}
