/*
 * Shows a forum account screen as two card lists: one of account actions that depend on whether
 * the user is signed in, and one of forum-wide pages. LoadAccountTask fetches the forum's config
 * and user when they are missing, then builds both cards again from the shared account object,
 * fades out the progress bar and rebuilds the options menu. A load starts when the activity is
 * created, when refresh is chosen and no load is running, on request code 111, and after a
 * sign-out in a host other than MainActivity. Each card reads the account only while it is being
 * built, so what it shows is fixed at the time of the last load. A search field in the action bar
 * hands submitted queries to a separate search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.model.forum.Forum;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.news.pokemon.app.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Read from the fragment arguments in onActivityCreated, and passed as ARG_MODULE_ID to every
     * activity this screen opens.
     */
    protected long moduleId;
    /**
     * Set in onCreate and used by every later callback. onCreateView reads its theme metadata, so
     * onCreate has to run first.
     */
    protected ApplicationContext appContext;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Shared forum state from forumManager. Both cards, the menu rule and the background tasks all
     * read or change this object.
     */
    private Forum account;
    /**
     * The load that was started last. The refresh item looks at its status so that two loads from
     * that item never overlap.
     */
    private LoadAccountTask loadTask;
    private SearchView searchView;
    /**
     * Stays null until onCreateOptionsMenu runs. The query listener is only registered there, so
     * onQueryTextSubmit cannot run before it is set.
     */
    protected MenuItem searchItem = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The application context outlives the activity, so the intents and managers reached
        // through it do not depend on this fragment's host.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // The theme is picked by an exact, case-sensitive match on "DARK". Any other value,
        // including "dark", gives the light layout.
        if ((appContext.metadataManager.metadata.PrimaryBgColor).equals("DARK")) {
            // No parent is passed, so the inflated root gets no layout params from the container.
            v = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            v = inflater.inflate(R.layout.forum_account_light, null);
        }
        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getLong returns 0 when the key is missing, and the forum for id 0 is then looked up.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = appContext.forumManager.getForum(moduleId);

        // The views are found through the activity's hierarchy. By this callback the fragment's
        // view is already attached, so the cards in its layout can be found this way.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until the first load has filled them, so the user never sees an
        // empty shell.
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        loadTask = new LoadAccountTask();
        loadTask.execute(new Void[0]);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Java binds && tighter than ||, so the test reads (no guest search AND not signed in)
            // OR the host is not MainActivity. For example, a guest on a forum that allows guest
            // search inside MainActivity sees the item, while any other host hides it in every
            // case.
            if (!account.canGuestSearch() && !account.isSignedIn() || !(getActivity() instanceof MainActivity)) {
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                // This inner catch keeps a failed search setup from skipping the icon tinting
                // below.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    // getSystemService can return null. The searchable info is then left unset,
                    // but the listeners below are still attached.
                    if (null != searchManager) {
                        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(searchableInfo);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }
                // ColorUtils picks whichever of black or white contrasts with the action bar
                // background. White icons are used when white wins. If parseColor throws on a bad
                // color string, the outer catch logs it and the icons keep their defaults.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor)) == Color.WHITE) {
                    menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only if none has run yet or the last one has FINISHED. A tap
                // while a load is running is ignored.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new LoadAccountTask();
                    loadTask.execute(new Void[0]);
                }
                break;
        }
        // The super call still runs after refresh, so the host activity can handle the same item
        // as well.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only this request code starts a load again. Any other code is passed up to the
            // superclass and nothing else happens here.
            case 111:
                loadTask = new LoadAccountTask();
                loadTask.execute(new Void[0]);
                break;
        }
    }

    @Override
    public final boolean onClose() {
        // Returning false lets SearchView carry out its default close, which clears the text and
        // shrinks back to an icon.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        // The search runs in its own activity, which gets the forum id and the raw query text.
        appContext.startActivity(intent);
        // Collapsing the action view closes the search field once the query has been handed off.
        // Returning true tells SearchView the submit has been handled.
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to SearchView's default behaviour. Nothing is filtered as
        // the user types.
        return false;
    }

    /**
     * Card of account actions. The card library calls back the header, card and children methods
     * when init() runs.
     */
    public final class AccountCard extends CardWithList {

        private List<CardWithList.ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            AccountCard.AccountCardHeader header = new AccountCard.AccountCardHeader(mContext);
            // The username is used as the title only when the user is signed in and the name is
            // not empty. Otherwise the generic "account" string is shown with no avatar URL, so
            // the header falls back to the themed default avatar.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.username)) {
                header.mTitle = account.user.username;
                header.avatarUrl = account.user.avatarUrl;
            } else {
                header.mTitle = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void initCard() {
            // The card has no progress bar of its own, because the fragment shows its own progress
            // view while a load is running.
            setUseProgressBar(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            // A fresh list is built on every call, so each rebuild shows the current account
            // state.
            items = new ArrayList<CardWithList.ListObject>();

            // Items are added in a fixed order. A signed-out user with registration "1" gets Sign
            // in and Sign up. A signed-in user on a forum with messages and conversations gets
            // Messages, Conversations, Profile and Sign out. With no config, a signed-out user
            // gets only Sign in.
            if (!account.isSignedIn()) {
                AccountCard.AccountCardItem signIn = new AccountCard.AccountCardItem(this);
                signIn.label = getString(R.string.sign_in);
                signIn.action = "SIGNIN";
                signIn.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signIn);
            }

            // Sign-up needs the config to be loaded and registrationEnabled to be exactly the
            // string "1". A null config or null flag just leaves the item out.
            if (!account.isSignedIn() && account.config != null && account.config.registrationEnabled != null
                    && account.config.registrationEnabled.equals("1")) {
                AccountCard.AccountCardItem signUp = new AccountCard.AccountCardItem(this);
                signUp.label = getString(R.string.sign_up);
                signUp.action = "SIGNUP";
                signUp.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signUp);
            }

            if (account.isSignedIn() && account.supportsMessages()) {
                AccountCard.AccountCardItem message = new AccountCard.AccountCardItem(this);
                message.label = getString(R.string.messages);
                message.action = "MESSAGE";
                message.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(message);
            }

            if (account.isSignedIn() && account.supportsConversations()) {
                AccountCard.AccountCardItem conversation = new AccountCard.AccountCardItem(this);
                conversation.label = getString(R.string.conversations);
                conversation.action = "CONVERSATION";
                conversation.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(conversation);
            }

            if (account.isSignedIn()) {
                AccountCard.AccountCardItem profile = new AccountCard.AccountCardItem(this);
                profile.label = getString(R.string.profile);
                profile.action = "PROFILE";
                profile.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(profile);
            }

            if (account.isSignedIn()) {
                AccountCard.AccountCardItem signOut = new AccountCard.AccountCardItem(this);
                signOut.label = getString(R.string.sign_out);
                signOut.action = "SIGNOUT";
                signOut.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signOut);
            }
            return items;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject object, View convertView) {
            TextView tvLabel = (TextView) convertView.findViewById(R.id.row_label);
            TextView tvValue = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            AccountCard.AccountCardItem item = (AccountCard.AccountCardItem) object;
            tvLabel.setText(item.label);
            tvValue.setText(item.value);
            icon.setImageResource(item.iconRes);
            // The icon is tinted with a colour whose alpha is 200 out of 255, so the grey
            // drawables take on a slightly see-through blue.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            int res;
            // The same theme test as onCreateView, so each row matches the layout around it.
            if ((appContext.metadataManager.metadata.PrimaryBgColor).equals("DARK")) {
                res = R.layout.forum_account_cardwithlist_item_dark;
            } else {
                res = R.layout.forum_account_cardwithlist_item_light;
            }
            return res;
        }

        /**
         * Row model. action is the key that the click listener switches on, and label, value and
         * iconRes fill the row view.
         */
        public final class AccountCardItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            public AccountCardItem(Card parentCard) {
                super(parentCard);
                // The listener is attached in the constructor, so every row carries one. It casts
                // the clicked object back to AccountCardItem, which holds only because this card
                // adds nothing else.
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject object) {
                        final AccountCard.AccountCardItem cardItem = (AccountCard.AccountCardItem) object;

                        // The action strings are compared with equals. An action that matches no
                        // branch does nothing.
                        if (cardItem.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (cardItem.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (cardItem.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (cardItem.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (cardItem.action.equals("PROFILE")) {
                            // Sign-in state is checked again at click time, because the list was
                            // built at the last load and the user may have signed out since then.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.username);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (cardItem.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // The result of this request goes through the host activity, because
                            // the call is made on getActivity() and not on the fragment.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (cardItem.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (cardItem.action.equals("SIGNOUT")) {
                            // Sign-out waits for a confirmation. The negative button has no
                            // listener, so "no" just closes the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            // The user and the stored username and password are
                                            // cleared on the UI thread, before SignOutTask starts
                                            // and before the activity refresh. Local sign-out
                                            // therefore holds even if the server call later fails.
                                            // A host other than MainActivity loads again in place.
                                            account.user = null;
                                            // Both stored credentials are set to null, so a later
                                            // loadAccount finds nothing to log in with for this
                                            // forum.
                                            appContext.credentialManager.setUsername(account, null);
                                            appContext.credentialManager.setPassword(account, null);
                                            // The server call is made separately and does not hold
                                            // up the refresh below.
                                            new SignOutTask().execute(new Void[0]);
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).refresh();
                                            } else {
                                                loadTask = new LoadAccountTask();
                                                loadTask.execute(new Void[0]);
                                            }
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * Header for the account card. It shows an avatar and a title whose colour follows the
         * theme.
         */
        public final class AccountCardHeader extends CardHeader {
            public String avatarUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (iconView != null) {
                        try {
                            // If there is no avatar URL, a bundled default avatar chosen by theme
                            // is loaded through Fresco as a resource request. Otherwise the URL is
                            // parsed and loaded.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if ((appContext.metadataManager.metadata.PrimaryBgColor).equals("DARK")) {
                                    // Passing the old controller lets Fresco reuse it when the
                                    // header is bound again. Tap-to-retry is off, so a failed load
                                    // just leaves the placeholder.
                                    iconView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
                                                    .build()).setTapToRetryEnabled(false).setOldController(iconView.getController()).build());
                                } else {
                                    iconView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
                                                    .build()).setTapToRetryEnabled(false).setOldController(iconView.getController()).build());
                                }
                            } else {
                                iconView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setTapToRetryEnabled(false)
                                        .setOldController(iconView.getController()).build());
                            }
                        } catch (Exception ex) {
                            ExceptionLogger.log(ex);
                        }
                    }
                    TextView mTitleView = (TextView) view.findViewById(R.id.card_header_title);
                    if (mTitleView != null) {
                        mTitleView.setText(this.mTitle);
                        if ((appContext.metadataManager.metadata.PrimaryBgColor).equals("DARK")) {
                            mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Card of forum-wide pages, built the same way as AccountCard but with no sign-in actions.
     */
    public final class ForumCard extends CardWithList {

        private List<CardWithList.ListObject> items;

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            ForumCard.ForumCardHeader header = new ForumCard.ForumCardHeader(mContext);
            // The title is always the fixed "forum" string, and iconUrl is never set here, so the
            // header icon is hidden.
            header.mTitle = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void initCard() {
            setUseProgressBar(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<CardWithList.ListObject>();

            // People is listed when the forum opens it to guests or the user is signed in
            if (account.config != null && !account.isRestricted()
                    && (account.config.guestPeopleEnabled != null && account.config.guestPeopleEnabled.equals("1")
                    || account.isSignedIn())) {
                ForumCard.ForumCardItem people = new ForumCard.ForumCardItem(this);
                people.label = getString(R.string.people);
                people.action = "PEOPLE";
                people.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(people);
            }

            // Statistics is added without any condition. With no config loaded it is the card's
            // only row.
            ForumCard.ForumCardItem statistics = new ForumCard.ForumCardItem(this);
            statistics.label = getString(R.string.statistics);
            statistics.action = "STATISTICS";
            statistics.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(statistics);

            return items;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject object, View convertView) {
            TextView tvLabel = (TextView) convertView.findViewById(R.id.row_label);
            TextView tvValue = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            ForumCard.ForumCardItem item = (ForumCard.ForumCardItem) object;
            tvLabel.setText(item.label);
            tvValue.setText(item.value);
            icon.setImageResource(item.iconRes);
            // The same blue tint as the account rows, so both cards look alike.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            int res;
            if ((appContext.metadataManager.metadata.PrimaryBgColor).equals("DARK")) {
                res = R.layout.forum_account_cardwithlist_item_dark;
            } else {
                res = R.layout.forum_account_cardwithlist_item_light;
            }
            return res;
        }

        public final class ForumCardItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            public ForumCardItem(Card parentCard) {
                super(parentCard);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject object) {
                        final ForumCard.ForumCardItem cardItem = (ForumCard.ForumCardItem) object;

                        // The action strings are compared with equals, and an action with no
                        // branch is ignored.
                        if (cardItem.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (cardItem.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        public final class ForumCardHeader extends CardHeader {
            /**
             * The icon shows only when this holds a non-empty URL.
             */
            public String iconUrl;

            public ForumCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (iconView != null) {
                        if (TextUtils.isEmpty(iconUrl)) {
                            // When there is no icon URL the icon view is removed from the layout,
                            // so the title moves into its space.
                            iconView.setVisibility(View.GONE);
                        } else {
                            try {
                                iconView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setTapToRetryEnabled(false)
                                        .setOldController(iconView.getController()).build());
                            } catch (Exception ex) {
                                ExceptionLogger.log(ex);
                            }
                        }
                    }
                    TextView mTitleView = (TextView) view.findViewById(R.id.card_header_title);
                    if (mTitleView != null) {
                        mTitleView.setText(this.mTitle);
                        if ((appContext.metadataManager.metadata.PrimaryBgColor).equals("DARK")) {
                            mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the missing forum state, then rebuilds both cards on the UI side.
     */
    private final class LoadAccountTask extends BackgroundTask {

        @Override
        protected final void onPostExecute(final Object result) {
            // isAdded() guards against a fragment that was detached while the work ran. Without
            // it, getString and getActivity would fail.
            if (isAdded()) {
                // The result is not read here. Both cards are rebuilt from the account's current
                // state whether or not the load succeeded.
                AccountCard newAccountCard = new AccountCard(appContext);
                newAccountCard.init();
                // The first load attaches a card, and later loads replace the existing card in the
                // same view.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(newAccountCard);
                } else {
                    accountCard.replaceCard(newAccountCard);
                }
                // The cards were hidden in onActivityCreated and are shown only now.
                accountCard.setVisibility(View.VISIBLE);

                ForumCard newForumCard = new ForumCard(appContext);
                newForumCard.init();
                if (forumCard.getCard() == null) {
                    forumCard.setCard(newForumCard);
                } else {
                    forumCard.replaceCard(newForumCard);
                }
                forumCard.setVisibility(View.VISIBLE);
                // The search item's rule reads the account that this load set, so the menu is rebuilt.
                getActivity().invalidateOptionsMenu();

                try {
                    if (getView() != null) {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        // The bar is hidden only when the fade ends, so it does not vanish before
                        // the animation has run.
                        fadeOut.setAnimationListener(new HideProgressListener(progressBar));
                        progressBar.startAnimation(fadeOut);
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }
            }
        }

        @Override
        protected final Object doInBackground() {
            // The Boolean from loadAccount becomes the result object, with true for success and
            // false for a logged exception.
            return loadAccount();
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Each step runs only when its data is missing, so a refresh with config and user already
         * loaded makes no network calls. The first exception stops the later steps, and the result
         * becomes false.
         */
        private Boolean loadAccount() {
            Boolean result = true;
            try {
                if (account.config == null) {
                    appContext.forumManager.loadConfig(moduleId);
                }
                if (account.user == null) {
                    // Login is skipped when the manager already holds a session. Otherwise the
                    // stored username and password are passed on as they were read.
                    if (!appContext.forumManager.isLoggedIn()) {
                        String username = appContext.credentialManager.getUsername(account);
                        String password = appContext.credentialManager.getPassword(account);
                        appContext.forumManager.login(username, password);
                    }
                    // The user is loaded only when none is set. After a sign-out sets it to null,
                    // the next load fetches it again.
                    appContext.forumManager.loadUser(moduleId);
                }
            } catch (final Exception ex) {
                ExceptionLogger.log(ex);
                result = false;
            }
            return result;
        }

        @Override
        protected final void onPreExecute() {
            try {
                // getView() can be null, and the catch then logs the error so the load still goes
                // ahead.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }
        }
    }

    /**
     * Ends the session on the server after the local sign-out.
     */
    private final class SignOutTask extends BackgroundTask {

        private boolean signedOut;

        @Override
        protected final void onPostExecute(final Object result) {
            try {
                if (isAdded()) {
                }
            } catch (final Exception ex) {
                ExceptionLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // The server call runs first. The cookie and token are cleared after it, so the call
            // can still use them.
            signedOut = appContext.forumManager.signOut(moduleId);
            appContext.forumManager.sessionCookie = null;
            appContext.forumManager.sessionToken = null;
            return null;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPreExecute() {
        }
    }

    /**
     * Hides the progress bar once its fade-out animation ends.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The animation changes only how the bar looks, so the bar is set to GONE here to take
            // it out of the layout.
            progressBar.setVisibility(View.GONE);
        }
    }

}
