/*
 * An ImageButton that also carries a public number and a URL.
 */
package travel.itours.miyoshi;

import android.content.Context;
import android.widget.ImageButton;

public class MyImageButton extends ImageButton {

	public int no;
	public String url;
	
	public MyImageButton(Context context) {
		super(context);
	}

}
