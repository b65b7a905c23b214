/*
 * Asks for one order's detail by its order id. The id is the single form pair for the detail path
 * on apiHost, and SearchResultTask sends it with a GET.
 */
package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchResultRequest extends BaseRequest {

    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public List<NameValuePair> getHttpParams() {
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("orderId", orderId));
        return httpParams;
    }

    @Override
    public String getBaseUrl() {
        return apiHost + "/api/order/detail.htm";
    }
}
