/*
 * Shows the page given by the "url" extra in a WebView and routes each link the page follows. A
 * back link closes the screen, object links open ShopDetailActivity, and any other link goes to an
 * outside app. onCreate reads the extras and installs a chrome client for file inputs and a view
 * client for link routing. onResume lays out the views and loads the page. A file input starts an
 * image picker, whose answer comes back through onActivityResult to the callback kept in
 * mFilePathCallback.
 */
package travel.itours.miyoshi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebActivity extends Activity {
	
	/**
	 * Static, so it is shared by all instances and each onCreate replaces it.
	 */
	static String url;
	int firstLoad = 0;
	
	int tabId;
	
	WebView webView;
	TextView topTextView;
	
	 /**
	  * Pending answer for the page's file input. It holds at most one callback, which
	  * onActivityResult answers and clears.
	  */
	 private ValueCallback<Uri[]> mFilePathCallback;
	 private final int INPUT_FILE_REQUEST_CODE = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
       
        webView = (WebView) findViewById(R.id.webView1);
        final Context ctx = this;
        
        Intent intent = getIntent();
        
        url = intent.getStringExtra("url");
        
        // The extra is read as a string and parsed, so a non-numeric value throws
        // NumberFormatException here; tabId only picks the web view's top margin.
        if(intent.hasExtra("tabId"))
            tabId = Integer.parseInt(intent.getStringExtra("tabId"));
        else
            tabId = 0;
        
        
        webView.setWebChromeClient(new WebChromeClient(){
        		@Override
        		public boolean onShowFileChooser(
                        WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    Log.d("itours","D1");
                	
        			// Answers an earlier unanswered request with null before storing the new one,
        			// so no callback is left waiting.
        			if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = filePathCallback;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    // Returning true tells the WebView the chooser is handled here; the picker
                    // offers any image type.
                    startActivityForResult(intent, INPUT_FILE_REQUEST_CODE);
                    return true;
               }
        	});
        webView.setWebViewClient(new WebViewClient(){
        		@Override
        		public boolean shouldOverrideUrlLoading(WebView view, String url2){
        			Log.d("itours","Web:"+url2);
        			if(url2.startsWith("link://back")){
        				finish();
        			}else if(url2.startsWith("object://")){
        				Intent intent = new Intent(ctx, ShopDetailActivity.class);
        				String[] s = url2.substring(9).split("\\/",0);
        				intent.putExtra("ShopId", s[0]);
        				ctx.startActivity(intent);
        			}else{
        				Uri uri = Uri.parse(url2);
   	         		    Intent i = new Intent(Intent.ACTION_VIEW, uri);
   	                    startActivity(i);
        			}
        			return true;
        		}
        	});
        
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);        
        
		float per = YoshizouUtil.screenPer;
        float width = YoshizouUtil.screenWidth;
        float height = YoshizouUtil.screenHeight;
        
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
           rParams = new RelativeLayout.LayoutParams((int)(100*per),(int)(70*per));
           rParams.setMargins((int)(0*per), (int)(0*per), 0, 0);
           backBtn.setLayoutParams(rParams);
           
              
          // Edits the web view's existing params in place; the cast needs them to be
          // RelativeLayout params.
          rParams = (android.widget.RelativeLayout.LayoutParams) webView.getLayoutParams();
           // Tabs 3 and 5 start the web view 100 units down instead of 70; with per 1.5 that is
           // 150 px rather than 105.
           if(tabId == 3){
        	   rParams.setMargins((int)(0*per), (int)(100*per), 0, 0);
       		}else if(tabId == 5){
       			rParams.setMargins((int)(0*per), (int)(100*per), 0, 0);
        	}else{
       			rParams.setMargins((int)(0*per), (int)(70*per), 0, 0);
       		}
           webView.setLayoutParams(rParams);

           
	     // Loads on every resume, including a return from the picker or a shop screen, so the page
	     // starts again from url each time.
	     webView.loadUrl(url);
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
