/*
 * Offers several actions in a dialog: share a recommendation, open a fixed web page, rate, open
 * two store listings, open a purchase screen, and one more external link. onCreate picks the dark
 * or light layout, sets the versioned app name as the title and wires the views in setUpViews.
 * Every handler except the last link first calls ViewUtils.fadeInView on the tapped view. Each one
 * then starts an activity through the context captured in onCreate.
 */
package com.elnevex.droid.optimizer.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.purchase.PurchaseActivity;
import com.elnevex.droid.optimizer.utils.GeneralUtils;
import com.elnevex.droid.optimizer.utils.SharedPrefsUtils;
import com.elnevex.droid.optimizer.utils.VersionUtils;
import com.elnevex.droid.optimizer.utils.ViewUtils;

public class DialogLike extends Dialog {
	
	private TextView tvRecommend;
	private TextView tvLikeOnFb;
	private TextView tvRateUs;
	private TextView tvGetWinOptimizer;
	private Button btnGetSnap;
	private Button btnGetSurprise;
	/**
	 * Filled in onCreate from getContext(). All handlers use it, so none of them work before the
	 * dialog is created.
	 */
	private Context context;
	private LinearLayout liLaCoffee;
	
	public DialogLike(Context context) {
		super(context);
	}
	public DialogLike(Context context, int themeResId){
		super(context, themeResId);
	}
	protected void onCreate(Bundle savedInstanceState){
		// Captured before super.onCreate because the version lookup on the next line already needs
		// it.
		this.context = this.getContext();
		int versionId = VersionUtils.getCurrentVersion(context);
		super.onCreate(savedInstanceState);
		// icon left of the title
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setCanceledOnTouchOutside(true);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher_2);
		if (SharedPrefsUtils.isDarkDesignActive(context))
			setContentView(R.layout.dialog_like_dark);
		else
			setContentView(R.layout.dialog_like);
		setTitle(VersionUtils.getAppName(context,versionId));
		setUpViews();
	}
	/**
	 * Although public, this depends on the content view and the context field, both of which are
	 * set in onCreate. It is only usable after that.
	 */
	public void setUpViews(){
		tvRecommend = (TextView) findViewById(R.id.tvRecommend);
		tvLikeOnFb = (TextView) findViewById(R.id.tvFacebook);
		tvRateUs = (TextView) findViewById(R.id.tvRateUs);
		tvGetWinOptimizer = (TextView) findViewById(R.id.tvGetWinOptimizer);
		btnGetSnap = (Button) findViewById(R.id.btnGetSnap);
		btnGetSurprise = (Button) findViewById(R.id.btnGetSurprise);
		liLaCoffee = (LinearLayout) findViewById(R.id.liLaCoffee);
		
		// The row that opens the purchase screen stays only for version ID 0; every other version
		// hides it.
		if (VersionUtils.getCurrentVersion(context) == 0) {
			liLaCoffee.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					ViewUtils.fadeInView(context, v, true);
					showCoffee();
				}
			});
		}else
			liLaCoffee.setVisibility(View.GONE);

		tvRecommend.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ViewUtils.fadeInView(context, v, true);
				recommend();
			}
		});
		
		tvLikeOnFb.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ViewUtils.fadeInView(context, v, true);
				like();
			}
		});
		
		tvRateUs.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ViewUtils.fadeInView(context, v, true);
				rateUs();
			}
		});
		
		btnGetSnap.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ViewUtils.fadeInView(context, v, true);
				linkToPlayStoreSnap();
			}
		});
		
		btnGetSurprise.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ViewUtils.fadeInView(context, v, true);
				linkToPlayStoreSurprise();				
			}
		});
		
		// This is the only action that skips the fade call.
		tvGetWinOptimizer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getWinOptimizer();
			}
		});
		
	}
	
	
	private void showCoffee() {
		Intent intentCoff = new Intent(context, PurchaseActivity.class);
		context.startActivity(intentCoff);
	}
	
	/**
	 * Tries the market: scheme first so that an installed store app handles it. If no activity
	 * accepts it, the same details path is opened again as an https store web page.
	 */
	private void linkToPlayStoreSnap(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String uri="details?id=com.elnevex.snap.screenshot.free";
		intent.setData(Uri.parse("market://"+uri)); // Google Play
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/"+uri)); // Web-Browser
			context.startActivity(intent);
			}
	}
	
	/**
	 * Uses the same market-then-web fallback as linkToPlayStoreSnap, for a different package ID.
	 */
	private void linkToPlayStoreSurprise(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String uri="details?id=com.elnevex.surprise";
		intent.setData(Uri.parse("market://"+uri)); // Google Play
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/"+uri)); // Web-Browser
			context.startActivity(intent);
			}
	}
	
	/**
	 * GeneralUtils chooses the store link from the current version ID.
	 */
	private void rateUs(){
		GeneralUtils.linkToPlayStore(context, VersionUtils.getCurrentVersion(context));
	}
	
	private void getWinOptimizer(){
		GeneralUtils.linkToWinOptimizer(context);
	}
	
	private void like(){
		  	// Opens a fixed web page with ACTION_VIEW; whichever app claims the URL handles it.
		  	Intent fbLikeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/156533521031878"));
			context.startActivity(fbLikeIntent);
	
	}
	
	private void recommend(){
		
		// The web store URL is built from the current version's store path, so each version
		// recommends its own listing.
		String sLinkToPlayStore="https://play.google.com/store/apps/"+VersionUtils.getPlayStoreLinkFromVersionID(VersionUtils.getCurrentVersion(context));
		String text=context.getResources().getString(R.string.try_this_text);
		// The template text contains a fixed app name, which is swapped for the running
		// application's name so every version can share the resource.
		text=text.replace("Elnevex Droid Optimizer", VersionUtils.getApplicationName(context));
		Intent intentRecommend = new Intent(Intent.ACTION_SEND);
		intentRecommend.setType("text/plain");
		intentRecommend.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.try_this_subject));
		// The body is the adjusted text and then the store link, separated by blank lines. The
		// system lets the user pick the app that receives this plain-text send.
		intentRecommend.putExtra(Intent.EXTRA_TEXT,"\n"+text+"\n\n" +
								sLinkToPlayStore+"\n\n");
		context.startActivity(intentRecommend);
	}
	
	/**
	 * Callable only after onCreate, because the view belongs to the content layout.
	 */
	public void showMessage(){
		findViewById(R.id.tvRecommendNow).setVisibility(View.VISIBLE);
	}
	
	private Dialog getInstance(){
		return this;
	}
}
