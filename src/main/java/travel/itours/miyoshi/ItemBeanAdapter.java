/*
 * Builds one list row per ItemBean from the shoplist_row layout. Every size and margin comes from
 * a 640-wide base layout scaled by that item's own per value. The shop photo is loaded with Glide
 * from a URL built from the image domain and the item's id.
 */
package travel.itours.miyoshi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ItemBeanAdapter extends ArrayAdapter<ItemBean> {
	private LayoutInflater mInflater;
	Drawable[] icons;
	private Context context;
	
	public ItemBeanAdapter(Context con, int resid, List<ItemBean> objects) {
		super(con, resid, objects);
		icons = new Drawable[objects.size()];
		this.context = con;
		mInflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * This static field is overwritten on every getView call, so it refers only to the most
	 * recently built row's image view.
	 */
	static ImageView shopImage;
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemBean item = getItem(position);
		double per = item.per;

		// Each call inflates a new row; convertView is not used.
		View view = mInflater.inflate(R.layout.shoplist_row, null);

		//per前提でリストマージン
        LinearLayout tmpLayout  =(LinearLayout)view.findViewById(R.id.object_list_main);
        // A row is 640×290 units, so per 0.5 gives 320×145 pixels; an item left at its default per
        // of 0 collapses to zero size.
        LinearLayout.LayoutParams param21=new LinearLayout.LayoutParams((int)(640*per), (int)(290*per));
        tmpLayout.setLayoutParams(param21);


        TextView text1 = (TextView)view.findViewById(R.id.shop_name);
		text1.setText(item.shop_name);
		text1.setTextColor(Color.BLACK);
		
		RelativeLayout.LayoutParams param5=new RelativeLayout.LayoutParams((int)(540*per), (int)(42*per));
		//左、上、右、下の順番にマージンを設定します
		param5.setMargins((int)(50*per), (int)(10*per), 0,0);
        text1.setLayoutParams(param5);

		TextView text2 = (TextView)view.findViewById(R.id.pr);
		text2.setText(item.pr);
		RelativeLayout.LayoutParams param4=new RelativeLayout.LayoutParams((int)(340*per), (int)(170*per));
		//左、上、右、下の順番にマージンを設定します
		param4.setMargins((int)(250*per), (int)(60*per), 0,0);
        text2.setLayoutParams(param4);
        
        ImageView img;

        img = (ImageView)view.findViewById(R.id.title_bg);
        RelativeLayout.LayoutParams param3=new RelativeLayout.LayoutParams((int)(596*per), (int)(244*per));
        img.setLayoutParams(param3);
		
        
		shopImage = (ImageView)view.findViewById(R.id.shop_img);

        Glide.with(context)
                .load("https://" + YoshizouUtil.imgDomain + "/object/101/" + item.id + "_1.jpg")
                .into(shopImage);

        RelativeLayout.LayoutParams param2=new RelativeLayout.LayoutParams((int)(230*per), (int)(175*per));
        //左、上、右、下の順番にマージンを設定します
        param2.setMargins((int)(10*per), (int)(60*per), 0,0);
        shopImage.setLayoutParams(param2);
		
		return view;
	}
}
