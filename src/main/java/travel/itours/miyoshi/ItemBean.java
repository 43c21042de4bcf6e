/*
 * Holds one list row's data for ItemBeanAdapter. The constructor makes every string empty rather
 * than null, and sets voicenum and per to 0 and bean_type to 1.
 */
package travel.itours.miyoshi;

import android.content.Context;

public class ItemBean {
	public String shop_name;
	public String id;
	public String holiday;
	public String openhour;
	public String catchcopy;
	public String pr;
	public String yokane;
	public int voicenum;
	public double per;
	public Context ctx;
	public int bean_type;

    //コンストラクタ
	public ItemBean(){
		voicenum = 0;
		catchcopy = "";
		pr = "";
		yokane = "";
		per = 0;
		bean_type = 1;
		id = "";
		holiday = "";
		openhour = "";
		shop_name = "";
	}
}
