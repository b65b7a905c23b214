package com.prinevia.sdk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The account screen a temporary user reaches from the user center's manage icon: a title and a
 * page. QuestionFragment is the same screen with its own title and page.
 */
public class ManageAmountFragment extends BaseFragment {

    private final String titleName;
    private final String layoutName;

    public ManageAmountFragment() {
        this("com_prinevia_paysdk_string_manageaccountfragment_title", "com_prinevia_paysdk_layout_manage_account");
    }

    protected ManageAmountFragment(String titleName, String layoutName) {
        this.titleName = titleName;
        this.layoutName = layoutName;
    }

    @Override
    public void onResume() {
        super.onResume();
        userCenter.setTopTitle(userCenter.getResources().getString(ResourceUtils.getStringId(userCenter, titleName)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(ResourceUtils.getLayoutId(userCenter, layoutName), null);
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        userCenter.popFragment();
        return false;
    }
}
