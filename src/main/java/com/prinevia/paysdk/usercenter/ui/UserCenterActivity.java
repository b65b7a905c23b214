/*
 * Runs the user-center screen of the pay SDK. launch starts it for a result, passing the caller's
 * ids, amount, currency, country, key, order and orientation as intent extras. onCreate reads
 * those extras back, sizes the header, title, body and bottom notice from the screen, and pushes a
 * root fragment. Fragments pushed through pushFragment get the same values copied into their
 * arguments. Back presses and home-area clicks go to the fragments in fragmentStack, and a top-up
 * result triggers a balance request whose reply fills the amount view.
 */
package com.prinevia.paysdk.usercenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.prinevia.paysdk.Order;
import com.prinevia.paysdk.PrineVia;
import com.prinevia.sdk.BaseFragment;
import com.prinevia.sdk.PrineviaServiceFragment;
import com.prinevia.sdk.ErrorResult;
import com.prinevia.sdk.LoadingDialog;
import com.prinevia.sdk.WalletBalance;
import com.prinevia.sdk.PreferenceHelper;
import com.prinevia.sdk.RequestBalanceTask;
import com.prinevia.sdk.ResourceUtils;
import com.prinevia.sdk.TokenRequest;
import com.prinevia.sdk.UserCenterFragment;

import java.util.ArrayList;

/**
 * Hosts the user-center fragments in prinevia_container. fragmentStack mirrors the support back
 * stack, so pushFragment and popFragment must be the only ways fragments are added or removed.
 */
