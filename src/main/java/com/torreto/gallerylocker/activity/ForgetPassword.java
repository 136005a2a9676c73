/*
 * Recovers the gallery password. The user either answers the stored security question or types the
 * stored email, and on a match the password is rebuilt from a stored string list and shown in a
 * system notification if the network is reported connected. Two text watchers keep the answer and
 * email fields mutually exclusive, so a submit normally checks only the field still enabled.
 * onCreate publishes the activity through the static instance field, which the offline toast uses
 * as its context.
 */
package com.torreto.gallerylocker.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.gallerylocker.R;
import com.torreto.gallerylocker.util.NetworkUtils;
import com.torreto.gallerylocker.helper.AppPreferences;

import java.io.FileReader;
import java.util.ArrayList;

public class ForgetPassword extends BaseActivity implements View.OnClickListener{
	private Button submitButton;
	private EditText questionField, answerField,emailField;
	static NotificationManager notificationManager;
	public static ForgetPassword instance;
	private AppPreferences storage;
	private Toolbar toolbar;
	private ImageView backButton;
	private TextView  titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				
		// The fullscreen flag is set on the window before the layout is inflated by
		// setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		
		// Attaching is skipped when the shared gallery manager has not been created.
		if(MainActivity.galleryManager!= null){
			MainActivity.galleryManager.attach(this);
		}
		instance = this;
		storage = new AppPreferences(getApplicationContext());
		
		// setupViews assigns every view field, so it must run before questionField is filled below
		// or it would be null.
		setupViews();
		View view = findViewById(android.R.id.content);
		applyTypeface((ViewGroup) view);

		//Check Security Question Name 
		String question = storage.getString("question");
		questionField.setText(question);
	}

	private void setupViews() {
		
		toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		backButton = (ImageView)toolbar.findViewById(R.id.btnBack);
		titleView = (TextView)toolbar.findViewById(R.id.toolbarTitle);
		  titleView.setText("Forgot Password");
    	titleView.setVisibility(View.VISIBLE);
			setSupportActionBar(toolbar);
		
		questionField = (EditText) findViewById(R.id.edit_security_question);
		answerField = (EditText) findViewById(R.id.edit_security_answer);
		emailField = (EditText) findViewById(R.id.editEmail);
		submitButton = (Button) findViewById(R.id.btnSubmitForgetPassword);
		
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// A non-empty answer clears and disables the email field, and an empty answer re-enables
		// it. For example, typing "a" empties and locks email, and deleting the "a" unlocks it.
		answerField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				if(length>0){
					emailField.setText("");
					emailField.setEnabled(false);
					Log.e("ForgetPassword", "answer beforeTextChanged: "+length);
				}else{
					emailField.setEnabled(true);
				}
			}
		});
		
		// Mirrors the answer watcher: text in the email field clears and disables the answer
		// field.
		emailField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				if(length>0){
					answerField.setText("");
					answerField.setEnabled(false);
					Log.e("ForgetPassword", "answer beforeTextChanged: "+length);
				}else{
					answerField.setEnabled(true);
				}
			}
		});
	}

	/**
	 * The two checks are separate ifs, not if/else. With both fields empty both stay enabled, so
	 * one submit shows both "Enter Answer." and "Enter Email.".
	 */
	private void submitRecovery() {
		if(answerField.isEnabled()){
			if( answerField.getText().toString().length() == 0) {
				Toast.makeText( this, "Enter Answer.", Toast.LENGTH_SHORT ).show();
			}else{
				String storedAnswer = storage.getString("questionanswer");
				// Only the typed answer is trimmed; the stored answer must match it exactly.
				// Because equals is called on the typed text, a missing stored value is simply a
				// mismatch.
				if (answerField.getText().toString().trim().equals(storedAnswer)) {
					ArrayList<String> ps = new ArrayList<String>();
					// The password is stored as a list of pieces and joined in order, so
					// ["1","2","3","4"] gives "1234"; an empty list yields an empty password.
					ps = storage.getStringList("currentPassword");
					Log.e("ForgetPassword", "check password : "+ps.size());
					String password = "";
					for (String pss : ps) {
						password += pss;
					}
					Log.e("ForgetPassword", "recoverPassword length: "+password.length());
					String email = storage.getString("email");
					checkConnectionAndNotify(email,password);

				} else {
					Toast.makeText(this, "Invalid Answer.", Toast.LENGTH_SHORT).show();
				}
			}
			
		}

		if(emailField.isEnabled()){
		if (emailField.getText().toString().length() == 0) {
			Toast.makeText(this, "Enter Email.", Toast.LENGTH_SHORT).show();
		} else {
			String storedEmail = storage.getString("email");
			// The typed email is trimmed and compared case-sensitively against the stored one.
			if (emailField.getText().toString().trim().equals(storedEmail)) {

				ArrayList<String> ps = new ArrayList<String>();
				ps = storage.getStringList("currentPassword");
				Log.e("ForgetPassword", "check password : "+ps.size());
				// Same in-order join as the answer branch, done with a StringBuilder.
				StringBuilder builder = new StringBuilder();
				for (String s : ps) {
					builder.append(s);
				}
				String password = builder.toString();
				
				Log.e("ForgetPassword", "recoverPassword length: "+password.length());

				String email = storage.getString("email");
				checkConnectionAndNotify(email,password);
			} else {

				Toast.makeText(this, "Invalid Email.", Toast.LENGTH_SHORT).show();
			}
		}
		}

	}
	private void checkConnectionAndNotify(String receiverEmailId,String recoverPassword) {
		// The password is only shown when NetworkUtils reports a connection; otherwise a toast is
		// shown and nothing is posted.
		if (NetworkUtils.isConnected()) {
			showNotification(recoverPassword);
		} else {
			Toast.makeText(instance, "No Internet Connected.", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * A fixed id means each new recovery notification replaces the previous one.
	 */
	int notificationId = 5000;

	public void showNotification(String password) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The recovered password goes into the notification text. With autoCancel false it stays
		// after being tapped, and since it is not ongoing the user can swipe it away.
		Notification notification = new Notification.Builder(this)
										.setContentTitle("Gallery Password")
										.setContentText(password) 
										.setSmallIcon(R.drawable.app_icon)
										.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
										.setAutoCancel(false)
										.setOngoing(false).setWhen(0).build();
		notificationManager.notify(notificationId, notification);
		Toast.makeText(this, "Please check app Notification.", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Reads from .password.txt in the app's files directory with one read of at most 512 chars. An
	 * empty file (read returns -1) or any exception leaves pass as whatever was collected,
	 * possibly "".
	 */
	public String readPasswordFile() {
		FileReader reader = null;
		String pass="";
		try {
			reader = new FileReader(getFilesDir()+ "/.password.txt");
			char[] buff = new char[512];
			int len = reader.read(buff);
			for (int i = 0; i < len; i++) {
				pass+= buff[i];
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Errors while closing are ignored so they cannot replace the returned value.
			try { if (reader != null) reader.close(); } catch (Exception e) { }
		}
		return pass;

	}
	@Override
	public void onClick(View v) {
		// Both the submit button and the toolbar back icon use this listener, told apart by view
		// id.
		switch (v.getId()) {
			case R.id.btnSubmitForgetPassword:
				submitRecovery();
				break;
			case R.id.btnBack:
				onBackPressed();
				break;
			default:
				break;
		}
		
	}
	
}
