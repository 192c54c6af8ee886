/*
 * Lets a locked-out user mail a one-time code to a recovery address and enter it to reset the
 * lock. onCreate fills in the address and wires three taps. Back finishes the activity. Send
 * stores a fresh code under recovery_code and starts SendMailTask, which reads this activity's
 * fields. Confirm compares the typed code with the stored one and, on a match, deletes it, clears
 * pattern_set_ok and dousatyuu, and opens MainActivity.
 */
package jp.gartenia.android.applockpro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gc.materialdesign.views.LayoutRipple;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class RecoveryActivity extends Activity {

	LinearLayout backLayout;
	private SharedPreferences prefs = null;
	EditText mailEditText;
	LayoutRipple sendCodeButton;
	EditText codeEditText;
	LayoutRipple confirmButton;
	ArrayList<String> accountEmails;
	/**
	 * Destination of the code mail. It stays empty when neither the saved recovery_mail nor a
	 * Google account can be read, because the catch in onCreate swallows the failure.
	 */
	String recoveryMail = "";
	String senderMail = "";
	String senderPassword = "";
	String mailBody = "";
	String mailSubject = "";
	String recoveryCode = "test";

	/**
	 * Each character is drawn independently from 26 letters and 10 digits, so a length of 4 gives
	 * 36^4 = 1,679,616 possible codes.
	 */
	public static String generateRandomString(int length) {
		Random rnd = new SecureRandom();
		StringBuffer result = new StringBuffer();
		char[] ch = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
		for (int i = 0; i < length; i++) {
			result.append(ch[rnd.nextInt(ch.length)]);
		}
		return result.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recovery_activity);
		prefs = getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
		backLayout = (LinearLayout) findViewById(R.id.back);
		mailEditText = (EditText) findViewById(R.id.edit_mail);
		sendCodeButton = (LayoutRipple) findViewById(R.id.button1);
		codeEditText = (EditText) findViewById(R.id.edit_mail2);
		confirmButton = (LayoutRipple) findViewById(R.id.button2);
		sendCodeButton.setRippleSpeed(120);
		confirmButton.setRippleSpeed(120);
		mailEditText.setEnabled(false);
		mailEditText.setFocusable(false);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		//注意！！！！
		//全権限を付与するので通信時のワーニングを握りつぶしてしまう為、通信時に負荷のかかる処理をした場合
		//アプリがフリーズします。通信を行う際は注意してください。
		//注意！！！！
		try {
			if (prefs.getString("recovery_mail", null) == null) {
				accountEmails = new ArrayList<String>();
				Account[] accounts = AccountManager.get(this)
						.getAccountsByType("com.google");
				// The break after the first add means only the first Google account is ever used.
				// With no accounts the list stays empty and get(0) below throws into the catch.
				for (int i = 0; i < accounts.length; i++) {
					Account account = accounts[i];
					accountEmails.add(account.name);
					break;
				}
				mailEditText.setText(accountEmails.get(0));
				recoveryMail = accountEmails.get(0);
			} else {
				mailEditText.setText(prefs
						.getString("recovery_mail", null));
				recoveryMail = prefs
						.getString("recovery_mail", null);
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is saved to preferences before the mail is sent, so confirm checks
				// against the stored copy. Each tap replaces the previous code.
				recoveryCode = generateRandomString(4);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("recovery_code", recoveryCode);
				editor.apply();
				// The task reads recoveryCode and recoveryMail from this activity when it runs;
				// sendMail never reads the string argument.
				new SendMailTask(RecoveryActivity.this).execute(new String[]{"Test"});
				// This toast appears at once, before the send completes. A failed send shows a
				// second toast later.
				Toast.makeText(getApplicationContext(), getString(R.string.te62), Toast.LENGTH_SHORT).show();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String storedCode = prefs.getString("recovery_code", null);
				// An absent or empty stored code never matches, so confirm does nothing until a
				// code has been sent.
				if (storedCode != null && storedCode.length() > 0
						&& storedCode.equals(codeEditText.getText().toString())){
					SharedPreferences.Editor editor = prefs.edit();
					// Removing the code makes it single use, so a second confirm with the same
					// text fails.
					editor.remove("recovery_code");
					editor.putBoolean("pattern_set_ok", false);
					editor.putBoolean("dousatyuu", false);
					editor.apply(); 

					Intent i = new Intent(getApplicationContext(),
							MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, 300);
				}
		    }
		});
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs sendMail on a background thread and handleResult on the UI thread. It reads and writes
	 * the outer activity's fields rather than its own.
	 */
	public class SendMailTask extends AsyncTask<Object, Object, Object> {

		/** 呼び出し元の Activity を保持するメンバ変数 */
		private RecoveryActivity activity;

		/** コンストラクタ */
		public SendMailTask(RecoveryActivity activity) {
			this.activity = activity;
		}

		/** 非同期で処理する場合に呼び出される */
		@Override
		protected Object doInBackground(Object... params) {
			return sendMail((String[]) params);
		}

		/** 非同期での処理が終わった後に呼び出される */
		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		/** 非同期処理を始める前に呼び出される */
		@Override
		protected void onPreExecute() {

		}

		/**
		 * メール送信処理
		 */
		protected String sendMail(String... params) {

		    senderMail = "recovery@mail.example";
		    senderPassword = "SMTP_PASSWORD_PLACEHOLDER";
		    // The body is built when the task runs, so it carries whatever recoveryCode holds at
		    // that moment.
		    mailBody = getString(R.string.te63) + " : " + recoveryCode;
		    mailSubject = getString(R.string.app_name) + " " + getString(R.string.te63);

			try {
				Properties props = new Properties();
				// The recovery.mail.host and recovery.mail.port system properties override these
				// defaults.
				String host = System.getProperty("recovery.mail.host", "smtp.gmail.com");
				String port = System.getProperty("recovery.mail.port", "465");
				props.put("mail.smtp.host", host);
				// SMTPサーバ のFQDN (system property recovery.mail.host, Gmail by default)
				props.put("mail.host", host);
				props.put("mail.smtp.port", port);
				props.put("mail.smtp.socketFactory.port", port);
				// An SSL socket factory on the same port makes the connection encrypted from the
				// start.
				props.put("mail.smtp.socketFactory.class",
						"javax.net.ssl.SSLSocketFactory");

				// SMTP接続先指定
				Session session = Session.getInstance(props,
						new Authenticator() {
							protected PasswordAuthentication getPasswordAuthentication() {
								// ユーザ名,パスワード
								return new PasswordAuthentication(senderMail, senderPassword);
							}
						});
				// メッセージ作成
				MimeMessage mail = new MimeMessage(session);
				mail.setSubject(mailSubject, "utf-8");
				// 差出人メールアドレス名
				mail.setFrom(new InternetAddress(senderMail));
				// 送信先メールアドレス
				mail.setRecipient(Message.RecipientType.TO, new InternetAddress(recoveryMail));
				// 本文およびその文字コード
				mail.setText(mailBody, "utf-8");
				// 送信
				Transport t = session.getTransport("smtp");
				t.connect(senderMail, senderPassword);
				t.sendMessage(mail, mail.getAllRecipients());
				t.close();

			} catch (MessagingException e) {
				// Any MessagingException from building or sending the mail returns null, which
				// handleResult treats as a failed send.
				e.getStackTrace();
				return null;
			}
			return "";
		}

		/** メール送信処理結果をコールバックへ返却 (null: not sent) */
		protected void handleResult(String result) {
			// Only null means failure. A successful send returns an empty string and shows
			// nothing.
			if (result == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.recovery_failed), Toast.LENGTH_LONG).show();
			}
			}
	}
}
