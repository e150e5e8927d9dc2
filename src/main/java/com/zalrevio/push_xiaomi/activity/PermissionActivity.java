/*
 * Short-lived activity that asks for the permissions the Xiaomi SDK reports missing, then
 * finishes. start passes the array as an extra, onCreate requests the whole array if any entry is
 * not yet granted, and the result handler re-registers through XiaomiPushClient.reInit when at
 * least one was granted.
 */
package com.zalrevio.push_xiaomi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalrevio.push_xiaomi.XiaomiPushClient;

public class PermissionActivity extends Activity {
    private static final String PERMISSIONS = "permissions";

    private static final int PERMISSION_REQUEST = 1;

    public static void start(Context context, String[] permissions) {
        Intent starter = new Intent(context, PermissionActivity.class);
        starter.putExtra(PERMISSIONS, permissions);
        // NEW_TASK is required because the caller passes a receiver context rather than an
        // activity.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = getIntent().getStringArrayExtra(PERMISSIONS);
            // Expects the extra to be present; the full array is requested even if only one entry
            // is missing.
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, PERMISSION_REQUEST);
                    return;
                }
            }
        }
        // Nothing to ask for.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST: {
                boolean anyGranted = false;
                // No early break, but one grant is enough; an empty result array, as after an
                // interrupted request, skips reInit.
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        anyGranted = true;
                    }
                }
                if (anyGranted) {
                    XiaomiPushClient.reInit(this);
                }
                finish();
                break;
            }
        }
    }
}
