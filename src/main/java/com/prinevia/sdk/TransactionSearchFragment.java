/*
 * Lets the user pick a date range, list either transactions or recharges for the stored user, and
 * open the detail of one entry. The two date fields hold text in year-month-day form with a
 * zero-padded month and day. Tapping either field opens a dialog with a DatePicker that reads and
 * writes that same form. The search button sends the range, the charge flag and the stored user id
 * in a SearchTask and fills the list with the orders returned; tapping a row fetches that order's
 * detail and pushes a detail screen. The searching flag, set while the task runs, lets handleKey
 * hold the back key.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.prinevia.paysdk.utils.Utils;

import java.util.Calendar;
import java.util.Date;

public class TransactionSearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View rootView;

    private EditText startEdt;
    private EditText endEdt;
    private Button searchButton;
    private ListView dataList;

    private LinearLayout progressLayout;
    private LinearLayout searchLayout;

    private DatePicker datePicker;
    private Button sureButton;
    private Button cancelButton;

    /**
     * Held by the fragment, not the view, so onCreateView can reattach earlier results when the
     * view is rebuilt.
     */
    private TransactionOrderAdapter adapter;
    /**
     * Selects recharges (true) or transactions (false), for both the title and the request.
     */
    private boolean isCharge = false;

    /**
     * The latest date dialog; each showDatePicker call replaces it.
     */
    private Dialog dateDialog;

    /**
     * True from a search task's start until its success or error.
     */
    private boolean searching = false;

    @Override
    public void onResume() {
        super.onResume();
        if (isCharge) {
            userCenter.setTopTitle(userCenter.getResources().getString(ResourceUtils.getStringId(userCenter, "com_prinevia_paysdk_string_transactionserachfragment_title_recharge")));
        } else {
            userCenter.setTopTitle(userCenter.getResources().getString(ResourceUtils.getStringId(userCenter, "com_prinevia_paysdk_string_transactionserachfragment_title_transaction")));
        }
        // Each resume resets the screen to the list and hides the progress row.
        progressLayout.setVisibility(View.GONE);
        dataList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments must be set before attach, or getArguments() is null and this method fails.
        isCharge = getArguments().getBoolean("ischarge");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the values that onCreate reads back when the fragment is recreated.
        outState.putString("amount", amount);
        outState.putString("currency", currency);
        outState.putString("cyuserid", cyUserId);
        outState.putBoolean("ischarge", isCharge);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the size set on the layout's root is not applied; the
        // params below make the view fill its container.
        rootView = inflater.inflate(ResourceUtils
                        .getLayoutId(getActivity(), "com_prinevia_paysdk_layout_transaction_search"),
                null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);

        startEdt = ((EditText) rootView.findViewById(ResourceUtils.getViewId(getActivity(),
                "start_edt")));
        endEdt = ((EditText) rootView.findViewById(ResourceUtils.getViewId(getActivity(),
                "end_edt")));
        searchButton = ((Button) rootView.findViewById(ResourceUtils.getViewId(getActivity(),
                "search_btn")));
        progressLayout = (LinearLayout) rootView.findViewById(ResourceUtils
                .getViewId(getActivity(), "progress"));
        searchLayout = (LinearLayout) rootView.findViewById(ResourceUtils
                .getViewId(getActivity(), "search_layout"));

        String month = "";
        String day = "";
        // Calendar months are 0-based, so one is added. A month or day below 10 gets a leading
        // zero: month 3 and day 9 give start text ending "-03-01" and end text ending "-03-09".
        int tempMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        if (tempMonth < 10) {
            month = "0" + tempMonth;
        } else {
            month = "" + tempMonth;
        }
        if (Calendar.getInstance().get(Calendar.DATE) < 10) {
            day = "0" + Calendar.getInstance().get(Calendar.DATE);
        } else {
            day = "" + Calendar.getInstance().get(Calendar.DATE);
        }
        // default range: from the first of the current month to today
        startEdt.setText("" + (Calendar.getInstance().get(Calendar.YEAR) + "-" + month + "-" + "01"));
        endEdt.setText("" + (Calendar.getInstance().get(Calendar.YEAR) + "-" + month + "-" + (day)));
        startEdt.setOnClickListener(this);
        endEdt.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        dataList = (ListView) rootView.findViewById(ResourceUtils.getViewId(getActivity(),
                "data_list"));
        // Reattaches the adapter when the view is rebuilt after an earlier search on this
        // instance.
        if (adapter != null) {
            dataList.setAdapter(adapter);
            dataList.setOnItemClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so values restored here replace the ones read from the
        // arguments.
        if (savedInstanceState != null) {
            amount = savedInstanceState.getString("amount");
            currency = savedInstanceState.getString("currency");
            cyUserId = savedInstanceState.getString("cyuserid");
            isCharge = savedInstanceState.getBoolean("ischarge");
            adapter = (TransactionOrderAdapter) savedInstanceState.getSerializable("adapter");
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before any tap is handled.
        Utils.hideSoftInput(userCenter);
        if (v.equals(startEdt)) {
            // Skips opening while a picker is already showing, so repeated taps do not stack
            // dialogs.
            if (datePicker == null || !datePicker.isShown()) {
                showDatePicker(true, startEdt);
            }
        } else if (v.equals(endEdt)) {
            if (datePicker == null || !datePicker.isShown()) {
                showDatePicker(false, endEdt);
            }
        } else if (v.equals(searchButton)) {
            String startStr = startEdt.getText().toString();
            String endStr = endEdt.getText().toString();
            // When either field is empty, the order check is skipped and the search still goes out
            // with the raw text.
            if (!TextUtils.isEmpty(startStr) && !TextUtils.isEmpty(endStr)) {
                String[] startStrs = startStr.split("-");
                // Expects three numbers separated by "-", the form that both the defaults and the
                // picker write.
                Date startDate = new Date(Integer.valueOf(startStrs[0]), Integer.valueOf(startStrs[1]), Integer.valueOf(startStrs[2]));
                String[] endStrs = endStr.split("-");
                Date endDate = new Date(Integer.valueOf(endStrs[0]), Integer.valueOf(endStrs[1]), Integer.valueOf(endStrs[2]));
                // A start later than the end shows a toast and sends no request.
                if (startDate.after(endDate)) {
                    ToastUtils.makeToast(getActivity(), userCenter.getResources().getString(ResourceUtils.getStringId(userCenter, "com_prinevia_paysdk_string_transactionserachfragment_choose_correct_time")), Toast.LENGTH_LONG).show();
                    return;
                }

            }
            SearchRequest request = new SearchRequest();
            request.setCharge(isCharge);
            request.setStartDate(startEdt.getText().toString());
            request.setEndDate(endEdt.getText().toString());
            // The user id comes from the stored preferences, not from the arguments.
            request.setUserId(PreferenceHelper.getInstance(getActivity()).getUserId());
            new SearchTask(getActivity()) {
                @Override
                protected void onStart() {
                    super.onStart();
                    // Set before the progress shows, so handleKey swallows keys until the task
                    // ends.
                    searching = true;
                    showProgress();
                }

                @Override
                protected void onSuccess(SearchResponse searchResponse) {
                    super.onSuccess(searchResponse);
                    searching = false;
                    hideProgress();
                    // A null response only hides the progress.
                    if (searchResponse != null) {
                        if (searchResponse.getCode() == 0) {
                            // A zero code with no order list shows the no-results toast and clears
                            // the list.
                            if (searchResponse.getOrders() == null) {
                                ToastUtils.makeToast(getActivity(), userCenter.getResources().getString(ResourceUtils.getStringId(userCenter, "com_prinevia_paysdk_string_transactionfragment_search_toast")), Toast.LENGTH_LONG).show();
                                dataList.setAdapter(null);
                            } else {
                                // A new adapter replaces the old one, and the field keeps it for
                                // later view rebuilds.
                                adapter = new TransactionOrderAdapter(searchResponse.getOrders(), getActivity());
                                dataList.setAdapter(adapter);
                                dataList.setOnItemClickListener(TransactionSearchFragment.this);
                            }
                        } else {
                            // A nonzero code shows the server message and leaves the list as it
                            // was.
                            ToastUtils.makeToast(userCenter, searchResponse.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }

                @Override
                protected void onError(ErrorResult errorResult) {
                    // Cleared on failure as well, so the back key works again.
                    searching = false;
                    super.onError(errorResult);
                    hideProgress();
                    ToastUtils.makeToast(getActivity(), userCenter.getResources().getString(ResourceUtils.getStringId(userCenter, "com_mobogenie_paysdk_network_err")), Toast.LENGTH_LONG).show();
                }
            }.execute(request);

        }

    }

    private void showDatePicker(final boolean isStart, EditText ed) {
        // A new dialog and picker are built on each call; datePicker points to the latest picker,
        // which onClick checks before opening another.
        dateDialog = new Dialog(getActivity());
        View toLayout = LayoutInflater.from(getActivity()).inflate(
                ResourceUtils.getLayoutId(getActivity(), "com_prinevia_paysdk_time_picker"),
                null);
        datePicker = (DatePicker) toLayout.findViewById(ResourceUtils.getViewId(getActivity(),
                "dpPicker"));
        sureButton = (Button) toLayout.findViewById(ResourceUtils.getViewId(getActivity(), "sure"));
        cancelButton = (Button) toLayout.findViewById(ResourceUtils.getViewId(getActivity(),
                "cancel"));

        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The field's own text sets the starting date. Its month is 1-based, so "-03-09" starts
        // the picker at month index 2, day 9. Empty text starts it at today.
        if (!TextUtils.isEmpty(ed.getText().toString())) {
            String text = ed.getText().toString();
            String[] dates = text.split("-");
            datePicker.init(Integer.valueOf(dates[0]), Integer.valueOf(dates[1]) - 1, Integer.valueOf(dates[2]), null);
        } else {
            datePicker.init(year, month, day, null);
        }
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Converts back to the field form: month index 2 becomes "03", and day 9 becomes
                // "09".
                String monthString = "" + (datePicker.getMonth() + 1);
                String dayString = "" + datePicker.getDayOfMonth();
                if (datePicker.getMonth() + 1 < 10) {
                    monthString = "0" + monthString;
                }
                if (datePicker.getDayOfMonth() < 10) {
                    dayString = "0" + dayString;
                }
                // isStart picks the field that receives the date; the ed parameter only supplies
                // the starting value.
                if (isStart) {
                    startEdt.setText(datePicker.getYear() + "-" + monthString + "-" + dayString);
                } else {
                    endEdt.setText(datePicker.getYear() + "-" + monthString + "-" + dayString);
                }
                dismissDatePicker();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDatePicker();
            }
        });
        dateDialog.setContentView(toLayout);
        dateDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's order comes from the list's adapter at the clicked position.
        TransactionOrder order = (TransactionOrder) ((TransactionOrderAdapter) parent.getAdapter()).getItem(position);
        openSearchResult(order);
    }

    public void openSearchResult(final TransactionOrder order) {
        SearchResultRequest request = new SearchResultRequest();
        // Only the order id is sent; a successful lookup fills in the order's detail.
        request.setOrderId(order.getOrderId());
        new SearchResultTask(userCenter) {
            @Override
            protected void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            protected void onError(ErrorResult errorResult) {
                super.onError(errorResult);
                hideLoading();
                // On a failed lookup the detail screen still opens, with the order as it came from
                // the list.
                Bundle bundle = new Bundle();
                TransactionDetailFragment detailFragment = new TransactionDetailFragment();
                bundle.putSerializable("searchresult", order);
                detailFragment.setArguments(bundle);
                // The same payment values and charge flag are passed on to the next screen.
                userCenter.pushFragment(detailFragment, cyUserId, amount, currency, isCharge);
            }

            @Override
            protected void onSuccess(SearchResultResponse response) {
                super.onSuccess(response);
                hideLoading();
                // A nonzero code shows the server message, and the detail screen still opens
                // without the fetched detail.
                if (response.getCode() == 0) {
                    order.setDetail(response.getDetail());
                } else {
                    ToastUtils.makeToast(userCenter, response.getMessage(), Toast.LENGTH_LONG).show();
                }
                Bundle bundle = new Bundle();
                TransactionDetailFragment detailFragment = new TransactionDetailFragment();
                bundle.putSerializable("searchresult", order);
                detailFragment.setArguments(bundle);
                userCenter.pushFragment(detailFragment, cyUserId, amount, currency, isCharge);

            }
        }.execute(request);
    }

    private void dismissDatePicker() {
        if (dateDialog != null) {
            // cancel() also dismisses the dialog.
            dateDialog.cancel();
        }
    }

    private void showProgress() {
        // The progress row and the list swap visibility, so only one of them shows at a time.
        progressLayout.setVisibility(View.VISIBLE);
        dataList.setVisibility(View.GONE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        dataList.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        // Key code 100 pops the screen at once, even during a search.
        if (keyCode == 100) {
            userCenter.popFragment();
        } else {
            // swallow the key while a search is running
            if (searching) {
                // The key is consumed while a search runs, and the screen stays.
                return true;
            } else {
                userCenter.popFragment();
            }
        }
        // Returns false after popping, so the caller treats the key as not consumed.
        return false;
    }

}
