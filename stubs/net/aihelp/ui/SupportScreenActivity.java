/*
 * Stand-in for the AIHelp customer-support SDK's support screens (the SDK is served only as an AAR
 * for Gradle builds): one plain screen built in code, with no layout XML and no network.
 */
package net.aihelp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shows the entrance id, the welcome message and the user id that AIHelpSupport.show passed. */
public class SupportScreenActivity extends Activity {
    public static final String EXTRA_ENTRANCE_ID = "net.aihelp.extra.ENTRANCE_ID";
    public static final String EXTRA_WELCOME_MESSAGE = "net.aihelp.extra.WELCOME_MESSAGE";
    public static final String EXTRA_USER_ID = "net.aihelp.extra.USER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        addLine(layout, "Customer support");
        addLine(layout, "Entrance: " + nullToEmpty(intent.getStringExtra(EXTRA_ENTRANCE_ID)));
        String welcome = intent.getStringExtra(EXTRA_WELCOME_MESSAGE);
        if (!TextUtils.isEmpty(welcome)) {
            addLine(layout, welcome);
        }
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        if (!TextUtils.isEmpty(userId)) {
            addLine(layout, "User: " + userId);
        }
        setContentView(layout);
    }

    private void addLine(LinearLayout layout, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        layout.addView(view);
    }

    private static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
