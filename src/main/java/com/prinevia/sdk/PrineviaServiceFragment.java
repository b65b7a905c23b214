package com.prinevia.sdk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The user center's service screen, where the user logs in to a PrineVia account. In login mode
 * (argument "action_login" 1) it is the root, and back, or logging in, closes the user center.
 */
public class PrineviaServiceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return loginForm(inflater.inflate(ResourceUtils.getLayoutId(userCenter, "com_prinevia_paysdk_dialog_login"), null));
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        if (getArguments().getInt("action_login") == 1) {
            userCenter.finish();
        } else {
            userCenter.popFragment();
        }
        return true;
    }
}
