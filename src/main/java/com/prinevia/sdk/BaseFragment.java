package com.prinevia.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinevia.paysdk.Order;
import com.prinevia.paysdk.usercenter.ui.UserCenterActivity;

/**
 * Base for user-center screens. It reads the shared arguments and the hosting activity on attach,
 * and owns one loading dialog.
 */
public abstract class BaseFragment extends Fragment {

    protected UserCenterActivity userCenter;

    protected String amount;
    protected String currency;
    protected String cyUserId;

    protected boolean isTemp;
    protected Order order;

    private LoadingDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments must be set before attach, or this line fails on a null bundle.
        Bundle bundle = getArguments();
        amount = bundle.getString("amount");
        currency = bundle.getString("currency");
        cyUserId = bundle.getString("cyuserid");
        order = (Order) bundle.getSerializable("order");
        isTemp = bundle.getBoolean("istemp");
        userCenter = (UserCenterActivity) getActivity();
        progressDialog = new LoadingDialog(userCenter, "Loading...");
        // The user cannot cancel the dialog. Only hideLoading closes it, so every task that shows
        // it must hide it on both success and error.
        progressDialog.setCancelable(false);

    }

    public abstract boolean handleKey(int keyCode, KeyEvent event);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses call this and then inflate their own view. The null result is discarded.
        return null;
    }

    protected void showLoading() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    protected void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void fetchUserInfo() {
        TokenRequest tr = new TokenRequest();
        String userId = PreferenceHelper.getInstance(userCenter).getUserId();
        // No request is made when no user id is stored; getUserId returns "" by default.
        if (!TextUtils.isEmpty(userId)) {
            tr.setUserId(userId);
            new RequestBalanceTask(userCenter) {
                @Override
                protected void onStart() {
                    super.onStart();
                    showLoading();
                }

                @Override
                protected void onSuccess(PaymentStats paymentStats) {
                    super.onSuccess(paymentStats);
                    hideLoading();
                    if (userCenter != null) {
                        userCenter.setAmountText("" + paymentStats.getCount());
                    }
                }

                @Override
                protected void onError(ErrorResult errorResult) {
                    super.onError(errorResult);
                    hideLoading();
                }
            }.execute(tr);
        }
    }

}
