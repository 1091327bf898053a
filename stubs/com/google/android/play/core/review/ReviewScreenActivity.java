/*
 * Stand-in for Google Play's in-app review dialog (Google Play is a store service, not rebuilt):
 * one plain screen built in code, with no layout XML and no rating logic.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows a plain "rate this app" screen that launchReviewFlow opens. */
public class ReviewScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
        text.setText("Rate " + appName + " on Google Play");
        setContentView(text);
    }
}
