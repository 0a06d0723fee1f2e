/*
 * Caches the name text, image and container layout of one category row in a RecyclerView list, so
 * an adapter can fill them without searching the row each time.
 */
package viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;

public class ElasticSearchCategoriesViewHolder extends RecyclerView.ViewHolder {

    public HelveticaTextView name;
    public ImageView imageView;
    public RelativeLayout layout;

    public ElasticSearchCategoriesViewHolder(View itemView) {
        super(itemView);

        // Each lookup returns null if the inflated row has no view with that id.
        name=itemView.findViewById(R.id.elastic_search_categories_recycler_adapter_name);
        imageView=itemView.findViewById(R.id.elastic_search_categories_recycler_adapter_image_view);
        layout=itemView.findViewById(R.id.elastic_search_categories_recycler_adapter);
    }
}
