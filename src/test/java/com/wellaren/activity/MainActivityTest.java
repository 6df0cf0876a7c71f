/*
 * Checks the launcher against the test's local forum server: both cards must still show when the
 * server cannot be reached, and a dark theme colour must give the cards their dark colours.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.news.pokemon.app.R;
import com.wellaren.ForumTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MainActivityTest extends ForumTestCase {

    @Test
    public void startsWithTheCardsWhenTheServerCannotBeReached() throws Exception {
        // Set before the activity is built, so the very first load already fails.
        goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        ViewGroup accountCard = activity.findViewById(R.id.card_account);
        ViewGroup forumCard = activity.findViewById(R.id.card_forum);
        assertEquals(View.VISIBLE, accountCard.getVisibility());
        assertEquals("Account", title(accountCard));
        // With no config loaded, the account card offers only Sign in and the forum card offers
        // only Statistics.
        assertEquals(Arrays.asList("Sign in"), rows(accountCard));
        assertEquals("Forum", title(forumCard));
        assertEquals(Arrays.asList("Statistics"), rows(forumCard));
        // The progress view is hidden again after the failure, and the error is logged exactly
        // once.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(1, errorsLogged());
    }

    @Test
    public void darkThemeInflatesTheDarkLayouts() throws Exception {
        // Set before the activity is built, so the first inflation already sees the dark theme.
        app.metadataManager.metadata.PrimaryBgColor = "DARK";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(0xFF303030, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        ViewGroup accountCard = activity.findViewById(R.id.card_account);
        TextView title = accountCard.findViewById(R.id.card_header_title);
        assertEquals(activity.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        TextView label = accountCard.getChildAt(1).findViewById(R.id.row_label);
        // Row labels turn white on the dark background.
        assertEquals(0xFFFFFFFF, label.getCurrentTextColor());
    }
}
