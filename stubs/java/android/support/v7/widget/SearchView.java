// Stand-in for the support library's SearchView, which is served only as an AAR that Maven puts on no
// class path. It hands everything on to the platform's android.widget.SearchView.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }
}
