/*
 * Launch screen that shows a full-screen consent popup until the user accepts it once. Acceptance
 * is saved as a boolean in the "permission_access" preferences, so later launches go straight to
 * ApplicationTools. Declining finishes the activity without saving anything, so the popup returns
 * on the next launch.
 */
package com.priletec.ydop;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.priletec.ads.ApplicationTools;
import com.priletec.glitter.coloring.book.cn.R;

public class MainActivity extends Activity {
    private static final String KEY_FOR_POP_PERMISSION_SHOWED = "pop_permission_showed";
    private PopPermission popPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (checkPopShow()) {
            startUnityScene();
        } else {
            getPopPermission().setPopPermissionActionListener(new PopPermission.IPopPermissionActionListener() {
                @Override
                public void onPermissionGrant() {
                    recordPopShowState();
                    startUnityScene();
                }

                @Override
                public void onPermissionDeny() {
                    finish();
                }
            });
            View layout = findViewById(R.id.fl_main);
            // Showing is posted so it runs after the layout is attached. showAtLocation needs the
            // anchor's window token, which is not yet available during onCreate.
            layout.post(() -> getPopPermission().show(layout));

        }
    }

    /**
     * 请求权限
     */
    private void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions(MainActivity.this, permissions, 999);
    }

    /**
     * 请求权限结果的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startUnityScene() {
        // The popup is dismissed before finish so its window is not left attached to a finishing
        // activity.
        getPopPermission().dismiss();
        startActivity(new Intent(this, ApplicationTools.class));
        finish();
    }

    /**
     * The popup is created lazily, so onDestroy may create one only to dismiss it. Dismissing a
     * popup that is not showing does nothing.
     */
    private PopPermission getPopPermission() {
        if (popPermission == null) {
            popPermission = new PopPermission(this);
        }
        return popPermission;
    }

    private boolean checkPopShow() {
        SharedPreferences permission_access = getApplicationContext().getSharedPreferences("permission_access", MODE_PRIVATE);
        // Defaults to false, so a fresh install shows the popup.
        return permission_access.getBoolean(KEY_FOR_POP_PERMISSION_SHOWED, false);
    }

    private void recordPopShowState() {
        SharedPreferences permission_access = getApplicationContext().getSharedPreferences("permission_access", MODE_PRIVATE);
        permission_access.edit().putBoolean(KEY_FOR_POP_PERMISSION_SHOWED, true).apply();
    }

    @Override
    protected void onDestroy() {
        getPopPermission().dismiss();
        super.onDestroy();
    }
}
