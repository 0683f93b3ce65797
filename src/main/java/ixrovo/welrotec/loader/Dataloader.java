/*
 * Contract for list sources that return rows as string-keyed maps, from the network or a database.
 */
package ixrovo.welrotec.loader;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

public interface Dataloader {
	public List<HashMap<String, Object>> getDatas(String link, String chann,
			int page, Context context) throws Exception;
}
