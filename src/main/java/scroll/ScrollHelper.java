/*
 * A static wrapper for ListView.scrollListBy, which moves the list content by y pixels.
 */
package scroll;

import android.widget.ListView;

public final class ScrollHelper {
    public static void scrollListBy(ListView listView, int y) {
        listView.scrollListBy(y);
    }
}