public class UserCenterActivity extends FragmentActivity implements OnClickListener,
		OnTouchListener {
	
	private TextView titleTextView;
	
	private TextView amountTextView;
	
	private TextView userNameTextView;

	private LinearLayout homeLayout;
	private LinearLayout headerLayout;
	private LinearLayout titleLayout;
	private LinearLayout bodyLayout;
	private LinearLayout bottomNoticeLayout;
	private LinearLayout titleBarLayout;
	private LinearLayout backLayout;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * Launch values read once in onCreate; pushFragment copies country, pubKey and order into the
	 * arguments of every fragment it pushes.
	 */
	private String cyUserId;
	private String pubKey;	
	private String amount;
	private String currency;
	private String country;
	private Order order;
	/**
	 * 1 means login mode, which makes PrineviaServiceFragment the root and sends every back press
	 * to that root.
	 */
	private int loginAction = 0;
	
	/**
	 * Fragments in push order, with index 0 as the root; onDestroy sets this to null, and the
	 * balance callback checks for that.
	 */
	private ArrayList<BaseFragment> fragmentStack = new ArrayList<BaseFragment>();
	
	/**
	 * Longer and shorter display sides in pixels, set by initScreenSize; the paddings are derived
	 * from the short side there.
	 */
	private int screenLongSide = 0;
	private int screenShortSide = 0;
	private int orientation = -1;
	private int smallPadding = 0;
	private int largePadding = 0;
	private int extraOffset = 0;

	public int getExtraOffset() {
		return extraOffset;
	}

	public int getLargePadding() {
		return largePadding;
	}

	public int getScreenShortSide() {
		return screenShortSide;
	}

	public int getScreenLongSide() {
		return screenLongSide;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// launch stores the caller's requested orientation, so the user center is locked the same
		// way unless the caller left it unspecified.
		orientation = this.getIntent().getIntExtra("orientation",
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			setRequestedOrientation(orientation);
		}
		setContentView(ResourceUtils.getLayoutId(this,
				"com_prinevia_paysdk_layout_usercenter_container"));
		// Must run before the height calculations below, which read screenLongSide.
		initScreenSize();
		
		// Not cancelable, so the spinner shown by a balance request stays until onSuccess or
		// onError hides it.
		loadingDialog = new LoadingDialog(this, "Loading...");
		loadingDialog.setCancelable(false);
		
		loginAction = this.getIntent().getIntExtra("action_login", 0);
		
		amount = this.getIntent().getStringExtra("amount");
		currency = this.getIntent().getStringExtra("currency");
		cyUserId = this.getIntent().getStringExtra("cyuserid");
		pubKey = this.getIntent().getStringExtra("pubkey");
		country = this.getIntent().getStringExtra("country");
		order = (Order) this.getIntent().getSerializableExtra("order");
		
		titleTextView = (TextView) findViewById(ResourceUtils.getViewId(this, "title_tv"));
		
		amountTextView = (TextView) findViewById(ResourceUtils.getViewId(this, "amount_tv"));
		
		userNameTextView = (TextView) findViewById(ResourceUtils.getViewId(this, "user_name"));
		// The stored user name is shown at once; setUserName can replace it later.
		userNameTextView.setText(PreferenceHelper.getInstance(this).getUserName());

		homeLayout = (LinearLayout) this.findViewById(ResourceUtils.getViewId(
				this, "home_linear"));
		// The home area forwards clicks to the pushed fragments through onClick and swaps its
		// pressed background through onTouch.
		homeLayout.setOnClickListener(this);
		homeLayout.setOnTouchListener(this);

		headerLayout = (LinearLayout) this.findViewById(ResourceUtils
				.getViewId(this, "header"));
		titleLayout = (LinearLayout) this.findViewById(ResourceUtils
				.getViewId(this, "title"));
		bodyLayout = (LinearLayout) this.findViewById(ResourceUtils
				.getViewId(this, "body"));
		bottomNoticeLayout = (LinearLayout) this.findViewById(ResourceUtils
				.getViewId(this, "bootom_notice"));
		titleBarLayout = (LinearLayout) this.findViewById(ResourceUtils
				.getViewId(this, "title_linear"));
		backLayout = (LinearLayout) this.findViewById(ResourceUtils
				.getViewId(this, "back_linear"));
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The on-screen back arrow takes the same path as the hardware back key, but the
				// event passed on is null, so handleKey receives null from here.
				UserCenterActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		int headerHeight = 0;
		int titleHeight = 0;
		int bottomNoticeHeight = 0;
		// Bar heights are fractions of the long side, so they do not change with rotation; for a
		// 1920 px long side the header is 480, the title 120 and the bottom notice 120.
		headerHeight = (int) (screenLongSide * 0.25);
        titleHeight = (int) (screenLongSide * 0.0625);
        bottomNoticeHeight = (int) (screenLongSide*0.0625);
		// Only exactly PORTRAIT or LANDSCAPE reshape the layout; any other orientation value keeps
		// the sizes from the layout resource.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// Portrait stacks header, title, body and bottom notice vertically, and the body fills
			// what is left between the title and the notice.
			RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, headerHeight);
			headerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, titleHeight);
			titleLayoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());

			bodyLayoutParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
			bodyLayoutParams.addRule(RelativeLayout.ABOVE, bottomNoticeLayout.getId());
			bodyLayoutParams.setMargins(0, 0, 0, 0);

			RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, bottomNoticeHeight);
			bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			headerLayout.setLayoutParams(headerLayoutParams);
			titleLayout.setLayoutParams(titleLayoutParams);
			bodyLayout.setLayoutParams(bodyLayoutParams);
			bottomNoticeLayout.setLayoutParams(bottomLayoutParams);
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// Container Layout
			RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(
					screenLongSide * 67 / 100, LayoutParams.MATCH_PARENT);
			// Landscape puts the body on the right at 67 percent of the long side (1286 px of
			// 1920), and the header fills the space to its left.
			bodyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			bodyLayout.setLayoutParams(bodyLayoutParams);

			RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			headerLayoutParams.addRule(RelativeLayout.LEFT_OF, bodyLayout.getId());
			headerLayout.setLayoutParams(headerLayoutParams);
			
			RelativeLayout.LayoutParams bottomNoticeParams= (LayoutParams) bottomNoticeLayout.getLayoutParams();
			// Only the notice height changes here; its other rules come from the layout resource.
			bottomNoticeParams.height =bottomNoticeHeight;
			bottomNoticeLayout.setLayoutParams(bottomNoticeParams);

			
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
			titleLayout.setLayoutParams(titleParams);
		
			RelativeLayout.LayoutParams titleBarLayoutParams = (RelativeLayout.LayoutParams) titleBarLayout.getLayoutParams();
			// The title bar is pushed down by the large padding, which is 10 percent of the short
			// side (108 px for 1080).
			titleBarLayoutParams.topMargin = getLargePadding();
			titleBarLayout.setLayoutParams(titleBarLayoutParams);

			RelativeLayout.LayoutParams backLayoutParams = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
			// The back button area is given the same height as the title.
			backLayoutParams.height = titleHeight;
			backLayout.setLayoutParams(backLayoutParams);
		}
		
		// A recreated activity gets its pushed fragments and back stack back from the framework,
		// so no root is pushed and fragmentStack is refilled from them, in the order pushed.
		// In login mode the root is a PrineviaServiceFragment. Its action_login argument survives
		// because pushFragment merges into existing arguments.
		if (savedInstanceState != null) {
			for (Fragment restored : getSupportFragmentManager().getFragments()) {
				if (restored instanceof BaseFragment) {
					fragmentStack.add((BaseFragment) restored);
				}
			}
		} else if(loginAction == 1) {
			PrineviaServiceFragment fragment = new PrineviaServiceFragment();
			Bundle data = new Bundle();
			data.putInt("action_login", 1);
			fragment.setArguments(data);
			pushFragment(fragment, cyUserId, amount, currency,
					false);
		} else {
			UserCenterFragment fragment = new UserCenterFragment();
			pushFragment(fragment, cyUserId, amount, currency, false);
		}
		
	}

	/**
	 * Sorts width and height into long and short side, so the sizes are the same in either
	 * rotation. Paddings are 5 and 10 percent of the short side, for example 54 and 108 px on a
	 * 1080 px short side.
	 */
	private void initScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (width > height) {
			screenLongSide = width;
			screenShortSide = height;
		} else {
			screenLongSide = height;
			screenShortSide = width;
		}
		smallPadding = (int) (screenShortSide * 0.05);
		largePadding = (int) (screenShortSide * 0.10);
	}

	/**
	 * Records the fragment, fills its arguments with the given values plus the activity's country,
	 * key and order, and then replaces the container content with it on the back stack. Because
	 * the root is also added to the back stack, an entry count of 1 in onKeyDown means only the
	 * root is showing.
	 */
	public void pushFragment(BaseFragment fragment, String cyUserId,
			String amount, String currency, boolean isCharge) {
		fragmentStack.add(fragment);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Bundle bundle = null;
		// Existing arguments are reused, so values a caller set before pushing, such as
		// action_login, stay alongside the ones added here; keys with the same name are
		// overwritten.
		if (fragment.getArguments() != null) {
			bundle = fragment.getArguments();
		} else {
			bundle = new Bundle();
		}
		bundle.putBoolean("ischarge", isCharge);
		bundle.putString("cyuserid", cyUserId);
		bundle.putString("amount", amount);
		bundle.putString("currency", currency);
		bundle.putString("country", country);
		bundle.putString("pubkey", pubKey);
		bundle.putSerializable("order", order);
		fragment.setArguments(bundle);
		transaction.replace(
				ResourceUtils.getViewId(this, "prinevia_container"),
				fragment);
		transaction.addToBackStack(null);
		// commitAllowingStateLoss lets a push made after the state was saved go through instead of
		// throwing, at the cost that such a transaction may be lost if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * popBackStack only schedules the pop, while the list entry is removed at once, so
	 * fragmentStack shows the new top before the transaction runs. Called with an empty stack,
	 * remove(-1) throws IndexOutOfBoundsException.
	 */
	public void popFragment() {
		getSupportFragmentManager().popBackStack();
		fragmentStack.remove(fragmentStack.size() - 1);
	}

	/**
	 * Starts the activity for a result with REQUEST_USER_CENTER_CODE; an action of 1 selects login
	 * mode in onCreate, and the caller's requested orientation is passed on so onCreate can lock
	 * the same one.
	 */
	public static void launch(Activity activity, String cyUserId,
			String amount, String currency, int action, String country,
			String pubkey, boolean isShowPaymentMethods, Order order) {
		Intent intent = new Intent(activity, UserCenterActivity.class);
		intent.putExtra("cyuserid", cyUserId);
		intent.putExtra("amount", amount);
		intent.putExtra("currency", currency);
		intent.putExtra("istemp", isShowPaymentMethods);
		intent.putExtra("pubkey", pubkey);
		intent.putExtra("country", country);
		intent.putExtra("action_login", action);
		intent.putExtra("order", order);
		intent.putExtra("orientation", activity.getRequestedOrientation());
		activity.startActivityForResult(intent, PrineVia.REQUEST_USER_CENTER_CODE);
	}

	/**
	 * Back has three cases. In login mode every press goes to the root fragment with code 0 and is
	 * consumed. Otherwise, with only the root on the back stack, the activity finishes. With more
	 * entries, the top fragment's handleKey decides, and its return value says whether the press
	 * was consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(loginAction == 1) {
				fragmentStack.get(0).handleKey(0, null);
				result = true;
			} else {
				if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
					finish();
					result = true;
				} else {
					BaseFragment currentFragment = fragmentStack.get(fragmentStack
							.size() - 1);
					result = currentFragment.handleKey(keyCode, event);
				}
			}
		} else {
			// Keys other than back get the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void setTopTitle(String title) {
		titleTextView.setText(title);
	}
	
	public void setUserName(String userName) {
		this.userNameTextView.setText(userName);
	}
	
	public void setAmountText(String amount) {
		this.amountTextView.setText(amount);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it is not left on a destroyed window; setting fragmentStack to
		// null afterwards is the signal the balance callback checks before touching views.
		hideLoading();
		fragmentStack.clear();
		fragmentStack = null;
	}

	@Override
	public void onClick(View v) {
		// Sends code 100 to every fragment above the first one
		for (int i = fragmentStack.size() - 1; i > 0; i--) {
			// Runs from the top down, so the newest fragment is told first.
			fragmentStack.get(i).handleKey(100,
					null);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// ACTION_DOWN shows the pressed look; ACTION_UP restores the landscape background or
			// clears it, chosen from the current requested orientation rather than the launch
			// extra.
			homeLayout	.setBackgroundResource(ResourceUtils
					.getDrawableId(this,
							"com_prinevia_paysdk_usericon_clicked_bg"));
		} else if (action == MotionEvent.ACTION_UP) {
			int requestedOrientation = getRequestedOrientation();
			if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				homeLayout.setBackgroundResource(ResourceUtils.getColorId(
						this, "com_prinevia_paysdk_land_home_linear_bg"));
			} else {
				homeLayout.setBackgroundResource(0);
			}
		}
		// Returning false leaves the touch unconsumed, so the click listener on the same view
		// still fires.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The balance is fetched again after any return from top-up, whatever resultCode is.
		if (requestCode == PrineVia.REQUEST_TOP_UP_CODE) {
			fetchUserInfo();
		} 
	}
	
	protected void showLoading() {
		// The null check covers calls made before onCreate has created the dialog.
		if(loadingDialog != null) {
			loadingDialog.show();
		}
	}
	
	protected void hideLoading() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * With no stored user id, nothing is requested and no loading is shown. Otherwise the task
	 * shows the dialog when it starts and hides it on success or error, and only success updates
	 * the amount text.
	 */
	public void fetchUserInfo() {
		TokenRequest tokenRequest = new TokenRequest();
		String userId = PreferenceHelper.getInstance(this).getUserId();
		if (!TextUtils.isEmpty(userId)) {
			tokenRequest.setUserId(userId);

			new RequestBalanceTask(this) {

				@Override
				protected void onStart() {
					super.onStart();
					showLoading();
				}

				@Override
				protected void onSuccess(WalletBalance result) {
					super.onSuccess(result);
					hideLoading();
					// The amount view shows the genies from WalletBalance, unless the activity was
					// destroyed meanwhile (fragmentStack is null then).
					if (fragmentStack != null) {
						setAmountText(result.getGenies() + "");
					}
				}

				@Override
				protected void onError(ErrorResult error) {
					super.onError(error);
					hideLoading();
				}
			}.execute(tokenRequest);
		}
	}
	
}
