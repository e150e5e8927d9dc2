package com.zalrevio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrevio.core.activity.MysoftActivity;

/**
 * Starts the bundled web app and finishes. A scheme link is handed on with it, so that a running
 * MysoftActivity (single task) gets it through onNewIntent.
 */
public class LauncherActivity extends Activity {
    public static final String IDENTIFIER = "webapp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() == null) {
            MysoftActivity.start(this, IDENTIFIER);
        } else {
            startActivity(new Intent(this, MysoftActivity.class)
                    .setData(getIntent().getData())
                    .putExtra("identifier", IDENTIFIER));
        }
        finish();
    }
}
