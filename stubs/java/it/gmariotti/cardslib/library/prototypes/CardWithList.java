// Stand-in for the card library's CardWithList (not served by Maven Central): a header and one row per
// list item, each row inflated from the card's row layout, bound by the card and handing its click to
// the item's listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> items;

    public CardWithList(Context context) {
        super(context);
    }

    protected abstract CardHeader initCardHeader();

    /** Sets the card up before its rows are made. */
    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** Binds an item to its row view. */
    public abstract View setupChildView(ListObject item, View convertView);

    public abstract int getChildLayoutId();

    /** Whether a progress bar shows while the rows load; these cards are made whole before they show, so there is none. */
    protected void setUseProgressBar(boolean useProgressBar) {
    }

    /** Makes the header and the rows. */
    public void init() {
        header = initCardHeader();
        initCard();
        items = initChildren();
    }

    @Override
    public void show(ViewGroup cardView) {
        LayoutInflater inflater = LayoutInflater.from(cardView.getContext());
        View headerView = inflater.inflate(header.layout, cardView, false);
        header.setupInnerViewElements(headerView);
        cardView.addView(headerView);
        for (final ListObject item : items) {
            View row = setupChildView(item, inflater.inflate(getChildLayoutId(), cardView, false));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.getOnItemClickListener().onItemClick(item);
                }
            });
            cardView.addView(row);
        }
    }

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(ListObject item);
    }

    /** A list item with its click listener. */
    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return listener;
        }
    }
}
