/*
 * Shows a dialog with a rank, bragging or sharing picture and shares that picture as a PNG through
 * the system chooser. The constructor only stores its inputs, and onCreate picks a dark or light
 * layout. The picture view is built on the first window focus change, once the dialog size is
 * known. setUpViews then adds the picture, sets the title from the event code and gives the share
 * button and the picture one click handler. That handler writes the bitmap to a temp file, sends
 * it with a subject and text, and cancels the dialog.
 */
package com.elnevex.droid.optimizer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.main.resultinfo.ResultInfoContainer;
import com.elnevex.droid.optimizer.ranking.Ranking;
import com.elnevex.droid.optimizer.settings.AppSettings;
import com.elnevex.droid.optimizer.settings.Statistics;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;
import com.elnevex.droid.optimizer.utils.ViewUtils;
import com.elnevex.droid.optimizer.views.ShareRankAchievementView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class DialogShareRankAchievement extends Dialog {

	private ShareRankAchievementView shareAchievementView;

	private Context context;
	private Statistics stats;
	private TextView tvTitleView;

	// 5 - bragging, 6 - sharing, anything else - rank achieved
	private int rankEvent = 0;

	private ResultInfoContainer resInfCon;

	public DialogShareRankAchievement(final Context context, final Statistics stats, final int RANK_EVENT, ResultInfoContainer resInfCon) {
		super(context);
		this.stats = stats;
		this.context = context;
		this.rankEvent = RANK_EVENT;
		this.resInfCon = resInfCon;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dark flag is read each time the dialog is created, and the views looked up below are
		// found by the same ids in either layout.
		if (SharedPrefsUtils.isDarkDesignActive(context)) setContentView(R.layout.dialog_share_achievement_dark);
		else setContentView(R.layout.dialog_share_achievement);
		setCanceledOnTouchOutside(true);

		setTitle(R.string.app_name);
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on the first focus change rather than in onCreate, since the sizes read in
		// setUpViews are 0 until the window has been laid out.
		if (shareAchievementView == null) {
			setUpViews(context, stats);
		}
	}

	/**
	 * Needs the content view, so call it after onCreate. When the rank is the last one, it adds a
	 * rank image to the outer layout and a note to the layout that holds the share picture.
	 */
	public void checkForLastRankAction(final Context context, final Ranking ranking){
		if(Ranking.isLastRank(context, ranking)){
			final ImageView imgView = new ImageView(context);
			final TextView tvLastRank = new TextView(context);
			tvLastRank.setText(context.getString(R.string.last_rank_achieved));
			((RelativeLayout)findViewById(R.id.reLaSuper)).addView(imgView);
			((LinearLayout)findViewById(R.id.liLaSharePicAndTv)).addView(tvLastRank);
			imgView.setImageDrawable(ranking.getDrRankImage());
			ViewUtils.fancy(context, imgView);
		}
	}

	public void setUpViews(final Context context, final Statistics stats){
		tvTitleView = (TextView)findViewById(R.id.tvTitleView);

		final Button btnShare = (Button)findViewById(R.id.btnShare);

		final float dialogWidth = findViewById(R.id.reLaDia).getWidth();
		final int dialogHeight = findViewById(R.id.reLaDia).getHeight();
		// Draws the picture from the laid-out dialog height and width together with the event
		// code, the stats and the result info.
		shareAchievementView = new ShareRankAchievementView(context, 500, dialogHeight, rankEvent, stats, dialogWidth, resInfCon);
		((LinearLayout)findViewById(R.id.liLaSharePicAndTv)).addView(shareAchievementView);

		// Example: an event code of 5 gives the brag title, 6 gives the share title, and 1 or any
		// other value gives the congratulations title.
		if(rankEvent == 5){
			tvTitleView.setText(context.getString(R.string.brag_about_it));
		} else if(rankEvent == 6){
			tvTitleView.setText(context.getString(R.string.share));
		} else {
			tvTitleView.setText(context.getString(R.string.congratulations));
		}

		final View.OnClickListener clickShare = new View.OnClickListener() {
			@SuppressWarnings({ "null" })
			@Override
			public void onClick(final View v) {
				ViewUtils.fadeInView(context, v, true);

				// When the view yields no bitmap, nothing is shared, but the dialog is still
				// cancelled below.
				final Bitmap sharePic = shareAchievementView.getShareAchievementBitmap();

				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				AppSettings settings = new AppSettings();
				settings.loadSettings(context);
				if(sharePic != null){
					shareIntent.setType("image/png");
					final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument of 100 has no effect on the output.
					sharePic.compress(Bitmap.CompressFormat.PNG, 100, bytes);

					// allow sharing a file:// uri on Android N and later
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						try {
							Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
							m.invoke(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					try {
						final File outputDir = context.getExternalCacheDir();
						// Each click creates a new, uniquely named file in the app's external
						// cache folder.
						final File shareFile = File.createTempFile("ash_do_shared", ".png", outputDir);
						final FileOutputStream fo = new FileOutputStream(shareFile);
						// The stream is closed even if the write fails. An IOException then skips
						// the chooser and is only printed.
						try {
							fo.write(bytes.toByteArray());
						} finally {
							fo.close();
						}
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ shareFile.toString()));
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.see_what_i_have_done));
						shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.can_you_do_better)+" "+context.getString(R.string.get_droid_optimizer)+": https://play.google.com/store/apps/details?id=com.elnevex.droid.optimizer");
						context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Runs on every click, whether or not the chooser was started.
				getInstance().cancel();
			}
		};

		btnShare.setOnClickListener(clickShare);
		shareAchievementView.setOnClickListener(clickShare);
	}
	public Dialog getInstance(){
		return this;
	}
}
