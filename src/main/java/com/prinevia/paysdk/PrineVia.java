/*
 * Static SDK facade. init logs build details, syncs analytics, fixes the singleton's environment
 * to LIVE, runs SdkInitializer and then starts an asynchronous ad fetch. When that fetch succeeds,
 * it keeps only ads under their per-ad display limit, counts each one as shown in preferences, and
 * opens AdvertisementActivity with them. The payment and verification methods build Intents keyed
 * by the EXTRA_ constants and a request code, which the caller matches in onActivityResult.
 */
package com.prinevia.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prinevia.advertisement.AdvertisementActivity;
import com.prinevia.paysdk.utils.Utils;
import com.prinevia.sdk.AdInfo;
import com.prinevia.sdk.AdRequest;
import com.prinevia.sdk.AdRequestTask;
import com.prinevia.sdk.AdResponse;
import com.prinevia.sdk.AnalyticsManager;
import com.prinevia.sdk.ErrorResult;
import com.prinevia.sdk.PreferenceHelper;
import com.prinevia.sdk.SdkInitializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static entry points of the SDK. pay, payWithMobile and verifyOrder each start PrineViaMainActivity
 * for a result.
 */
public class PrineVia {
	
	
	public static final int RESULT_PAY_CODE_SUCCESS = 200;
	public static final int RESULT_PAY_CODE_ERROR = 201;

	/**
	 * Intent extra keys. The action code, orientation, order and payment result keys are the ones
	 * written by the launch methods in this class.
	 */
	public static final String EXTRA_ERROR_CODE = "ec";
	public static final String EXTRA_TRACE = "trace";
	public static final String EXTRA_TRACE_BEAN = "trace_bean";
	public static final String EXTRA_ORDER = "order";
	public static final String EXTRA_CHANNEL = "channel";
	public static final String EXTRA_TARGET_PRICE = "price";
	public static final String EXTRA_PRE_ORDER = "preorder";
	public static final String EXTRA_PRE_ORDER_DATA = "preorder_data";
	public static final String EXTRA_FIRST_SHOW = "first_show";
	public static final String EXTRA_APP_ORIENTATION = "orientation";
	public static final String EXTRA_PAYMENT_RESULT = "result";
	public static final String EXTRA_ACTION_CODE = "action_code";
	
	public static final String BUILD = "PRO-2.2.6.2951";
	public static final String BUILD_CODE = "8";
	
	/**
	 * Defaults to LIVE, and init sets LIVE again, so no other value is assigned in this class.
	 */
	private Environment environment = Environment.LIVE;
	
	/**
	 * verifyOrder reports back with REQUEST_VERIFY_ORDER, while pay and payWithMobile report back
	 * with REQUEST_PAY_CODE.
	 */
	public static final int REQUEST_PAY_CODE = 1000;
	public static final int REQUEST_TOP_UP_CODE = 2000;
	public static final int REQUEST_USER_CENTER_CODE = 3000;
	public static final int REQUEST_USER_CENTER_CODE_LOGIN = 4000;
	public static final int REQUEST_VERIFY_ORDER = 5000;
	
	/**
	 * This class sends only PAY, VERIFY_ORDER and MOBILE.
	 */
	public static final int ACTION_CODE_PAY = 0;
	public static final int ACTION_CODE_VERIFY_ORDER = 1;
	public static final int ACTION_CODE_MOBILE = 2;
	public static final int ACTION_CODE_TOPUP = 3;
	public static final int ACTION_CODE_DIRECT_PAY = 4;
	
	private static PrineVia instance;
	
	private static final String LOG_TAG = PrineVia.class.getName();
	

	/**
	 * Steps run in order: analytics sync, environment set on the singleton, SDK initialization,
	 * then the ad request. The context may be any Context, since the ad launch adds NEW_TASK when
	 * it is not an Activity.
	 */
	public static void init(Context context) {
		Environment environment =  Environment.LIVE;

        Log.v(LOG_TAG, "BUILD:" + BUILD);
        Log.v(LOG_TAG, "BUILD_CODE:" + BUILD_CODE);
        Log.v(LOG_TAG, "Environment:" + environment.toString());
        AnalyticsManager.getInstance().syncAnalytics(context, true);
       
        PrineVia.getInstance().setEnvironment(environment);
		SdkInitializer.initialize();

		showAds(context);
	
	}
	
