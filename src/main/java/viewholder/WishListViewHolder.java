/*
 * Caches the single image view of one wish list row, looked up once when a RecyclerView creates
 * the row.
 */
package viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixdatra.ixdatra.ixdatra_native_android.R;

public class WishListViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public WishListViewHolder(View itemView) {
        super(itemView);

        imageView=itemView.findViewById(R.id.wishlit_adapter_imageview);
    }
}
