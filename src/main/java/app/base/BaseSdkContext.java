package app.base;

import android.content.Context;

/**
 * The application context the analytics SDK was initialized with.
 */
public class BaseSdkContext {
    public static Context baseContext;
}
