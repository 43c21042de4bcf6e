/*
 * Shows a scrollable list of stamp entries fetched by a DataDownloadTask and opens StampActivity
 * for the one tapped. onCreate sizes the views and stores the activity, dialog and row container
 * in static fields. onResume then calls loadData, which shows a progress dialog and starts a fresh
 * task in ht. showShop reads that task's shopData, dismisses the dialog and rebuilds one row per
 * entry, and each row's button leads to stampDetail. The static methods work only after onCreate
 * has set ctx, mDialog and scrollView.
 */
package travel.itours.miyoshi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import org.json.JSONObject;

public class StampListActivity extends Activity {
	
	/**
	 * Static so the static loadData, showShop and stampDetail can reach the activity; each
	 * onCreate replaces it with the newest instance.
	 */
	static Context ctx;
	 
    /**
     * Scale factor from design units to pixels: every size below is a 640-unit-wide design value
     * times per, so with per 1.5 the 70-unit header becomes 105 px.
     */
    static float per;
    /**
     * Passed to the task as its appId string, so the default gives "1".
     */
    static int lang=1;
    static int make,action;
    static int stamp_object_id;
    
    
    static int no;
    
    int width;
    int height;
    File picFile;
    /**
     * Holds the row container rather than a ScrollView; showShop clears and refills it.
     */
    static LinearLayout scrollView;
    
    static LocationManager locMan ;
    static volatile Location curLocation;
    
