// Stand-in for the app's own photo service (its back end, which can't be had here): a small HTTP
// server on 127.0.0.1:80 answering the paths the app calls, written from those callers. It keeps
// users, photos, the pop-up, devices and share counts in memory and serves the stored bytes.
package photoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class PhotoService implements HttpHandler {

	/** Registered devices: token to "uid channel version". */
	public final Map<String, String> devices = new ConcurrentHashMap<String, String>();
	/** Reported shares per user id. */
	public final Map<String, Integer> shares = new ConcurrentHashMap<String, Integer>();

	private static final String TERMS = "<html><head><meta charset=\"utf-8\"><title>用户条款"
			+ "</title></head><body><h1>用户条款</h1><p>你的照片归你所有。服务保存照片只为给你展示和同步，"
			+ "你删除照片后服务也会删除它们。</p>"
			+ "</body></html>";

	private final List<User> users = new ArrayList<User>();
	/** Stored bytes by file name, served under /home/files/. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int lastId;
	private int lastPid;
	private int lastFile;
	private int popupId;
	private String popupFile;
	private String popupRedir;
	private int[] popupClose;
	private int[] popupBtn;
	private HttpServer server;

	static class User {
		int id;
		String name, pwd, email, mobile, weibo;
		/** A stored file name, or the picture address a Weibo sign-in gave. */
		String photo;
		List<Photo> photos = new ArrayList<Photo>();
	}

	static class Photo {
		int pid;
		String time, changed, file;
		boolean deleted;
	}

	/** Starts a service with no users on 127.0.0.1:80. */
	public static PhotoService start() throws IOException {
		PhotoService s = new PhotoService();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("photo service on 127.0.0.1:80");
	}

	/**
	 * Sets the pop-up android.php hands out: id above 0 with its image, the link it opens and the
	 * close and link areas as {x, y, w, h} in image pixels. Id 0 means none.
	 */
	public synchronized void setPopup(int id, byte[] img, String redir, int[] close, int[] btn) {
		popupId = id;
		popupFile = img == null ? null : store(img, "png");
		popupRedir = redir;
		popupClose = close;
		popupBtn = btn;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		String type = "application/json; charset=utf-8";
		Object out;
		try {
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			String uid = arg(q, "uid");
			switch (path) {
			case "/home/Dettol/register.php": {
				// The sign-up fields come as text parts of the multipart body, beside the avatar.
				String name = text(ex, body, "u");
				need(!name.isEmpty() && !text(ex, body, "p").isEmpty(), "缺少参数");
				for (User o : users) {
					need(!o.name.equals(name), "该用户名已被注册");
				}
				User u = new User();
				u.id = ++lastId;
				u.name = name;
				u.pwd = text(ex, body, "p");
				u.mobile = text(ex, body, "m");
				u.email = text(ex, body, "e");
				byte[] f = part(ex, body, "file");
				u.photo = f == null ? "" : store(f, arg(q, "ext"));
				users.add(u);
				out = obj("code", 1, "user", user(u, base));
				break;
			}
			case "/home/Dettol/login.php": {
				// The name and password come in a form body.
				Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
				User u = null;
				for (User o : users) {
					if (o.pwd != null && o.name.equals(arg(f, "uid"))) {
						u = o;
					}
				}
				need(u != null, "用户不存在");
				need(u.pwd.equals(arg(f, "pwd")), "密码错误");
				out = obj("code", 1, "user", user(u, base));
				break;
			}
			case "/home/app/loginweibo.php":
			case "/home/Dettol/loginweibo.php": {
				need(!uid.isEmpty(), "缺少参数");
				User u = null;
				for (User o : users) {
					if (uid.equals(o.weibo)) {
						u = o;
					}
				}
				if (u == null) {
					for (User o : users) {
						need(!o.name.equals(arg(q, "nickname")), "该用户名已被注册");
					}
					u = new User();
					u.id = ++lastId;
					u.weibo = uid;
					u.name = arg(q, "nickname");
					u.photo = arg(q, "pic");
					u.email = "";
					u.mobile = "";
					users.add(u);
				}
				// The Weibo profile screen sends the phone and e-mail it checked.
				if (!arg(q, "m").isEmpty()) {
					u.mobile = arg(q, "m");
				}
				if (!arg(q, "e").isEmpty()) {
					u.email = arg(q, "e");
				}
				out = obj("code", 1, "user", user(u, base));
				break;
			}
			case "/home/app/register.php": {
				User u = user(uid);
				byte[] f = part(ex, body, "file");
				need(f != null, "缺少参数");
				files.remove(u.photo);
				u.photo = store(f, arg(q, "ext"));
				out = obj("code", 1, "user", user(u, base));
				break;
			}
			case "/home/photos/upload.php": {
				User u = user(uid);
				byte[] f = part(ex, body, "file");
				need(f != null && !arg(q, "stime").isEmpty(), "缺少参数");
				Photo p;
				if (arg(q, "pid").isEmpty()) {
					p = new Photo();
					p.pid = ++lastPid;
					u.photos.add(p);
				} else {
					p = photo(u, arg(q, "pid"));
					files.remove(p.file);
				}
				p.file = store(f, arg(q, "ext"));
				p.time = arg(q, "stime");
				p.changed = now();
				p.deleted = false;
				out = obj("code", 1, "pid", p.pid);
				break;
			}
			case "/home/photos/DelPhoto.php": {
				Photo p = photo(user(uid), arg(q, "pid"));
				p.deleted = true;
				p.changed = now();
				files.remove(p.file);
				out = obj("code", 1);
				break;
			}
			case "/home/app/GetPhotoList.php":
			case "/home/Dettol/GetPhotoList.php":
			case "/home/photo/GetPhotoList.php": {
				User u = user(uid);
				StringBuilder list = new StringBuilder("[");
				for (Photo p : u.photos) {
					// Times sort as text, so this keeps what changed at or after date.
					if (p.changed.compareTo(arg(q, "date")) >= 0) {
						list.append(list.length() > 1 ? "," : "").append(obj("photo", url(p.file, base),
								"time", p.time, "pid", p.pid, "redir", page(u, base) + "#p" + p.pid,
								"flag", p.deleted ? "1" : "0"));
					}
				}
				out = obj("code", 1, "lasttime", now(), "photolist", list.append(']'));
				break;
			}
			case "/home/app/android.php":
				need(popupId > 0, "没有弹窗");
				out = obj("code", popupId, "img", url(popupFile, base), "redir", popupRedir,
						"closex", popupClose[0], "closey", popupClose[1], "closew", popupClose[2],
						"closeh", popupClose[3], "btnx", popupBtn[0], "btny", popupBtn[1],
						"btnw", popupBtn[2], "btnh", popupBtn[3]);
				break;
			case "/home/app/token.php":
				need(!arg(q, "token").isEmpty(), "缺少参数");
				devices.put(arg(q, "token"), uid + " " + arg(q, "channel") + " " + arg(q, "version"));
				out = obj("code", 1);
				break;
			case "/home/share.php":
				out = obj("code", 1, "count", shares.merge(uid, 1, Integer::sum));
				break;
			case "/home/app/l.html":
			case "/home/dettol/l.html":
				type = "text/html; charset=utf-8";
				out = TERMS;
				break;
			default:
				String name = path.substring(path.lastIndexOf('/') + 1);
				if (path.matches("/home/u/\\d+\\.html")) {
					StringBuilder h = new StringBuilder("<html><body>");
					for (Photo p : user(name.replaceAll("\\D", "")).photos) {
						if (!p.deleted) {
							h.append("<img id=\"p" + p.pid + "\" src=\"" + url(p.file, base) + "\">");
						}
					}
					type = "text/html; charset=utf-8";
					out = h.append("</body></html>");
				} else if (path.matches("/avatar/\\d+\\.jpg")) {
					// The Weibo stand-in's account picture (users/show's avatar_hd): no Weibo server here.
					BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
					Graphics g = img.getGraphics();
					g.setColor(new Color(0xE6162D));
					g.fillRect(0, 0, 96, 96);
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					ImageIO.write(img, "jpg", b);
					type = "image/jpeg";
					out = b.toByteArray();
				} else if (path.equals("/home/files/" + name) && files.containsKey(name)) {
					type = URLConnection.guessContentTypeFromName(name);
					out = files.get(name);
				} else {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
			}
		} catch (IllegalArgumentException e) {
			out = obj("code", 0, "msg", e.getMessage());
		}
		byte[] data = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	/** The fields of a query or a form body, decoded. */
	private static Map<String, String> form(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static String arg(Map<String, String> q, String key) {
		return q.containsKey(key) ? q.get(key) : "";
	}

	/** Refuses the request with msg (code 0) unless ok. */
	private static void need(boolean ok, String msg) {
		if (!ok) {
			throw new IllegalArgumentException(msg);
		}
	}

	private User user(String id) {
		for (User u : users) {
			if (String.valueOf(u.id).equals(id)) {
				return u;
			}
		}
		throw new IllegalArgumentException("用户不存在");
	}

	private static Photo photo(User u, String pid) {
		for (Photo p : u.photos) {
			if (String.valueOf(p.pid).equals(pid)) {
				return p;
			}
		}
		throw new IllegalArgumentException("照片不存在");
	}

	private StringBuilder user(User u, String base) {
		return obj("id", u.id, "name", u.name, "email", u.email, "mobile", u.mobile, "photo",
				url(u.photo, base), "redir", page(u, base));
	}

	private static String page(User u, String base) {
		return base + "/home/u/" + u.id + ".html";
	}

	/** Where a stored file is served; an address given by a caller stays as it is. */
	private static String url(String file, String base) {
		return file.isEmpty() || file.contains("/") ? file : base + "/home/files/" + file;
	}

	private String store(byte[] data, String ext) {
		String name = "f" + ++lastFile + "." + ext;
		files.put(name, data);
		return name;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The bytes of the multipart part called name, or null. */
	private static byte[] part(HttpExchange ex, byte[] body, String name) {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return null;
		}
		String end = "\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int at = s.indexOf("; name=\"" + name + "\"");
		int from = s.indexOf("\r\n\r\n", at) + 4;
		int to = s.indexOf(end, from);
		return at < 0 || from < 4 || to < 0 ? null : Arrays.copyOfRange(body, from, to);
	}

	/** The UTF-8 text of the multipart part called name, or "". */
	private static String text(HttpExchange ex, byte[] body, String name) {
		byte[] b = part(ex, body, name);
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	/** A JSON object of keys and values: strings are quoted, anything else is put as it is. */
	private static StringBuilder obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i > 0 ? "," : "").append(str((String) kv[i])).append(':');
			b.append(kv[i + 1] instanceof String ? str((String) kv[i + 1]) : kv[i + 1]);
		}
		return b.append('}');
	}

	/** A JSON string; non-ASCII is escaped so the reader's charset does not matter. */
	private static String str(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 32 || c > 126) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
