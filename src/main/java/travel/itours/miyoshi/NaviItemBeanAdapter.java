/*
 * For every position, getView inflates a new shoplist_row rather than reusing convertView. It sets
 * the name and description, applies fixed design sizes multiplied by that item's per, and has
 * Glide load the picture over https by id into shop_img.
 */
package travel.itours.miyoshi;

import android.content.Context;
import android.graphics.Color;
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

/**
 * Builds course and campaign rows on the shoplist_row layout, sized by each item's per, with the
 * picture loaded by id.
 */
public class NaviItemBeanAdapter extends ArrayAdapter<NaviItemBean> {
	private LayoutInflater mInflater;
	private Context context;

	/**
	 * resid is passed only to ArrayAdapter; getView builds its rows itself, so callers pass 0.
	 */
	public NaviItemBeanAdapter(Context con, int resid, List<NaviItemBean> objects) {
		super(con, resid, objects);
		this.context = con;
		mInflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NaviItemBean item = getItem(position);
		float per = item.per;

		// Inflating with a null parent drops the XML root's layout parameters, which is why the
		// row's size is set in code just below.
		View view = mInflater.inflate(R.layout.shoplist_row, null);

		//per前提でリストマージン
		LinearLayout tmpLayout = (LinearLayout)view.findViewById(R.id.object_list_main);
		// The row is 640 x 290 design px, for example 960 x 435 px when per is 1.5.
		LinearLayout.LayoutParams param21 = new LinearLayout.LayoutParams((int)(640*per), (int)(290*per));
		tmpLayout.setLayoutParams(param21);

		TextView text1 = (TextView)view.findViewById(R.id.shop_name);
		text1.setText(item.cource_name);
		text1.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams param5 = new RelativeLayout.LayoutParams((int)(540*per), (int)(42*per));
		//左、上、右、下の順番にマージンを設定します
		param5.setMargins((int)(50*per), (int)(10*per), 0,0);
		text1.setLayoutParams(param5);

		TextView text2 = (TextView)view.findViewById(R.id.pr);
		text2.setText(item.description);
		RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams((int)(340*per), (int)(170*per));
		// The description starts at 250 design px, to the right of the picture, which spans 10 to
		// 240.
		param4.setMargins((int)(250*per), (int)(60*per), 0,0);
		text2.setLayoutParams(param4);

		ImageView img = (ImageView)view.findViewById(R.id.title_bg);
		RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams((int)(596*per), (int)(244*per));
		img.setLayoutParams(param3);

		ImageView shopImage = (ImageView)view.findViewById(R.id.shop_img);
		// Courses and campaigns keep their pictures under different folders.
		if (item.beanType == 2) {
			Glide.with(context).load("https://" + YoshizouUtil.imgDomain + "/campaign/201/" + item.id + ".jpg").into(shopImage);
		} else {
			// Every type other than 2, including 1 and the default 0, uses the course folder.
			Glide.with(context).load("https://" + YoshizouUtil.imgDomain + "/cource/201/" + item.id + ".jpg").into(shopImage);
		}
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams((int)(230*per), (int)(175*per));
		param2.setMargins((int)(10*per), (int)(60*per), 0,0);
		shopImage.setLayoutParams(param2);

		return view;
	}
}
