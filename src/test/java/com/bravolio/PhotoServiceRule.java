package com.bravolio;

import android.content.Context;
import android.preference.PreferenceManager;

import com.bravolio.tools.DettolConst;
import com.fugu.http.HttpSession;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import photoservice.PhotoService;

/** Runs the photo service from stubs/ on port 80 for each test. */
public class PhotoServiceRule extends ExternalResource {

	public PhotoService service;

	@Override
	protected void before() throws Throwable {
		service = PhotoService.start();
	}

	@Override
	protected void after() {
		service.stop();
	}

	/**
	 * Registers name on the service and leaves the app signed in as it, with the preferences the
	 * e-mail sign-in writes. Returns the user id.
	 */
	public String signIn(Context context, String name) throws Exception {
		HttpSession.postByteArray("http://signup-service.example/home/Dettol/register.php?u=" + name
				+ "&p=secret1&m=13800000000&e=" + name + "@mail.example&ext=png");
		JSONObject user = new JSONObject(new String(HttpSession.postByteArray(
				"http://signup-service.example/home/Dettol/login.php?uid=" + name + "&pwd=secret1"),
				"utf8")).getJSONObject("user");
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("login_state", DettolConst.LOGIN_STATEMENT.LOGGED_IN.ordinal())
				.putString("saved_name", name).putString("saved_email", user.getString("email"))
				.putString("saved_path", user.getString("photo"))
				.putString("saved_id", user.getString("id"))
				.putString("saved_url", user.getString("redir")).commit();
		return user.getString("id");
	}
}
