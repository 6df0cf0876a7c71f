// Stand-in for the card library's Card (not served by Maven Central): it keeps the context its parts
// are made with and puts its views into a CardViewNative.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.ViewGroup;

public abstract class Card {
    protected final Context mContext;

    public Card(Context context) {
        mContext = context;
    }

    /** Adds the card's views to the card view. */
    public abstract void show(ViewGroup cardView);
}
