/*
 * Shows one point of interest in an AR view as a white clickable button. The four-argument
 * constructor works out the bearing and straight-line distance from the current fix to the target.
 * It also works out a signed elevation angle when both fixes have altitude and the current one
 * reports accuracy. onDraw then paints the name, the distance in kilometres and a type-specific
 * icon, all scaled by per. updateLocation only queues a redraw, so it can be called from a non-UI
 * thread.
 */
package travel.itours.miyoshi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.widget.Button;

import java.math.BigDecimal;

@SuppressLint("DrawAllocation")
public class ARSphericalView extends Button {

    public volatile boolean visible = false;
    /**
     * Only inclination starts at -1; distance and azimuth start at 0. So a view built without a
     * current location draws as 0.0km.
     */
    public volatile float distance, azimuth, inclination = -1;
    public volatile Location location;
    /*現在の端末の位置 getインスタンス*/
    public static float currentAltitude;
    public static Location deviceLocation;
    /*マーカーの描画位置*/
    public volatile int x, y;
    public int posX, posY;

    public int open;
    static Bitmap icon;
    static Bitmap icon1;
    static Bitmap icon2;
    static Bitmap icon3;
    static Bitmap icon4;
    static Bitmap icon5;
    public String name;
    public int objectId;
    public int posX2, posY2;
    public String url;
    public double per;
    /*フィルタリング対象ID*/
    public int objectType;

    protected Paint p;
    Drawable icon_drawable;
    Bitmap icon_bitmap;
    int icon_id;
    Bitmap img0;

    private Paint mPaint;


    public ARSphericalView(Context context) {
        super(context);
        p = new Paint();
        this.setFocusable(true);
        Resources r = this.getContext().getResources();
    }

    public ARSphericalView(final Context context, final Location currentLocation, Location targetLocation, int type){
        super(context);
        p = new Paint();
        this.setFocusable(true);
        this.setClickable(true);
        this.setLongClickable(true);
        Resources r = this.getContext().getResources();
        // The drawable name comes from the type, so type 3 looks up map_icon_3. If no such
        // drawable exists, getIdentifier returns 0 and the following getDrawable throws
        // Resources.NotFoundException.
        icon_id = context.getResources().getIdentifier("map_icon_" + type, "drawable", context.getPackageName());
        icon_drawable = context.getResources().getDrawable(icon_id);
        icon_bitmap = BitmapFactory.decodeResource(r, icon_id);
        this.objectType = type;
        this.location = targetLocation;
        this.setBackgroundColor(Color.WHITE);
        if (currentLocation != null){
            // bearingTo gives degrees east of true north in the range -180 to 180, and distanceTo
            // gives metres.
            this.azimuth = currentLocation.bearingTo(location);
            this.distance = currentLocation.distanceTo(location);

            if(currentLocation.hasAccuracy() && currentLocation.hasAltitude() && location.hasAltitude()){

                boolean isBottom = false;
                Location srcPos = currentLocation;
                Location targetPos = location;
                double height = 0;

                // Height is kept as an absolute difference and the sign is applied afterwards
                // through isBottom.
                if (targetPos.getAltitude() > srcPos.getAltitude()) {
                    //targetPosの方が高い
                    height = targetPos.getAltitude() - srcPos.getAltitude();
                } else {
                    //targetPosの方が低い
                    height = srcPos.getAltitude() - targetPos.getAltitude() ;
                    isBottom = true;
                }

                // The angle is in radians: a target 100 m higher and 1000 m away gives atan(0.1),
                // about 0.0997. A distance of 0 gives π/2, or NaN when the heights are equal too.
                this.inclination = (float) Math.atan(height / distance);
                if(isBottom){
                    this.inclination = this.inclination * -1;
                }

            }

        }
    }



    @Override
    public void onDraw(Canvas canvas) {

        p.setColor(Color.WHITE);
        int initMessage = 20;
        // Nothing is drawn until name has been set.
        if(name != null) {
            // The text size follows per: with per 1.5 it becomes 30.
            p.setTextSize((int)(initMessage * per));
            p.setColor(Color.BLACK);
            int width = 70;
            String name_str = name;
            // Names longer than 15 characters become their first 13 plus "...", so 16 characters
            // in all.
            if(name.length() > 15){
                name_str = name.substring(0, 13) + "...";
            }
            canvas.drawText(name_str, (int)(width * per), (int) (30 * per), p);
            // Building the BigDecimal from the string form avoids binary float digits. 1234 m
            // becomes 1.234, then rounds half up to 1.2, giving "1.2km".
            BigDecimal bd = new BigDecimal(String.valueOf(distance/1000));
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            String distance_str = bd.doubleValue() + "km";
            canvas.drawText(distance_str, (int)(width * per), (int)((initMessage + 35) * per), p);
            //draw icon
            int width_icon = 8;
            int height_icon = 8;
            // The icon's top-left corner sits at 8·per on both axes, to the left of the text at
            // 70·per.
            canvas.drawBitmap(icon_bitmap, (int)(width_icon * per), (int)(height_icon * per), p);
        }

    }

    public void updateLocation() {
        // postInvalidate schedules onDraw on the UI thread and may be called from any thread.
        postInvalidate();
    }
}
