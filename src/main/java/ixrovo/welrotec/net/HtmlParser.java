/*
 * Fetches board pages with jsoup, serialises them back to an HTML string and slices that text with
 * regular expressions into lists of maps keyed comments, img, thimg, timeandid, pid, content and,
 * per method, chann or pagesize. getPost reads a thread list, with one map per thread block, and
 * getPostDetail reads one page of a thread, with one map per post. Every value is a String, and
 * keys whose pattern fails hold an empty string. readData separately turns a stream into text.
 */
package ixrovo.welrotec.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParser {
	
	public static ArrayList<HashMap<String, Object>> getPost(String link,
			String address, int page) throws Exception {
		if (page > 1) {
			// Page 3 gives "/2.htm" in place of "/futaba.htm"; page 1 or below, or an address
			// without that path, is left as given.
			String repstr = "/" + (page - 1) + ".htm";
			address = address.replace("/futaba.htm", repstr);
		}
		Connection c = Jsoup.connect(address).timeout(6000);
		c.followRedirects(false);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Document html = c.get();
		String htmlstring = html.toString();
		// The lazy match stops at the first clear:left div, so each match is one thread block and
		// neighbouring threads never merge.
		String regexp = "class=\"tue\"[\\s\\S]*?<div style=\"clear:left\">";
		Matcher matcher = Pattern.compile(regexp).matcher(htmlstring);
		while (matcher.find()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String tpart = matcher.group(0);
			// each reply is rendered in its own table
			String commentreg = "<table border=\"0\">";
			Matcher commentmatcher = Pattern.compile(commentreg).matcher(tpart);
			int comment = 0;
			while (commentmatcher.find()) {
				comment++;
			}
			// plus the replies the board has folded away
			commentmatcher = Pattern.compile("レス(\\d+)件省略").matcher(tpart);
			int excomment = 0;
			if (commentmatcher.find()) {
				String strexcomment = commentmatcher.group(1);
				try {
					excomment = Integer.parseInt(strexcomment);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// Three reply tables plus a folded count of 5 give "8"; an unparsable count adds 0.
			map.put("comments", String.valueOf(comment + excomment));
			// The header runs only to the first blockquote end, so images, numbers and text of
			// later replies in the block are not picked up; without a header the map holds only
			// "comments".
			String headerreg = "class=\"tue\"[\\s\\S]*?</blockquote>";
			Matcher headermatcher = Pattern.compile(headerreg).matcher(tpart);
			if (headermatcher.find()) {
				String partheader = headermatcher.group(0);
				// The greedy groups stop at the last match on the same line, since "." does not
				// cross newlines.
				String imgreg = "<a href=\"(.*)\" target=\"_blank\"><img src=\"(.*)\" border=";
				Pattern imgpattern = Pattern.compile(imgreg);
				Matcher imgmatcher = imgpattern.matcher(partheader);
				if (imgmatcher.find()) {
					String bimg = imgmatcher.group(1);
					String simg = imgmatcher.group(2);
					map.put("img", bimg);
					map.put("thimg", simg);
				} else {
					map.put("img", "");
					map.put("thimg", "");
				}
				// Matches a yy/MM/dd(w)HH:mm:ss stamp, keeps MM/dd(w)HH:mm, and takes the first
				// following "No." number as pid.
				String timeandipreg = "\\d{2}/(\\d{2}/\\d{2}\\(.{1}\\)\\d{2}:\\d{2}):\\d{2}[\\s\\S]*?No\\.(\\d+)";
				imgmatcher = Pattern.compile(timeandipreg).matcher(partheader);
				if (imgmatcher.find()) {
					String timeandid = imgmatcher.group(1);
					String pid = imgmatcher.group(2);
					map.put("timeandid", timeandid);
					map.put("pid", pid);
				} else {
					map.put("timeandid", "");
					map.put("pid", "");
				}
				String linkreg = "<a href=\"(.*)\" class=\"hsbn\">";
				imgmatcher = Pattern.compile(linkreg).matcher(partheader);
				if (imgmatcher.find()) {
					String chann = imgmatcher.group(1);
					map.put("chann", chann);
				} else {
					map.put("chann", "");
				}
				// The opening post's inner HTML is kept unescaped.
				String contentreg = "<blockquote>([\\s\\S]*?)</blockquote>";
				imgmatcher = Pattern.compile(contentreg).matcher(partheader);
				if (imgmatcher.find()) {
					String content = imgmatcher.group(1);
					map.put("content", content);
				} else {
					map.put("content", "");
				}
			}
			list.add(map);
		}
		return list;
	}

	public static ArrayList<HashMap<String, Object>> getPostDetail(String link,
			String address, int page) throws Exception {
		String mlink = link;
		String maddress = address;
		maddress = maddress.replace("res/", "").replace(".htm", "");
		// Link "L" and address "res/123.htm" give "L.123.", and page 2 then requests "L.123.30".
		mlink = mlink + "." + maddress + ".";
		// the page is addressed by its first reply offset, 30 replies a page
		Connection c = Jsoup.connect(mlink + (page - 1) * 30).timeout(6000);
		c.followRedirects(false);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Document html = c.get();
		String mpage = "";
		// The first down-arrow link carries the last page's offset after its final dot, cut at
		// "&"; "x.123.60&y" gives 60 / 30 + 1 = 3. With no such link pagesize is empty, and an
		// unparsable offset is kept as its raw text.
		Elements ems = html.select("a[data-icon=arrow-d]");
		if (ems.size() > 0) {
			Element em = ems.get(0);
			String plink = em.attr("href");
			int last = plink.indexOf("&");
			if (last != -1) {
				mpage = plink.substring(plink.lastIndexOf(".") + 1, last);
			} else {
				mpage = plink.substring(plink.lastIndexOf(".") + 1,
						plink.length());
			}
			try {
				mpage = String.valueOf(Integer.parseInt(mpage) / 30 + 1);
			} catch (NumberFormatException e) {
			}
		}
		String htmlstring = html.toString();
		String hrreg = "<hr />";
		String[] hrpts = htmlstring.split(hrreg);
		int length = hrpts.length;
		for (int i = 0; i < length; i++) {
			// The first and last pieces are the page head and tail, so fewer than three pieces
			// yield an empty list.
			if(i==0||i==(length-1)) continue;
			HashMap<String, Object> map = new HashMap<String, Object>();
			String hrpt = hrpts[i];
			// Depends on jsoup's exact output layout: the time as dd:dd or dd/dd, then a newline
			// and three spaces, the numbered anchor, and everything after it as content.
			String regexp = "</font> (\\d{2}[:/]\\d{2}) \n   <a href=[\\s\\S]*?>(\\d+)</a>\n   ([\\s\\S]*)";
			Matcher matcher = Pattern.compile(regexp).matcher(hrpt);
			if (matcher.find()) {
				String time = matcher.group(1);
				String pid = matcher.group(2);
				String content = matcher.group(3);
				map.put("timeandid", time);
				map.put("pid", pid);
				String imgreg = "<a href=\"(.*)\"><img src=\"(.*)\" width=[\\s\\S]*?/></a>";
				String imgpt = null;
				Matcher matcher2 = Pattern.compile(imgreg).matcher(content);
				if (matcher2.find()) {
					imgpt = matcher2.group(0);
					String bimg = matcher2.group(1);
					String simg = matcher2.group(2);
					map.put("img", bimg);
					map.put("thimg", simg);
				} else {
					map.put("img", "");
					map.put("thimg", "");
				}
				if (imgpt != null) {
					// The image link is removed so that content holds only the post text.
					content = content.replace(imgpt, "");
				}
				// The longer break-and-blank sequence must go first; otherwise the shorter
				// replacement would leave its trailing blanks behind.
				content = content.replace("<br /> \n   \n   ", "").replace(
						"<br /> \n", "").replace("<br />\n", "");
				if (content.startsWith("<br />")) {
					content = content.substring(6, content.length());
				}
				// Puts each span in this colour on its own line.
				content = content.replace("<font color=\"#789922\">",
						"<br /><font color=\"#789922\">");
				map.put("content", content);
			} else {
				map.put("timeandid", "");
				map.put("pid", "");
				map.put("content", "");
				map.put("img", "");
				map.put("thimg", "");

			}
			// Every post of the page gets the same page count, and "comments" is empty so the keys
			// match getPost's.
			map.put("pagesize", mpage);
			map.put("comments", "");
			list.add(map);
		}

		return list;
	}

	/**
	 * Reads the whole stream in 1024-byte chunks, closes it even on failure, and decodes with the
	 * named charset, which throws if the charset is unknown.
	 */
	public static String readData(InputStream inSream, String charsetName)
			throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			while ((len = inSream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inSream.close();
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		return new String(data, charsetName);
	}
}
