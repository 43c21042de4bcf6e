/*
 * Builds GET requests against the API host, one method per endpoint, and turns the JSON answers
 * into the static shopList (ids in server order) and shopData (id to row object), plus rootObject
 * and jsonObject on the instance. A caller sets the public fields first (shopId, mode, did and so
 * on), then calls a load method. That method calls builder, adds the non-null params, fetches with
 * get, and hands the body to parse, readList or readStamp. Because the collections are static, a
 * new instance or any list load empties what every other screen sees.
 */
package travel.itours.miyoshi;

import android.content.Context;
import android.net.ParseException;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads spots, news, stamp cards and the other app data from the API server. Like
 * courceDataObject, shopList and shopData are static: every screen reads the collections of the
 * last instance built (screens may read them through a null instance reference).
 */
public class shopDataObject {

	/**
	 * Read once when the instance is built, so changing YoshizouUtil.apiUri later only affects
	 * instances created afterwards; the tests set apiUri before calling new.
	 */
	private String authority = YoshizouUtil.apiUri;
	private String scheme = "http";
	/**
	 * Only builder writes this; it holds the endpoint of the last request built.
	 */
	private String path;

	public Context ctx;
	public String mode;
	public String shopId;
	public String order;
	public int target;
	/**
	 * Sent as appId by the stamp detail and stamp list requests only.
	 */
	public String appId = "1";
	public String searchKeyword;
	public String searchLat;
	public String searchLon;
	public String searchGenreId;
	public List<String> searchGenre;
	public int open;
	public int type;
	public String did;
	public String searchAr;
	public String uuid;
	public String subId;
	public int top;
	public int major, minor;

	/**
	 * Ids in the order of the answer's "order" array; index i of a list screen is shopList.get(i).
	 */
	public static List<String> shopList;
	/**
	 * Raw map from id string to JSONObject row (loadShop stores its detail the same way), so
	 * readers cast the values.
	 */
	public static HashMap shopData;

	/** The whole parsed answer of the request (null when it failed). */
	public JSONObject rootObject;
	/** Stamp card header: user_score, clear, msg, login_score_flag, login_score (null when missing). */
	public JSONObject jsonObject;

	/**
	 * Replaces the static collections, which discards results loaded through any other instance.
	 */
	public shopDataObject(){
		// An empty shopId means loadShopList sends no "cource" param until a caller sets one.
		mode = "1";
		shopId = "";
		target = 0;
		shopList = new ArrayList<String>();
		shopData = new HashMap();
		searchGenre = new ArrayList<String>();
	}

	/**
	 * Spot search (returnId 0 and 2-7). A non-empty shopId asks for the spots of that course
	 * ("cource" param); otherwise the genre list and keyword filter the spots.
	 */
	public void loadShopList(){
		// Emptied before the request, so a failed or unreachable request leaves both collections
		// empty rather than showing the previous screen's rows.
		shopList.clear();
		shopData.clear();
		Uri.Builder b = builder("/shopSearch.php");
		param(b, "mode", mode);
		// The int fields are always sent, as "0" when never set; the String fields are skipped
		// while null.
		param(b, "type", Integer.toString(type));
		param(b, "open", Integer.toString(open));
		param(b, "top", Integer.toString(top));
		param(b, "order", order);
		param(b, "did", did);
		param(b, "uuid", uuid);
		if( shopId != null && shopId.length() > 0 ) param(b, "cource", shopId);
		// The genre list goes out comma-joined, e.g. ["2","5"] as genre=2,5; an empty list sends
		// no genre param at all.
		if( searchGenre != null && searchGenre.size() > 0 ) param(b, "genre", join(searchGenre));
		param(b, "genreId", searchGenreId);
		param(b, "keyword", searchKeyword);
		param(b, "lat", searchLat);
		param(b, "lon", searchLon);
		param(b, "ar", searchAr);
		readList(get(b));
	}

