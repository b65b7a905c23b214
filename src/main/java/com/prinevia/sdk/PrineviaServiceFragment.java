package com.prinevia.sdk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The user center's service screen. In login mode (argument "action_login" 1) it is the root, and
 * back closes the user center.
 */
public class PrineviaServiceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        TextView view = new TextView(userCenter);
        view.setText(ResourceUtils.getStringId(userCenter, "com_prinevia_paysdk_string_user_service"));
        return view;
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
