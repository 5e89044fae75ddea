// Stand-in for the servers of Sina Weibo, Tencent Weibo and Renren (they can't be had here): one in-process store of the posts and follows that the stand-in APIs make and read; kept pictures are served on a loopback port.
package standin.social;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.FileServer;

public class SocialStore {

	public static final String SINA = "sina", QQ = "qq", RENREN = "renren";

	/** One kept post; picture is the folder holding the kept copy (file "460"), or "". */
	public static class Post {
		public long id;
		public String network, author, text, picture;
		public long time;
	}

	private static final List<Post> posts = new ArrayList<Post>();
	private static final List<String> follows = new ArrayList<String>();
	private static final Random random = new Random();
	private static File folder;
	private static FileServer server;
	private static long lastId;

	/** A token for a user id made on the spot: "uid.secret". */
	public static String newToken(String uid) {
		return uid + "." + Long.toHexString(random.nextLong());
	}

	public static String newUserId() {
		return String.valueOf(1000000000L + random.nextInt(900000000));
	}

	/** The user a token was made for, or null for a token the store never made. */
	public static String userOf(String token) {
		if (token == null || !token.matches("\\d+\\.[0-9a-f]+")) {
			return null;
		}
		return token.substring(0, token.indexOf('.'));
	}

	public static String nameOf(String uid) {
		return "用户" + uid;
	}

	/** Keeps a post; picture is a file to copy, or null. */
	public static synchronized Post add(String network, String author, String text, File picture) throws IOException {
		Post p = new Post();
		p.id = ++lastId;
		p.network = network;
		p.author = author;
		p.text = text;
		p.time = System.currentTimeMillis();
		p.picture = "";
		if (picture != null) {
			File dir = pictureFolder(p.id);
			Files.copy(picture.toPath(), new File(dir, "460").toPath());
			p.picture = dir.getPath();
		}
		posts.add(p);
		return p;
	}

	/** The folder a post's picture is kept in, made when needed. */
	public static synchronized File pictureFolder(long id) throws IOException {
		if (folder == null) {
			folder = Files.createTempDirectory("social").toFile();
		}
		File dir = new File(folder, String.valueOf(id));
		dir.mkdirs();
		return dir;
	}

	/** The address a post's picture is served at, as the network answers it (file "460" under it). */
	public static synchronized String pictureUrl(Post p) throws IOException {
		if (server == null) {
			server = new FileServer(folder);
		}
		return "http://127.0.0.1:" + server.getPort() + "/" + p.id;
	}

	/** Posts of that network whose text holds the topic, newest first. */
	public static synchronized List<Post> find(String network, String topic) {
		List<Post> out = new ArrayList<Post>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			Post p = posts.get(i);
			if (p.network.equals(network) && p.text.contains(topic)) {
				out.add(p);
			}
		}
		return out;
	}

	/** Records that user follows uid; false when that follow was already there. */
	public static synchronized boolean follow(String network, String user, long uid) {
		String f = network + ":" + user + ">" + uid;
		if (follows.contains(f)) {
			return false;
		}
		return follows.add(f);
	}

	public static synchronized boolean follows(String network, String user, long uid) {
		return follows.contains(network + ":" + user + ">" + uid);
	}

	/** Runs a request off the UI thread, as a network call does. */
	public static void inBackground(Runnable r) {
		new Thread(r).start();
	}

	public static void onMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
