/*
 * Drives the main dashboard screen: it binds views from a supplied layout, wires taps either to an
 * in-place result panel or to other activities, and keeps three ring gauges (free RAM, free
 * storage and progress to the next rank) up to date. The constructor's order matters, because the
 * listeners and gauges use views that loadAllViews and createActions look up first. A Handler loop
 * re-runs autoUpdate every seven seconds while both the local autoUpdate flag and
 * MainActivity.autoUpdate are true. String commands arriving through onEventRaised start or stop
 * that loop, close the panel, or redraw the gauges. Each last-action refresh builds a fresh
 * Statistics, then updates rank, points and any pending achievement from it.
 */
package com.elnevex.droid.optimizer.main.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.actions.CleanUpActivity;
import com.elnevex.droid.optimizer.actions.appmanager.AppManagerActivity;
import com.elnevex.droid.optimizer.actions.autoactions.actions.autocleanup.AutoCleanersActivity;
import com.elnevex.droid.optimizer.actions.oneclicksettings.OneClickCleanUpSettingsActivity;
import com.elnevex.droid.optimizer.ads.AdUtils;
import com.elnevex.droid.optimizer.communication.IFragmentListener;
import com.elnevex.droid.optimizer.dialog.DialogLike;
import com.elnevex.droid.optimizer.dialog.DialogShareRankAchievement;
import com.elnevex.droid.optimizer.main.MainActivity;
import com.elnevex.droid.optimizer.main.resultinfo.RankingView;
import com.elnevex.droid.optimizer.main.resultinfo.ResultInfo;
import com.elnevex.droid.optimizer.main.resultinfo.ResultInfoContainer;
import com.elnevex.droid.optimizer.ranking.Ranking;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.utils.CleanUtils;
import com.elnevex.droid.optimizer.utils.GeneralUtils;
import com.elnevex.droid.optimizer.utils.MemoryUtils;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;
import com.elnevex.droid.optimizer.utils.VersionUtils;
import com.elnevex.droid.optimizer.utils.ViewUtils;
import com.elnevex.droid.optimizer.views.ColoredBackgroundView;
import com.elnevex.droid.optimizer.views.RoundInfoView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Receives commands as strings through IFragmentListener.onEventRaised; the "start" and "stop"
 * commands switch the autoUpdate flag that gates both the refresh loop and updateLastAction.
 */
public class FragmentActions implements IFragmentListener {
	/**
	 * Intent extra key that btnPrivacy sets to true; that extra is the only difference between its
	 * AppManagerActivity intent and the app manager button's intent.
	 */
	public static final String PRIVACY = "privacy";

	private View faLayout;
	private LinearLayout btnCleanUp;
	private ImageView btnCleanUpSettings;
	private LinearLayout btnAutoCleanUp;
	private ImageButton btnBatteryStats;
	private LinearLayout btnPrivacy;
	private LinearLayout btnManageInstalledApps;
	private ImageButton btnCloseReLaResult;
	private Statistics stats;
	private Ranking ranking;
	private RoundInfoView infoViewFreeRam;
	private RoundInfoView infoViewSpace;
	private RoundInfoView infoViewRank;
	private TextView tvInfoViewSpacePercentage;
	private TextView tvInfoViewRankPercentage;
	private TextView tvLastAction;
	private TextView tvRank;
	private TextView tvRankPoints;
	private TextView tvMorePoints;
	private TextView tvOneClickMemoryTotalValue;
	private TextView tvOneClickMemoryFreeValue;
	private TextView tvOneClickPercentage;
	private RelativeLayout reLaResult;
	private LinearLayout liLaResultRank;
	private ImageView ivRank;
	private TextView btnOneClick;

	private ColoredBackgroundView vColoredBackground;
	private RelativeLayout reLaHelpScreen;

	/**
	 * Cleared by the "stop" command and set again by "start"; while false, autoUpdate does not
	 * repost itself and updateLastAction does nothing.
	 */
	private boolean autoUpdate = true;
	private int percentage = 100;
	/**
	 * Points seen at the previous updateRank call; because it starts at 0, the first update with
	 * points above zero shows the whole total as "+N".
	 */
	private long oldPoints = 0;
	private static final double INFO_VIEW_FREE_RAM_DIM = 2.3;
	/**
	 * Not final, unlike the other ring angles, because loadAllViews overrides both rank values for
	 * the small landscape layout.
	 */
	private int INFO_VIEW_RANK_START = 240;
	private int INFO_VIEW_RANK_END = 172;

