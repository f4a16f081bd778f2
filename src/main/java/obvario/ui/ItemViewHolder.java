/*
 * Caches the text and image views of one list row, found once by id in the constructor, so
 * TypeListAdapter can rebind a recycled row without looking them up again.
 */
package obvario.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gpc.myweb.hinet.net.APKSecure.R;

final class ItemViewHolder
{
    final TypeListAdapter adapter;
    TextView text;
    ImageView image;

    public ItemViewHolder(TypeListAdapter adapter, View mainView) {
        this.adapter = adapter;

        text = (TextView) mainView.findViewById(R.id.tv1);
        image = (ImageView) mainView.findViewById(R.id.ImageView01);
    }
    
}
