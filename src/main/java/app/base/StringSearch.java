package app.base;

public abstract class StringSearch extends TextBase {
    /**
     * When i2 has the 2 bit set, i is ignored and the search starts at 0. For example, i2 = 2 with
     * i = 7 searches the whole string.
     */
    public static int indexOf(String str, char c, int i, int i2) {
        if ((i2 & 2) != 0) {
            i = 0;
        }
        return str.indexOf(c, i);
    }
}
