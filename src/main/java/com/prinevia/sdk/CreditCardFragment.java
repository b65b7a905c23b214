/*
 * Collects card number, expiry and CVV, encrypts them into a card-info string and submits it
 * through BasePaymentFragment.submitPayment. onAttach binds the host as a
 * CreditCardFragmentActivity. onCreateView inflates the form and resets the timer and attempt
 * count, and onActivityCreated writes the order details to the host. The buy button validates the
 * input and uses the show_login argument to pick a normal or a recharge payment. onBeforeFinish
 * logs the session's timing, whether both fields were empty, the processing flag and the attempt
 * count. It runs when the view is destroyed and, through the base class, before a paid result.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.prinevia.errorcode.PaymentErrorCode;
import com.prinevia.paysdk.channel.creditcard.CreditCardFragmentActivity;
import com.prinevia.paysdk.utils.Utils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardFragment extends BasePaymentFragment {

    /**
     * Two-digit month labels; buildCardInfo sends the selected label unchanged, for example "07".
     */
    private static final String[] MONTHS = new String[]{"01", "02", "03", "04", "05", "06", "07",
            "08", "09", "10", "11", "12"};

    private EditText cardNumberField;
    private Spinner monthSpinner;
    private Spinner yearSpinner;
    private EditText cvvField;
    private Button buyButton;
    private Button loginButton;
    protected CreditCardFragmentActivity cardActivity;
    private View loginArea;

    /**
     * Both are set in this class; endTime is still 0 in a record written before the view is
     * destroyed.
     */
    private long startTime;
    private long endTime;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a CreditCardFragmentActivity, otherwise this cast throws
        // ClassCastException.
        cardActivity = (CreditCardFragmentActivity) this.activity;
    }

    /**
     * Only the first empty field shakes, card number before CVV; the content is not checked beyond
     * being non-empty.
     */
    private boolean validateInputs() {
        Animation shake = AnimationUtils.loadAnimation(activity, ResourceUtils.getAnimId(activity,
                "com_prinevia_paysdk_shake"));
        String cardNumber = cardNumberField.getText().toString();
        String cvv = cvvField.getText().toString();
        if (TextUtils.isEmpty(cardNumber)) {
            cardNumberField.startAnimation(shake);
        } else if (TextUtils.isEmpty(cvv)) {
            cvvField.startAnimation(shake);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Reports USER_CANCELED and returns true when the form was opened from login and is resumed,
     * or was opened with from_second; missing arguments count as neither, so the result is false.
     */
    @Override
    public boolean isReady() {
        boolean fromLogin = false;
        boolean fromSecond = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromLogin = bundle.getBoolean("show_login");
            fromSecond = bundle.getBoolean("from_second");
        }
        if (resultListener != null && ((fromLogin && isResumed()) || fromSecond)) {
            Intent data = new Intent();
            data.putExtra("ec", PaymentErrorCode.USER_CANCELED);
            resultListener.onResult(9, data);
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(activity,
                "com_prinevia_paysdk_credit_card"), null);
        cardActivity.setTip(getResources().getString(ResourceUtils.getStringId(cardActivity,
                "com_prinevia_paysdk_cc_payment_tip")));
        bindViews(view);
        // The timer and attempt count restart each time the view is created, so a log record
        // covers one view's session.
        startTime = System.currentTimeMillis();
        attemptCount = 0;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // endTime has to be set before onBeforeFinish, which logs it.
        endTime = System.currentTimeMillis();
        onBeforeFinish();
    }

    @Override
    protected void onBeforeFinish() {
        // ep ends up true only when both the card number and the CVV are empty.
        boolean empty = false;
        String number = cardNumberField.getText().toString();
        String cvv = cvvField.getText().toString();
        String str = number + cvv;
        if (TextUtils.isEmpty(str)) {
            empty = true;
        }
        // bindViews hides loginArea and nothing in this class shows it again, so the second id is
        // the one chosen.
        LogEvent logEvent = new LogEvent(loginArea.getVisibility() == View.VISIBLE ? 108 : 114);
        JSONObject extra = new JSONObject();
        try {
            extra.put("et", startTime);
            extra.put("qt", endTime);
            extra.put("ep", empty);
            extra.put("st", processing);
            extra.put("rt", attemptCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String extraMsg = extra.toString();
        logEvent.putParam(ParamKey.ExtraMsg, extraMsg);
        OperationLogger.getInstance().addRecord(logEvent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fillOrderInfo();
    }

    /**
     * Shows amount, currency, product name and, if known, the user name.
     */
    private void fillOrderInfo() {
        cardActivity.setAmount(Utils.formatAmount(Double.valueOf(price.getAmount())));
        cardActivity.setCurrency(price.getCurrency());
        cardActivity.setProductName(order.getProductName());
        String userName = PreferenceHelper.getInstance(activity).getUserName();
        if (!TextUtils.isEmpty(userName)) {
            cardActivity.setUserName(userName);
        }
    }

    private void bindViews(View view) {
        loginArea = view.findViewById(ResourceUtils.getViewId(activity, "com_prinevia_paysdk_login_area"));
        // getArguments() is read without a null check, so the fragment is expected to have
        // arguments.
        boolean showLogin = getArguments().getBoolean("show_login");
        boolean isTemp = PreferenceHelper
          .getInstance(activity).isTempUser();
        loginArea.setVisibility(View.GONE); //login area always be GONE
        cardNumberField = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "com_prinevia_paysdk_cc"));
        cardNumberField.addTextChangedListener(cardNumberWatcher);
        monthSpinner = (Spinner) view.findViewById(ResourceUtils.getViewId(activity,
                "com_prinevia_prinevia_paysdk_spinner_month"));
        yearSpinner = (Spinner) view.findViewById(ResourceUtils.getViewId(activity,
                "com_prinevia_prinevia_paysdk_spinner_year"));
        monthSpinner.setOnTouchListener(touchListener);
        yearSpinner.setOnTouchListener(touchListener);
        yearSpinner.setFocusable(true);
        yearSpinner.setFocusableInTouchMode(true);
        // Both spinners are made focusable and request focus in turn; the month spinner makes its
        // request last.
        yearSpinner.requestFocus();
        yearSpinner.requestFocusFromTouch();

        monthSpinner.setFocusable(true);
        monthSpinner.setFocusableInTouchMode(true);
        monthSpinner.requestFocus();
        monthSpinner.requestFocusFromTouch();
        populateMonths();
        populateYears();
        cvvField = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "com_prinevia_paysdk_cvv"));
        buyButton = (Button) view.findViewById(ResourceUtils.getViewId(activity, "com_prinevia_paysdk_buy"));
        buyButton.setOnClickListener(buyClickListener);
        loginButton = (Button) view.findViewById(ResourceUtils.getViewId(activity, "com_prinevia_paysdk_btn_login"));
        loginButton.setOnClickListener(loginClickListener);
    }

    private void populateMonths() {
        //Adapt the month data
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
          ResourceUtils.getLayoutId(activity, "com_prinevia_paysdk_spinner_text"));
        for (String month : MONTHS) {
            adapter.add(month);
        }
        monthSpinner.setAdapter(adapter);
    }

    private void populateYears() {
        //Adapt the year data
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
          ResourceUtils.getLayoutId(activity, "com_prinevia_paysdk_spinner_text"));
        // Offers the current year Y through Y+13, 14 entries, as strings.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = year; i < year + 14; i++) {
            adapter.add(String.valueOf(i));
        }
        yearSpinner.setAdapter(adapter);
    }

    /**
     * Groups the characters in fours, separated by single spaces: "1234567890" gives "1234 5678
     * 90" and "12345678" gives "1234 5678". Input of up to four characters comes back unchanged;
     * empty or null input gives null.
     */
    public String formatCardNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String retString = null;
        if (str.length() > 4) {
            int length = str.length() / 4;
            int last = str.length() % 4;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                String group = str.substring(4 * i, 4 * (i + 1));
                builder.append(group).append(" ");
                // A remainder shorter than four is appended after the space that follows the last
                // full group.
                if (i == length - 1 && last != 0) {
                    builder.append(str.subSequence(4 * length, str.length()));
                } else if (i == length - 1 && last == 0) {
                    builder.delete(builder.toString().length() - 1, builder.toString()
                            .length());
                }
            }
            retString = builder.toString();
        } else {
            return str;
        }
        return retString;
    }

    private TextWatcher cardNumberWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Spaces are stripped and the number is regrouped. If that changes the text, setText
            // re-enters this callback, which then finds the text already formatted and moves the
            // cursor to the end.
            String strCardNumber = s.toString();
            String formatStr = formatCardNumber(strCardNumber.replaceAll(" ", ""));
            if (formatStr == null || formatStr.equals(strCardNumber)) {
                cardNumberField.setSelection(strCardNumber.length());
            } else {
                cardNumberField.setText(formatStr);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    private View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (resultListener != null) {
                // A login click sends result code 0 with no data.
                resultListener.onResult(0, null);
            }
        }
    };

    private View.OnClickListener buyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Counted before validation, so rejected attempts are included in the logged count.
            attemptCount++;
            if (validateInputs()) {
                boolean showLogin = getArguments().getBoolean("show_login");
                // show_login true means a normal payment and false a recharge; BasePaymentFragment
                // later verifies the card only for a recharge.
                if (showLogin) {
                    startPayment(false);
                } else {
                    startPayment(true);
                }
            }
        }
    };

    private void startPayment(boolean recharge) {
        CreditCardPaymentRequest request = new CreditCardPaymentRequest();
        request.setRecharge(recharge);
        request.setType(1);
        String cardInfo = buildCardInfo();
        // null when the encryption failed: reported, and nothing is submitted
        if (cardInfo == null) {
            notifyError(PaymentErrorCode.PAYMENT_FAILED);
            return;
        }
        request.setCardInfo(cardInfo);
        request.setChannelId(channel.getChannelId());
        request.setSerialId(trace.getSerialNumber());
        request.setAmount(trace.getAmount());
        request.setCurrency(trace.getCurrency());
        submitPayment(request);
    }

    /**
     * Joins the number without spaces, the CVV, the year and the month with hyphens: number "1234
     * 5678", CVV "321" and month "07" give "12345678-321-Y-07". It then returns what CardEncryptor
     * produces from that string with the configured card key; any exception is logged and yields
     * null.
     */
    private String buildCardInfo() {
        String strCardNumber = cardNumberField.getText().toString();
        String strCardMonth = monthSpinner.getSelectedItem().toString();
        String strCardYear = yearSpinner.getSelectedItem().toString();
        String strCardCvv = cvvField.getText().toString();
        StringBuffer sb = new StringBuffer();
        sb.append(strCardNumber.replace(" ", ""));
        sb.append("-").append(strCardCvv);
        sb.append("-").append(strCardYear);
        sb.append("-").append(strCardMonth);
        String cardinfo = null;
        try {
            cardinfo = CardEncryptor.encrypt(sb.toString(), SdkConfig.getCardKey());
        } catch (Exception e) {
            LogEvent logRecord = new LogEvent(108);
            logRecord.putParam(ParamKey.ExceptionMsg, "buildCardInfo security exception:" + e.getMessage());
            OperationLogger.getInstance().addRecord(logRecord);
            e.printStackTrace();
        }
        return cardinfo;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Hides the keyboard and moves focus to the touched spinner; returning false leaves the
        // touch to the spinner, so its dropdown still opens.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            //hide soft input
            Utils.hideSoftInput(getActivity());
            //cancel the focus of editview
            v.requestFocus();
            return false;
        }
    };
}
