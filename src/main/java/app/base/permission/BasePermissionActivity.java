/*
 * On each onResume, while askPermissionOnResume is true, requests the permissions from
 * getPermissions() that are not yet granted, under request code 88. A code-88 result with any
 * denial shows a non-cancelable dialog and clears the flag, so later resumes stop asking. Results
 * with other codes go to onUnknownPermissionResult. The dialog leads either to onPermissionDenied
 * or to the system app-details screen.
 */
package app.base.permission;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.brilelix.goa.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePermissionActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * This class only ever sets it to false, after a denied code-88 result; without that, the
     * resume that follows the denial would request the same permissions again. It is public, so a
     * subclass can set it back to true.
     */
    public boolean askPermissionOnResume = true;


    /**
     * Must not return null, because getDeniedPermissions iterates the array directly.
     */
    public abstract String[] getPermissions();

    public abstract void onPermissionDenied();

    /**
     * Receives every result whose request code is not 88.
     */
    public abstract void onUnknownPermissionResult();

    /**
     * Keeps the input order and any duplicates; an empty array gives an empty list, never null.
     */
    public final List<String> getDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }


    public void requestMissingPermissions() {
        // Before Android 6.0 (API 23) there are no runtime prompts, so nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> deniedPermissions = getDeniedPermissions(getPermissions());
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), 88);
        }

    }

    public boolean hasAllPermissionsGranted() {
        List<String> deniedPermissions = getDeniedPermissions(getPermissions());
        return deniedPermissions.size() == 0;
    }


    /**
     * Back presses and outside taps cannot dismiss it, so the user leaves only through one of the
     * two buttons.
     */
    public void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示信息")
                .setMessage("VPN启动缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                .setNegativeButton("取消", (dialog, which) -> onPermissionDenied())
                .setPositiveButton("确定", (dialog, which) -> openAppSettings())
                .setCancelable(false)
                .show();
    }

    public final void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 88) {
            // An empty grantResults counts as all granted, so an interrupted request shows no
            // dialog.
            if (!isAllGranted(grantResults)) {
                showPermissionDeniedDialog();
                askPermissionOnResume = false;
            }
        } else {
            onUnknownPermissionResult();
        }
    }

    public final boolean isAllGranted(int[] grantResults) {
        for (int i : grantResults)
            if (i != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (askPermissionOnResume) {
            this.requestMissingPermissions();
        }
    }

}