    @Override
    public void  onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stamp);
        
        
        width = (int)YoshizouUtil.screenWidth;
        height = (int)YoshizouUtil.screenHeight;
        per = YoshizouUtil.screenPer;
        
        ctx = this;
        
       ImageButton backBtn = (ImageButton) findViewById(R.id.header_btn_back);
       RelativeLayout.LayoutParams rParams;
       
       backBtn.setOnClickListener(new View.OnClickListener(){
 		  @Override
		  public void onClick(View view) {
			  finish();
		    }
		  	});
     
              
        mDialog = new ProgressDialog(this);
        
        
        ScrollView mainArea = (ScrollView) findViewById(R.id.main_scrollview);
        // Fills the width and the height left below the 70-unit header: with height 1920 and per
        // 1.5 that is 1920 - 105 = 1815 px, placed 105 px from the top.
        rParams = new RelativeLayout.LayoutParams((int)(640*per),(int)(height-70*per));
        rParams.setMargins((int)(0*per), (int)(70*per), 0, 0);
 		mainArea.setLayoutParams(rParams);
 		
 		rParams = new RelativeLayout.LayoutParams((int)(100*per),(int)(70*per));
        rParams.setMargins((int)(0*per), (int)(0*per), 0, 0);
        backBtn.setLayoutParams(rParams);
        
        scrollView = (LinearLayout) findViewById(R.id.sagemon_scrollview);
          
    }
    
    static ProgressDialog mDialog;
    static DataDownloadTask ht;
    /**
     * Each call replaces ht with a new task, so showShop and stampDetail read whichever task was
     * started last. The values set on the task are passed as they stand. The user cannot cancel
     * the dialog; it stays up until showShop or the next loadData dismisses it.
     */
    public static void loadData(){
        mDialog.setCancelable(false); 
        // Dismisses a dialog still showing from an earlier call before it is shown again.
        if(mDialog!=null && mDialog.isShowing()){
        mDialog.dismiss();
        }
        mDialog.setMessage("データを読み込み中です");
        mDialog.show();
        ht = new DataDownloadTask();
        ht.returnId = 34;
        ht.ctx = ctx;
        ht.mode = "2";
        
        ht.did = YoshizouUtil.getUUID(ctx);
        ht.order = "3";
        ht.shopId = "";
        ht.appId = ""+lang;        
        ht.execute();  
    }
    
    @Override
    protected void  onResume(){
    		Log.d("itours","onResume");
            // Starts a new download on every return to this screen, including coming back from a
            // stamp's detail screen.
            loadData();
            super.onResume();
    }

    /**
     * Rebuilds the rows in shopList order. Each key is looked up in the shopData map to get a JSON
     * object with title, desc and stamp_id. It needs ht to hold a task whose data is already
     * filled.
     */
    public static void showShop(){
    		Log.d("itours","showShop");
            if(mDialog!=null && mDialog.isShowing()){
            mDialog.dismiss();
            }
                    
            RelativeLayout.LayoutParams rParams;
            RelativeLayout l;
            MyImageButton btn;
            TextView tv;
            ImageView iv;
    		// Clears the earlier rows so a repeated call, as after each onResume, does not
    		// duplicate entries.
    		scrollView.removeAllViews();
    		
            String key;
            try{
            for(int i=0;i<ht.shopData.shopList.size();i++){
            		key = ht.shopData.shopList.get(i);
            		JSONObject val = (JSONObject) ht.shopData.shopData.get(key);
            		
            		l= new RelativeLayout(ctx);
            		
            		rParams = new RelativeLayout.LayoutParams((int)(640*per),(int)(240*per));
            		rParams.setMargins((int)(0*per), (int)(0*per), 0, 0);
            		scrollView.addView(l,rParams);
            		
            		
            		btn = new MyImageButton(ctx);
            		btn.setBackgroundResource(R.drawable.stamp_btn1);
            		// Stores the row index so stampDetail can find the same entry in shopList.
            		btn.no = i;
            		btn.setOnClickListener(new View.OnClickListener(){
            			@Override
            			public void onClick(View v) {
            				stampDetail((MyImageButton)v);
            			}
            		});
            		
            		// Insets the button 19 units from the left and 15 from the top inside its 640
            		// x 240 row, giving a 602 x 213 background.
            		rParams = new RelativeLayout.LayoutParams((int)(602*per),(int)(213*per));
            		rParams.setMargins((int)(19*per), (int)(15*per), 0, 0);
            		l.addView(btn,rParams);
            		
            		tv = new TextView(ctx);
             		rParams = new RelativeLayout.LayoutParams((int)(460*per),(int)(50*per));
                    
         			rParams.setMargins((int)(90*per), (int)(20*per), 0, 0);

            		tv.setText(val.getString("title"));
            		tv.setTextColor(Color.BLACK);
            		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(22*per));
            		tv.setGravity(Gravity.CENTER_VERTICAL);
            		l.addView(tv,rParams);
            		
            		tv = new TextView(ctx);
             		rParams = new RelativeLayout.LayoutParams((int)(380*per),(int)(130*per));       
         			rParams.setMargins((int)(230*per), (int)(80*per), 0, 0);
            		tv.setText(val.getString("desc"));
            		tv.setTextColor(Color.BLACK);
            		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(23*per));
            		tv.setGravity(Gravity.CENTER_VERTICAL);
            		l.addView(tv,rParams);                    
            
            		
            		iv = new ImageView(ctx);
            		rParams = new RelativeLayout.LayoutParams((int)(180*per),(int)(132*per));   
         			rParams.setMargins((int)(36*per), (int)(84*per), 0, 0);
         			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
         			// Builds the image URL from stamp_id; for example, a stamp_id of 7 loads
         			// /point/101/7.jpg from the image domain.
         			Glide.with(ctx).load("https://"+YoshizouUtil.imgDomain+"/point/101/"+val.getString("stamp_id")+".jpg").into(iv);
            		
           			l.addView(iv,rParams);
            	}             
            }catch(Exception e){
        		Log.d("itours","Err:"+e);
        		e.printStackTrace();
            }
            
    }

    
    
    
    
    /**
     * Maps the tapped button's index back into shopList, so it relies on ht still holding the list
     * the rows were built from. A failure while reading stamp_id or starting the activity is
     * ignored and nothing opens.
     */
    public static void stampDetail(MyImageButton v){
    	String key = ht.shopData.shopList.get(v.no);
		JSONObject val = (JSONObject) ht.shopData.shopData.get(key);
		Intent intent = new Intent(ctx, StampActivity.class);
		try{
		intent.putExtra("StampId", val.getString("stamp_id"));
		intent.setAction(Intent.ACTION_VIEW);
		ctx.startActivity(intent);
		}catch(Exception e){}
	}
}
