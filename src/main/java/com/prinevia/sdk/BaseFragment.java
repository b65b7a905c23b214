/*
 * Base for screens hosted by the user-center activity. On attach it copies the payment values and
 * the order from the arguments Bundle into protected fields, which subclasses pass on when they
 * push the next screen, and it builds one loading dialog. Subclasses inflate their own views and
 * handle back and other keys through handleKey. The shared helpers run network tasks that show the
 * dialog on start and hide it on success or error. A successful log-in stores the account in
 * PreferenceHelper, then refreshes the balance, which reads the user id back from there.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevia.paysdk.Order;
import com.prinevia.paysdk.usercenter.ui.UserCenterActivity;
import com.prinevia.paysdk.utils.Utils;

public abstract class BaseFragment extends Fragment {

    /**
     * The host activity, cast in onAttach; attaching to any other activity class throws
     * ClassCastException.
     */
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
        // Every subclass needs an arguments Bundle set before it is attached; with none,
        // getArguments() is null and the first read throws. Missing keys give null strings and
        // false for "istemp".
        Bundle bundle = getArguments();
        amount = bundle.getString("amount");
        currency = bundle.getString("currency");
        cyUserId = bundle.getString("cyuserid");
        order = (Order) bundle.getSerializable("order");
        isTemp = bundle.getBoolean("istemp");
        userCenter = (UserCenterActivity) getActivity();
        // The user cannot dismiss this dialog, so each task that shows it must hide it on both
        // success and error.
        progressDialog = new LoadingDialog(userCenter, "Loading...");
        progressDialog.setCancelable(false);

    }

    /**
     * Each subclass decides what a key does and returns whether it consumed it. logIn calls it
     * with KEYCODE_BACK and a null event, so implementations must not depend on the event.
     */
    public abstract boolean handleKey(int keyCode, KeyEvent event);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view here; subclasses inflate their own layout and may call this first.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if a task is still showing it when the fragment is destroyed.
        hideLoading();
    }

    public void fetchUserInfo() {
        TokenRequest tr = new TokenRequest();
        // The stored id stays empty until a log-in stores one, and with an empty id no balance
        // request is made.
        String userId = PreferenceHelper.getInstance(userCenter).getUserId();
        if (!TextUtils.isEmpty(userId)) {
            tr.setUserId(userId);
            new RequestBalanceTask(userCenter) {
                @Override
                protected void onStart() {
                    super.onStart();
                    showLoading();
                }

                @Override
                protected void onSuccess(WalletBalance balance) {
                    super.onSuccess(balance);
                    hideLoading();
                    if (userCenter != null) {
                        // Shows the balance's getGenies value, turned into text by concatenation,
                        // as the host's amount text.
                        userCenter.setAmountText("" + balance.getGenies());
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

    /** Makes the form's log-in button log in with the user name and password typed in the form. */
    protected View loginForm(final View form) {
        // The button is found by resource name at run time, so the form layout must contain a view
        // named login_btn; logIn then reads the fields from the same form.
        form.findViewById(ResourceUtils.getViewId(userCenter, "login_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh request for each click, so no values carry over from an earlier attempt.
                logIn(form, new LoginRequest());
            }
        });
        return form;
    }

    /**
     * Sends the request (a log-in, or a registration) with the user name and password typed in the
     * form. On success the account becomes the stored user, not a temporary one, and this screen
     * closes as back does; on a failure the reason shows and the form stays.
     */
    protected void logIn(View form, LoginRequest request) {
        request.setUserName(((TextView) form.findViewById(ResourceUtils.getViewId(userCenter, "username_edt"))).getText().toString());
        request.setPassword(((TextView) form.findViewById(ResourceUtils.getViewId(userCenter, "password_edt"))).getText().toString());
        // The device id is sent with every request, alongside the typed credentials.
        request.setDeviceId(Utils.getDeviceId(userCenter));
        new LoginTask(userCenter) {
            @Override
            protected void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            protected void onSuccess(LoginResponse result) {
                super.onSuccess(result);
                hideLoading();
                if (result.isSuccess()) {
                    // The id must be stored before fetchUserInfo below, because that method reads
                    // the user id from preferences.
                    PreferenceHelper.getInstance(userCenter).setUserId(result.getUserId());
                    PreferenceHelper.getInstance(userCenter).setUserName(result.getUserName());
                    PreferenceHelper.getInstance(userCenter).setTempUser(false);
                    userCenter.setUserName(result.getUserName());
                    ToastUtils.makeToast(userCenter, ResourceUtils.getStringId(userCenter, "com_mobogenie_paysdk_login_success"), Toast.LENGTH_LONG).show();
                    fetchUserInfo();
                    // Closes this screen the way a back key press would, through the subclass's
                    // handleKey.
                    handleKey(KeyEvent.KEYCODE_BACK, null);
                } else {
                    ToastUtils.makeToast(userCenter, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onError(ErrorResult errorResult) {
                super.onError(errorResult);
                hideLoading();
                // Task errors show a fixed failure message, while refusals that come back in a
                // response show that response's own message.
                ToastUtils.makeToast(userCenter, ResourceUtils.getStringId(userCenter, "com_mobogenie_paysdk_login_failed"), Toast.LENGTH_LONG).show();
            }
        }.execute(request);
    }

    /**
     * Checks a new password typed twice: 6 to 20 letters or digits, the same both times. The first
     * field that fails shakes and the reason shows.
     */
    protected boolean checkPasswords(EditText password, EditText retype) {
        String rule = "^[0-9a-zA-Z]{6,20}$";
        String newp = password.getText().toString();
        String renewp = retype.getText().toString();
        // The first field shakes when it breaks the rule; otherwise the retype field shakes.
        EditText wrong = newp.matches(rule) ? retype : password;
        // The default reason covers any rule failure; it is replaced only when both values pass
        // the rule but differ.
        String reason = "com_prinevia_paysdk_string_password_not_match";
        // For example, "abc12" has five characters and fails the rule, so the first field shakes
        // with the default reason. "abc123" and "abc124" both pass but differ, so the retype field
        // shakes with the two-password reason.
        if (newp.matches(rule) && renewp.matches(rule)) {
            if (newp.equals(renewp)) {
                return true;
            }
            reason = "com_prinevia_paysdk_string_twopassword_not_match";
        }
        Toast.makeText(userCenter, ResourceUtils.getStringId(userCenter, reason), Toast.LENGTH_LONG).show();
        wrong.startAnimation(AnimationUtils.loadAnimation(userCenter, ResourceUtils.getAnimId(userCenter, "com_prinevia_paysdk_shake")));
        return false;
    }
}