	/**
	 * Spot detail. Does not clear shopData: the detail is stored under shopId.
	 */
	public void loadShop(){
		Uri.Builder b = builder("/shopDetail.php");
		param(b, "id", shopId);
		param(b, "mode", mode);
		param(b, "did", did);
		JSONObject json = parse(get(b));
		// No body or unparsable JSON: shopData is left as it was.
		if( json == null ) return;
		try {
			// getJSONObject throws when "data" is missing or not an object, and the empty catch
			// then stores nothing.
			shopData.put(shopId, json.getJSONObject("data"));
		} catch (JSONException e) {
		}
	}

	/** よかね (like) for the spot shopId from this device; the answer goes to rootObject. */
	public void doYokane(){
		Uri.Builder b = builder("/yokane.php");
		param(b, "id", shopId);
		param(b, "did", did);
		// The answer is only kept in rootObject; shopList and shopData are untouched.
		parse(get(b));
	}

	/** News list. */
	public void loadInfoList(){
		shopList.clear();
		shopData.clear();
		Uri.Builder b = builder("/infoList.php");
		param(b, "mode", mode);
		param(b, "order", order);
		readList(get(b));
	}

	/** Rows of the stamp card shopId for this device; the card's header goes to jsonObject. */
	public void loadStampDetail(){
		shopList.clear();
		shopData.clear();
		Uri.Builder b = builder("/stampDetail.php");
		param(b, "id", shopId);
		param(b, "did", did);
		param(b, "appId", appId);
		// readStamp fills shopList/shopData with the card's rows and then sets jsonObject from
		// "card".
		readStamp(get(b));
	}

	/** Records row subId of card shopId for this device and reads the updated card. */
	public void loadStamp(){
		shopList.clear();
		shopData.clear();
		Uri.Builder b = builder("/stamp.php");
		param(b, "id", shopId);
		param(b, "subId", subId);
		param(b, "did", did);
		// Same answer shape as loadStampDetail, so the screen can redraw the card from the result
		// of the stamp.
		readStamp(get(b));
	}

	/** Stamp card list. */
	public void loadStampList(){
		shopList.clear();
		shopData.clear();
		Uri.Builder b = builder("/stampList.php");
		param(b, "did", did);
		param(b, "appId", appId);
		readList(get(b));
	}

	/** Photo frame at searchLat/searchLon: rootObject gets errCode, and img or msg. */
	public void searchPhoto(){
		Uri.Builder b = builder("/photoSearch.php");
		param(b, "lat", searchLat);
		param(b, "lon", searchLon);
		param(b, "did", did);
		parse(get(b));
	}

	/**
	 * Same list shape as the other lists, read through readList into shopList/shopData.
	 */
	public void loadBookList(){
		shopList.clear();
		shopData.clear();
		Uri.Builder b = builder("/bookList.php");
		param(b, "mode", mode);
		readList(get(b));
	}

	public void getServerDB(){
		// The answer is only kept in rootObject.
		Uri.Builder b = builder("/serverDB.php");
		param(b, "mode", mode);
		parse(get(b));
	}

	/** Top screen data: rootObject.data.count is the number of news items. */
	public void getTopData(){
		Uri.Builder b = builder("/topData.php");
		param(b, "mode", mode);
		param(b, "did", did);
		parse(get(b));
	}

	public void getPublishData(int tab, String publishId){
		Uri.Builder b = builder("/publishData.php");
		// tab is sent as its decimal text; a null publishId is left out and the answer goes to
		// rootObject.
		param(b, "tab", Integer.toString(tab));
		param(b, "id", publishId);
		parse(get(b));
	}

	/** Registers the push token. */
	public void sendDeviceToken(String token){
		Uri.Builder b = builder("/deviceToken.php");
		// A null token sends the request with no token param; the answer goes to rootObject.
		param(b, "token", token);
		parse(get(b));
	}

