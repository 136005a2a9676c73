/*
 * Collects a four-digit PIN twice from an on-screen keypad and stores it once both entries match.
 * Taps reach onClick, which routes digit keys to addDigit and the clear key to deleteLastDigit.
 * addDigit fills one dot per digit and calls checkPassword on the fourth. checkPassword keeps the
 * first entry and asks for it again, then either saves it through savePassword and finishes, or on
 * a mismatch shakes, vibrates and restarts from the first entry. enteredPassword, firstPassword
 * and passwordStep are the state these methods share and reset.
 */
package com.torreto.gallerylocker.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.helper.AppPreferences;

import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Sets a new 4-digit PIN: entered, then confirmed. SecurityQuetion opens it once the question,
 * answer and email are stored. The PIN is kept in prefs (currentPassword) and in .password.txt in
 * the app's own files folder, the file ForgetPassword reads.
 */
public class PinLock extends BaseActivity implements View.OnClickListener {
    protected Toolbar toolbar;
    protected ImageView btnBack, clearButton;
    protected TextView toolbarTitle, hintText;
    protected LinearLayout shakeLayout;
    protected View pinDot1, pinDot2, pinDot3, pinDot4;
    protected AppPreferences prefs;
    /**
     * Digits typed so far for the current entry, one string each; the fourth digit hands the list
     * to checkPassword, which empties it or finishes the screen.
     */
    protected ArrayList<String> enteredPassword = new ArrayList<>();
    /**
     * The first entry, held as a separate copy so that clearing enteredPassword for the
     * confirmation leaves it intact.
     */
    protected ArrayList<String> firstPassword = new ArrayList<>();
    // 1 = new PIN, 2 = its confirmation (ChangePassword starts at 0, the old PIN)
    protected int passwordStep = 1;
    /**
     * Shown at start and again after a failed confirmation.
     */
    protected String newPasswordHint = "Enter Password.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView, ahead of any content
        // being installed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_lock);
        // Attached only when galleryManager already exists.
        if (MainActivity.galleryManager != null) {
            MainActivity.galleryManager.attach(this);
        }
        prefs = new AppPreferences(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        btnBack = (ImageView) toolbar.findViewById(R.id.btnBack);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Set Password");
        toolbarTitle.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        setupToolbar(toolbar);

        hintText = (TextView) findViewById(R.id.txtHintTextPassword);
        hintText.setText(newPasswordHint);
        shakeLayout = (LinearLayout) findViewById(R.id.layoutShakeAnimation);
        pinDot1 = findViewById(R.id.hidePin1);
        pinDot2 = findViewById(R.id.hidePin2);
        pinDot3 = findViewById(R.id.hidePin3);
        pinDot4 = findViewById(R.id.hidePin4);
        // All ten digit keys share this listener; onClick tells them apart from the back and clear
        // buttons by id.
        int[] numberIds = {R.id.btnNumber0, R.id.btnNumber1, R.id.btnNumber2, R.id.btnNumber3, R.id.btnNumber4,
                R.id.btnNumber5, R.id.btnNumber6, R.id.btnNumber7, R.id.btnNumber8, R.id.btnNumber9};
        for (int id : numberIds) {
            findViewById(id).setOnClickListener(this);
        }
        clearButton = (ImageView) findViewById(R.id.btnClearNumber);
        clearButton.setOnClickListener(this);
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnClearNumber:
                deleteLastDigit();
                break;
            default:
                // the digit keys show their digit
                if (v instanceof TextView) {
                    addDigit(((TextView) v).getText().toString());
                }
                break;
        }
    }

    /**
     * Picks the dot from the new size: the third tap makes the size 3 and fills pinDot3, and the
     * fourth fills pinDot4 and calls checkPassword.
     */
    private void addDigit(String digit) {
        enteredPassword.add(digit);
        if (enteredPassword.size() == 1) {
            pinDot1.setBackground(getResources().getDrawable(R.drawable.fill_password));
        } else if (enteredPassword.size() == 2) {
            pinDot2.setBackground(getResources().getDrawable(R.drawable.fill_password));
        } else if (enteredPassword.size() == 3) {
            pinDot3.setBackground(getResources().getDrawable(R.drawable.fill_password));
        } else if (enteredPassword.size() == 4) {
            pinDot4.setBackground(getResources().getDrawable(R.drawable.fill_password));
            checkPassword();
        }
    }

    /**
     * Undoes one digit when one to three are entered; with zero or four digits it returns without
     * change.
     */
    private void deleteLastDigit() {
        View dot;
        if (enteredPassword.size() == 1) {
            dot = pinDot1;
        } else if (enteredPassword.size() == 2) {
            dot = pinDot2;
        } else if (enteredPassword.size() == 3) {
            dot = pinDot3;
        } else {
            return;
        }
        // The dot is emptied before the removal because the dot was chosen from the size before it
        // shrinks.
        dot.setBackground(getResources().getDrawable(R.drawable.null_circle));
        enteredPassword.remove(enteredPassword.size() - 1);
    }

    protected void checkPassword() {
        if (passwordStep == 1) {
            // Copied rather than shared: clearDots empties enteredPassword next, which would
            // otherwise also empty the first entry.
            firstPassword = new ArrayList<>(enteredPassword);
            clearDots();
            hintText.setText("Confirm Password.");
            passwordStep = 2;
        } else if (enteredPassword.equals(firstPassword)) {
            savePassword(enteredPassword);
            finish();
        } else {
            Toast.makeText(this, "Invalid Confirm Password.", Toast.LENGTH_SHORT).show();
            hintText.setText(newPasswordHint);
            // A mismatch discards both entries, and the user starts over from the first.
            passwordStep = 1;
            shakeAndClear();
        }
    }

    // The same keys PrivateFragment writes after a new PIN, and the file ForgetPassword reads.
    protected void savePassword(ArrayList<String> password) {
        prefs.putStringList("currentPassword", password);
        prefs.putInt("isLockStatus", 2);
        prefs.putInt("useMasterPassword", 0);
        // Joins the digits into one string, e.g. 1, 2, 3, 4 becomes 1234, which is the text
        // written to the file.
        StringBuilder builder = new StringBuilder();
        for (String digit : password) {
            builder.append(digit);
        }
        try {
            // FileWriter replaces any earlier content of the file. A write failure is only
            // printed, and the preference values above are already stored by then.
            FileWriter writer = new FileWriter(getFilesDir() + "/.password.txt");
            writer.write(builder.toString());
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signals a rejected PIN: shakes the dot row, vibrates for 800 ms and empties the entry.
     */
    protected void shakeAndClear() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        shakeLayout.startAnimation(shake);
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(800);
        clearDots();
    }

    /**
     * Resets the entry and all four dots, ready for the next four digits.
     */
    protected void clearDots() {
        enteredPassword.clear();
        pinDot1.setBackground(getResources().getDrawable(R.drawable.null_circle));
        pinDot2.setBackground(getResources().getDrawable(R.drawable.null_circle));
        pinDot3.setBackground(getResources().getDrawable(R.drawable.null_circle));
        pinDot4.setBackground(getResources().getDrawable(R.drawable.null_circle));
    }
}
