package com.prinevia.sdk;

/**
 * A request NotifyServerTask sends; its answer is a NotifyResult.
 */
public abstract class NotifyRequest extends BaseRequest {
}
