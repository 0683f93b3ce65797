/*
 * Stand-in for the Futaba board servers (2chan.net), which can't be reached here. It keeps every
 * board, thread and picture in memory and serves them in the forms that the app reads:
 *   POST /{board}/futaba.php?guid=on     a multipart post (mode=regist, com, upfile, resto)
 *   GET  /{board}/futaba.htm, /{board}/N.htm   thread list page 1 and page N+1, ten threads a page
 *   GET  /v.php?{board}.{thread}.{offset}     a thread's posts from that reply offset, 30 a page
 *   GET  /{board}/src/{no}.{ext}, /{board}/thumb/{no}s.{ext}   the uploaded picture
 * Start: java -cp target/classes futaba.BoardServer PORT (it listens on 127.0.0.1 only).
 */
package futaba;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request runs through handle, which takes the instance lock, picks post, page or thread by
 * path, or looks a picture up by post number, and answers 404 when the chosen step gives null or
 * nothing matches. A post is added to the front of its board's list, and a reply also moves its
 * thread to the front. Post numbers come from one counter that all boards share, so the picture
 * map needs only the number. Page and thread views are rebuilt from these lists on every request,
 * with HTML sent as UTF-8.
 */
public class BoardServer implements HttpHandler {

	static final int THREADS_PER_PAGE = 10;
	static final int POSTS_PER_PAGE = 30;
	static final int REPLIES_SHOWN = 3;

	static class Post {
		int no;
		Calendar time = Calendar.getInstance();
		String com;
		String ext;
		byte[] picture;
		List<Post> replies = new ArrayList<Post>();
	}

	// board name -> its threads, the most recently answered first
	private final Map<String, List<Post>> boards = new HashMap<String, List<Post>>();
	// post number -> post, for the pictures
	private final Map<Integer, Post> posts = new HashMap<Integer, Post>();
	private int lastNo = 100;
	private HttpServer server;

	public static BoardServer start(int port) throws IOException {
		BoardServer board = new BoardServer();
		board.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		board.server.createContext("/", board);
		board.server.start();
		return board;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		byte[] body = readAll(exchange.getRequestBody());
		Matcher page = Pattern.compile("/([^/]+)/(futaba|\\d+)\\.htm").matcher(path);
		Matcher picture = Pattern.compile("/[^/]+/(src|thumb)/(\\d+)s?\\.\\w+").matcher(path);
		String html = null;
		byte[] bytes = null;
		synchronized (this) {
			if (exchange.getRequestMethod().equals("POST") && path.endsWith("/futaba.php")) {
				html = post(path.substring(1, path.lastIndexOf('/')), exchange, body);
			} else if (path.equals("/v.php")) {
				html = thread(host, exchange.getRequestURI().getQuery());
			} else if (page.matches()) {
				html = page(host, page.group(1), page.group(2).equals("futaba") ? 0
						: Integer.parseInt(page.group(2)));
			} else if (picture.matches() && posts.containsKey(Integer.valueOf(picture.group(2)))) {
				bytes = posts.get(Integer.valueOf(picture.group(2))).picture;
			}
		}
		if (html != null) {
			bytes = html.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		}
		exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
		OutputStream os = exchange.getResponseBody();
		if (bytes != null) {
			os.write(bytes);
		}
		os.close();
	}

	private List<Post> board(String name) {
		if (!boards.containsKey(name)) {
			boards.put(name, new ArrayList<Post>());
		}
		return boards.get(name);
	}