	private Uri.Builder builder(String p){
		// Every endpoint is plain http to authority; the query starts empty and param appends to
		// the returned builder.
		path = p;
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme(scheme);
		uriBuilder.authority(authority);
		uriBuilder.path(path);
		return uriBuilder;
	}

	// null values are left out (Uri.Builder would send the text "null")
	private static void param(Uri.Builder b, String key, String value){
		// appendQueryParameter percent-encodes both key and value.
		if( value != null ) b.appendQueryParameter(key, value);
	}

	/**
	 * Comma-joins in list order with no spaces: ["2","5"] gives "2,5", and an empty list gives "".
	 */
	private static String join(List<String> list){
		StringBuilder sb = new StringBuilder();
		for( String s : list ){
			// The separator goes before every element except the first.
			if( sb.length() > 0 ) sb.append(",");
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * GET with 10 s connect/read timeouts. Returns the body, or null on any failure or a status
	 * other than 200.
	 */
	private String get(Uri.Builder uriBuilder){
		// A new client for every call; its connection manager is shut down at the end whatever the
		// outcome.
		HttpClient client = new DefaultHttpClient();
		// httpのタイムアウトを指定。
		final HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		HttpGet method = new HttpGet(uriBuilder.toString());

		// サーバと通信し結果を格納する
		HttpResponse response = null;
		try {
			// An IOException (refused connection, timeout) leaves response null, and the method
			// then returns null.
			response = client.execute( method );
		} catch (IOException e) {
		}

		// 結果を文字列に変換
		String responseBody = null;
		// Any status but 200 is dropped even with a well-formed body, as the 500 case in
		// DataLayerTest expects.
		if( response != null && response.getStatusLine().getStatusCode()==200) {
			final HttpEntity entity = response.getEntity();
			try {
				responseBody = EntityUtils.toString(entity, "UTF-8");
			} catch (ParseException e) {
			} catch (IOException e) {
			} finally {
				try {
					// Releases the entity's stream whether reading it worked or not.
					entity.consumeContent();
				} catch (IOException e) {
				}
			}
		}
		client.getConnectionManager().shutdown();
		return responseBody;
	}

	/** Parses the body into rootObject. Returns null (rootObject left null) on a missing body or bad JSON. */
	private JSONObject parse(String body){
		// Returns before touching rootObject when there is no body.
		if( body == null ) return null;
		try {
			// Throws JSONException for malformed text or a top-level array; the catch swallows it.
			rootObject = new JSONObject(body);
		} catch (JSONException e) {
		}
		return rootObject;
	}

	/**
	 * Reads {"data":{id:{...}},"order":[ids]} into shopList/shopData in the order given. An id
	 * missing from data stops the loop, keeping the entries before it.
	 */
	private JSONObject readList(String body){
		JSONObject json = parse(body);
		if( json == null ) return null;
		try {
			// Both keys are read before the clear below, so an answer lacking them leaves the
			// collections as the caller left them.
			JSONObject data = json.getJSONObject("data");
			JSONArray order = json.getJSONArray("order");
			shopList.clear();
			shopData.clear();
			// With order ["1","2","7","3"] the list becomes 1, 2, 7, 3; if "7" were absent from
			// data, getJSONObject would throw after 1 and 2 were added, leaving those two.
			for ( int i = 0; i < order.length(); i ++ ){
				String id = order.getString(i);
				// Fetched before either add, so shopList and shopData always hold the same ids.
				JSONObject row = data.getJSONObject(id);
				shopList.add(id);
				shopData.put(id, row);
			}
		} catch (JSONException e) {
		}
		// Returns the parsed object even when the rows failed, so readStamp can still read "card".
		return json;
	}

	private void readStamp(String body){
		JSONObject json = readList(body);
		// optJSONObject gives null when "card" is missing or not an object; when there is no
		// usable body, jsonObject keeps its previous value.
		if( json != null ) jsonObject = json.optJSONObject("card");
	}
}
