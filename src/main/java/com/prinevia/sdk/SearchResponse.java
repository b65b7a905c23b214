/*
 * Parses a search answer: each entry of the data's "orders" array becomes a TransactionOrder, kept
 * in array order.
 */
package com.prinevia.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchResponse extends ApiResponse {

    // null when the search found no order
    private List<TransactionOrder> orders;

    public SearchResponse(String response) {
        super(response);
        JSONArray array = data == null ? null : data.optJSONArray("orders");
        // An empty or missing array leaves orders null, not an empty list, so callers must check
        // for null.
        if (array != null && array.length() > 0) {
            orders = new ArrayList<TransactionOrder>();
            for (int i = 0; i < array.length(); i++) {
                orders.add(new TransactionOrder(array.optJSONObject(i)));
            }
        }
    }

    public List<TransactionOrder> getOrders() {
        return orders;
    }
}
