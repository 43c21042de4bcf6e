/*
 * Fetches course and campaign lists and details over HTTP from the host in YoshizouUtil.apiUri and
 * keeps the parsed JSON in static fields shared by every instance. Callers set the static genre,
 * shopId, mode and location, then call a load method; list loads fill shopList with IDs in server
 * order and shopData with ID to JSON object, while detail loads put one object into shopData under
 * shopId. Each load blocks the calling thread on the network. Network, HTTP status and JSON
 * failures are all swallowed: list loads then leave both collections empty, and detail loads leave
 * them unchanged.
 */
package travel.itours.miyoshi;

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

public class courceDataObject {

	/**
	 * Copied from YoshizouUtil.apiUri when the instance is created, so a later change to apiUri
	 * does not reach an existing instance.
	 */
	private String authority = YoshizouUtil.apiUri;
	private String scheme = "http";
	/**
	 * Overwritten by each load method just before it builds its URL.
	 */
	private String path;
	public String appId = "1";

	public static int genre;
	public static String  location;
	public static String  shopId;
	public static String  order;
	public static String mode;
	public int target;
	public static List<String> shopList;
	/**
	 * Raw map from ID string to JSONObject; list loads replace its contents and detail loads add
	 * or replace one entry.
	 */
	public static HashMap shopData;

	public static List<String> searchGenre;

	/**
	 * Creating any instance resets the shared statics and empties the shared collections seen by
	 * other instances; genre and order keep their previous values.
	 */
	public courceDataObject(){
		mode = "1";
		location = "";
		shopId = "";
		target = 0;
		shopList = new ArrayList<String>();
		shopData = new HashMap();
		searchGenre = new ArrayList<String>();
	}

