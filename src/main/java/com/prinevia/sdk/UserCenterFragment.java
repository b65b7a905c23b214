/*
 * Shows the user-center menu of seven image buttons, sized from one drawable's aspect ratio, and
 * sends each tap to its screen. Most taps push a fragment onto the host with the payment values
 * that BaseFragment read. The security button opens a web address in another app, and the charge
 * button starts the top-up activity. The first view creation on an instance also requests the
 * balance through fetchUserInfo. For the manage button, a non-temporary account is first checked
 * with a ValidateTask, whose result sets the status argument of the security center screen; a
 * temporary account goes straight to the manage screen.
 */
package com.prinevia.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prinevia.paysdk.PrineVia;
import com.prinevia.paysdk.topup.TopUpFragmentActivity;
import com.prinevia.paysdk.utils.Utils;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
    private ImageView transactionIv;
    private ImageView chargeDetailIv;
    private ImageView manageAmountIv;
    private ImageView prineviaServiceIv;
    private ImageView questionIv;
    private ImageView securityIv;
    private ImageView chargeIv;

    private View rootView;

    /**
     * Set after the first onCreateView, so later rebuilds of the view on this instance do not
     * request the balance again.
     */
    private boolean initialized = false;

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on each resume, because screens pushed on top set their own.
        userCenter.setTopTitle(userCenter.getResources().getString(ResourceUtils.getStringId(userCenter, "com_prinevia_paysdk_string_usercenterfragment_user_center")));
    }

    @Override
    public void onClick(View v) {
        Utils.hideSoftInput(userCenter);
        if (v.equals(transactionIv)) {

            // Opens the same screen as the recharge entry below; the two differ only in the final
            // flag.
            userCenter.pushFragment(new TransactionSearchFragment(), cyUserId, amount, currency,
                    false);

        } else if (v.equals(chargeDetailIv)) {

            userCenter.pushFragment(new TransactionSearchFragment(), cyUserId, amount, currency,
                    true);

        } else if (v.equals(prineviaServiceIv)) {
            userCenter.pushFragment(new PrineviaServiceFragment(), cyUserId, amount, currency,
                    false);
        } else if (v.equals(manageAmountIv)) {
            // isTempUser defaults to true, so an account that never logged in skips validation and
            // opens the manage screen directly.
            if (!PreferenceHelper.getInstance(getActivity()).isTempUser()) {
                validateUser();
            } else {
                userCenter.pushFragment(new ManageAmountFragment(), cyUserId, amount, currency,
                        false);

            }
        } else if (v.equals(questionIv)) {
            userCenter.pushFragment(new QuestionFragment(), cyUserId, amount, currency,
                    false);
        } else if (v.equals(securityIv)) {
            Uri uri = Uri.parse("http://partners.example/partners/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Opens the address in whichever app handles ACTION_VIEW; if no app can, startActivity
            // throws ActivityNotFoundException.
            startActivity(intent);
        } else if (v.equals(chargeIv)) {
            openTopUp();
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(
                ResourceUtils.getLayoutId(userCenter, "com_prinevia_paysdk_layout_usercenter"), null);

        // Views are looked up and sized on every view creation, because the old references belong
        // to the previous view.
        initViews();
        if (!initialized) {
            fetchUserInfo();
            initialized = true;
        }
        return rootView;
    }

    private void initViews() {
        transactionIv = (ImageView) rootView.findViewById(ResourceUtils.getViewId(getActivity(),
                "transaction_iv"));
        chargeDetailIv = (ImageView) rootView.findViewById(ResourceUtils.getViewId(getActivity(),
                "chargedetail_iv"));
        manageAmountIv = (ImageView) rootView.findViewById(ResourceUtils.getViewId(getActivity(),
                "manage_amount_iv"));
        prineviaServiceIv = (ImageView) rootView.findViewById(ResourceUtils.getViewId(getActivity(),
                "prinevia_service"));
        questionIv = (ImageView) rootView.findViewById(ResourceUtils.getViewId(getActivity(),
                "question_iv"));
        securityIv = (ImageView) rootView.findViewById(ResourceUtils.getViewId(getActivity(),
                "security_iv"));
        chargeIv = (ImageView) rootView.findViewById(ResourceUtils.getViewId(getActivity(),
                "charge_iv"));


        // Decoded only to read its pixel size and recycled right away; that size sets every icon's
        // aspect ratio.
        Bitmap bitmap = BitmapFactory
                .decodeResource(getActivity().getResources(), ResourceUtils.getDrawableId(getActivity(), "com_cpay_paysdk_transaction_detail_up"));

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        bitmap.recycle();
        int width;
        // Landscape uses 67% of the long side as the row width. For example, a long side of 1280
        // gives 1280 * 67 / 100 = 857. This checks only the requested orientation, not the current
        // one.
        if (this.userCenter.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            width = userCenter.getScreenLongSide() * 67 / 100;
        } else {
            width = userCenter.getScreenShortSide();
        }
        // each icon takes a third of the width and keeps the image's aspect ratio
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                width / 3, (width * bitmapHeight) / (3 * bitmapWidth));
        // For example, a width of 720 and a 200 by 150 image give each icon 720 / 3 = 240 by 720 *
        // 150 / 600 = 180 pixels; integer division drops any fraction.
        RelativeLayout.LayoutParams secondItemParams = new RelativeLayout.LayoutParams(
                width / 3, (width * bitmapHeight) / (3 * bitmapWidth));
        RelativeLayout.LayoutParams thridItemParams = new RelativeLayout.LayoutParams(
                width / 3, (width * bitmapHeight) / (3 * bitmapWidth));
        RelativeLayout.LayoutParams fourItemParams = new RelativeLayout.LayoutParams(
                width / 3, (width * bitmapHeight) / (3 * bitmapWidth));
        RelativeLayout.LayoutParams fiveItemParams = new RelativeLayout.LayoutParams(
                width / 3, (width * bitmapHeight) / (3 * bitmapWidth));
        RelativeLayout.LayoutParams sixItemParams = new RelativeLayout.LayoutParams(
                width / 3, (width * bitmapHeight) / (3 * bitmapWidth));
        RelativeLayout.LayoutParams sevenItemParams = new RelativeLayout.LayoutParams(
                width / 3, (width * bitmapHeight) / (3 * bitmapWidth));
        // Each view gets its own params object, all the same size.
        transactionIv.setLayoutParams(itemParams);
        chargeDetailIv.setLayoutParams(secondItemParams);
        manageAmountIv.setLayoutParams(thridItemParams);
        prineviaServiceIv.setLayoutParams(fourItemParams);
        questionIv.setLayoutParams(fiveItemParams);
        securityIv.setLayoutParams(sixItemParams);
        chargeIv.setLayoutParams(sevenItemParams);

        // Only the first icon starts with an image background set here; its touch listener
        // replaces it on press and clears it on release.
        transactionIv.setBackgroundResource(ResourceUtils.getDrawableId(userCenter, "com_cpay_paysdk_transaction_detail_up"));
        // Each touch listener swaps in the pressed background on down and clears it (resource 0)
        // on up, outside or cancel. Returning false lets the click listener still fire.
        transactionIv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    transactionIv.setBackgroundResource(ResourceUtils.getDrawableId(userCenter, "com_prinevia_paysdk_pressed_bg"));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    transactionIv.setBackgroundResource(0);
                }
                return false;
            }
        });
        chargeDetailIv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    chargeDetailIv.setBackgroundResource(ResourceUtils.getDrawableId(userCenter, "com_prinevia_paysdk_pressed_bg"));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    chargeDetailIv.setBackgroundResource(0);
                }
                return false;
            }
        });
        manageAmountIv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    manageAmountIv.setBackgroundResource(ResourceUtils.getDrawableId(userCenter, "com_prinevia_paysdk_pressed_bg"));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    manageAmountIv.setBackgroundResource(0);
                }
                return false;
            }
        });
        prineviaServiceIv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    prineviaServiceIv.setBackgroundResource(ResourceUtils.getDrawableId(userCenter, "com_prinevia_paysdk_pressed_bg"));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    prineviaServiceIv.setBackgroundResource(0);
                }
                return false;
            }
        });
        questionIv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    questionIv.setBackgroundResource(ResourceUtils.getDrawableId(userCenter, "com_prinevia_paysdk_pressed_bg"));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    questionIv.setBackgroundResource(0);
                }
                return false;
            }
        });
        securityIv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    securityIv.setBackgroundResource(ResourceUtils.getDrawableId(userCenter, "com_prinevia_paysdk_pressed_bg"));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    securityIv.setBackgroundResource(0);
                }
                return false;
            }
        });
        chargeIv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    chargeIv.setBackgroundResource(ResourceUtils.getDrawableId(userCenter, "com_prinevia_paysdk_pressed_bg"));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    chargeIv.setBackgroundResource(0);
                }
                return false;
            }
        });
        // All seven icons send clicks to onClick, which tells them apart by view reference.
        transactionIv.setOnClickListener(this);
        chargeDetailIv.setOnClickListener(this);
        manageAmountIv.setOnClickListener(this);
        prineviaServiceIv.setOnClickListener(this);
        questionIv.setOnClickListener(this);
        securityIv.setOnClickListener(this);
        chargeIv.setOnClickListener(this);
    }

    private void openTopUp() {
        // The top-up activity receives the action code, the current orientation and the order from
        // this screen's arguments.
        Intent intent = new Intent();
        intent.setClass(userCenter, TopUpFragmentActivity.class);
        intent.putExtra("action_code", PrineVia.ACTION_CODE_TOPUP);
        intent.putExtra("orientation", userCenter.getResources().getConfiguration().orientation);
        intent.putExtra("order", order);
        // Started through the host activity, so the result reaches the host's onActivityResult
        // under REQUEST_TOP_UP_CODE.
        userCenter.startActivityForResult(intent, PrineVia.REQUEST_TOP_UP_CODE);
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        // Always pops and returns false, so the key never counts as consumed here.
        userCenter.popFragment();
        return false;
    }

    private void validateUser() {
        String userId = PreferenceHelper.getInstance(getActivity()).getUserId();
        ValidateRequest request = new ValidateRequest();
        request.setUserId(userId);
        new ValidateTask(getActivity()) {
            @Override
            protected void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            protected void onSuccess(ValidateResponse result) {
                super.onSuccess(result);
                hideLoading();
                if (result != null) {
                    // Code 0 and code 242 are each passed on as the status; any other code shows
                    // the server message and passes 0.
                    if (result.getCode() == 0) {
                        showSecurityCenter(0);
                    } else if (result.getCode() == 242) {
                        showSecurityCenter(242);
                    } else {
                        ToastUtils.makeToast(getActivity(), result.getMessage(), Toast.LENGTH_LONG).show();
                        showSecurityCenter(0);
                    }
                } else {
                    // A null result, like a task error, shows a fixed failure toast and passes
                    // status 0, so the security center opens whatever the outcome.
                    ToastUtils.makeToast(getActivity(), "Valid faied", Toast.LENGTH_LONG).show();
                    showSecurityCenter(0);
                }
            }

            @Override
            protected void onError(ErrorResult errorResult) {
                super.onError(errorResult);
                hideLoading();
                showSecurityCenter(0);
                ToastUtils.makeToast(getActivity(), "Valid faied", Toast.LENGTH_LONG).show();
            }
        }.execute(request);
    }

    private void showSecurityCenter(int status) {
        SecurityCenterFragment nextFragment = new SecurityCenterFragment();
        Bundle bundle = new Bundle();
        // The new screen reads the status from its arguments under "status".
        bundle.putInt("status", status);
        nextFragment.setArguments(bundle);
        // This flow never passes the charge flag as true.
        userCenter.pushFragment(nextFragment, cyUserId, amount, currency, false);
    }
}
