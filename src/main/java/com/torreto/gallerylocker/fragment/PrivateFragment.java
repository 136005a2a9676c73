/*
 * Gates a hidden photo and video area behind a four-digit PIN kept in AppPreferences. The stored
 * "isLockStatus" value picks which of three layouts shows, and updateLockView re-reads it on
 * creation, on resume and after each successful unlock. Digit buttons feed onClick, which fills
 * enteredPassword through addDigit until the fourth digit triggers checkPassword. When
 * "useMasterPassword" is 1, a match with one of the NumberSets sets starts a reset, in which
 * passwordStep moves from entering a new PIN to confirming it before it is saved as
 * "currentPassword". Once unlocked, the two tabs swap child fragments into one frame through
 * showFragment.
 */
package com.torreto.gallerylocker.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.activity.ForgetPassword;
import com.torreto.gallerylocker.activity.MainActivity;
import com.torreto.gallerylocker.activity.SecurityQuetion;
import com.torreto.gallerylocker.helper.AppPreferences;
import com.torreto.gallerylocker.helper.NumberSets;

import java.util.ArrayList;

public class PrivateFragment extends BaseMediaFragment implements View.OnClickListener {

    /**
     * Created once in setupTabs and swapped into the same frame by selectTab each time a tab is
     * chosen.
     */
    private HideVideoFragment videosFragment;
    private HidePhotoFragment photosFragment;

    private LinearLayout shakeLayout, hintLockView, pinLockLayout;
    private RelativeLayout tabContainer;
    private TabLayout tabLayout;

    /**
     * Cached copy of the "isLockStatus" preference; updateLockView overwrites it from prefs each
     * time, so the preference is what decides the view.
     */
    private int lockStatus = 0;
    private AppPreferences prefs;
    private ArrayList<String> firstPassword;
    private Typeface typeface;
    private ArrayList<String> tempList;
    private NumberSets masterPasswords;
    private TextView lockHintText, forgetPasswordButton;
    private Button securityButton, pinDot1, pinDot2, pinDot3, pinDot4, numberButton1, numberButton2, numberButton3, numberButton4, numberButton5, numberButton6,
            numberButton7, numberButton8, numberButton9, numberButton0;
    /**
     * Digits typed so far, one string per key, in press order; each outcome of checkPassword for
     * "useMasterPassword" 0 or 1 empties it again.
     */
    private ArrayList<String> enteredPassword;
    /**
     * Reset progress: 0 means a plain unlock check, 1 means the next four digits are the new PIN,
     * 2 means they confirm it. Being a field, it starts at 0 on each new fragment instance.
     */
    private int passwordStep = 0;
    private TextView hintText;
    private ImageView clearButton;

    public PrivateFragment() {
    }

    public static PrivateFragment newInstance() {
        return new PrivateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_private_test, container, false);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SignikaNegative-Regular.ttf");
        prefs = new AppPreferences(getActivity());
        lockStatus = prefs.getInt("isLockStatus", 0);
        firstPassword = new ArrayList<>();
        tempList = new ArrayList<>();

        masterPasswords = new NumberSets();
        hintLockView = (LinearLayout) mView.findViewById(R.id.layoutHintLockView);
        shakeLayout = (LinearLayout) mView.findViewById(R.id.layoutShakeAnimation);
        pinLockLayout = (LinearLayout) mView.findViewById(R.id.pinLockViewLayout);
        tabContainer = (RelativeLayout) mView.findViewById(R.id.tabLayout);
        tabLayout = (TabLayout) mView.findViewById(R.id.tab);
        pinLockLayout = (LinearLayout) mView.findViewById(R.id.pinLockViewLayout);
        hintText = (TextView) mView.findViewById(R.id.txtHintTextPassword);
        hintText.setTypeface(typeface);
        securityButton = (Button) mView.findViewById(R.id.btnSetSecurity);
        securityButton.setTypeface(typeface);
        lockHintText = (TextView) mView.findViewById(R.id.lock_hint_text);
        lockHintText.setTypeface(typeface);

