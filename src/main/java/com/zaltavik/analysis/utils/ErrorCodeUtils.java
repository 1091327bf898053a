package com.zaltavik.analysis.utils;

/**
 * Message text for the error codes that data requests report.
 */
public class ErrorCodeUtils {

    public static String getMessage(int code) {
        switch (code) {
            case 30001:
                return "server answered an error code";
            case 90001:
                return "param is empty";
            case 90002:
                return "param has no af_status";
            case 90004:
                return "reply has no data";
            case 99999:
                return "reply can't be parsed";
            case 10004:
                return "no network";
            case -400:
                return "request can't be built";
            default:
                return "request failed";
        }
    }
}
