package com.bravolio;

import android.content.Context;
import android.preference.PreferenceManager;

import com.bravolio.tools.DettolConst;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import photoservice.PhotoService;

/** Runs the photo service from stubs/ on port 80 for each test. */
public class PhotoServiceRule extends ExternalResource {

	public PhotoService service;
	private HttpServer faulty;

	@Override
	protected void before() throws Throwable {
		service = PhotoService.start();
	}

	@Override
	protected void after() {
		if (faulty == null) {
			service.stop();
		} else {
			faulty.stop(0);
		}
	}

	/**
	 * Puts a faulty back end in the service's place: it answers each path given with the reply
	 * after it, and any other with 404.
	 */
	public void replaceService(String... pathsAndReplies) throws IOException {
		after();
		faulty = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		faulty.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			int i = Arrays.asList(pathsAndReplies).indexOf(ex.getRequestURI().getPath());
			byte[] reply = i < 0 ? new byte[0] : pathsAndReplies[i + 1].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(i < 0 ? 404 : 200, reply.length == 0 ? -1 : reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		faulty.start();
	}

	/**
	 * Registers name on the service and leaves the app signed in as it, with the preferences the
	 * e-mail sign-in writes. Returns the user id.
	 */
	public String signIn(Context context, String name) throws Exception {
		register(name, name + "@mail.example");
		JSONObject user = new JSONObject(new String(SignUpActivity.postLogin(name, "secret1"), "utf8"))
				.getJSONObject("user");
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("login_state", DettolConst.LOGIN_STATEMENT.LOGGED_IN.ordinal())
				.putString("saved_name", name).putString("saved_email", user.getString("email"))
				.putString("saved_path", user.getString("photo"))
				.putString("saved_id", user.getString("id"))
				.putString("saved_url", user.getString("redir")).commit();
		return user.getString("id");
	}

	/** Registers name with password secret1 as sign-up does: the fields are parts of the body. */
	public static void register(String name, String email) throws Exception {
		HttpPost post = new HttpPost("http://signup-service.example/home/Dettol/register.php?ext=png");
		MultipartEntity body = new MultipartEntity();
		body.addPart("u", new StringBody(name));
		body.addPart("p", new StringBody("secret1"));
		body.addPart("m", new StringBody("13800000000"));
		body.addPart("e", new StringBody(email));
		post.setEntity(body);
		DefaultHttpClient client = new DefaultHttpClient();
		client.execute(post);
		client.getConnectionManager().shutdown();
	}
}
