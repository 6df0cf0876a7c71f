// Stand-in for the card library's card with a list, under the short name its callers use (no served
// package has it): a header and one row per list item, each row inflated from the card's row layout,
// bound by the card and handing its click to the item's listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> items;

    public a_2(Context context) {
        super(context);
    }

    /** Makes the header. */
    protected abstract i a();

    /** Sets the card up before its rows are made. */
    protected abstract void b();

    /** Makes the list items. */
    protected abstract List<c_2> c();

    /** Binds an item to its row view. */
    public abstract View a(c_2 item, View convertView);

    /** The row layout. */
    public abstract int d();

    /** Whether a progress bar shows while the rows load; these cards are made whole before they show, so there is none. */
    protected void a(boolean useProgressBar) {
    }

    /** Makes the header and the rows. */
    public void w() {
        header = a();
        b();
        items = c();
    }

    @Override
    public void show(ViewGroup cardView) {
        LayoutInflater inflater = LayoutInflater.from(cardView.getContext());
        View headerView = inflater.inflate(header.layout, cardView, false);
        header.a(headerView);
        cardView.addView(headerView);
        for (final c_2 item : items) {
            View row = a(item, inflater.inflate(d(), cardView, false));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.getOnItemClickListener().a(item);
                }
            });
            cardView.addView(row);
        }
    }

    /** A list item. */
    public interface c_2 {
        d_2 getOnItemClickListener();
    }

    /** Listens for a click on a list item. */
    public interface d_2 {
        void a(c_2 item);
    }

    /** A list item with its click listener. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        @Override
        public d_2 getOnItemClickListener() {
            return listener;
        }
    }
}
