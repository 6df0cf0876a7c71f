/*
 * Shows a forum module's statistics in a single card that is loaded off the UI thread.
 * onActivityCreated reads the module id, looks up the forum, hides both the card view and the
 * empty-text view, and starts a LoadStatisticsTask. The refresh menu item and onActivityResult
 * with request code 111 can each start another. The task fetches the statistics, loading the forum
 * config first when it is absent, and turns each non-null count into a formatted name/value pair
 * for a StatisticsCard, which builds one row per pair. Layouts, row layouts and title colors
 * depend on whether the metadata's PrimaryBgColor equals "DARK".
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.news.pokemon.app.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Set in onCreate and used by almost every method below, so onCreate must run before any of
	 * them.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the "ARG_MODULE_ID" argument; Bundle.getLong yields 0 when the key is missing.
	 */
	protected long moduleId;

	/**
	 * Checked in doInBackground, where a null config triggers loadConfig before statistics are
	 * requested.
	 */
	private com.wellaren.model.forum.Forum forumInfo;
	/**
	 * Latest task started; the refresh handler reads its status to avoid starting a second load
	 * while one is running.
	 */
	private LoadStatisticsTask loadTask;
	/**
	 * After a load, exactly one of statisticsView and emptyView is made visible.
	 */
	private CardViewNative statisticsView;
	private TextView emptyView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		{
			// Only the exact string "DARK" selects the dark layout; any other value falls back to
			// light.
			if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
				v = inflater.inflate(R.layout.forum_statistics_dark, null);
			} else {
				v = inflater.inflate(R.layout.forum_statistics_light, null);
			}
		}
		return v;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get ModuleId
		Bundle b = getArguments();
		moduleId = b.getLong("ARG_MODULE_ID");
		// Load forum info
		forumInfo = appContext.forumManager.getForum(moduleId);

		// Both views are looked up through the activity's view tree, which already contains the
		// fragment's view at this point.
		statisticsView = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		// Both start hidden so nothing shows until onPostExecute decides between the card and the
		// empty text.
		statisticsView.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new LoadStatisticsTask();
		loadTask.execute(new Void[0]);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		// Color.parseColor throws on a malformed ActionBarBgColor; the catch logs it and leaves
		// the menu item with its inflated icon.
		try {
			// Get refresh item
			MenuItem _refreshItem = menu.findItem(R.id.menu_refresh);

			// Set refresh item image
			int contrastColor = com.wellaren.util.ColorUtils.getContrastColor(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor));
			// A white contrast color means a dark action bar, so the white refresh icon is used;
			// any other contrast gets the black one.
			if (contrastColor == Color.WHITE) {
				_refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				_refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A tap while a load is still running is ignored, so taps never stack overlapping
			// requests.
			if (loadTask == null || loadTask.status == com.wellaren.task.BackgroundTask.Status.FINISHED) {
				loadTask = new ForumStatisticsFragment.LoadStatisticsTask();
				loadTask.execute(new Void[0]);
			}
		}
		// The refresh case has no return of its own, so the superclass result is returned for
		// every item.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A card listing one row per statistic. statistics must be set before the rows are built,
	 * because initChildren() iterates it.
	 */
	public final class StatisticsCard extends CardWithList {

		private List<ListObject> cardRows;
		List<com.wellaren.data.NameValue> statistics;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			StatisticsCard.StatisticsHeaderCard header = new StatisticsCard.StatisticsHeaderCard(mContext);
			// With iconUrl never assigned here, setupInnerViewElements hides the header icon and
			// shows only this title.
			header.mTitle = getString(R.string.statistics);
			return header;
		}

		@Override
		protected final void initCard() {
			// The card's own progress bar is off; loading progress is shown by the fragment's
			// R.id.progress view.
			setUseProgressBar(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			// Rebuilt on each call, one row per pair in list order, all with the same list icon;
			// an empty statistics list gives a card with no rows.
			cardRows = new ArrayList<ListObject>();
			for (com.wellaren.data.NameValue stat : statistics) {
				StatisticsRow statisticRow = new StatisticsRow(this);
				statisticRow.label = stat.name;
				statisticRow.value = stat.value;
				statisticRow.iconRes = R.drawable.ic_view_list_grey600_18dp;
				cardRows.add(statisticRow);
			}
			return cardRows;
		}

		@Override
		public final int getChildLayoutId() {
			int layoutId;
			if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
				layoutId = R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				layoutId = R.layout.forum_statistics_cardwithlist_item_light;
			}
			return layoutId;
		}

		@Override
		public final View setupChildView(ListObject row, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			StatisticsRow _row = (StatisticsRow) row;
			label.setText(_row.label);

			// Values over 20 characters are cut to the first 19 plus "...": a 25-character value
			// shows as 22 characters, while a 20-character value shows whole.
			if (_row.value.length() > 20) {
				value.setText(_row.value.substring(0, 19) + "...");
			} else {
				value.setText(_row.value);
			}
			icon.setImageResource(_row.iconRes);
			// Fixed tint with alpha 200 of 255, applied to every row icon whatever the theme.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		public final class StatisticsRow extends DefaultListObject {
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(Card card) {
				super(card);

				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject object) {
						StatisticsRow cardRow = (StatisticsRow) object;
						// Shows the full value, which is how a row truncated in setupChildView can
						// be read in full.
						Toast.makeText(appContext, cardRow.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		public final class StatisticsHeaderCard extends CardHeader {
			public String iconUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					// Retrieve elemento from view
					SimpleDraweeView headerIco = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (headerIco != null) {
						// A null or empty URL hides the icon instead of attempting a load.
						if (TextUtils.isEmpty(iconUrl)) {
							headerIco.setVisibility(View.GONE);
						} else {
							try {
								// Reusing the old controller lets Fresco recycle it; a failure
								// while parsing or building is logged and the icon is left as it
								// was.
								headerIco.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setTapToRetryEnabled(false)
										.setOldController(headerIco.getController()).build());

							} catch (Exception e) {
								ExceptionLogger.log(e);
							}
						}
					}

					TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
					if (headerTitle != null) {
						headerTitle.setText(mTitle);
						if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
							headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	/**
	 * A view animation ends with the view drawn in its pre-animation state, so the bar would
	 * reappear after fading; setting it GONE on end keeps it hidden.
	 */
	final class FadeOutListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * Shows the progress bar in onPreExecute, fetches in doInBackground and builds the card or
	 * empty state in onPostExecute.
	 */
	private final class LoadStatisticsTask extends com.wellaren.task.BackgroundTask {

		@Override
		protected final void onPostExecute(Object result) {
			com.wellaren.api.forum.ApiResult<com.wellaren.data.forum.ForumStatistics> _statisticsResult = (com.wellaren.api.forum.ApiResult<com.wellaren.data.forum.ForumStatistics>) result;

			// A fragment detached while loading would throw from getString, so the result is
			// dropped without touching the views.
			if (!isAdded()) {
				return;
			}

			if (_statisticsResult != null && _statisticsResult.success && _statisticsResult.data != null) {
				// Uses the default locale's grouping, so a count of 1234567 shows as "1,234,567"
				// under an English locale.
				DecimalFormat df = new DecimalFormat();
				List<com.wellaren.data.NameValue> statistics = new ArrayList<com.wellaren.data.NameValue>();

				// Each count is added only when non-null, in the fixed order threads, posts,
				// members, active members, online, guests.
				if (_statisticsResult.data.totalThreads != null) {
					com.wellaren.data.NameValue pair = new com.wellaren.data.NameValue();
					pair.name = getString(R.string.total_threads);
					pair.value = df.format(_statisticsResult.data.totalThreads);
					statistics.add(pair);
				}

				if (_statisticsResult.data.totalPosts != null) {
					com.wellaren.data.NameValue pair = new com.wellaren.data.NameValue();
					pair.name = getString(R.string.total_posts);
					pair.value = df.format(_statisticsResult.data.totalPosts);
					statistics.add(pair);
				}

				if (_statisticsResult.data.totalMembers != null) {
					com.wellaren.data.NameValue pair = new com.wellaren.data.NameValue();
					pair.name = getString(R.string.total_members);
					pair.value = df.format(_statisticsResult.data.totalMembers);
					statistics.add(pair);
				}

				if (_statisticsResult.data.activeMembers != null) {
					com.wellaren.data.NameValue pair = new com.wellaren.data.NameValue();
					pair.name = getString(R.string.active_members);
					pair.value = df.format(_statisticsResult.data.activeMembers);
					statistics.add(pair);
				}

				if (_statisticsResult.data.totalOnline != null) {
					com.wellaren.data.NameValue pair = new com.wellaren.data.NameValue();
					pair.name = getString(R.string.total_online);
					pair.value = df.format(_statisticsResult.data.totalOnline);
					statistics.add(pair);
				}

				if (_statisticsResult.data.guestOnline != null) {
					com.wellaren.data.NameValue pair = new com.wellaren.data.NameValue();
					pair.name = getString(R.string.guest_online);
					pair.value = df.format(_statisticsResult.data.guestOnline);
					statistics.add(pair);
				}

				// If all six counts are null, the empty text is shown even though the request
				// succeeded.
				if (statistics.size() > 0) {
					StatisticsCard card = new StatisticsCard(appContext);
					card.statistics = statistics;
					card.init();

					// The first load sets the card; a refresh replaces the card already on the
					// view.
					if (statisticsView.getCard() == null) {
						statisticsView.setCard(card);
					} else {
						statisticsView.replaceCard(card);
					}
					statisticsView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				// A null result, a failure flag or missing data all show the empty text; a
				// non-empty server message is also toasted.
				statisticsView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (_statisticsResult != null && _statisticsResult.message != null && _statisticsResult.message.length() > 0) {
					Toast.makeText(getActivity(), _statisticsResult.message, Toast.LENGTH_LONG).show();
				}
			}

			// The progress bar fades out after either outcome; getView() is null once the
			// fragment's view has been destroyed.
			try {
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOutAnimation.setAnimationListener(new FadeOutListener(progressBar));
					progressBar.startAnimation(fadeOutAnimation);
				}
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}

		}

		@Override
		protected final Object doInBackground() {
			// Stays null if any step throws, and onPostExecute then treats the load as failed.
			com.wellaren.api.forum.ApiResult<com.wellaren.data.forum.ForumStatistics> _statisticsResult = null;
			try {
				if (forumInfo.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}
				_statisticsResult = appContext.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}
			return _statisticsResult;
		}

		@Override
		protected final void onCancelled() {

		}

		@Override
		protected final void onPreExecute() {
			try {
				// When getView() is null this throws, and the catch only logs it, so no progress
				// bar is shown.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ExceptionLogger.log(ex);
			}
		}

	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 111 always reloads, even while a load is running, unlike the refresh item;
		// other request codes do nothing here.
		if (requestCode == 111) {
			loadTask = new ForumStatisticsFragment.LoadStatisticsTask();
			loadTask.execute(new Void[0]);
		}
	}

}