	private static final int INFO_VIEW_FREE_RAM_START = 121;
	private static final int INFO_VIEW_FREE_RAM_END = 299;

	private static final double INFO_VIEW_FREE_SPACE_DIM = 2.7;
	private static final int INFO_VIEW_FREE_SPACE_START = 120;
	private static final int INFO_VIEW_FREE_SPACE_END = 184;

	/**
	 * Starting at 0 makes the first autoUpdate call pass the interval check at once.
	 */
	private long lastAutoUpdate = 0;

	/**
	 * Serves both as the minimum gap between refreshes and as the delay before autoUpdate runs
	 * again.
	 */
	private static final long UPDATE_INTERVALL = 7 * 1000L;
	private FragmentCreator fragmentParent;

	private Context fragContext;

	private Handler updateHandler;
	private Runnable updateRunnable;

	private AppSettings poSettings;

	/**
	 * Public and static; updateInfoViewRam rewrites it with the coloured background's colour on
	 * every RAM refresh.
	 */
	public static int backgroundColor = 0;

	private boolean isDarkSkin = false;

	/**
	 * Both dialog fields are static and are replaced each time a new dialog is built, so they hold
	 * only the most recent instance.
	 */
	public static DialogLike dialogLike;
	public static DialogShareRankAchievement dialogShareAchievement;

	public FragmentActions(Context context, View layout, FragmentCreator fragmentParent) {
		this.faLayout = layout;
		this.fragContext = context;
		this.fragmentParent = fragmentParent;

		stats = new Statistics(context);
		ranking = new Ranking(context, stats);

		poSettings = new AppSettings();
		poSettings.loadSettings(context);

		// find views
		loadAllViews();
		// Must follow loadAllViews, because the listeners set up there use reLaResult, btnOneClick
		// and the gauges that it looks up.
		setUpResultInfos();

		// help screen
		if (ranking.getPoints() == 0) {
			reLaHelpScreen.setVisibility(RelativeLayout.VISIBLE);
			ViewUtils.fadeInView(context, reLaHelpScreen, true);

			View.OnClickListener clickListenerCloseHelp = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewUtils.changeViewAppearance(context, reLaHelpScreen, false, RelativeLayout.GONE);
				}
			};

