/*
 * Feeds a list to an AdapterView as one fixed-ratio ImageView per row, with Glide loading each
 * item from its string form. The caller assigns imageList and per directly before the adapter is
 * used. getCount reads imageList, and getView sizes each image from per before starting the load.
 */
package travel.itours.miyoshi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

    Context ctx;
    /**
     * Must be set before getCount is called, since a null list throws NullPointerException there.
     */
    ArrayList imageList;
    /**
     * Scale factor applied to a 640 by 400 base size.
     */
    double per;
    private LayoutInflater mInflater;

    public ImageAdapter(Context context) {
        this.ctx = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the list element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflates only when there is no recycled row to reuse.
        if (view == null) {
            view = mInflater.inflate(R.layout.image_item, null);
        }

        // Example: per 0.5 gives 320 by 200; the int casts truncate, so per 0.333 gives 213 by
        // 133.
        double xsize = 640  * this.per;
        double ysize = 400 * this.per;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) xsize, (int) ysize);

        ImageView imageView = (ImageView) view.findViewById(R.id.imgView);
        imageView.setLayoutParams(layoutParams);

        // Concatenation turns any element into a string; a null element becomes "null".
        String str = this.imageList.get(position)+"";

        Glide.with(ctx)
                .load("" + str)
                .into((ImageView) view.findViewById(R.id.imgView));

        return view;
    }
}
