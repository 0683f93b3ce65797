/*
 * Loads one page of a thread's replies by handing link, channel and page to the HTML parser;
 * context goes unused.
 */
package ixrovo.welrotec.loader;

import ixrovo.welrotec.net.HtmlParser;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

public class DataloaderDetailimpl implements Dataloader {

	@Override
	public List<HashMap<String, Object>> getDatas(String link, String chann,
			int page, Context context) throws Exception {
		return HtmlParser.getPostDetail(link, chann, page);
	}

}
