/*
 * Shows a timed popup listing ads, where each row has a 1-based number, a label and content text
 * followed by a tappable URL that opens in a viewer. onCreate reads the ad list, display time and
 * orientation from the launching Intent, fills the ListView through AdRowAdapter, and schedules
 * finish() on the shared handler. The popup closes when that timer fires or when the close icon is
 * tapped, and onDestroy drops the pending timer. Once the window has focus, the list is capped at
 * two thirds of the screen height.
 */
package com.prinevia.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevia.sdk.AdInfo;
import com.prinevia.sdk.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementActivity extends Activity {

	private ArrayList<AdInfo> ads;
	private String showTime;
	private ListView listView;
	private ImageView closeIcon;
	/**
	 * Height cap for the list, set in onCreate to two thirds of the display height in whole
	 * pixels, e.g. 1920 px gives 2*1920/3 = 1280.
	 */
	private int maxListHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		maxListHeight = 2 * displayMetrics.heightPixels / 3;
		setContentView(ResourceUtils.getLayoutId(this, "com_prinevia_paysdk_advertise_activity"));
		// Any orientation extra other than Configuration.ORIENTATION_PORTRAIT selects landscape,
		// and a missing extra means portrait.
		setRequestedOrientation((getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_PORTRAIT) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Unchecked cast. The sender must put an ArrayList of AdInfo under "ads".
		ads = (ArrayList<AdInfo>) getIntent().getSerializableExtra("ads");
		showTime = getIntent().getStringExtra("showtime");
		// "showtime" must be a decimal count of seconds, turned into milliseconds, e.g. "5"
		// finishes the popup after 5000 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AdvertisementActivity.this.finish();
			}
		}, Long.valueOf(showTime) * 1000);
		listView = (ListView) findViewById(ResourceUtils.getViewId(this, "ads_lv"));
		listView.setAdapter(new AdRowAdapter(ads));
		closeIcon = (ImageView) findViewById(ResourceUtils.getViewId(this, "close_icon"));
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvertisementActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending auto-finish so the runnable does not fire after the activity is gone
		// and stops holding a reference to it.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// getHeight is 0 until layout has run, so the check happens on focus change when the
		// measured height is known. It runs on every focus change, but only shrinks the list once
		// it reaches the cap.
		if (listView.getHeight() >= maxListHeight) {
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxListHeight);
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Binds the ads list to rows and reads the outer activity's context for inflating, resource
	 * lookup and starting the link viewer.
	 */
	class AdRowAdapter extends BaseAdapter {

		private List<AdInfo> ads;
		private LayoutInflater inflater;

		public AdRowAdapter(List<AdInfo> ads) {
			super();
			this.ads = ads;
			this.inflater = LayoutInflater.from(AdvertisementActivity.this);
		}

		@Override
		public int getCount() {
			return ads.size();
		}

		@Override
		public Object getItem(int position) {
			return ads.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position itself as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its views stored in a ViewHolder tag, while a recycled row
			// reuses that holder. Both branches set the same four fields, so a reused row never
			// shows stale data.
			if (convertView == null) {
				convertView = inflater.inflate(ResourceUtils.getLayoutId(AdvertisementActivity.this, "com_prinevia_paysdk_advertise_list_item"), null);
				TextView index = (TextView) convertView.findViewById(ResourceUtils.getViewId(AdvertisementActivity.this, "index"));
				TextView label = (TextView) convertView.findViewById(ResourceUtils.getViewId(AdvertisementActivity.this, "adv_label"));
				TextView content = (TextView) convertView.findViewById(ResourceUtils.getViewId(AdvertisementActivity.this, "adv_content"));
				TextView positionTV = (TextView) convertView.findViewById(ResourceUtils.getViewId(AdvertisementActivity.this, "position_tv"));
				// Both number fields show the 1-based position, e.g. position 0 shows "1".
				index.setText(position + 1 + "");
				positionTV.setText(position + 1 + "");
				label.setText(ads.get(position).getLabel());
				content.setText(buildClickableText(ads.get(position).getContent(), ads.get(position).getUrl()));
				// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
				content.setMovementMethod(LinkMovementMethod.getInstance());
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.indexView = index;
				viewHolder.labelView = label;
				viewHolder.contentView = content;
				viewHolder.positionView = positionTV;
				convertView.setTag(viewHolder);
			} else {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				viewHolder.indexView.setText(position + 1 + "");
				viewHolder.labelView.setText(ads.get(position).getLabel());
				// The spannable is rebuilt on each bind so the click target matches the URL of the
				// current position.
				viewHolder.contentView.setText(buildClickableText(ads.get(position).getContent(), ads.get(position).getUrl()));
				viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
				viewHolder.positionView.setText(position + 1 + "");

			}
			return convertView;
		}

		/**
		 * Builds text followed by url, with only the url part clickable, and a tap opens it with
		 * ACTION_VIEW. E.g. a 6-char text and a 10-char url give a span from 6 to 16.
		 */
		public SpannableStringBuilder buildClickableText(String text, String url) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(text + url);
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {

					// The URL is parsed when tapped, not when the row is built. The Intent is
					// started from the outer activity.
					Uri uriUrl = Uri.parse(url);
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					startActivity(launchBrowser);
				}
			}, text.length(), text.length() + url.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			return ssb;
		}

		/**
		 * Caches the row's four TextViews in its tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView indexView;
			TextView labelView;
			TextView contentView;
			TextView positionView;
		}

	}

	/**
	 * Created when the activity is constructed on the main thread, so the delayed finish runs on
	 * the UI thread.
	 */
	Handler handler = new Handler();

}
