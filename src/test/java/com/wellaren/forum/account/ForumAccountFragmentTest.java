/*
 * Drives the account fragment, mostly through the launcher, against a local forum server whose
 * config properties and sessions each test can change or inspect. The tests cover which rows
 * appear for guests and members under different forum flags, which screens the rows start and with
 * what extras, the search item and its icon colour, reloading on refresh or on an activity result,
 * and signing out. Stored credentials and started intents are all checked against module id 1.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.SearchView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.news.pokemon.app.R;
import com.wellaren.ForumTestCase;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.Forum;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class ForumAccountFragmentTest extends ForumTestCase {

    /** Starts the app; its first load ends after the options menu is made, as on a device. */
    private MainActivity start() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // This task is queued first and holds the single task thread, so the load the fragment
        // starts during setup waits behind it.
        queueTask(new CountDownLatch(1), release);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // It is released only after setup has built the options menu, so the load's results reach
        // a menu that already exists, as on a device.
        release.countDown();
        // settle then runs the looper until that load, and anything it starts, has posted its
        // results.
        settle();
        return activity;
    }

    private void storeCredentials(String username, String password) {
        // The credentials are keyed by module 1; tests store them before start so that the first
        // load signs in with them.
        Forum forum = app.forumManager.getForum(1);
        app.credentialManager.setUsername(forum, username);
        app.credentialManager.setPassword(forum, password);
    }

    private static CardViewNative accountCard(Activity activity) {
        return activity.findViewById(R.id.card_account);
    }

    private static CardViewNative forumCard(Activity activity) {
        return activity.findViewById(R.id.card_forum);
    }

    private void assertStarted(Class<?> screen, Intent intent) {
        // An intent names its target only by its component, so class names are compared; 0 is the
        // fallback, so a missing module id fails the check.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    /**
     * With the server's default config, a guest gets Sign in and Sign up, and the forum card
     * offers People and Statistics.
     */
    @Test
    public void guestSeesSignInAndTheRowsTheForumOpensToGuests() throws Exception {
        MainActivity activity = start();

        assertEquals("Account", title(accountCard(activity)));
        SimpleDraweeView avatar = accountCard(activity).findViewById(R.id.card_header_ico);
        // A guest's header shows the light default avatar drawable.
        assertEquals(Uri.parse("res:///" + R.drawable.default_avatar_light), avatar.getController().uri);
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(accountCard(activity)));
        assertEquals(Arrays.asList("People", "Statistics"), rows(forumCard(activity)));
    }

    @Test
    public void guestSeesNoSignUpWithoutRegistrationAndNoPeopleOnARestrictedForum() throws Exception {
        // Turning registration off drops Sign up, and a restricted forum drops People.
        server.forum.setProperty("config.registrationEnabled", "0");
        server.forum.setProperty("config.restricted", "1");
        MainActivity activity = start();

        assertEquals(Arrays.asList("Sign in"), rows(accountCard(activity)));
        assertEquals(Arrays.asList("Statistics"), rows(forumCard(activity)));
    }

    @Test
    public void memberSignedInFromStoredCredentialsSeesTheMemberRows() throws Exception {
        // These credentials are valid, and conversations are turned off, so no Conversations row
        // appears among the member rows.
        storeCredentials("alice", "wonderland");
        server.forum.setProperty("config.conversationsEnabled", "0");
        MainActivity activity = start();

        // The header title becomes the member's username.
        assertEquals("alice", title(accountCard(activity)));
        assertEquals(Arrays.asList("Messages", "Profile", "Sign out"), rows(accountCard(activity)));
        SimpleDraweeView avatar = accountCard(activity).findViewById(R.id.card_header_ico);
        // The avatar URL the server returns lies under the forum URL, so it follows the free port
        // this test's server was given.
        assertEquals(app.metadataManager.metadata.ForumUrl + "avatars/alice.png", avatar.getController().uri.toString());
        // The bitmap arrives asynchronously, so the loop polls and idles the looper for at most
        // 1000 waits of 5 ms, about five seconds, before checking the width.
        for (int wait = 0; !(avatar.getDrawable() instanceof BitmapDrawable) && wait < 1000; wait++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(48, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void wrongStoredPasswordLeavesTheGuestViewAndLogsTheError() throws Exception {
        // A wrong stored password makes the login fail; the view stays a guest's and exactly one
        // error is logged.
        storeCredentials("alice", "queen");
        MainActivity activity = start();

        assertEquals("Account", title(accountCard(activity)));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(accountCard(activity)));
        assertEquals(1, errorsLogged());
    }

    @Test
    public void memberRowsStartTheirScreens() throws Exception {
        // bob is signed in with conversations left on, so every member row and both forum rows can
        // be clicked.
        storeCredentials("bob", "builder");
        MainActivity activity = start();

        click(accountCard(activity), "Messages");
        // Plain starts are read from the application shadow, one per click and in order.
        assertStarted(ForumMessageActivity.class, shadowOf(app).getNextStartedActivity());
        click(accountCard(activity), "Conversations");
        assertStarted(ForumConversationActivity.class, shadowOf(app).getNextStartedActivity());
        click(accountCard(activity), "Profile");
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertStarted(ForumProfileActivity.class, profile);
        // The profile screen receives the member's name and the server's user id, both as strings.
        assertEquals("bob", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("2", profile.getStringExtra("ARG_USER_ID"));
        click(forumCard(activity), "People");
        assertStarted(ForumPeopleActivity.class, shadowOf(app).getNextStartedActivity());
        click(forumCard(activity), "Statistics");
        assertStarted(ForumStatisticsActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void guestRowsStartSignInAndSignUpForResults() throws Exception {
        MainActivity activity = start();

        click(accountCard(activity), "Sign in");
        // Sign in and Sign up start for a result, so they are read from the activity shadow
        // together with their request codes.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertStarted(ForumSignInActivity.class, signIn.intent);
        assertEquals(3, signIn.requestCode);
        click(accountCard(activity), "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertStarted(ForumSignUpActivity.class, signUp.intent);
        assertEquals(7, signUp.requestCode);
    }

    @Test
    public void searchShowsWhenGuestsMaySearchAndSubmitStartsTheSearch() throws Exception {
        MainActivity activity = start();
        // Search is visible because the default config lets guests search.
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // With the default action bar colour, the black search icon is chosen.
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());

        // The view is expanded first, then submitting the query starts the search screen with the
        // query text.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("rules", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertStarted(ForumSearchActivity.class, intent);
        assertEquals("rules", intent.getStringExtra("ARG_SEARCH_QUERY"));
        // Submitting the query collapses the search view again.
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void searchFollowsTheRuleAndIconsTheActionBarContrast() throws Exception {
        // Guest search is turned off, so a guest sees no search item.
        server.forum.setProperty("config.guestSearchEnabled", "0");
        // This bar is dark: 0.299×21 + 0.587×101 + 0.114×192 ≈ 87, which is below 128, so the
        // icons must be white.
        app.metadataManager.metadata.ActionBarBgColor = "#1565C0";
        MainActivity guest = start();
        assertFalse(shadowOf(guest).getOptionsMenu().findItem(R.id.menu_search).isVisible());

        // A second start, now with a member signed in, shows search even though guests may not
        // search.
        storeCredentials("alice", "wonderland");
        MainActivity member = start();
        MenuItem search = shadowOf(member).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        MenuItem refresh = shadowOf(member).getOptionsMenu().findItem(R.id.menu_refresh);
        // The refresh icon follows the same contrast rule.
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());
    }

    @Test
    public void refreshAndResult111LoadAgainAndReplaceTheCards() throws Exception {
        MainActivity activity = start();
        ForumAccountFragment fragment = (ForumAccountFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // The credentials are stored after the first load, so only a reload can sign alice in.
        storeCredentials("alice", "wonderland");
        Object guestCard = accountCard(activity).getCard();

        // Request code 3 with RESULT_OK does not reload, so the card object stays the same.
        fragment.onActivityResult(3, Activity.RESULT_OK, null);
        settle();
        assertSame(guestCard, accountCard(activity).getCard());

        // Code 111 does reload, and the new load signs alice in with a fresh card.
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        settle();
        Object memberCard = accountCard(activity).getCard();
        assertNotSame(guestCard, memberCard);
        assertEquals("alice", title(accountCard(activity)));

        // The Refresh item reloads as well, replacing the card even when nothing has changed.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertNotSame(memberCard, accountCard(activity).getCard());
    }

    @Test
    public void secondRefreshWhileALoadRunsStartsNone() throws Exception {
        // Offline, each load fails and logs exactly one error, so the error count equals the
        // number of loads.
        goOffline();
        MainActivity activity = start();
        assertEquals(1, errorsLogged());

        // Had the second click started a load of its own, the count would have risen by two.
        refreshTwiceWhileALoadRuns(activity);
        assertEquals(2, errorsLogged());
    }

    @Test
    public void signOutAsksThenEndsTheSessionAndShowsTheGuest() throws Exception {
        storeCredentials("alice", "wonderland");
        MainActivity activity = start();
        Forum forum = app.forumManager.getForum(1);
        // Signing in left exactly one session on the server.
        assertEquals(1, server.sessions.size());

        // Sign out first asks for confirmation.
        click(accountCard(activity), "Sign out");
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to sign out?", shadowOf(prompt).getMessage().toString());
        // Cancelling keeps both the stored username and the server session.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("alice", app.credentialManager.getUsername(forum));
        assertEquals(1, server.sessions.size());

        // Confirming ends the server session, clears both stored credentials, shows the guest rows
        // and brings search back, since guests may search on this forum.
        click(accountCard(activity), "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(app.credentialManager.getUsername(forum));
        assertNull(app.credentialManager.getPassword(forum));
        assertEquals(0, server.sessions.size());
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(accountCard(activity)));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void signOutInAnotherHostShowsTheGuestThere() throws Exception {
        storeCredentials("alice", "wonderland");
        // A plain Activity host has no refresh method, so the fragment has to update its own cards
        // after sign-out.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", 1);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // commitNow attaches the fragment at once, so settle can wait for its first load.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();

        click(accountCard(host), "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Here too, confirming ends the session and leaves the guest rows.
        assertEquals(0, server.sessions.size());
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(accountCard(host)));
    }
}
