/*
 * Sends posts and replies to the board as multipart forms with Commons HttpClient, and fetches
 * session cookies from the site root. NewPost sends a picture larger than the size limit as a
 * compressed temporary copy, and deletes that copy once the request finishes. getCookie can be
 * given the map from an earlier call, whose "Cookies" array is replayed in the new request.
 */
package ixrovo.welrotec.net;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

import tv.avfun.util.lzlist.Utils;

public class HttpSend {

	/**
	 * 发贴
	 */
	public static boolean NewPost(String comment, String pid, String picPath,
			String chann, boolean isreply) throws HttpException, IOException {
		// True only when targetFile is a compressed copy rather than the picture at picPath.
		boolean isneeddel=false;
		File targetFile=null;
		// One millisecond timestamp fills both pthb and pthc.
		String ptime=String.valueOf(System.currentTimeMillis());
		// "…/x/futaba.htm" becomes "…/x/futaba.php?guid=on".
		String s = chann.replace("/futaba.htm", "/futaba.php?guid=on");
		PostMethod postMethod = new PostMethod(s);
		StringPart sp1 = new StringPart("mode", "regist", "utf-8");
		StringPart sp2 = new StringPart("MAX_FILE_SIZE", String.valueOf(Utils.MAX_FILE_SIZE), "utf-8");
		StringPart sp3 = new StringPart("pthb", ptime, "utf-8");
		StringPart sp4 = new StringPart("pthc", ptime, "utf-8");
		StringPart sp5 = new StringPart("pthd", "", "utf-8");
		StringPart sp6 = new StringPart("flvr", "", "utf-8");
		StringPart sp7 = new StringPart("scsz", "", "utf-8");
		StringPart sp8 = new StringPart("js", "on", "utf-8");
		StringPart sp9 = new StringPart("name", "", "utf-8");
		StringPart sp10 = new StringPart("email", "", "utf-8");
		StringPart sp11 = new StringPart("sub", "", "utf-8");
		StringPart sp12 = new StringPart("com", comment, "utf-8");
		StringPart sp13 = new StringPart("pwd", "", "utf-8");
		if(!picPath.equals("")&&picPath!=""){
			targetFile = new File(picPath);
			// images above the board limit are sent as a compressed temporary copy
			if(targetFile.length()>Utils.MAX_FILE_SIZE){
				targetFile=Utils.compressImageFile(picPath);
				isneeddel=true;
			}
		}
		String filename=null;
		if(targetFile!=null){
			filename=targetFile.getName();
		}
		// The file part is built in every case, with a null name when no picture was chosen.
		FilePart fp=new FilePart("upfile", filename, targetFile);
		RequestEntity entity = null; 
			// A reply inserts resto carrying pid after the js part; without it the form starts a
			// new thread.
			if (isreply) {
				StringPart sp88 = new StringPart("resto", pid, "utf-8");
				entity = new MultipartRequestEntity(new Part[] { sp1, sp2, sp3,
						sp4, sp5, sp6, sp7, sp8, sp88, sp9, sp10, sp11, sp12,fp,
						sp13 }, postMethod.getParams());
			} else {
				entity = new MultipartRequestEntity(new Part[] { sp1, sp2, sp3,
						sp4, sp5, sp6, sp7, sp8, sp9, sp10, sp11, sp12,fp,sp13 },
						postMethod.getParams());
			}
		
		postMethod.setRequestEntity(entity);
		HttpClient httpClient = new HttpClient();
		// Both clients send all cookies in one header under the compatibility policy.
		httpClient.getParams().setParameter(
				"http.protocol.single-cookie-header", Boolean.valueOf(true));
		httpClient.getParams().setCookiePolicy("compatibility");
		int state;
		try {
			state = httpClient.executeMethod(postMethod);
			System.out.println(postMethod.getURI());
			// The response body is only printed and not parsed, so success rests on the status
			// code alone.
			System.out.println(postMethod.getResponseBodyAsString());
		} finally {
			postMethod.releaseConnection();
			// Only the compressed copy is deleted, never the picture at picPath, and also when
			// the post fails.
			if(isneeddel&&targetFile!=null){
				targetFile.delete();
			}
		}
		// Statuses up to 200 count as success, and anything higher, redirects included, as
		// failure.
		return state <=200;
	}
	
	public static HashMap<String, Object> getCookie(HashMap<String, Object> umap)
			throws HttpException, IOException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// "/" resolves against the host set just below.
		GetMethod getMethod = new GetMethod("/");
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setParameter(
				"http.protocol.single-cookie-header", Boolean.valueOf(true));
		httpClient.getParams().setCookiePolicy("compatibility");
		httpClient.getHostConfiguration().setHost(
				"h.acfun.tv", 80, "http");
		if (umap != null) {
			// The "Cookies" entry must hold a Cookie array, or the cast throws.
			Cookie[] cks2 = (Cookie[]) umap.get("Cookies");
			HttpState httpState = new HttpState();
			httpState.addCookies(cks2);
			httpClient.setState(httpState);
		}
		int state = httpClient.executeMethod(getMethod);
		// On failure the map holds only success false; on success, uname and email are empty
		// placeholders next to the cookies.
		if (state > 200) {
			map.put("success", false);
		} else {
			Cookie[] cks = httpClient.getState().getCookies();
			map.put("success", true);
			map.put("Cookies", cks);
			map.put("uname", "");
			map.put("email", "");
		}
		getMethod.releaseConnection();
		return map;
	}
}
