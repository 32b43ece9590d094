/*
 * Checks that the trimmed name and password are both non-empty, posts them through
 * SignUpActivity.postLogin on a background task, and on a positive "code" stores the login state
 * and the returned user fields in the default shared preferences. When the upload setting is on,
 * it then pulls the server's photo list into the local photo database, and only after that goes to
 * the main screen. A failed or unreadable answer shows a toast and keeps this screen. The name and
 * password fields are set in onClick just before login runs, and the background task reads them.
 */
package com.bravolio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.flurry.android.FlurryAgent;
import com.fugu.http.HttpSession;

import java.io.File;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * E-mail sign-in: the name and password go to login.php as SignUpActivity.login sends them.
 */
public class EmailLoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_name, et_password;
	/**
	 * Captured at tap time, so the request sends what was typed when login was pressed.
	 */
	private String name, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emaillogin);
		DettolConstFunction.setTextTypeface(this, (TextView) findViewById(R.id.tv_login));
		DettolConstFunction.setTextTypeface(this, (TextView) findViewById(R.id.tv_register));
		et_name = (EditText) findViewById(R.id.et_name);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.bt_login).setOnClickListener(this);
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, SignUpActivity.class));
			finish();
			break;
		case R.id.bt_login:
			name = et_name.getText().toString().trim();
			password = et_password.getText().toString().trim();
			// The check runs after trim, so a name of only spaces counts as empty and no request
			// goes out.
			if (name.length() == 0) {
				Toast.makeText(this, R.string.wrong_username, Toast.LENGTH_SHORT).show();
			} else if (password.length() == 0) {
				Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
			} else {
				login();
			}
			break;
		}
	}

	private void login() {
		// The dialog has no title or message and cannot be cancelled; the UI runnable dismisses it
		// in both outcomes.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "", true);
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				byte[] data = SignUpActivity.postLogin(name, password);
				String msg = null;
				try {
					// If data is null this throws inside the try, so a failed request also ends as
					// the connection-failed toast.
					JSONObject jss = new JSONObject(new String(data, "utf8"));
					// Zero or below is a refusal, and the server's "msg" becomes the toast text.
					if (jss.getInt("code") > 0) {
						JSONObject jso_u = jss.getJSONObject("user");
						SharedPreferences.Editor edit = PreferenceManager
								.getDefaultSharedPreferences(EmailLoginActivity.this).edit();
						// Only the ordinal is stored, so reordering that enum changes what stored
						// values mean.
						edit.putInt("login_state", DettolConst.LOGIN_STATEMENT.LOGGED_IN.ordinal());
						edit.putString("saved_name", name);
						edit.putString("saved_email", jso_u.getString("email"));
						edit.putString("saved_path", jso_u.getString("photo"));
						edit.putString("saved_id", jso_u.getString("id"));
						edit.putString("saved_url", jso_u.getString("redir"));
						// This must come before synDB, which reads saved_id back from the
						// preferences to build its request.
						edit.commit();
						if (DettolConstFunction.getIsUpload(EmailLoginActivity.this)) {
							try {
								synDB();
							} catch (Exception e) {
								// the sign-in stands; the next sync catches up
								e.printStackTrace();
							}
						}
					} else {
						msg = jss.getString("msg");
					}
				} catch (Exception e) {
					// no answer or not the expected JSON
					msg = getString(R.string.connect_failed);
				}
				// A null value here means success.
				final String fail = msg;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (fail != null) {
							Toast.makeText(EmailLoginActivity.this, fail, Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(EmailLoginActivity.this, R.string.logged_in, Toast.LENGTH_SHORT).show();
						startActivity(new Intent(EmailLoginActivity.this, MainVerticalActivity.class));
						finish();
					}
				});
				// The return value is unused; all results go through the runnable above.
				return null;
			}
		}.execute();
	}

	/**
	 * Takes in the server's photo list: adds the photos not held here, drops the deleted ones and
	 * their files.
	 */
	private void synDB() throws Exception {
		// The server's times must match this pattern, or parse throws and the caller's catch ends
		// the sync.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		byte[] data = HttpSession.getByteArray("http://signup-service.example/home/Dettol/GetPhotoList.php?uid="
				+ PreferenceManager.getDefaultSharedPreferences(this).getString("saved_id", ""));
		JSONObject jss = new JSONObject(new String(data, "utf8"));
		// With a code of zero or below, syn_time and the database stay untouched.
		if (jss.getInt("code") <= 0)
			return;
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putLong("syn_time", df.parse(jss.getString("lasttime")).getTime()).commit();
		JSONArray jsa = jss.getJSONArray("photolist");
		Saved_photo_DB saved_photo_DB = new Saved_photo_DB();
		saved_photo_DB.openDB(this);
		try {
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject p = jsa.getJSONObject(i);
				int pid = p.getInt("pid");
				// The query leaves its result in saved_photo_DB.cursor, which is read on the next
				// line.
				saved_photo_DB.queryByPid(pid);
				Cursor cursor = saved_photo_DB.cursor;
				// With flag "0" a row is added only when none has this pid, so repeated syncs add
				// no duplicates. Any other flag deletes the files and the row, if they exist.
				if (p.getString("flag").equals("0")) {
					if (cursor.getCount() == 0)
						saved_photo_DB.insertData(p.getString("photo"), null,
								df.parse(p.getString("time")).getTime(), true, "op_add", pid,
								p.getString("redir"));
				} else if (cursor.moveToFirst()) {
					// Column 2 always holds a file path; column 3 may be null.
					new File(cursor.getString(2)).delete();
					if (cursor.getString(3) != null)
						new File(cursor.getString(3)).delete();
					saved_photo_DB.deletePid(pid);
				}
				// Each pid's cursor is closed before the next query opens another.
				cursor.close();
			}
		} finally {
			// The finally block closes the database even when bad JSON or a bad date stops the
			// loop partway.
			saved_photo_DB.closeDB();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always leads to LandedActivity, not to whichever screen opened this one.
		startActivity(new Intent(this, LandedActivity.class));
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
