/*
 * Starts ForumStatisticsActivity under Robolectric for module 1 against the test case's forum
 * server, then checks the statistics card, the empty view and the toasts that the load leaves.
 * Each test edits server.forum or goes offline before calling start(), and settle() runs after
 * start and after each refresh before anything is checked. The card's views are read by position:
 * CardWithList.show adds the header as child 0 and one row per statistic after it.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.news.pokemon.app.R;
import com.wellaren.ForumTestCase;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.NameValue;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ForumStatisticsFragmentTest extends ForumTestCase {

    private Activity start() throws Exception {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        Activity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static CardViewNative card(Activity activity) {
        return activity.findViewById(R.id.card_statistics_stats);
    }

    private static void assertEmptyView(Activity activity) {
        // The empty view shows only when the card is hidden, so both must hold.
        assertEquals(View.GONE, card(activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void showsARowPerCountWithGroupedNumbers() throws Exception {
        // Adds thread.3 to thread.1200, which is 1198 entries. The fixture already holds two
        // threads (refreshLoadsAgain reaches 3 by adding thread.3), so the count comes to 1,200,
        // large enough to need a thousands separator.
        for (int thread = 3; thread <= 1200; thread++) {
            server.forum.setProperty("thread." + thread, "Thread " + thread);
        }
        Activity activity = start();

        assertEquals("Statistics", title(card(activity)));
        assertEquals(Arrays.asList("Total threads", "Total posts", "Total members", "Active members", "Total online",
                "Guests online"), rows(card(activity)));
        // Only the thread count changed, so the posts, members and online counts all come from the
        // fixture as it is.
        assertEquals(Arrays.asList("1,200", "3", "3", "2", "1", "1"), values(card(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void longValueShowsItsFirst19CharactersAndATapToastsItWhole() throws Exception {
        Activity activity = start();
        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // StatisticsCard is an inner class, so it is made through the live fragment. Its
        // statistics must be set before init(), which builds the header and rows from them, and
        // replaceCard then inflates those rows into the card view.
        ForumStatisticsFragment.StatisticsCard statisticsCard = fragment.new StatisticsCard(app);
        NameValue exact = new NameValue();
        exact.name = "Exact";
        exact.value = "12345678901234567890";
        NameValue tooLong = new NameValue();
        tooLong.name = "Too long";
        tooLong.value = "123456789012345678901";
        statisticsCard.statistics = Arrays.asList(exact, tooLong);
        statisticsCard.init();
        card(activity).replaceCard(statisticsCard);

        // 20 characters show whole while 21 become the first 19 plus an ellipsis, so the cut only
        // applies above 20.
        assertEquals(Arrays.asList("12345678901234567890", "1234567890123456789..."), values(card(activity)));
        click(card(activity), "Too long");
        // A tap on the shortened row toasts the full 21-character value, not the text shown.
        assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalShowsTheEmptyViewAndToastsTheServersMessage() throws Exception {
        // The server refuses /statistics with this message for any value but 1.
        server.forum.setProperty("config.statisticsEnabled", "0");
        Activity activity = start();

        assertEmptyView(activity);
        assertEquals("Statistics are closed on this forum", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerShowsTheEmptyViewAndNoToast() throws Exception {
        goOffline();
        Activity activity = start();

        assertEmptyView(activity);
        assertEquals(0, ShadowToast.shownToastCount());
        // The failure is logged once and not toasted.
        assertEquals(1, errorsLogged());
    }

    @Test
    public void refreshLoadsAgain() throws Exception {
        Activity activity = start();
        // Changed after start, so only the refresh can pick it up; the fixture's two threads plus
        // this one give 3.
        server.forum.setProperty("thread.3", "New thread");

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals("3", values(card(activity)).get(0));
    }

    @Test
    public void secondRefreshWhileALoadRunsStartsNone() throws Exception {
        goOffline();
        Activity activity = start();

        refreshTwiceWhileALoadRuns(activity);
        // One error comes from the load at start and one from the refreshes; a second load started
        // by the second tap would make it three.
        assertEquals(2, errorsLogged());
    }

    @Test
    public void darkThemePicksTheDarkLayoutsAndTitleColour() throws Exception {
        // Set before start() so the views are built with the dark theme.
        app.metadataManager.metadata.PrimaryBgColor = "DARK";
        Activity activity = start();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(0xFF303030, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        TextView title = card(activity).findViewById(R.id.card_header_title);
        assertEquals(activity.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        // Child 0 of the card view is the header, so child 1 is the first row.
        TextView label = card(activity).getChildAt(1).findViewById(R.id.row_label);
        assertEquals(0xFFFFFFFF, label.getCurrentTextColor());
    }
}
