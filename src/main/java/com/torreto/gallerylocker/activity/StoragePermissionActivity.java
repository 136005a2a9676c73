/*
 * Checks and requests write access to external storage for the activities that subclass it,
 * reporting the outcome through two overridable hooks. ensureStoragePermission calls
 * onPermissionGranted at once if access is already held, or asks the system with request code
 * 1000. onRequestPermissionsResult handles the reply. On a denial it calls onPermissionDenied and
 * then shows an indefinite snackbar on anchorView. That snackbar either asks again or opens the
 * app's system settings page, so setAnchorView must be called before any denial can arrive.
 */
package com.torreto.gallerylocker.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.torreto.gallerylocker.R;

public class StoragePermissionActivity extends BaseActivity {
    private final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    private final int retryLimit = 4;
    protected View anchorView;

    /**
     * Set the view the permission snackbars are anchored to.
     */
    protected void setAnchorView(final View view) {
        anchorView = view;
    }

    /**
     * Called when the permission to write is granted.
     */
    protected void onPermissionGranted() {
        // sub class implementation
    }

    /**
     * Called when the permission to write is denied.
     */
    protected void onPermissionDenied() {
        // sub class implementation
    }

    protected void ensureStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            // The answer arrives later in onRequestPermissionsResult under the same request code
            // 1000.
            android.support.v4.app.ActivityCompat.requestPermissions(this, storagePermissions, 1000);
        }
    }

    private void requestStoragePermission() {
        // The system returns false here when it will no longer show its own dialog, so the only
        // remaining route is the settings page.
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showRationaleSnackbar();
        } else {
            showSettingsSnackbar();
        }
    }

    private void showRationaleSnackbar() {
        Snackbar
                .make(anchorView, getString(R.string.permission_info), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        android.support.v4.app.ActivityCompat.requestPermissions(
                                StoragePermissionActivity.this,
                                storagePermissions,
                                1000
                        );
                    }
                }).show();
    }

    private void showSettingsSnackbar() {
        Snackbar
                .make(anchorView, getString(R.string.permission_force), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The scheme comes from a string resource and the package name fills the
                        // scheme-specific part, which points the settings screen at this app.
                        Uri uri = Uri.fromParts(
                                getString(R.string.permission_package),
                                getPackageName(),
                                null
                        );

                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // NO_HISTORY keeps the settings screen out of the back stack once the user
                        // leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.setData(uri);

                        startActivityForResult(intent, 1000);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, which occurs when the request is interrupted, and any request
        // code other than 1000 are both handled as a denial.
        if (requestCode == 1000 && grantResults.length != 0) {
            if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                onPermissionGranted();
            } else {
                retryPermissionCheck();
            }
        } else {
            retryPermissionCheck();
        }
    }

    /**
     * Denial is reported to the subclass first, then the user is prompted again. Because every
     * denial shows a snackbar, the prompts repeat with no count.
     */
    private void retryPermissionCheck() {
        onPermissionDenied();
        requestStoragePermission();
    }
}
