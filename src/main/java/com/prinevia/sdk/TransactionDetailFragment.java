/*
 * Shows the details of one transaction order passed in the arguments under "searchresult".
 * onAttach reads the arguments and casts the host activity. onCreateView then fills one label per
 * order field. The received-token row appears only when the order's total tokens exceed its base
 * tokens. Any key handled by handleKey pops the fragment.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinevia.paysdk.usercenter.ui.UserCenterActivity;
import com.prinevia.paysdk.utils.Utils;

public class TransactionDetailFragment extends BaseFragment {

    private View rootView;
    private TransactionOrder searchResult;
    
    private TextView orderIdView, amountView, stateView, timeView, goodsNameView;
    private TextView appNameView, tokenView;

    private RelativeLayout tokenRel;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a UserCenterActivity; any other activity throws
        // ClassCastException.
        userCenter = (UserCenterActivity)getActivity();
        // The arguments must hold a TransactionOrder under "searchresult"; without it,
        // searchResult is null and onCreateView fails on its first getter.
        searchResult = (TransactionOrder)getArguments().get("searchresult");
        amount = getArguments().getString("amount");
        currency = getArguments().getString("currency");
        cyUserId = getArguments().getString("cyuserid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"com_prinevia_paysdk_layout_transaction_search_detail"), null);
        // MATCH_PARENT params are set by hand because the view was inflated with a null parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        
        orderIdView = (TextView)rootView.findViewById(ResourceUtils.getViewId(getActivity(),"orderid_tv"));
        amountView = (TextView)rootView.findViewById(ResourceUtils.getViewId(getActivity(),"paymentamount_tv"));
        stateView = (TextView)rootView.findViewById(ResourceUtils.getViewId(getActivity(),"paymentstate_tv"));
        timeView = (TextView)rootView.findViewById(ResourceUtils.getViewId(getActivity(),"paymenttime_tv"));
        
        goodsNameView = (TextView)rootView.findViewById(ResourceUtils.getViewId(userCenter,"goodsname_tv"));
        appNameView = (TextView)rootView.findViewById(ResourceUtils.getViewId(userCenter,"appname_tv"));
        
        tokenView = (TextView)rootView.findViewById(ResourceUtils.getViewId(userCenter,"received_token"));
        tokenRel = (RelativeLayout)rootView.findViewById(ResourceUtils.getViewId(userCenter,"rtoken_rel"));
        tokenRel.setVisibility(View.GONE);
        
      
        orderIdView.setText(searchResult.getOrderId());
        // The amount string is parsed as a double, formatted, and followed by the currency; a
        // non-numeric amount throws NumberFormatException.
        amountView.setText(Utils.formatAmount(Double.parseDouble(searchResult.getAmount()))+" "+searchResult.getCurrency());
        stateView.setText(searchResult.getState());
        timeView.setText(searchResult.getTime());
        goodsNameView.setText(searchResult.getGoodsName());
        appNameView.setText(searchResult.getAppName());
        // For example, total "120" and base "100" give 20, which shows the row; zero or a negative
        // difference keeps it hidden. Non-integer strings throw NumberFormatException.
        int tokens = Integer.parseInt(searchResult.getTotalTokens()) - Integer.parseInt(searchResult.getBaseTokens());
        if(tokens>0){
        	tokenRel.setVisibility(View.VISIBLE);
            tokenView.setText(""+tokens);
        }
        return rootView;
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        // Both branches pop, so every key closes this detail view; the method then returns false.
        if(keyCode == 100) {
            userCenter.popFragment();
        } else {
            userCenter.popFragment();
        }
        return false;
    }


}
