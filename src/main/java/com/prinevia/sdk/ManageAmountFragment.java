package com.prinevia.sdk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * The account screen a temporary user reaches from the user center's manage icon: a title and a
 * page, where the user registers an account or logs in to one. QuestionFragment is the same
 * screen with its own title and page.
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
        return fill(inflater, inflater.inflate(ResourceUtils.getLayoutId(userCenter, layoutName), null));
    }

    /** Registers with the user name, email and password typed twice, or logs in with the name and password. */
    protected View fill(LayoutInflater inflater, final View page) {
        page.findViewById(ResourceUtils.getViewId(userCenter, "submit_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPasswords((EditText) page.findViewById(ResourceUtils.getViewId(userCenter, "password_edt")),
                        (EditText) page.findViewById(ResourceUtils.getViewId(userCenter, "reenter_password")))) {
                    RegisterRequest request = new RegisterRequest();
                    request.setEmail(((EditText) page.findViewById(ResourceUtils.getViewId(userCenter, "email_edt"))).getText().toString());
                    logIn(page, request);
                }
            }
        });
        return loginForm(page);
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        userCenter.popFragment();
        return false;
    }
}
