/*
 * Click listener that forwards every click to ShopDetailActivity.startTwitter, ignoring the view.
 */
package travel.itours.miyoshi;

import android.view.View;

class  TwitterClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v){
        ShopDetailActivity.startTwitter();
    }

}
