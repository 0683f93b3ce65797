package ixrovo.welrotec.net;

import static org.junit.Assert.assertEquals;

import futaba.BoardServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The parser against the pages of the board stand-in. */
public class HtmlParserTest {
	private BoardServer server;
	private String link;
	private String mblink;

	@Before
	public void start() throws Exception {
		server = BoardServer.start(0);
		link = "http://127.0.0.1:" + server.getPort() + "/b/futaba.htm";
		mblink = "http://127.0.0.1:" + server.getPort() + "/v.php?b";
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void threadListCountsFoldedRepliesAndReadsThreadsWithoutPicture() throws Exception {
		File picture = File.createTempFile("pic", ".jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		HttpSend.NewPost("画像つき", "", picture.getPath(), link, false);
		for (int i = 0; i < 5; i++) {
			HttpSend.NewPost("レス" + i, "101", "", link, true);
		}
		HttpSend.NewPost("画像なし", "", "", link, false);
		List<HashMap<String, Object>> threads = HtmlParser.getPost(link, link, 1);
		assertEquals(2, threads.size());
		HashMap<String, Object> plain = threads.get(0);
		assertEquals("107", plain.get("pid"));
		assertEquals("", plain.get("img"));
		assertEquals("0", plain.get("comments"));
		HashMap<String, Object> pictured = threads.get(1);
		assertEquals("5", pictured.get("comments"));
		assertEquals("res/101.htm", pictured.get("chann"));
		assertEquals("画像つき", pictured.get("content").toString().trim());
		assertEquals(link.replace("futaba.htm", "src/101.jpg"), pictured.get("img"));
		assertEquals(link.replace("futaba.htm", "thumb/101s.jpg"), pictured.get("thimg"));
		assertEquals(true, pictured.get("timeandid").toString().matches("\\d\\d/\\d\\d\\(.\\)\\d\\d:\\d\\d"));
	}

	@Test
	public void threadPagesTakeThePageCountFromThePagerLink() throws Exception {
		HttpSend.NewPost("スレ", "", "", link, false);
		for (int i = 0; i < 65; i++) {
			HttpSend.NewPost(">引用\n本文" + i, "101", "", link, true);
		}
		List<HashMap<String, Object>> first = HtmlParser.getPostDetail(mblink, "res/101.htm", 1);
		assertEquals(31, first.size());
		assertEquals("2", first.get(0).get("pagesize"));
		assertEquals("102", first.get(1).get("pid"));
		assertEquals("<br /><font color=\"#789922\">&gt;引用</font>", first.get(1).get("content").toString().split("\n")[0]);
		assertEquals("3", HtmlParser.getPostDetail(mblink, "res/101.htm", 2).get(0).get("pagesize"));
		List<HashMap<String, Object>> last = HtmlParser.getPostDetail(mblink, "res/101.htm", 3);
		assertEquals(5, last.size());
		assertEquals("", last.get(0).get("pagesize"));
	}

	@Test
	public void readDataKeepsCharactersSplitAcrossBuffers() throws Exception {
		StringBuilder text = new StringBuilder("a");
		for (int i = 0; i < 700; i++) {
			text.append("二");
		}
		byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
		assertEquals(text.toString(), HtmlParser.readData(new ByteArrayInputStream(bytes), "UTF-8"));
	}
}