	/** Stores a new thread, or a reply to thread resto, and answers a short page; null is 404. */
	private String post(String name, HttpExchange exchange, byte[] body) {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Map<String, String> files = new HashMap<String, String>();
		parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), parts, files);
		Post post = new Post();
		post.com = text(parts.get("com"));
		byte[] upfile = parts.get("upfile");
		if (upfile != null && upfile.length > 0) {
			String file = files.get("upfile");
			post.picture = upfile;
			post.ext = file.contains(".") ? file.substring(file.lastIndexOf('.')).toLowerCase() : ".jpg";
		}
		List<Post> threads = board(name);
		String resto = text(parts.get("resto"));
		if (resto.length() > 0) {
			Post thread = find(threads, Integer.parseInt(resto));
			if (thread == null) {
				return null;
			}
			threads.remove(thread);
			threads.add(0, thread);
			thread.replies.add(post);
		} else {
			threads.add(0, post);
		}
		post.no = ++lastNo;
		posts.put(post.no, post);
		return "<html><body>書きこみました No." + post.no + "</body></html>";
	}

	/** One page of the thread list; a page past the end is 404, an empty board has a page 1. */
	private String page(String host, String name, int index) {
		List<Post> threads = board(name);
		int first = index * THREADS_PER_PAGE;
		if (index > 0 && first >= threads.size()) {
			return null;
		}
		StringBuilder html = new StringBuilder("<html><head><title>" + name + "</title></head><body>");
		for (Post thread : threads.subList(first, Math.min(threads.size(), first + THREADS_PER_PAGE))) {
			html.append("<div class=\"tue\">");
			if (thread.picture != null) {
				html.append("<div><a href=\"").append(src(host, name, thread)).append("\" target=\"_blank\"><img src=\"")
						.append(thumb(host, name, thread)).append("\" border=\"0\" width=\"100\"></a></div>");
			}
			html.append("<div>").append(time(thread, "yy/MM/dd(@)HH:mm:ss")).append(" No.").append(thread.no)
					.append("</div><div><a href=\"res/").append(thread.no).append(".htm\" class=\"hsbn\">返信</a></div>")
					.append("<blockquote>").append(body(thread.com, "<br>")).append("</blockquote>");
			int folded = thread.replies.size() - REPLIES_SHOWN;
			if (folded > 0) {
				html.append("<div>レス").append(folded).append("件省略</div>");
			}
			for (Post reply : thread.replies.subList(Math.max(0, folded), thread.replies.size())) {
				html.append("<table border=\"0\"><tr><td>").append(time(reply, "yy/MM/dd(@)HH:mm:ss"))
						.append(" No.").append(reply.no).append("<blockquote>").append(body(reply.com, "<br>"))
						.append("</blockquote></td></tr></table>");
			}
			html.append("<div style=\"clear:left\"></div></div>");
		}
		return html.append("</body></html>").toString();
	}

	/** The posts of a thread from a reply offset: the thread itself and 30 replies on the first. */
	private String thread(String host, String query) {
		String[] keys = query == null ? new String[0] : query.split("\\.");
		if (keys.length != 3 || !boards.containsKey(keys[0])) {
			return null;
		}
		Post thread = find(boards.get(keys[0]), Integer.parseInt(keys[1]));
		if (thread == null) {
			return null;
		}
		int offset = Integer.parseInt(keys[2]);
		List<Post> shown = new ArrayList<Post>();
		if (offset == 0) {
			shown.add(thread);
		}
		int end = Math.min(thread.replies.size(), offset + POSTS_PER_PAGE);
		if (offset < end) {
			shown.addAll(thread.replies.subList(offset, end));
		}
		StringBuilder html = new StringBuilder("<html><head><title>No.").append(thread.no)
				.append("</title></head><body><div><hr>");
		for (Post post : shown) {
			html.append("<font color=\"#117743\"><b>としあき</b></font> ").append(time(post, "HH:mm"))
					.append(" <a href=\"res/").append(thread.no).append(".htm\">").append(post.no).append("</a>")
					.append(post.com.startsWith(">") ? "" : "<br>").append(body(post.com, "<br>"));
			if (post.picture != null) {
				html.append("<a href=\"").append(src(host, keys[0], post)).append("\"><img src=\"")
						.append(thumb(host, keys[0], post)).append("\" width=\"100\"></a>");
			}
			html.append("<hr>");
		}
		html.append("</div>");
		if (end < thread.replies.size()) {
			html.append("<a href=\"v.php?").append(keys[0]).append('.').append(thread.no).append('.')
					.append(end).append("\" data-icon=\"arrow-d\">次へ</a>");
		}
		return html.append("</body></html>").toString();
	}

	private static Post find(List<Post> threads, int no) {
		for (Post thread : threads) {
			if (thread.no == no) {
				return thread;
			}
		}
		return null;
	}

	private static String src(String host, String name, Post post) {
		return host + "/" + name + "/src/" + post.no + post.ext;
	}

	private static String thumb(String host, String name, Post post) {
		return host + "/" + name + "/thumb/" + post.no + "s" + post.ext;
	}

	/** The post's time in the given form, @ standing for the day of the week. */
	private static String time(Post post, String format) {
		String day = String.valueOf("日月火水木金土".charAt(post.time.get(Calendar.DAY_OF_WEEK) - 1));
		return new SimpleDateFormat(format).format(post.time.getTime()).replace("@", day);
	}

	/** The text escaped, lines split by br and quoted lines (from '>') in the quote colour. */
	private static String body(String com, String br) {
		StringBuilder html = new StringBuilder();
		String[] lines = com.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			if (line.startsWith("&gt;")) {
				html.append("<font color=\"#789922\">").append(line).append("</font>");
			} else {
				html.append(i > 0 ? br : "").append(line);
			}
		}
		return html.toString();
	}

	private static String text(byte[] bytes) {
		return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	/** Splits a multipart/form-data body into its named parts and their file names. */
	static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts,
			Map<String, String> files) {
		// a line break in front lets the first delimiter be found as the others are
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(data, delimiter, 0);
		while (start >= 0) {
			int headers = start + delimiter.length;
			int content = indexOf(data, headerEnd, headers);
			int next = indexOf(data, delimiter, headers);
			if (content < 0 || next < 0) {
				return;
			}
			String head = new String(data, headers, content - headers, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				int from = content + headerEnd.length;
				byte[] part = new byte[next - from];
				System.arraycopy(data, from, part, 0, part.length);
				parts.put(name.group(1), part);
				if (file.find()) {
					files.put(name.group(1), file.group(1));
				}
			}
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] needle, int from) {
		outer: for (int i = from; i <= data.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (data[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
