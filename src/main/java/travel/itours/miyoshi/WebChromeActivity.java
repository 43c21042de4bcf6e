/*
 * Shows the page given by the "url" extra in a WebView and routes each link: the start page and
 * one further link load in place, object and ihttp links open app screens, and the rest go to an
 * outside app. onCreate wires a chrome client for JavaScript confirm dialogs and file inputs, a
 * view client for link routing, and a notice bar shown for tabs 3 and 5. onResume lays out the
 * views and loads the page only the first time. The firstLoad flag is reset on each resume. Image
 * picks return through onActivityResult to mFilePathCallback.
 */
package travel.itours.miyoshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebChromeActivity extends Activity {
	/**
	 * Static, so a later instance's onCreate replaces the value that every instance's link check
	 * compares against.
	 */
	static String url;
	/**
	 * 0 means the next unmatched link may load inside the WebView. It is set to 1 once that
	 * happens and reset to 0 by onResume.
	 */
	int firstLoad = 0;
	/**
	 * Set after the first loadUrl, so returning to the screen keeps the current page instead of
	 * reloading it.
	 */
	int loaded = 0;
	
	int tabId;
	
	Context ctx;
	WebView webView;
	TextView topTextView;
	 private ValueCallback<Uri[]> mFilePathCallback;
	 private final int INPUT_FILE_REQUEST_CODE = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        this.ctx = this;
        webView = (WebView) findViewById(R.id.webView1);
        
        Intent intent = getIntent();
        
        url = intent.getStringExtra("url");
        
        // The extra is parsed from a string, so a non-numeric value throws here; tabId picks the
        // notice bar and the web view margin.
        if(intent.hasExtra("tabId"))
            tabId = Integer.parseInt(intent.getStringExtra("tabId"));
        else
            tabId = 0;
        
        final Context ctx = this;
        
        WebChromeClient wcc = new WebChromeClient() {
          @Override
          public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(ctx)
              .setTitle("")
              .setMessage(message)
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  result.confirm();
                }
              })
              .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  result.cancel();
                }
              })
              .create()
              .show();
            return true;
          }
          
          @Override
          public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
          			// Answers an earlier unanswered request with null before storing the new one,
          			// so no callback is left waiting.
          			if (mFilePathCallback != null) {
                          mFilePathCallback.onReceiveValue(null);
                      }
                      mFilePathCallback = filePathCallback;
                      Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                      i.addCategory(Intent.CATEGORY_OPENABLE);
                      i.setType("image/*");
                      startActivityForResult(i, INPUT_FILE_REQUEST_CODE);
                      return true;
                 }
          
        };
        
        webView.setWebChromeClient(wcc);
        
        webView.setWebViewClient(new WebViewClient(){
            
            
        		@Override
        		public boolean shouldOverrideUrlLoading(WebView view, String url2){
        			// The start page itself loads normally, because false lets the WebView
        			// proceed.
        			if(url.equals(url2)){
        				 return false;
        			}else if(url2.startsWith("object://")){
        				Intent intent = new Intent(ctx, ShopDetailActivity.class);
        				String[] s = url2.substring(9).split("\\/",0);
        				intent.putExtra("ShopId", s[0]);
        				ctx.startActivity(intent);
        			}else if(url2.startsWith("ihttp://")){
        				Log.d("itours","Check1:"+url2);
        				url2 = url2.replace("ihttp://", "https://");
        				Intent intent = new Intent(ctx, WebActivity.class);
        				intent.putExtra("url",url2);
        				ctx.startActivity(intent);
        			}else{
        				// Only the first unmatched link since the last resume loads in place.
        				// After that, each one opens in an outside app, and returning true stops
        				// the WebView from following it.
        				if(firstLoad == 0){
        					firstLoad = 1;
        					return false;
        				}else{
	        				Uri uri = Uri.parse(url2);
	   	         		    Intent i = new Intent(Intent.ACTION_VIEW, uri);
	   	                    startActivity(i);
        				}
        			}
        			return true;
        		}
        	});
        
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);        
        
		float per = YoshizouUtil.screenPer;
        float width = YoshizouUtil.screenWidth;
        float height = YoshizouUtil.screenHeight;
        
        topTextView = (TextView) findViewById(R.id.topTextView);
        topTextView.setTextColor(Color.WHITE);
        topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(18*per));
        
        // By default the bar gets zero height and takes no space; tabs 3 and 5 replace these
        // params with a 30-unit bar.
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams((int)(640*per),(int)(0*per));
        if(tabId == 3){
            topTextView.setBackgroundColor(Color.parseColor("#FFAB529B"));
        	topTextView.setText("【注意】本画面のコンテンツは鹿児島市の公式情報ではありません");
            rParams = new RelativeLayout.LayoutParams((int)(640*per),(int)(30*per));
        }
            
        if(tabId == 5){
        	topTextView.setBackgroundColor(Color.parseColor("#FF574398"));
        	topTextView.setText("【注意】本画面のコンテンツは鹿児島市の公式情報ではありません");
            rParams = new RelativeLayout.LayoutParams((int)(640*per),(int)(30*per));
        }
        
       	// The bar sits under the 70-unit header, which is why onResume moves the web view to 100
       	// units (70 + 30) for those tabs.
       	rParams.setMargins((int)(0*per), (int)(70*per), 0, 0);
       	topTextView.setLayoutParams(rParams);
           
 
       
        final ImageButton backBtn = (ImageButton) findViewById(R.id.header_btn_back);
       
        backBtn.setOnClickListener(new View.OnClickListener(){
  		  @Override
		  public void onClick(View view) {
			  finish();
		    }
		  	});
       
    }
    
    @Override
    public void onResume(){
    	Log.d("itours","D:onResume");
    	 firstLoad = 0;
    	 super.onResume();
    	 
    	 float per = YoshizouUtil.screenPer;
	     float width = YoshizouUtil.screenWidth;
	     float height = YoshizouUtil.screenHeight;
	        
	        //BGを設定
           ImageView bg = (ImageView) findViewById(R.id.imageView1);
           bg.setLayoutParams(new RelativeLayout.LayoutParams((int)(640*per),(int)(960*per)));
          
           RelativeLayout.LayoutParams rParams;
         
           final ImageButton backBtn = (ImageButton) findViewById(R.id.header_btn_back);
           // The back button here is 80 units wide, pinned to the top-left corner.
           rParams = new RelativeLayout.LayoutParams((int)(80*per),(int)(70*per));
           rParams.setMargins((int)(0*per), (int)(0*per), 0, 0);
           backBtn.setLayoutParams(rParams);
           
              
          rParams = (android.widget.RelativeLayout.LayoutParams) webView.getLayoutParams();
           if(tabId == 3){
        	   rParams.setMargins((int)(0*per), (int)(100*per), 0, 0);
       		}else if(tabId == 5){
       			rParams.setMargins((int)(0*per), (int)(100*per), 0, 0);
        	}else{
       			rParams.setMargins((int)(0*per), (int)(70*per), 0, 0);
       		}
           webView.setLayoutParams(rParams);

           // Loading only once keeps the page and its state across trips to the picker or a shop
           // screen.
           if(loaded == 0){
        	   webView.loadUrl(url);
        	   loaded = 1;
           }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        
        // Handles only the picker's request; with no pending callback the result goes to the
        // default handling.
        if(requestCode == INPUT_FILE_REQUEST_CODE){
          if (mFilePathCallback == null) {
              super.onActivityResult(requestCode, resultCode, intent);
              return;
          }
          Uri[] results = null;

          // Check that the response is a good one
          if (resultCode == Activity.RESULT_OK) {
              String dataString = intent.getDataString();
              if (dataString != null) {
                  results = new Uri[]{Uri.parse(dataString)};
              }
          }
         
          Log.d("itours","D"+(results != null ? results[0] : null));
          
          // A null result, from a cancelled pick or missing data, tells the WebView no file was
          // chosen. Clearing the field lets the next chooser start fresh.
          mFilePathCallback.onReceiveValue(results);
          mFilePathCallback = null;
      
      }
  	
  }
}
