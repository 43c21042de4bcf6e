/*
 * Runs one data request off the UI thread, chosen by the integer returnId the caller sets, and
 * then notifies the screen that asked for it. The caller fills the public fields and calls
 * execute(). onPreExecute copies those fields into a fresh shopDataObject or courceDataObject.
 * doInBackground calls the loader on that object that matches returnId, and onPostExecute closes
 * any progress dialog and calls a static method on the activity tied to that returnId. loadData
 * and fileDownload form a separate blocking HTTP GET helper that does not touch the data objects.
 */
package travel.itours.miyoshi;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class DataDownloadTask extends AsyncTask<String, String, String> {

    // 呼び出し変数
    public int returnId;
    public String requestFile;
    public String filename;
    public ByteArrayBuffer downloadFile = null;
    public String mode;
    public String shopId;
    public String order;
    public Context ctx;
    public int target;
    public String appId;
    public String tabId;
    public String subId;
    public String publishId;
    public String hash;
    public int open;
    public int type;
    public String did;
    public String searchKeyword;
    public String searchLat;
    public String searchLon;
    public String searchAr;
    public String searchGenreId;
    /**
     * Static, so a genre list set through one task is seen by every later task; only the setup
     * branch for returnId below 10 passes it on.
     */
    public static List<String> searchGenre;
    public int top;
    public String uuid;
    public String deviceToken;
    public int major,minor;
    public String version;

    public shopDataObject shopData;
    public courceDataObject courceData;

    /**
     * Optional; onPostExecute dismisses it if it is still showing and then drops the reference.
     */
    public ProgressDialog mDialog = null;

    /**
     * Runs on a worker thread after onPreExecute, so it relies on the object onPreExecute built
     * for this returnId: IDs 11 to 16 use courceData, and every other handled ID uses shopData. An
     * ID with no matching branch does no work here.
     */
    @Override
    protected String doInBackground(String... args) {

        if(returnId==0)  shopData.loadShopList();

        if(returnId==1)  shopData.loadShop();

        if(returnId==2)  shopData.loadShopList();
        if(returnId==3)  shopData.loadShopList();
        if(returnId==4)  shopData.loadShopList();
        if(returnId==5)  shopData.loadShopList();
        if(returnId==6)  shopData.loadShopList();
        if(returnId==7)  shopData.loadShopList();

        if(returnId==11)  courceData.loadShopList();
        if(returnId==12)  courceData.loadShop();
        if(returnId==13)  courceData.loadShop();
        if(returnId==15)  courceData.loadCampaignList();
        if(returnId==16)  courceData.loadCampaign();

        if(returnId==21)  shopData.doYokane();

        if(returnId==31)  shopData.loadInfoList();
        if(returnId==32)  shopData.loadStampDetail();
        // Three IDs share one load, and onPostExecute then routes them apart: 33 and 35 go to the
        // showShop of two different activities, and 36 closes the photo window.
        if(returnId==33 || returnId==35 || returnId==36)  shopData.loadStamp();
        if(returnId==34)  shopData.loadStampList();

        if(returnId==42)  shopData.searchPhoto();
        if(returnId==43)  shopData.searchPhoto();
        if(returnId==43)  shopData.searchPhoto();

        if(returnId==51)  shopData.loadBookList();

        if(returnId==91)  shopData.getServerDB();
        if(returnId==92)  shopData.getTopData();
        if(returnId==101)  shopData.getTopData();
        // tabId must hold a decimal integer; Integer.parseInt throws NumberFormatException on null
        // or on other text, ending the background work with that exception.
        if(returnId==110)  shopData.getPublishData(Integer.parseInt(this.tabId),this.publishId);

        // 1001 falls into onPreExecute's returnId >= 20 branch, so shopData exists, but no screen
        // is notified afterwards.
        if(returnId==1001)  shopData.sendDeviceToken(this.deviceToken);

        // Always null; onPostExecute ignores it and acts on returnId alone.
        return null;
    }

    /*
        download file
     */
    private ByteArrayBuffer fileDownload(){

        byte[] bytes;
        bytes = loadData(requestFile);
        if(bytes==null){
            return null;
        }
        // 結果をByteArrayBufferで返す
        final ByteArrayBuffer buffer = new ByteArrayBuffer(10000);
        buffer.append(bytes, 0, bytes.length);

        return buffer;
    }

    /**
     * HttpGetで対象ファイルをロードして返す。
     */
    public byte[] loadData(String urlStr) {
        final DefaultHttpClient httpClient =  new DefaultHttpClient();
        HttpResponse response;
        HttpEntity entity;
        final  HttpGet request = new HttpGet(urlStr);
        byte[] res = null;

        // HttpGetリクエスト
        try {
            response = httpClient.execute(request);

            // 正常かどうかをステータスコードで判定
            int status = response.getStatusLine().getStatusCode();
            if(status == HttpStatus.SC_OK){
                entity = response.getEntity();
                res = EntityUtils.toByteArray(entity);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    // ロード開始前処理
    protected void onPreExecute() {

        // Both of the first two branches copy the same fields, including subId and major/minor,
        // which the below-10 branch does not pass.
        if(returnId >= 100 && returnId < 1000){
            shopData = new shopDataObject();

            shopData.mode = mode;
            shopData.shopId = shopId;
            shopData.order = order;
            shopData.searchLat = searchLat;
            shopData.searchLon = searchLon;
            shopData.target = target;
            shopData.appId = appId;
            shopData.open = open;
            shopData.type = type;

            shopData.did = did;
            shopData.uuid = uuid;
            shopData.subId = subId;
            shopData.top = top;

            shopData.major = major;
            shopData.minor = minor;
        }
        else if(returnId >= 20){
            shopData = new shopDataObject();
            shopData.mode = mode;
            shopData.shopId = shopId;
            shopData.order = order;
            shopData.searchLat = searchLat;
            shopData.searchLon = searchLon;
            shopData.target = target;
            shopData.appId = appId;
            shopData.open = open;
            shopData.type = type;

            shopData.did = did;
            shopData.uuid = uuid;
            shopData.subId = subId;
            shopData.top = top;

            shopData.major = major;
            shopData.minor = minor;
        }
        else if(returnId >= 10){
            // Course requests carry only five values, and appId is fixed to "1" whatever the
            // caller's appId holds.
            courceData = new courceDataObject();
            courceData.mode = mode;
            courceData.shopId = shopId;
            courceData.order = order;
            courceData.target = target;
            courceData.appId = "1";
        }
        else{
            // The only branch that passes ctx and the search keyword, area and genre fields.
            shopData = new shopDataObject();
            shopData.ctx = ctx;
            shopData.mode = mode;
            shopData.shopId = shopId;
            shopData.order = order;
            shopData.target = target;
            shopData.appId = appId;
            shopData.searchKeyword = searchKeyword;
            shopData.searchLat = searchLat;
            shopData.searchLon = searchLon;
            shopData.searchGenreId = searchGenreId;
            shopData.searchGenre = searchGenre;
            shopData.open = open;
            shopData.type = type;

            shopData.did = did;
            shopData.searchAr = searchAr;
            shopData.uuid = uuid;
            shopData.top = top;

        }
    }


    // ロード終了時処理
    @Override
    protected void onPostExecute(String result) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // 101 loads the same top data as 92, but it also tells MainActivity that loading has
        // finished.
        if(returnId == 101){
            MainActivity.dataLoaded();
        }

        if(returnId == 0){
            SpotSearchActivity.showShop();
        }
        if(returnId == 1){
            ShopDetailActivity.showShop();
        }
        if(returnId == 7){
            SpotSearchActivity.showShop();
        }
        if(returnId == 21){
            ShopDetailActivity.doneYokane();
        }

        if(returnId == 31){
            InfoActivity.showShop();
        }
        if(returnId == 32){
            StampActivity.showShop();
        }
        if(returnId == 33){
            StampActivity.showShop();
        }
        if(returnId == 36){
            WithPhotoActivity.closeWindow();
        }
        if(returnId == 35){
            QrActivity.showShop();
        }
        if(returnId == 34){
            StampListActivity.showShop();
        }
        if(returnId == 5){
            MyNaviDoActivity.showShop();
        }
        if(returnId == 7){
            SpotSearchActivity.showShop();
        }
        if(returnId == 11){
            MyNaviActivity.showShop();
        }
        if(returnId == 12){
            CourceDetailActivity.showShop();
        }
        if(returnId == 13){
            MyNaviDoActivity.courceLoaded();
        }
        if(returnId == 15){
            CampaignListActivity.showShop();
        }
        if(returnId == 16){
            CampaignDetailActivity.showShop();
        }
        if(returnId == 42){
            WithPhotoActivity.searchDone();
        }

        mDialog = null;
    }

}
