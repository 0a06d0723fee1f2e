/*
 * Shows subcategories as tiles, each with an uppercased name and an image, and turns a tile tap
 * into a subcategory products fragment. The parent list adapter pushes its filter, sort, store and
 * discount values in through the setters, and each tap hands them to the new fragment. A null
 * setProducts means normal browsing: the tap logs a SUBCATEGORY_SELECT event and navigates through
 * MainActivity. Otherwise nothing is logged, and the fragment, carrying the set state, goes
 * through SetNavigationHandler.
 */
package recyclerAdapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.GenerateSet;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;

import fragment.ElasticSearchSubCategoryProductsFragment;

import helper.SetNavigationHandler;

import java.util.ArrayList;

import model.NewCategory;
import model.Product;

public class ElasticSearchSubCategoryItemRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    AppCompatActivity activity;
    ArrayList<NewCategory> subcategories;
    int group_id;
    String gender;
    /**
     * These stay null until the parent adapter pushes values, and are passed unchanged to each
     * fragment a tap opens.
     */
    Integer selected_max, selected_min;
    String selected_store = "";
    String selected_color = "";
    String sort = "all";
    boolean isPersian = false;
    private Integer storeId;
    private Integer discountId;
    ArrayList<Product> setProducts;
    GenerateSet generateSetActivity;

    public ElasticSearchSubCategoryItemRecyclerAdapter(AppCompatActivity activity, ArrayList<NewCategory> subcategories, int group_id, String gender, ArrayList<Product> setProducts, GenerateSet generateSetActivity) {
        this.activity = activity;
        this.subcategories = subcategories;
        this.setProducts = setProducts;
        this.group_id = group_id;
        this.gender = gender;
        this.generateSetActivity = generateSetActivity;
        isPersian = activity.getResources().getConfiguration().locale.getLanguage().equals("fa");
    }

    public void setSelected_store(String store) {
        this.selected_store = store;
    }

    public void setSelected_color(String color) {
        this.selected_color = color;
    }

    public void setSelected_min(int min) {
        this.selected_min = min;
    }

    public void setSelected_max(int max) {
        this.selected_max = max;
    }

    public void setSort(String sortBy) {
        this.sort = sortBy;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

    public void setDiscountId(Integer discountId) {
        this.discountId = discountId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.elastic_search_sub_category_item_recycler_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // In Persian, the farsi name and the IRANSans typeface are used, and the font is loaded
        // from assets on every such bind. Otherwise the plain name is used. Both are uppercased.
        if (isPersian) {
            ((ViewHolder) holder).name.setText(subcategories.get(position).getFarsi_name().toUpperCase());
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
            ((ViewHolder) holder).name.setTypeface(tf);
        } else
            ((ViewHolder) holder).name.setText(subcategories.get(position).getName().toUpperCase());

        // The URL is a fixed host plus the subcategory's photo path. No placeholder is set while
        // the image loads.
        Picasso.with(activity)
                .load("http://store.example" + subcategories.get(position).getPhoto())
                .noFade()
                .into(((ViewHolder) holder).imageView);

        ((ViewHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the list reads below in case the list was emptied after this tile bound.
                if (subcategories == null || subcategories.isEmpty()) return;
                if (setProducts == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("item_id", subcategories.get(holder.getAdapterPosition()).getId());
                    bundle.putString("item_name", subcategories.get(holder.getAdapterPosition()).getName());
                    bundle.putString("GENDER", gender);
                    bundle.putString("content_type", "SUBCATEGORY");
                    ((MainActivity) activity).logEvents(bundle, "SUBCATEGORY_SELECT");
                }

                // The fragment gets the tile's group, subcategory id and name, gender and set
                // state, then every filter and sort value this adapter holds. It therefore opens
                // with the same filters as the list it came from.
                ElasticSearchSubCategoryProductsFragment fragment = ElasticSearchSubCategoryProductsFragment.newInstance(group_id, subcategories.get(position).getId(), subcategories.get(position).getName(), gender, setProducts, generateSetActivity);
                fragment.setSelected_min(selected_min);
                fragment.setSelected_max(selected_max);
                fragment.setSelected_store(selected_store);
                fragment.setSelected_color(selected_color);
                fragment.setSort(sort);
                fragment.setStoreId(storeId);
                fragment.setDiscountId(discountId);
                // The set state chooses the navigator: MainActivity's handler for normal browsing,
                // SetNavigationHandler while building a set.
                if (setProducts == null)
                    ((MainActivity) activity).getNavigationHandler().changeFragment(fragment);
                else
                    SetNavigationHandler.changeFragment(fragment);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero tiles, so onBindViewHolder is never called for it.
        return subcategories == null || subcategories.isEmpty() ? 0 : subcategories.size();
    }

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
