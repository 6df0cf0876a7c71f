// Stand-in for the card library's card, under the short name its callers use (no served package has
// it): it keeps the context its parts are made with and puts its views into a CardViewNative.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public abstract class b_2 {
    protected final Context v;

    public b_2(Context context) {
        v = context;
    }

    /** Adds the card's views to the card view. */
    public abstract void show(ViewGroup cardView);
}
