/*
 * Stand-in for a mediated network's full-screen ad (an ad network is not rebuilt): a plain screen
 * with the word "Ad", a countdown and a Close button. A tap on the ad is a click; once the
 * countdown ends the ad counts as watched to its end; Close ends it.
 */
package com.ms.sdk.adapter.max;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdScreenActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdapter adapter;
    private TextView ad;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft > 0) {
                ad.setText("Ad\n" + secondsLeft);
                handler.postDelayed(this, 1000);
            } else {
                ad.setText("Ad\nwatched");
                adapter.onScreenWatched();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = MaxAdapter.showing.get(getIntent().getStringExtra(MaxAdapter.EXTRA_REQUEST_ID));
        if (adapter == null) {
            finish();
            return;
        }
        secondsLeft = getIntent().getIntExtra(MaxAdapter.EXTRA_DURATION, 5);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(20, 40, 90));
        ad = new TextView(this);
        ad.setText("Ad\n" + secondsLeft);
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(32);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> adapter.onScreenClicked());
        root.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("Close");
        close.setBackgroundColor(Color.rgb(230, 230, 230));
        close.setTextColor(Color.BLACK);
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        adapter.onScreenShown();
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
        if (adapter != null) {
            adapter.onScreenClosed();
        }
    }
}