	/**
	 * Requests /campaignSearch.php with genre, id, mode and location plus fixed appId=1, order=0
	 * and desc=1, and rebuilds shopList and shopData from the reply.
	 */
	public void loadCampaignList(){
		HttpClient client = new DefaultHttpClient();
		// httpのタイムアウトを指定。
		final HttpParams httpParams = client.getParams();
		// Both limits are in milliseconds; a timeout surfaces as an IOException and is swallowed
		// below.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		// Clearing before the request means any failure later leaves empty results rather than
		// those of an earlier search.
		shopList.clear();
		shopData.clear();

		Uri.Builder uriBuilder = new Uri.Builder();
		path = "/campaignSearch.php";
		uriBuilder.scheme(scheme);
		uriBuilder.authority(authority);
		uriBuilder.path(path);
		uriBuilder.appendQueryParameter("genre",Integer.toString(genre));
		uriBuilder.appendQueryParameter("id",shopId);
		uriBuilder.appendQueryParameter("appId","1");
		uriBuilder.appendQueryParameter("mode",mode);
		uriBuilder.appendQueryParameter("order","0");
		uriBuilder.appendQueryParameter("desc","1");
		uriBuilder.appendQueryParameter("location",location);
		String uriString = uriBuilder.toString();

		HttpGet method = new HttpGet(uriString);

		// サーバと通信し結果を格納する
		HttpResponse response = null;
		try {
			// Connection errors and timeouts leave response null, and the method then returns with
			// empty results.
			response = client.execute( method );
		} catch (IOException e) {
		}

		// 結果を文字列に変換
		String responseBody = null;
		// Any status other than 200 leaves responseBody null, so nothing is parsed.
		if( response != null && response.getStatusLine().getStatusCode()==200) {
			final HttpEntity entity = response.getEntity();
			try {
				responseBody = EntityUtils.toString(entity);
			} catch (ParseException e) {
			} catch (IOException e) {
			} finally {
				try {
					// Releases the response content even when reading it failed.
					entity.consumeContent();
				} catch (IOException e) {
				}
			}
		}
		// Each call builds its own client, so shutting it down here frees that call's connections.
		client.getConnectionManager().shutdown();
		if(responseBody == null) return;
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			JSONObject data = json.getJSONObject("data");
			// The response must hold a "data" object keyed by ID and an "order" array of IDs.
			// shopList follows the order array; both hold the IDs as strings, also when the
			// order array gives numbers.
			JSONArray order = json.getJSONArray("order");
			shopList.clear();
			shopData.clear();

			// An ID listed in order but missing from data throws and ends the loop, keeping only
			// the entries added before it. Example: order [5, 7, 9] with no "7" in data leaves
			// shopList as ["5"].
			for ( int i = 0; i < order.length(); i ++ ){
				String shopId = order.getString(i);
				JSONObject shop = data.getJSONObject(shopId);
				shopList.add(shopId);
				shopData.put(shopId, shop);
			}
		} catch (JSONException e) {
		}

	}
	/**
	 * Same flow and response layout as loadCampaignList, against /courceSearch.php.
	 */
	public void loadShopList(){
		HttpClient client = new DefaultHttpClient();
		// httpのタイムアウトを指定。
		final HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		shopList.clear();
		shopData.clear();

		Uri.Builder uriBuilder = new Uri.Builder();
		path = "/courceSearch.php";
		uriBuilder.scheme(scheme);
		uriBuilder.authority(authority);
		uriBuilder.path(path);
		uriBuilder.appendQueryParameter("genre",Integer.toString(genre));
		uriBuilder.appendQueryParameter("id",shopId);
		uriBuilder.appendQueryParameter("appId","1");
		uriBuilder.appendQueryParameter("mode",mode);
		uriBuilder.appendQueryParameter("order","0");
		uriBuilder.appendQueryParameter("desc","1");
		uriBuilder.appendQueryParameter("location",location);
		String uriString = uriBuilder.toString();

		HttpGet method = new HttpGet(uriString);

		// サーバと通信し結果を格納する
		HttpResponse response = null;
		try {
			response = client.execute( method );
		} catch (IOException e) {
		}

		// 結果を文字列に変換
		String responseBody = null;
		if( response != null && response.getStatusLine().getStatusCode()==200) {
			final HttpEntity entity = response.getEntity();
			try {
				responseBody = EntityUtils.toString(entity);
			} catch (ParseException e) {
			} catch (IOException e) {
			} finally {
				try {
					entity.consumeContent();
				} catch (IOException e) {
				}
			}
		}
		client.getConnectionManager().shutdown();
		if(responseBody == null) return;
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			JSONObject data = json.getJSONObject("data");
			// A reply without both "data" and "order" throws JSONException, leaving the
			// collections empty from the clear at the start.
			JSONArray order = json.getJSONArray("order");
			shopList.clear();
			shopData.clear();

			for ( int i = 0; i < order.length(); i ++ ){
				String shopId = order.getString(i);
				JSONObject shop = data.getJSONObject(shopId);
				shopList.add(shopId);
				shopData.put(shopId, shop);
			}
		} catch (JSONException e) {
		}

	}

	/**
	 * Requests /courceDetail.php for the current shopId with mode and location; the collections
	 * are not cleared first, so a failed request keeps the previous entry.
	 */
	public void loadShop(){
		HttpClient client = new DefaultHttpClient();
		// httpのタイムアウトを指定。
		final HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		Uri.Builder uriBuilder = new Uri.Builder();
		path = "/courceDetail.php";
		uriBuilder.scheme(scheme);
		uriBuilder.authority(authority);
		uriBuilder.path(path);
		uriBuilder.appendQueryParameter("id",shopId);
		uriBuilder.appendQueryParameter("appId","1");
		uriBuilder.appendQueryParameter("mode",mode);
		uriBuilder.appendQueryParameter("location",location);
		String uriString = uriBuilder.toString();

		HttpGet method = new HttpGet(uriString);

		// サーバと通信し結果を格納する
		HttpResponse response = null;
		try {
			response = client.execute( method );
		} catch (IOException e) {
		}

		// 結果を文字列に変換
		String responseBody = null;
		if( response != null && response.getStatusLine().getStatusCode()==200) {
			final HttpEntity entity = response.getEntity();
			try {
				responseBody = EntityUtils.toString(entity);
			} catch (ParseException e) {
			} catch (IOException e) {
			} finally {
				try {
					entity.consumeContent();
				} catch (IOException e) {
				}
			}
		}
		client.getConnectionManager().shutdown();
		if(responseBody == null) return;
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			JSONObject data = json.getJSONObject("data");
			// Stored under the same static shopId sent as id, adding the entry or replacing one
			// left by a list load; shopList is not changed.
			shopData.put(shopId, data);
		} catch (JSONException e) {
		}

	}
	/**
	 * Same flow as loadShop, against /campaignDetail.php.
	 */
	public void loadCampaign(){
		HttpClient client = new DefaultHttpClient();
		// httpのタイムアウトを指定。
		final HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		Uri.Builder uriBuilder = new Uri.Builder();
		path = "/campaignDetail.php";
		uriBuilder.scheme(scheme);
		uriBuilder.authority(authority);
		uriBuilder.path(path);
		uriBuilder.appendQueryParameter("id",shopId);
		uriBuilder.appendQueryParameter("appId","1");
		uriBuilder.appendQueryParameter("mode",mode);
		uriBuilder.appendQueryParameter("location",location);
		String uriString = uriBuilder.toString();

		HttpGet method = new HttpGet(uriString);

		// サーバと通信し結果を格納する
		HttpResponse response = null;
		try {
			response = client.execute( method );
		} catch (IOException e) {
		}

		// 結果を文字列に変換
		String responseBody = null;
		if( response != null && response.getStatusLine().getStatusCode()==200) {
			final HttpEntity entity = response.getEntity();
			try {
				responseBody = EntityUtils.toString(entity);
			} catch (ParseException e) {
			} catch (IOException e) {
			} finally {
				try {
					entity.consumeContent();
				} catch (IOException e) {
				}
			}
		}
		client.getConnectionManager().shutdown();
		if(responseBody == null) return;
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			JSONObject data = json.getJSONObject("data");
			// Replaces any summary object a list load stored for this ID with the detail object.
			shopData.put(shopId, data);
		} catch (JSONException e) {
		}

	}
}
