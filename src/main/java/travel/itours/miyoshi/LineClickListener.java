/*
 * Click listener that forwards every click to ShopDetailActivity.startLine, ignoring the view.
 */
package travel.itours.miyoshi;

import android.view.View;

class LineClickListener implements View.OnClickListener{
    @Override
    public void onClick( View v){
        ShopDetailActivity.startLine();
    }
}