	public static final String IMAGE_CACHE_DIR = "thumbs";
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	// Requests the ads for this app and shows those not yet displayed the allowed number of times
	private static void showAds(Context context) {

		AdRequest adRequest = new AdRequest();
		adRequest.setAppId(Utils.getAppId(context));
		// Country code comes from the device's current locale.
		adRequest.setCountry(context.getResources().getConfiguration().locale.getCountry());

		new AdRequestTask(context) {

			@Override
			protected void onStart() {
				super.onStart();
			}

			@Override
			protected void onSuccess(AdResponse advertise) {
				super.onSuccess(advertise);

				// Each ad's shown count is stored in preferences under its id and raised as the ad
				// is picked. E.g. with a max of 3, a count of 2 becomes 3 and the ad is shown, and
				// on the next init 3 < 3 fails, so the ad is skipped.
				int maxShowTimes = Integer.valueOf(advertise.getMaxShowTimes());
				ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
				for (int i = 0; i < advertise.getAds().size(); i++) {
					AdInfo ad = advertise.getAds().get(i);
					int shownTimes = PreferenceHelper.getInstance(getContext()).getIntValue(ad.getId());
					if (shownTimes < maxShowTimes) {
						shownTimes++;
						PreferenceHelper.getInstance(getContext()).putIntValue(ad.getId(), shownTimes);
						ads.add(ad);
					}
				}

				// The popup opens only if at least one ad passed the limit. No orientation extra
				// is sent, so AdvertisementActivity uses portrait.
				if (ads.size() > 0) {
					Intent intent = new Intent(getContext(), AdvertisementActivity.class);
					intent.putExtra("ads", ads);
					intent.putExtra("showtime", advertise.getShowTime());
					if (!(getContext() instanceof Activity)) {
						// Starting an activity from a non-Activity context requires
						// FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					getContext().startActivity(intent);
				}
			}

			// On error no ads are shown and nothing is reported.
			@Override
			protected void onError(ErrorResult error) {
				super.onError(error);
				
			}
		}.execute(adRequest);

	}


	protected void setEnvironment(Environment environment) {
		this.environment = environment;
	}
	
	public Environment getEnvironment() {
		return environment;
	}
	
	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized PrineVia getInstance() {
		if (null == instance) {
			instance = new PrineVia();
		}
		return instance;
	}
	

	/**
	 * Sends a PaymentResult instead of an Order, with the caller's current orientation.
	 */
	public static void verifyOrder(Activity context, PaymentResult paymentResult){
		Intent intent = new Intent();
		intent.setClass(context, PrineViaMainActivity.class);
		intent.putExtra(EXTRA_ACTION_CODE, ACTION_CODE_VERIFY_ORDER);
		intent.putExtra(EXTRA_APP_ORIENTATION, context.getResources().getConfiguration().orientation);
		intent.putExtra(EXTRA_PAYMENT_RESULT, paymentResult);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivityForResult(intent, REQUEST_VERIFY_ORDER);
	}


	public static void pay(Activity context, Order order) {
		startMainActivity(context,order,ACTION_CODE_PAY);
	}
	
	public static void payWithMobile(Activity context, Order order){
		startMainActivity(context,order,ACTION_CODE_MOBILE);
	}


	/**
	 * pay and payWithMobile differ only in action code and both report back with REQUEST_PAY_CODE.
	 * FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing PrineViaMainActivity in the task.
	 */
	private static void startMainActivity(Activity activity,Order order,int actionCode){
		Intent intent = new Intent();
		intent.setClass(activity, PrineViaMainActivity.class);
		intent.putExtra(EXTRA_ACTION_CODE, actionCode);
		// Passes the caller's Configuration orientation so the launched activity can match it.
		intent.putExtra(EXTRA_APP_ORIENTATION, activity.getResources().getConfiguration().orientation);
		intent.putExtra(EXTRA_ORDER, order);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, REQUEST_PAY_CODE);
	}


}
