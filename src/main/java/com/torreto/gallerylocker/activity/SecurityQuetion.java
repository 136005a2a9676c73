/*
 * Collects a recovery question, its answer and an email address before a PIN is set. A spinner
 * lists fixed questions behind a placeholder entry, and submit checks the inputs in order. On
 * success it stores the three values in preferences under "question", "questionanswer" and
 * "email", then opens PinLock tagged with this screen's name and finishes. onCreate publishes the
 * instance in a static field and attaches it to MainActivity's shared VaultManager when one
 * exists.
 */
package com.torreto.gallerylocker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.helper.AppPreferences;

import java.util.ArrayList;

public class SecurityQuetion extends BaseActivity implements View.OnClickListener {
    private Button submitButton;
    private EditText editAnswer;
    private EditText editEmail;
    private Toolbar toolbar;
    private ImageView btnBack;
    private TextView toolbarTitle;
    /**
     * Holds the text of the spinner's current item so submit can compare it with the placeholder;
     * it starts as the literal string "null" until a selection callback arrives.
     */
    private String selectedQuestion = "null";
    private String localTEXT = "null";
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static SecurityQuetion instance = null;
    private AppPreferences preferences;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * A null input returns false; otherwise the whole text must match the platform's email
     * pattern, so an empty field, or an address with other text around it, fails.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Serves the question list to the spinner. Both view methods build a fresh TextView on every
     * call instead of reusing the view passed in. The closed spinner view adds a dropdown arrow on
     * the right; rows in the open list do not.
     */
    public class QuestionAdapter extends BaseAdapter implements SpinnerAdapter {
        private ArrayList<String> questions;

        public QuestionAdapter(Context context, ArrayList<String> list) {
            this.questions = list;
        }

        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            TextView textView = new TextView(SecurityQuetion.this);
            textView.setPadding(18, 18, 18, 18);
            textView.setTextSize(15.0f);
            textView.setTypeface(typeface);
            textView.setGravity(16);
            textView.setText((String) this.questions.get(i));
            textView.setTextColor(getResources().getColor(R.color.spinner_text_color));
            return textView;
        }

        public Object getItem(int i) {
            return this.questions.get(i);
        }

        /**
         * Ids are just positions, so an item's id changes if the list order changes.
         */
        public long getItemId(int i) {
            return (long) i;
        }

        public int getCount() {
            return this.questions.size();
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView textView = new TextView(SecurityQuetion.this);
            textView.setGravity(16);
            textView.setPadding(18, 18, 18, 18);
            textView.setTextSize(15.0f);
            textView.setTypeface(typeface);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdownarrow, 0);
            textView.setText((String) this.questions.get(i));
            textView.setTextColor(getResources().getColor(R.color.spinner_text_color));
            return textView;
        }
    }

    /**
     * Position 0 is a placeholder whose text must exactly match the string that submit rejects; if
     * one is changed without the other, the placeholder passes as a real question. Each selection
     * stores the item's text, not its index.
     */
    private void setupQuestionSpinner() {
        Spinner questionSpinner = (Spinner) findViewById(R.id.spinnerCustom);
        ArrayList arrayList = new ArrayList();
        arrayList.add("Select Question");
        arrayList.add("What's your father name?");
        arrayList.add("What's your mother name?");
        arrayList.add("What's your favorite movie?");
        arrayList.add("What's your pets name?");
        arrayList.add("What's your dream job?");
        arrayList.add("In whats city did you parents meed?");
        questionSpinner.setAdapter(new QuestionAdapter(this, arrayList));
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                SecurityQuetion.this.selectedQuestion = adapterView.getItemAtPosition(i).toString();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The attach step is skipped while MainActivity's static manager is still null. applyTypeface
     * runs over the whole content tree, while the spinner rows get their typeface from the
     * adapter.
     */
    protected void onCreate(Bundle bundle) {
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.security_question);
        instance = this;
        if (MainActivity.galleryManager != null) {
            MainActivity.galleryManager.attach(this);
        }
        this.toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        this.btnBack = (ImageView) this.toolbar.findViewById(R.id.btnBack);
        this.toolbarTitle = (TextView) this.toolbar.findViewById(R.id.toolbarTitle);
        this.toolbarTitle.setText("Security Quetion");
        this.toolbarTitle.setVisibility(View.VISIBLE);
        this.btnBack.setOnClickListener(this);
        setupToolbar(this.toolbar);
        this.submitButton = (Button) findViewById(R.id.btnSubmit);
        this.editAnswer = (EditText) findViewById(R.id.editAnswer);
        this.editEmail = (EditText) findViewById(R.id.editEmail);
        this.submitButton.setOnClickListener(this);
        this.preferences = new AppPreferences(getApplicationContext());
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
        setupQuestionSpinner();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                return;
            // The checks run in order: question chosen, answer present, answer longer than 4
            // characters, valid email. The first failure shows a toast and returns. Length counts
            // the trimmed text that is stored, so "ab   " (stored as "ab") is too short.
            case R.id.btnSubmit:
                if (this.selectedQuestion.equals("Select Question")) {
                    Toast.makeText(this, "Please select question.", Toast.LENGTH_SHORT).show();
                    return;
                } else if (this.editAnswer.getText() == null) {
                    Toast.makeText(this, "Please enter answer.", Toast.LENGTH_SHORT).show();
                    return;
                } else if (this.editAnswer.getText().toString().trim().length() <= 4) {
                    Toast.makeText(this, "more character", Toast.LENGTH_SHORT).show();
                    return;
                } else if (isValidEmail(this.editEmail.getText())) {
                    // The answer and email are stored trimmed; the question is stored as its full
                    // display text.
                    this.preferences.putString("question", this.selectedQuestion);
                    this.preferences.putString("questionanswer", this.editAnswer.getText().toString().trim());
                    this.preferences.putString("email", this.editEmail.getText().toString().trim());
                    // The extra tells PinLock which screen sent the user, and finishing here keeps
                    // Back from PinLock from returning to this form.
                    Intent intent = new Intent(this, PinLock.class);
                    intent.putExtra("activityname", "SecurityQuetion");
                    startActivity(intent);
                    finish();
                    return;
                } else {
                    Toast.makeText(this, "Invalid Email Address", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }
}
