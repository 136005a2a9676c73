package com.torreto.gallerylocker.activity;

import android.os.Bundle;
import android.widget.Toast;

/**
 * Opened from the drawer once a PIN exists: the old PIN first, then the new one entered and
 * confirmed, stored as PinLock stores it.
 */
public class ChangePassword extends PinLock {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        newPasswordHint = "Enter New Password.";
        super.onCreate(savedInstanceState);
        toolbarTitle.setText("Change Password");
        hintText.setText("Enter Password.");
        passwordStep = 0;
    }

    @Override
    protected void checkPassword() {
        if (passwordStep != 0) {
            super.checkPassword();
        } else if (enteredPassword.equals(prefs.getStringList("currentPassword"))) {
            clearDots();
            hintText.setText(newPasswordHint);
            passwordStep = 1;
        } else {
            Toast.makeText(this, "Invalid Password.", Toast.LENGTH_SHORT).show();
            shakeAndClear();
        }
    }
}
