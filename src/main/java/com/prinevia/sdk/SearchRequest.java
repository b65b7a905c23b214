/*
 * Builds an order-history search for one user between a start date and an end date, covering
 * either recharges or payments. getHttpParams gives the four form pairs and getBaseUrl the search
 * path on apiHost; SearchTask sends the request with a GET.
 */
package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchRequest extends BaseRequest {

    private String userId;
    private String startDate;
    private String endDate;
    /**
     * False by default, so a search with no setCharge call asks for payments ("0").
     */
    private boolean charge;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setCharge(boolean charge) {
        this.charge = charge;
    }

    @Override
    public List<NameValuePair> getHttpParams() {
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("userId", userId));
        httpParams.add(new BasicNameValuePair("startDate", startDate));
        httpParams.add(new BasicNameValuePair("endDate", endDate));
        // recharges (1) or payments (0)
        httpParams.add(new BasicNameValuePair("type", charge ? "1" : "0"));
        return httpParams;
    }

    @Override
    public String getBaseUrl() {
        return apiHost + "/api/order/search.htm";
    }
}