			reLaHelpScreen.setOnClickListener(clickListenerCloseHelp);
			faLayout.findViewById(R.id.btnOptimize).setOnClickListener(
					clickListenerCloseHelp);
		}

		isDarkSkin = SharedPrefsUtils.isDarkDesignActive(context);

		// Binds btnCleanUpSettings, which updateDarkSkin tints; the update posted next calls
		// updateDarkSkin, so this binding has to happen first.
		createActions(context);

		// Posting the ring creation defers it to a later turn of the message loop, when the gauges
		// may have a measured height to pass to create.
		updateInNearFuture();
		// On this first call lastAutoUpdate is 0, so the rings are recreated at once and the
		// seven-second loop starts.
		autoUpdate();

		updateLastAction();
	}

	/**
	 * Each cast has to match the widget type declared for that id in the layout; a mismatch throws
	 * ClassCastException at construction time.
	 */
	private void loadAllViews() {
		infoViewFreeRam = (RoundInfoView) faLayout
				.findViewById(R.id.oneClickRingColor);
		infoViewSpace = (RoundInfoView) faLayout
				.findViewById(R.id.infoViewSpace);
		infoViewRank = (RoundInfoView) faLayout.findViewById(R.id.infoViewRank);
		btnOneClick = (TextView) faLayout.findViewById(R.id.btnOneClick);
		tvOneClickPercentage = (TextView) faLayout
				.findViewById(R.id.tvOneClickPercentage);
		tvOneClickMemoryTotalValue = (TextView) faLayout
				.findViewById(R.id.tvOneClickMemoryTotalValue);
		tvOneClickMemoryFreeValue = (TextView) faLayout
				.findViewById(R.id.tvOneClickMemoryFreeValue);
		tvInfoViewSpacePercentage = (TextView) faLayout
				.findViewById(R.id.tvInfoViewSpacePercentage);
		tvLastAction = (TextView) faLayout.findViewById(R.id.tvLastAction);
		tvRank = (TextView) faLayout.findViewById(R.id.tvRank);
		tvRankPoints = (TextView) faLayout.findViewById(R.id.tvRankPoints);
		tvMorePoints = (TextView) faLayout.findViewById(R.id.tvPoints);
		ivRank = (ImageView) faLayout.findViewById(R.id.ivRank);
		tvInfoViewRankPercentage = (TextView) faLayout
				.findViewById(R.id.tvInfoViewRankPercentage);
		reLaHelpScreen = (RelativeLayout) faLayout
				.findViewById(R.id.reLaHelpScreen);

		reLaResult = (RelativeLayout) faLayout.findViewById(R.id.reLaResult);
		btnCloseReLaResult = (ImageButton) faLayout.findViewById(R.id.btnClose);
		liLaResultRank = (LinearLayout) faLayout
				.findViewById(R.id.liLaResultRank);
		vColoredBackground = (ColoredBackgroundView) faLayout
				.findViewById(R.id.vColoredBackground);

		infoViewRank.type = 1;
		tvMorePoints.setShadowLayer(5, 0, 0, Color.BLACK);

		// The root label is shown only when GeneralUtils reports root access for the app;
		// otherwise it takes no space.
		if (GeneralUtils.hasAppRootAccess(fragContext)) {
			faLayout.findViewById(R.id.tvRoot)
					.setVisibility(TextView.VISIBLE);
		} else {
			faLayout.findViewById(R.id.tvRoot)
					.setVisibility(TextView.GONE);
		}

		// The small landscape layout draws the rank ring with its own angles.
		if (infoViewRank.getTag() != null
				&& infoViewRank.getTag().equals("layout-small-land")) {
			INFO_VIEW_RANK_START = 150;
			INFO_VIEW_RANK_END = 214;
		}

		fadeInViews();
	}

	/**
	 * In the light skin the five action icons fade in; in the dark skin the icons are instead
	 * tinted three seconds later through updateDarkSkin.
	 */
	private void fadeInViews() {
		if (!isDarkSkin) {

			final View[] views = { faLayout.findViewById(R.id.ivOneTouch),
					faLayout.findViewById(R.id.ivCleanUp),
					faLayout.findViewById(R.id.ivAuto),
					faLayout.findViewById(R.id.ivAppMan),
					faLayout.findViewById(R.id.ivPrivacyAdvisor) };
			Fader.fadeInArrayOfViews(fragContext, views);
		} else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					updateDarkSkin();
				}
			}, 3000);
		}
	}

	/**
	 * Does nothing unless the dark skin is active; then it tints six icons with the background's
	 * current colour at alpha 210 out of 255. It is called on every RAM refresh and on
	 * "update_color", so the tint follows colour changes.
	 */
	private void updateDarkSkin() {
		if (isDarkSkin) {
			final ImageView[] colorImageViews = {
					btnCleanUpSettings,
					(ImageView) faLayout.findViewById(R.id.ivOneTouch),
					(ImageView) faLayout.findViewById(R.id.ivCleanUp),
					(ImageView) faLayout.findViewById(R.id.ivAuto),
					(ImageView) faLayout.findViewById(R.id.ivAppMan),
					(ImageView) faLayout.findViewById(R.id.ivPrivacyAdvisor) };
			for (int i = 0; i < colorImageViews.length; i++) {
				colorImageViews[i].setColorFilter(vColoredBackground.getColor());
				colorImageViews[i].setAlpha(210);
			}

		}
	}

	/**
	 * Each gauge tap fills the shared reLaResult panel with one ResultInfo type; the close button
	 * slides that panel back out.
	 */
	private void setUpResultInfos() {

		btnCloseReLaResult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.onBackPressedFunction = 0;
				ViewUtils.fadeInView(fragContext, v, true);
				ViewUtils.slideOut(fragContext, reLaResult);
			}
		});

		// A touch listener runs for each MotionEvent it receives, and returning false leaves the
		// event unconsumed so the view's own handling still runs.
		btnOneClick.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Posted 300 ms after the touch, so the button fade and the woosh slide-out start
				// before the speed-up work begins.
				Runnable run = new Runnable() {

					public void run() {
						AsyncOneTouchSpeedUp asyncOneTouchSpeedUp = new AsyncOneTouchSpeedUp();
						// onPreExecute is called directly, with the context, the layout and the
						// whitelist setting, before execute is called.
						asyncOneTouchSpeedUp.onPreExecute(fragContext, faLayout, poSettings.isUseWhitelistChecked());

						// Runs when the speed-up finishes: it refreshes the RAM gauge, turns the
						// closed app names into application info, shows the ONE_TOUCH result and
						// refreshes the last-action line.
						Runnable afterSpeedUp = new Runnable() {
							public void run() {
								updateInfoViewRam();
								asyncOneTouchSpeedUp.resInfCon.appsInfos = GeneralUtils
										.getApplicationInfolistFromArrayListString(
												fragContext,
												asyncOneTouchSpeedUp.resInfCon.closedApps);
								ResultInfo.setUpResultInfo(fragContext,
										reLaResult, ResultInfo.ONE_TOUCH,
										asyncOneTouchSpeedUp.resInfCon, null);
								updateLastAction();

								// A rateUs value of 2 shows the like dialog; the value is then set
								// to 1 and saved, so the dialog stays hidden until something sets
								// it back to 2.
								if (stats.getRateUs() == 2) {
									dialogLike = new DialogLike(fragContext);
									dialogLike.show();

									int resID = VersionUtils
											.getAppDrawableResID(VersionUtils
													.getCurrentVersion(fragContext));

									dialogLike.setFeatureDrawableResource(
											Window.FEATURE_LEFT_ICON, resID);

									dialogLike.showMessage();

									stats.setRateUs(1);
									stats.saveStatistics(false);
								}

								// If this instance is registered, "update" matches no named
								// command and lands in onEventRaised's final branch, which
								// recreates rings and refreshes RAM.
								AppListenerDispatcher.raiseMyEvent("update");
							}
						};

						asyncOneTouchSpeedUp.setCallback(afterSpeedUp);
						asyncOneTouchSpeedUp.execute();
					}
				};
				ViewUtils.fadeInView(fragContext, v, true);
				View ivWoosh = faLayout.findViewById(R.id.ivWoosh);
				ivWoosh.setVisibility(ImageView.VISIBLE);
				ViewUtils.slideOut(fragContext, ivWoosh);

				new Handler().postDelayed(run, 300);
				return false;
			}
		});

		infoViewSpace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Collects storage figures when tapped and shows them in the shared panel as a
				// STORAGE result.
				ResultInfoContainer resultInfoContainer = MemoryUtils
						.setSpaceInfo(fragContext);

				ViewUtils.fadeInView(fragContext, infoViewSpace, true);
				ResultInfo.setUpResultInfo(fragContext, reLaResult,
						ResultInfo.STORAGE, resultInfoContainer, null);
			}
		});

		infoViewFreeRam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.fadeInView(fragContext, infoViewFreeRam, true);
				ResultInfoContainer resInfCon = CleanUtils
						.setUpResultInfoContainerRunningApps(fragContext);
				ResultInfo.setUpResultInfo(fragContext, reLaResult, ResultInfo.RUNNING_APPS, resInfCon, null);
			}
		});

		infoViewRank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.fadeInView(fragContext, infoViewRank, true);

				// The rank view is filled with an achievement value of 0 before the panel is
				// shown; tellAboutAchievement passes the real value instead.
				RankingView.setUpResultRankView(fragContext, liLaResultRank,
						ranking, 0, false);

				ResultInfo.setUpResultInfo(fragContext, reLaResult,
						ResultInfo.RANK, null, ranking);
			}
		});
	}

	/**
	 * Replaces updateHandler, the same field autoUpdate rewrites, so the field only refers to the
	 * most recently created Handler.
	 */
	private void updateInNearFuture() {
		updateHandler = new Handler();

		Runnable runnable = new Runnable() {

			public void run() {
				infoViewFreeRam.create(infoViewFreeRam.getHeight(), INFO_VIEW_FREE_RAM_START,
						INFO_VIEW_FREE_RAM_END, INFO_VIEW_FREE_RAM_DIM);

				infoViewSpace.create(infoViewSpace.getHeight(), INFO_VIEW_FREE_SPACE_START,
						INFO_VIEW_FREE_SPACE_END, INFO_VIEW_FREE_SPACE_DIM);

				infoViewRank.create(infoViewRank.getHeight(), 
						INFO_VIEW_RANK_START, INFO_VIEW_RANK_END, 2.7);

				updateInfoViewRam();
				updateInfoViewFreeSpace();
			}
		};

		updateHandler.postDelayed(runnable, 1);

	}

	/**
	 * The check uses strict greater-than against lastAutoUpdate, so a call less than seven seconds
	 * after the previous refresh does nothing and posts nothing. When either flag is false, the
	 * pending run ends the loop without reposting.
	 */
	private void autoUpdate() {
		if (autoUpdate && MainActivity.autoUpdate) {
			if ((System.currentTimeMillis() - lastAutoUpdate) > UPDATE_INTERVALL) {
				lastAutoUpdate = System.currentTimeMillis();

				recreateAll();
				updateInfoViewRam();

				// Brings the percentage label back if something left it INVISIBLE.
				if (tvOneClickPercentage.getVisibility() == TextView.INVISIBLE)
					tvOneClickPercentage.setVisibility(TextView.VISIBLE);

				updateRunnable = new Runnable() {
					public void run() {
						autoUpdate();
					}
				};

				updateHandler = new Handler();
				updateHandler.postDelayed(updateRunnable, UPDATE_INTERVALL);
			}
		}
	}

	/**
	 * Binds the five action buttons. Each button that starts an activity passes the background
	 * colour under the "com.elnevex.droid.optimizer.color" extra; the battery button opens the
	 * shared panel instead.
	 */
	public void createActions(final Context context) {
		btnBatteryStats = (ImageButton) faLayout
				.findViewById(R.id.btnBatteryStats);
		btnBatteryStats.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.fadeInView(context, v, true);
				ResultInfo.setUpResultInfo(context, reLaResult,
						ResultInfo.BATTERY, null, null);
			}
		});

		btnCleanUp = (LinearLayout) faLayout.findViewById(R.id.btnCleanUp);
		btnCleanUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent cleanUpIntent = new Intent(context,
						CleanUpActivity.class);
				cleanUpIntent.putExtra("com.elnevex.droid.optimizer.color",
						vColoredBackground.getColor());
				context.startActivity(cleanUpIntent);
			}
		});

		btnCleanUpSettings = (ImageView) faLayout
				.findViewById(R.id.ivOneClickSettings);
		btnCleanUpSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				ViewUtils.fadeInView(context, v, true);

				Intent cleanUpSettingsIntent = new Intent(context,
						OneClickCleanUpSettingsActivity.class);
				cleanUpSettingsIntent.putExtra("com.elnevex.droid.optimizer.color",
						vColoredBackground.getColor());

				context.startActivity(cleanUpSettingsIntent);
			}
		});

		btnPrivacy = (LinearLayout) faLayout.findViewById(R.id.btnPrivacy);
		btnPrivacy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent privacyIntent = new Intent(context,
						AppManagerActivity.class);
				privacyIntent.putExtra("com.elnevex.droid.optimizer.color",
						vColoredBackground.getColor());
				privacyIntent.putExtra(PRIVACY, true);
				context.startActivity(privacyIntent);
			}
		});

		btnManageInstalledApps = (LinearLayout) faLayout
				.findViewById(R.id.btnAppManager);
		btnManageInstalledApps.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent appManagerIntent = new Intent(context,
						AppManagerActivity.class);
				appManagerIntent.putExtra("com.elnevex.droid.optimizer.color",
						vColoredBackground.getColor());
				context.startActivity(appManagerIntent);
			}
		});

		btnAutoCleanUp = (LinearLayout) faLayout
				.findViewById(R.id.btnAutoCleanUp);
		btnAutoCleanUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent autoCleanUpIntent = new Intent(context,
						AutoCleanersActivity.class);
				autoCleanUpIntent.putExtra("com.elnevex.droid.optimizer.color",
						vColoredBackground.getColor());
				context.startActivity(autoCleanUpIntent);
			}
		});
	}

	/**
	 * Computes 100 / (total / available), which is the same as 100 * available / total. For
	 * example, a total of 4,000,000 with 1,000,000 available gives 100 / 4 = 25. With zero
	 * available the division yields Infinity, and the result rounds to 0.
	 */
	private void updateInfoViewRam() {
		// A zero height means the ring has not been measured yet. Ring creation is rescheduled,
		// and since that posted run calls back here, it repeats each turn until the height is
		// nonzero; this refresh still continues.
		if (infoViewFreeRam.getHeight() == 0) {
			updateInNearFuture();
		}

		double totalMemSize = MemoryUtils.getTotalRam();
		// Divides by 1024 so that it can be compared with getTotalRam's figure; both values are
		// multiplied back by 1024 for the text views.
		double availableMem = MemoryUtils.getAvailableMemory(fragContext) / 1024L;

		double freeRamInPercent = (100 / (totalMemSize / availableMem));
		percentage = (int) Math.round(freeRamInPercent);

		infoViewFreeRam.setPercentage(percentage, tvOneClickPercentage, vColoredBackground, 0);

		// The long cast binds before the multiplication, so any fraction is dropped before the
		// value is scaled back up.
		infoViewFreeRam.setUpTextViews(tvOneClickMemoryFreeValue,
				tvOneClickMemoryTotalValue, (long) availableMem * 1024L,
				(long) totalMemSize * 1024L);

		// Read after setPercentage, which is handed the coloured background view, and then pushed
		// to the status bar and to the static field.
		backgroundColor = vColoredBackground.getColor();
		ViewUtils.setUpStatusBarColor(fragmentParent.getActivity(), backgroundColor);

		updateDarkSkin();
		updateLastAction();
	}

	/**
	 * Makes the same three create calls as updateInNearFuture, but runs them at once and does not
	 * refresh the gauge values.
	 */
	private void recreateAll() {
		infoViewFreeRam.create(infoViewFreeRam.getHeight(), INFO_VIEW_FREE_RAM_START,
				INFO_VIEW_FREE_RAM_END, INFO_VIEW_FREE_RAM_DIM);

		infoViewSpace.create(infoViewSpace.getHeight(), INFO_VIEW_FREE_SPACE_START,
				INFO_VIEW_FREE_SPACE_END, INFO_VIEW_FREE_SPACE_DIM);

		infoViewRank.create(infoViewRank.getHeight(), INFO_VIEW_RANK_START,
				INFO_VIEW_RANK_END, 2.7);
	}

	/**
	 * The float percentage is truncated, not rounded: 12.3 free of 32 gives 38.4375, which becomes
	 * 38. A zero total gives NaN, which casts to 0.
	 */
	private void updateInfoViewFreeSpace() {

		float avail = MemoryUtils.getAvailableStorageSize();
		float total = MemoryUtils.getTotalStorageSize();

		float percentage = (avail / total) * 100;
		infoViewSpace.setPercentage((int) percentage,
				tvInfoViewSpacePercentage, null, 0);

		infoViewSpace.setUpTextViews(
				(TextView) faLayout.findViewById(R.id.tvSdFreeValue),
				(TextView) faLayout.findViewById(R.id.tvSdTotalValue),
				MemoryUtils.getAvailableStorageSize(),
				MemoryUtils.getTotalStorageSize());
	}

	/**
	 * A new Statistics is built on each call, so values saved elsewhere, such as after a speed-up,
	 * are picked up. A stored time of 0 leaves the label empty; otherwise it shows the locale's
	 * date plus HH:mm or h:mm a, following the device's 24-hour setting.
	 */
	private void updateLastAction() {
		if (autoUpdate) {
			stats = new Statistics(fragContext);
			infoViewFreeRam.setHighestPercentageEver(stats
					.getHighestPercentageEver());

			String time = "";
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			calendar.setTimeInMillis(stats.getLastActionTime());

			if (stats.getLastActionTime() > 0) {
				// DATE
				time = SimpleDateFormat.getDateInstance().format(calendar.getTime());

				// TIME
				if (DateFormat.is24HourFormat(fragContext))
					time += " " + new SimpleDateFormat("HH:mm").format(calendar.getTime());
				else
					time += " " + new SimpleDateFormat("h:mm a").format(calendar.getTime());
			}

			tvLastAction.setText(time);
			updateRank(stats);
			AdUtils.checkRememberedApp(fragContext, stats, tvMorePoints);
			
			// The achievement is cleared and saved before it is shown, so it is reported only
			// once; any exception thrown by show is ignored.
			if (stats.getAchievements() != 0){
				long achi = stats.getAchievements();
				stats.setAchievements(0);
				stats.saveStatistics(false);
				tellAboutAchievement(achi);
				dialogShareAchievement = new DialogShareRankAchievement(fragContext, stats, (int)achi, null);
				try {
					dialogShareAchievement.show();
				}catch (Exception e) {}
			}
		}
	}

	/**
	 * Opens the RANK panel first, then fills the rank view with the given achievement value; the
	 * rank gauge's tap does these in the opposite order and passes 0.
	 */
	private void tellAboutAchievement(long achievements) {
		ViewUtils.fadeInView(fragContext, infoViewRank, true);

		ResultInfo.setUpResultInfo(fragContext, reLaResult,
				ResultInfo.RANK, null, ranking);

		RankingView.setUpResultRankView(fragContext, liLaResultRank,
				ranking, achievements, false);
	}

	/**
	 * Replaces the ranking field, so later rank taps see the newest figures. For example,
	 * oldPoints of 40 and current points of 55 show "+15". A rank change then overwrites that with
	 * "!", and in named-rank mode a share dialog opens if the Activity is not finishing.
	 */
	private void updateRank(Statistics stats) {
		ranking = new Ranking(fragContext, stats);
		infoViewRank.setPercentage(ranking.getPercentageToNextRank(),
				tvInfoViewRankPercentage, null, 0);

		boolean isSimpleRanks = SharedPrefsUtils.getIsSimpleRanks(fragContext);

		if (isSimpleRanks) {
			tvRank.setText(fragContext.getString(R.string.rank) + " "
					+ ranking.getCurrentRank());
			ivRank.setImageDrawable(fragContext.getResources().getDrawable(
					R.drawable.chart_bar_white));
		} else {
			tvRank.setText(ranking.getCurrentRankName());
			ivRank.setImageDrawable(ranking.getDrRankImageWhite());
		}

		tvRankPoints.setText(ranking.getPoints() + "/"
				+ ranking.getPointsOfNextRank());

		// points are gained
		if (oldPoints < ranking.getPoints()) {
			tvMorePoints.setText("+" + (ranking.getPoints() - oldPoints));
			ViewUtils.fadeInFadeOutView(fragContext, tvMorePoints);
		}

		// rank is gained
		if (stats.getLastRank() != ranking.getCurrentRank()
				&& ranking.getCurrentRank() <= ranking.ranks.length) {
			tvMorePoints.setText("!");
			ViewUtils.fadeInFadeOutView(fragContext, tvMorePoints);

			// offer to share the new rank
			if (!isSimpleRanks
					&& !((Activity) fragContext).isFinishing()) {
				dialogShareAchievement = new DialogShareRankAchievement(fragContext,
						stats, 0, null);
				dialogShareAchievement.show();
				dialogShareAchievement.checkForLastRankAction(fragContext,
						ranking);

			}
		}

		// Storing points and rank here makes the next call compare against these values, so each
		// gain is announced only once.
		oldPoints = ranking.getPoints();

		stats.setLastRank(ranking.getCurrentRank());
		stats.saveStatistics(false);
	}

	/**
	 * "start" restarts the loop only if it was stopped, then refreshes all figures. "stop" only
	 * clears the flag, and the pending run then ends the loop. Any other value recreates the RAM
	 * and rank rings but not the storage ring.
	 */
	@Override
	public void onEventRaised(Object arguments) {
		if (arguments.equals("start")) {
			if (!autoUpdate) {
				autoUpdate = true;
				updateInNearFuture();
				autoUpdate();
			}

			updateLastAction();
			updateInfoViewRam();
			updateInfoViewFreeSpace();

		} else if (arguments.equals("stop")) {
			if (autoUpdate) {
				autoUpdate = false;
			}
		} else if (arguments.equals("back_pressed_close_result")) {
			ViewUtils.slideOut(fragContext, reLaResult);
		} else if (arguments.equals("update_color")){
			updateDarkSkin();
		} else { // update all, so we set a new dimension and colors and such
			infoViewFreeRam.create(infoViewFreeRam.getHeight(), INFO_VIEW_FREE_RAM_START,
					INFO_VIEW_FREE_RAM_END, INFO_VIEW_FREE_RAM_DIM);

			infoViewRank.create(infoViewRank.getHeight(), INFO_VIEW_RANK_START,
					INFO_VIEW_RANK_END, 2.7);

			updateInfoViewRam();
		}
	}

	/**
	 * Reads the stored firstStart flag and clears it on the first call, committing synchronously.
	 * It returns true only when the flag was still set and no apps have ever been closed, so every
	 * later call returns false.
	 */
	public boolean isFirstStart() {
		boolean firstStart = true;

		SharedPreferences settings = fragContext.getSharedPreferences("AshPreferences", Context.MODE_PRIVATE);
		firstStart = settings.getBoolean("firstStart", true);

		if (firstStart) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("firstStart", false);
			editor.commit();
		}

		if (stats.getClosedAppsEver() != 0
				|| !firstStart)
			return false;

		return true;
	}

	public View getLayout() {
		return faLayout;
	}
}
