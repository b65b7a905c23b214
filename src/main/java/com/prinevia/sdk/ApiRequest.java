package com.prinevia.sdk;

/**
 * A request RequestTask sends; its answer is an ApiResponse.
 */
public abstract class ApiRequest extends BaseRequest {
}
