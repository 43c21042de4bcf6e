/*
 * Click listener that forwards every click to ShopDetailActivity.startFacebook, ignoring the view.
 */
package travel.itours.miyoshi;

import android.view.View;

class FacebookClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v){
        ShopDetailActivity.startFacebook();
    }

}
