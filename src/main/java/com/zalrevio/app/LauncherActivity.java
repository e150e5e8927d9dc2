package com.zalrevio.app;

import android.app.Activity;
import android.os.Bundle;

import com.zalrevio.core.activity.MysoftActivity;

/**
 * Starts the bundled web app and finishes.
 */
public class LauncherActivity extends Activity {
    public static final String IDENTIFIER = "webapp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MysoftActivity.start(this, IDENTIFIER);
        finish();
    }
}
