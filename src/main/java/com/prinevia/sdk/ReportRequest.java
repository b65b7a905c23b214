package com.prinevia.sdk;

/**
 * A report ReportTask sends; the server's answer is not read.
 */
public abstract class ReportRequest extends BaseRequest {
}
