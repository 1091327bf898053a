package com.zaltavik.zflog;

/**
 * Progress of ZF log reports: buffered, requested, given up, answered.
 */
public interface ZFReportListener {
    void onReport(String type, String msg);
}
