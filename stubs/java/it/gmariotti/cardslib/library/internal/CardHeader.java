// Stand-in for the card library's CardHeader (not served by Maven Central): a title and the layout that
// a subclass binds in setupInnerViewElements(view).
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public abstract class CardHeader {
    public String mTitle;
    public final int layout;

    public CardHeader(Context context, int layout) {
        this.layout = layout;
    }

    /** Binds the header's view, inflated from its layout. */
    public abstract void setupInnerViewElements(View view);
}