        pinDot1 = (Button) mView.findViewById(R.id.hidePin1);
        pinDot2 = (Button) mView.findViewById(R.id.hidePin2);
        pinDot3 = (Button) mView.findViewById(R.id.hidePin3);
        pinDot4 = (Button) mView.findViewById(R.id.hidePin4);
        numberButton1 = (Button) mView.findViewById(R.id.btnNumber1);
        numberButton2 = (Button) mView.findViewById(R.id.btnNumber2);
        numberButton3 = (Button) mView.findViewById(R.id.btnNumber3);
        numberButton4 = (Button) mView.findViewById(R.id.btnNumber4);
        numberButton5 = (Button) mView.findViewById(R.id.btnNumber5);
        numberButton6 = (Button) mView.findViewById(R.id.btnNumber6);
        numberButton7 = (Button) mView.findViewById(R.id.btnNumber7);
        numberButton8 = (Button) mView.findViewById(R.id.btnNumber8);
        numberButton9 = (Button) mView.findViewById(R.id.btnNumber9);
        numberButton0 = (Button) mView.findViewById(R.id.btnNumber0);
        clearButton = (ImageView) mView.findViewById(R.id.btnClearNumber);
        forgetPasswordButton = (TextView) mView.findViewById(R.id.btnForgetPassword);
        forgetPasswordButton.setTypeface(typeface);
        // The fragment itself handles every button; onClick tells them apart by view id, and the
        // four dot buttons have no case there, so taps on them do nothing.
        securityButton.setOnClickListener(this);
        pinDot1.setOnClickListener(this);
        pinDot2.setOnClickListener(this);
        pinDot3.setOnClickListener(this);
        pinDot4.setOnClickListener(this);
        numberButton1.setOnClickListener(this);
        numberButton2.setOnClickListener(this);
        numberButton3.setOnClickListener(this);
        numberButton4.setOnClickListener(this);
        numberButton5.setOnClickListener(this);
        numberButton6.setOnClickListener(this);
        numberButton7.setOnClickListener(this);
        numberButton8.setOnClickListener(this);
        numberButton9.setOnClickListener(this);
        numberButton0.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);

        // Must exist before updateLockView runs, because at status 2 that method clears this list.
        enteredPassword = new ArrayList<>();
        // Uses MainActivity's static buttons, so they must already be assigned when this view is
        // built.
        showMainControls();
        updateLockView();
        // Tabs are added before setupTabListener installs the listener, so the initial Photos
        // selection fires no callback; setupTabs shows the photo fragment itself.
        setupTabs();
        setupTabListener();
        return mView;
    }

    private void setupTabs() {
        photosFragment = new HidePhotoFragment();
        videosFragment = new HideVideoFragment();
        tabLayout.addTab(tabLayout.newTab().setText("Photos"), true);
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        // fill gravity
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Runs after both tabs exist, because applyTabTypeface only restyles tab views already in
        // the strip.
        applyTabTypeface(tabLayout);

        showFragment(photosFragment);
    }

    private void applyTabTypeface(TabLayout tabLayout) {
        // TabLayout's first child is the strip holding one view per tab; each tab view's TextView
        // children get the custom font.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = tabStrip.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(j);
            int tabChildsCount = tabView.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = tabView.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }
    }

    private void setupTabListener() {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 maps to photos and 1 to videos in selectTab; reselecting the current
                // tab does nothing.
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    // 0 shows the set-up hint, 1 the PIN pad, 2 the hidden media tabs
    private void updateLockView() {
        // Reading the preference again lets a status written while another screen was in front
        // show up here.
        lockStatus = prefs.getInt("isLockStatus", 0);
        // Any exception while switching views is printed and swallowed, so a partly applied layout
        // state can remain.
        try {
            if (lockStatus == 0) {
                tabContainer.setVisibility(View.GONE);
                pinLockLayout.setVisibility(View.GONE);
                hintLockView.setVisibility(View.VISIBLE);
            } else if (lockStatus == 1) {
                tabContainer.setVisibility(View.GONE);
                hintLockView.setVisibility(View.GONE);
                pinLockLayout.setVisibility(View.VISIBLE);
            } else if (lockStatus == 2) {
                hintLockView.setVisibility(View.GONE);
                pinLockLayout.setVisibility(View.GONE);
                tabContainer.setVisibility(View.VISIBLE);
                // The pad starts empty when it shows again after a re-lock.
                enteredPassword.clear();
                pinDot1.setBackground(getResources().getDrawable(R.drawable.null_circle));
                pinDot2.setBackground(getResources().getDrawable(R.drawable.null_circle));
                pinDot3.setBackground(getResources().getDrawable(R.drawable.null_circle));
                pinDot4.setBackground(getResources().getDrawable(R.drawable.null_circle));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMainControls() {
        MainActivity.selectAllButton.setVisibility(View.VISIBLE);
        MainActivity.addAlbumButton.setVisibility(View.GONE);
        MainActivity.sortAlbumButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void selectTab(int position) {
        // Positions other than 0 and 1 leave newFrag null and change nothing. The same two
        // instances made in setupTabs are reused on every switch.
        BaseMediaFragment newFrag = null;
        switch (position) {
            case 0:
                newFrag = photosFragment;
                break;
            case 1:
                newFrag = videosFragment;
                break;
        }
        if (newFrag != null) {
            showFragment(newFrag);
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * Concatenates the digits in list order, e.g. ["1","2","3","4"] gives "1234"; used to compare
     * the new PIN with its confirmation.
     */
    public String joinPassword(ArrayList<String> digits) {
        StringBuilder builder = new StringBuilder();
        for (String digit : digits) {
            builder.append(digit);
        }
        return builder.toString();
    }

    public void showFragment(Fragment fragment) {
        // Each switch resets the shared select-all icon to its unselected drawable, so the newly
        // shown tab starts with it unselected.
        MainActivity.selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
        // Uses the activity's fragment manager, not a child manager; replace() drops whatever
        // fragment held private_frame_layout, and commit() schedules the change rather than
        // running it at once.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.private_frame_layout, fragment);
        // fragment open transition
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("FragmentPrivate", "onStart: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("FragmentPrivate", "onResume: ");
        // Re-applies the lock view on every return to this fragment, picking up status changes
        // and, at status 2, emptying the pad.
        updateLockView();
    }

    @Override
    public void onClick(View v) {
        // Digit ids map to their digit string, the clear button removes the last digit, and the
        // forget and security buttons open separate activities.
        switch (v.getId()) {
            case R.id.btnNumber1:
                addDigit("1");
                break;
            case R.id.btnNumber2:
                addDigit("2");
                break;
            case R.id.btnNumber3:
                addDigit("3");
                break;
            case R.id.btnNumber4:
                addDigit("4");
                break;
            case R.id.btnNumber5:
                addDigit("5");
                break;
            case R.id.btnNumber6:
                addDigit("6");
                break;
            case R.id.btnNumber7:
                addDigit("7");
                break;
            case R.id.btnNumber8:
                addDigit("8");
                break;
            case R.id.btnNumber9:
                addDigit("9");
                break;
            case R.id.btnNumber0:
                addDigit("0");
                break;
            case R.id.btnClearNumber:
                deleteLastDigit();
                break;
            case R.id.btnForgetPassword:
                openForgetPassword();
                break;
            case R.id.btnSetSecurity:
                startActivity(new Intent(getActivity(), SecurityQuetion.class));
                break;
        }
    }

    private void deleteLastDigit() {
        // Deleting on an empty entry only resets the hint text.
        if (enteredPassword.size() == 0) {
            hintText.setText("Enter Password.");
            enteredPassword.clear();
            return;
        }
        Button btn;
        // The dot to empty is the one at the current length, e.g. with three digits entered
        // pinDot3 reverts before the third digit is removed. Lengths above four return without
        // removing anything.
        if (enteredPassword.size() == 1) {
            btn = pinDot1;
        } else if (enteredPassword.size() == 2) {
            btn = pinDot2;
        } else if (enteredPassword.size() == 3) {
            btn = pinDot3;
        } else if (enteredPassword.size() == 4) {
            btn = pinDot4;
        } else {
            return;
        }
        btn.setBackground(getResources().getDrawable(R.drawable.null_circle));
        enteredPassword.remove(enteredPassword.size() - 1);
    }

    private void openForgetPassword() {
        Intent intent = new Intent(getActivity(), ForgetPassword.class);
        startActivity(intent);
    }

    private void addDigit(String digit) {

        // The digit is always appended and the dot matching the new length fills, e.g. the third
        // press fills pinDot3. Only reaching exactly four runs checkPassword; lengths past four
        // fill no dot.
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

    private void checkPassword() {
        // With "useMasterPassword" 0 the entry must equal the saved list; with 1 a match with any
        // of the five NumberSets sets starts handleNewPassword and anything else goes to
        // processPasswordEntry. Other flag values run no check.
        ArrayList<String> savedPassword = prefs.getStringList("currentPassword");

        if (prefs.getInt("useMasterPassword", 0) == 0) {
            // ArrayList.equals compares size and each element in order, so typing 1234 matches
            // only the same four strings in that order.
            if (enteredPassword.equals(savedPassword)) {
                // Status 2 is persisted before updateLockView, which reads it back to reveal the
                // tabs and clear the pad.
                prefs.putInt("isLockStatus", 2);
                updateLockView();
            } else {
                Toast.makeText(getActivity(), "Invalid Password.", Toast.LENGTH_SHORT).show();
                hintText.setText("Enter Password.");
                shakeAndClear();
            }
        } else if (prefs.getInt("useMasterPassword", 0) == 1) {
            if (enteredPassword.equals(masterPasswords.getFirstSet()) || enteredPassword.equals(masterPasswords.getSecondSet()) ||
                    enteredPassword.equals(masterPasswords.getThirdSet()) || enteredPassword.equals(masterPasswords.getFourthSet()) ||
                    enteredPassword.equals(masterPasswords.getFifthSet())) {
                handleNewPassword();
            } else {
                processPasswordEntry();
            }
        }
    }

    private void processPasswordEntry() {
        // Step 1: the first entry of the new PIN is parked under "tempPassword" in prefs, and the
        // pad clears for the confirmation.
        if (passwordStep == 1) {
            prefs.putStringList("tempPassword", enteredPassword);
            enteredPassword.clear();
            hintText.setText("Confirm Password.");
            pinDot1.setBackground(getResources().getDrawable(R.drawable.null_circle));
            pinDot2.setBackground(getResources().getDrawable(R.drawable.null_circle));
            pinDot3.setBackground(getResources().getDrawable(R.drawable.null_circle));
            pinDot4.setBackground(getResources().getDrawable(R.drawable.null_circle));
            passwordStep = 2;
        } else if (passwordStep == 2) {
            // Step 2 compares the joined strings, e.g. "1234" against "1234". On a match the
            // confirmation becomes "currentPassword", the view unlocks and the master flag returns
            // to 0, so later entries go through the plain check in checkPassword.
            ArrayList<String> tempPassword = prefs.getStringList("tempPassword");
            String newPassword = joinPassword(tempPassword);
            String confirmedPassword = joinPassword(enteredPassword);
            if (newPassword.equals(confirmedPassword)) {
                prefs.putStringList("currentPassword", enteredPassword);
                prefs.putInt("isLockStatus", 2);
                prefs.putInt("useMasterPassword", 0);
                updateLockView();
            } else {
                // A mismatch sends the flow back to step 1, so the user re-enters the new PIN
                // rather than only the confirmation.
                if (passwordStep == 2) {
                    passwordStep = 1;
                    Toast.makeText(getActivity(), "Invalid Confirm Password.", Toast.LENGTH_SHORT).show();
                    hintText.setText("Enter New Password.");
                } else {
                    passwordStep = 0;
                }
                shakeAndClear();
            }
        } else {
            // Step 0 with the master flag still on: an ordinary entry unlocks against the saved
            // PIN just as the plain check does.
            ArrayList<String> savedPassword = prefs.getStringList("currentPassword");
            if (enteredPassword.equals(savedPassword)) {
                prefs.putInt("isLockStatus", 2);
                updateLockView();
            } else {
                Toast.makeText(getActivity(), "Invalid Password.", Toast.LENGTH_SHORT).show();
                hintText.setText("Enter Password.");
                shakeAndClear();
            }
        }
    }

    public void handleNewPassword() {
        // Step 0: a master set was entered, so the pad clears and the next four digits are taken
        // as the new PIN by processPasswordEntry.
        if (passwordStep == 0) {
            firstPassword = enteredPassword;
            enteredPassword.clear();
            hintText.setText("Enter New Password.");
            pinDot1.setBackground(getResources().getDrawable(R.drawable.null_circle));
            pinDot2.setBackground(getResources().getDrawable(R.drawable.null_circle));
            pinDot3.setBackground(getResources().getDrawable(R.drawable.null_circle));
            pinDot4.setBackground(getResources().getDrawable(R.drawable.null_circle));
            passwordStep = 1;
        } else {
            // In steps 1 and 2 a master set cannot become the new PIN: the entry is rejected and
            // cleared, and passwordStep stays as it was.
            if (enteredPassword.equals(masterPasswords.getFirstSet()) || enteredPassword.equals(masterPasswords.getSecondSet()) ||
                    enteredPassword.equals(masterPasswords.getThirdSet()) || enteredPassword.equals(masterPasswords.getFourthSet()) ||
                    enteredPassword.equals(masterPasswords.getFifthSet())) {
                Toast.makeText(getActivity(), "You can't use this password, Please try another password.", Toast.LENGTH_SHORT).show();
                resetAfterMismatch();
            }
        }
    }

    /**
     * Differs from shakeAndClear only in first asking for a new PIN; both shake the pad area,
     * vibrate for 800 ms and empty the entry and all four dots.
     */
    private void resetAfterMismatch() {
        hintText.setText("Enter New Password.");
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        shakeLayout.startAnimation(shake);
        ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(800);
        enteredPassword.clear();
        pinDot1.setBackground(getResources().getDrawable(R.drawable.null_circle));
        pinDot2.setBackground(getResources().getDrawable(R.drawable.null_circle));
        pinDot3.setBackground(getResources().getDrawable(R.drawable.null_circle));
        pinDot4.setBackground(getResources().getDrawable(R.drawable.null_circle));
    }

    /**
     * Shared failure feedback that leaves the hint text unchanged, so callers set it first.
     */
    private void shakeAndClear() {
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        shakeLayout.startAnimation(shake);
        ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(800);
        enteredPassword.clear();
        pinDot1.setBackground(getResources().getDrawable(R.drawable.null_circle));
        pinDot2.setBackground(getResources().getDrawable(R.drawable.null_circle));
        pinDot3.setBackground(getResources().getDrawable(R.drawable.null_circle));
        pinDot4.setBackground(getResources().getDrawable(R.drawable.null_circle));
    }
}
