/*
 * Base for order screens hosted by PrineViaMainActivity. onCreate reads the serialized order and
 * the action code from the fragment arguments, so both must be set before the fragment is added.
 * Subclasses share one loading dialog through showLoading and hideLoading.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.prinevia.paysdk.PrineViaMainActivity;
import com.prinevia.paysdk.Order;

public class BaseOrderFragment extends PaymentFragment {

    protected int actionCode;
    protected PrineViaMainActivity activity;
    protected Order order;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if any other activity hosts this fragment; the
        // loading dialog is built on this reference.
        this.activity = (PrineViaMainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (Order) getArguments().getSerializable("order");
        actionCode = getArguments().getInt("action_code");
    }


    /**
     * 显示Loading界面
     */
    protected void showDefaultLoading() {
        showLoading(null);
    }

    /**
     * 显示Loading界面
     * @param msg
     */
    protected void showLoading(String msg) {
        // The dialog is built on first use and then reused. setCancelable(false) means it closes
        // only through hideLoading, and a null or empty msg falls back to the default loading
        // string.
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(activity, "");
            loadingDialog.setCancelable(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hideLoading();
                }
			});
        }
        if(TextUtils.isEmpty(msg)){
            msg = getString(ResourceUtils.getStringId(activity, "com_prinevia_paysdk_loading"));
        }
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏Loading界面
     */
    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
	}

    private LoadingDialog loadingDialog;

    @Override
    public boolean isReady() {
        return false;
    }

}
