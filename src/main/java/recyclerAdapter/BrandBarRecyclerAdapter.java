/*
 * Binds brands to logo-and-name tiles and shows only the first storeLimit entries. Limit shrinks
 * the visible count and puts a placeholder brand with id -1 in the last visible slot. Tapping the
 * placeholder removes it and, after a short delay, widens the limit to the whole list. Tapping any
 * other tile logs a STORE_SELECT event and opens that brand's store fragment through MainActivity.
 * The brand list is kept as passed in, not copied, so both paths edit the caller's list in place.
 */
package recyclerAdapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;

import fragment.ElasticSearchStoreFragment;

import java.util.ArrayList;

import model.Brand;

public class BrandBarRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Brand> brands;
    Activity activity;
    Typeface tf;
    /**
     * True when the device locale's language is "fa"; names then come from getFarsi_name and are
     * drawn in tf.
     */
    boolean isPersian = false;
    /**
     * Upper bound on visible tiles; getItemCount never reports more than this.
     */
    int storeLimit;

    public BrandBarRecyclerAdapter(ArrayList<Brand> brands, Activity activity, int storeLimit) {
        this.brands = brands;
        this.activity = activity;
        this.storeLimit = storeLimit;
        isPersian = activity.getResources().getConfiguration().locale.getLanguage().equals("fa");

        tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
    }

    /**
     * Sets the visible count and, when the list is longer, turns the last visible tile into a
     * placeholder. Example: 10 brands and limit 5 insert the placeholder at index 4, giving 11
     * entries of which 5 show. If a placeholder already exists, it is only refreshed at limit - 1
     * and is not moved. With a limit at or above the list size, nothing is inserted and all brands
     * show.
     */
    public void Limit(int limit) {
        this.storeLimit = limit;
        if (limit < brands.size()) {
            for (int i = 0; i < brands.size(); i++) {
                if (brands.get(i).getId() == -1) {
                    notifyItemChanged(limit - 1);
                    return;
                }
            }
            brands.add(limit - 1, new Brand("More", -1, "ادامه"));
            notifyItemChanged(limit - 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.elastic_search_sub_category_item_recycler_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // A brand with no logo path gets the bundled load_more image; otherwise the path is
        // appended to the asset host.
        if (brands.get(position).getLogo() != null)
            Picasso.with(activity).load("http://shop-assets.example" + brands.get(position).getLogo()).fit().into(((ViewHolder) holder).imageView);
        else
            Picasso.with(activity).load(R.drawable.load_more).fit().into(((ViewHolder) holder).imageView);
        if (isPersian) {
            ((ViewHolder) holder).name.setTypeface(tf);

            // Names of 13 or more characters are cut to their first 9 plus "...", so a
            // 15-character name shows 12 characters; shorter names show whole, uppercased.
            if (brands.get(position).getFarsi_name().length() < 13)
                ((ViewHolder) holder).name.setText(brands.get(position).getFarsi_name().toUpperCase());
            else
                ((ViewHolder) holder).name.setText(brands.get(position).getFarsi_name().substring(0, 9).toUpperCase() + "...");
        } else {
            if (brands.get(position).getName().length() < 13)
                ((ViewHolder) holder).name.setText(brands.get(position).getName().toUpperCase());
            else
                ((ViewHolder) holder).name.setText(brands.get(position).getName().substring(0, 9).toUpperCase() + "...");
        }

        ((ViewHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read from the holder at tap time, so it follows the list after
                // placeholders are inserted or removed.
                if (brands.get(holder.getAdapterPosition()).getId() != -1) {
                    // Tap on a real brand: the event carries id, name and type, and the activity
                    // is cast to MainActivity to log and navigate, so the host must be a
                    // MainActivity.
                    Bundle params = new Bundle();
                    params.putInt("item_id", brands.get(holder.getAdapterPosition()).getId());
                    params.putString("item_name", brands.get(holder.getAdapterPosition()).getName());
                    params.putString("content_type", "STORE");

                    ((MainActivity) activity).logEvents(params, "STORE_SELECT");
                    ((MainActivity) activity).getNavigationHandler().changeFragment(ElasticSearchStoreFragment.newInstance(brands.get(holder.getAdapterPosition()), null));
                } else {
                    // Tap on the placeholder: entries with id -1 are dropped from the list before
                    // the limit is lifted.
                    for (int i = 0; i < brands.size(); i++) {
                        if (brands.get(i).getId() == -1) {
                            brands.remove(i);
                        }
                    }
                    // After 100 ms on this thread's looper, the limit becomes the remaining list
                    // size and the whole list is rebound, so all brands become visible.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            storeLimit = brands.size();
                            notifyDataSetChanged();
                        }
                    }, 100);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from storeLimit, capped at brands.size() so that a limit above the
        // number of brands shows them all and binding never indexes past the end.
        return Math.min(storeLimit, brands.size());
    }

    /**
     * Holds one tile's logo image, its name text and the clickable root layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public HelveticaTextView name;
        public RelativeLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.elastic_search_sub_category_item_recycler_adapter_image_view);
            name = (HelveticaTextView) itemView.findViewById(R.id.elastic_search_sub_category_item_recycler_adapter_name);
            layout = (RelativeLayout) itemView.findViewById(R.id.elastic_search_sub_category_item_recycler_adapter);

        }
    }
}
