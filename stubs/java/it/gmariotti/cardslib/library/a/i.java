// Stand-in for the card library's card header, under the short name its callers use (no served
// package has it): a title and the layout that a subclass binds in a(view).
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public abstract class i {
    public String A;
    public final int layout;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    /** Binds the header's view, inflated from its layout. */
    public abstract void a(View view);
}
