/*
 * Supplies the draft list to the shared loader interface, read from the local database; link,
 * channel and page go unused.
 */
package ixrovo.welrotec.loader;

import ixrovo.welrotec.db.DBService;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

public class DataLoderDraft implements Dataloader {

	@Override
	public List<HashMap<String, Object>> getDatas(String link, String chann,
			int page, Context context) throws Exception {
		return new DBService(context).getDrafts();
	}

}
