/*
 * Shows a single image in a dialog that closes on a button tap. Callers must assign ctx and per
 * before setImage, because both are read there. setImage also has to run after onCreate has set
 * the layout, since it looks up the image view from that layout.
 */
package travel.itours.miyoshi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

public class ImgDialog extends Dialog implements View.OnClickListener {

    public Context ctx;
    public String mainId;
    public float per;
    public int cId=0;
    public shopDataObject _shopData;

    /** スワイプを認識する為の距離・速さ */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /** スワイプを監視するためのインスタンス */
    private GestureDetector mGestureDetector;

    public ImgDialog(Context context) {
        super(context);
        // per starts at 0, which would size the image to 0×0 if setImage were called before the
        // caller sets it.
        per =0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.imgdialog);
        Button btn = (Button) findViewById(R.id.closeBtn);
        btn.setOnClickListener(this);

    }





    //setImage
    public void setImage(String img) {

        ImageView view=(ImageView)findViewById(R.id.mainImg);

        // view のレイアウトパラメータを取得
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        // サイズ変更
        layoutParams.height = (int)(386 * per);
        // The image is 514×386 base units scaled by per, so per 1.5 gives 771×579 pixels.
        layoutParams.width = (int)(514 * per);
        // viewにセットする
        view.setLayoutParams(layoutParams);
        // Glide loads img asynchronously into the already-sized view, using the ctx the caller
        // supplied.
        Glide.with(ctx).load(img).into(view);

    }

    @Override
    public void onClick(View view) {
        // The close button is the only view registered with this listener, and any click on it
        // dismisses the dialog.
        dismiss();
    }




    protected void onResume() {
    }


}
