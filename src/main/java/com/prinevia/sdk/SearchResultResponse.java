/*
 * Reads the order's detail text from the answer's data; it stays null when there is no data.
 */
package com.prinevia.sdk;

public class SearchResultResponse extends ApiResponse {

    private String detail;

    public SearchResultResponse(String response) {
        super(response);
        if (data != null) {
            detail = data.optString("detail");
        }
    }

    public String getDetail() {
        return detail;
    }
}
