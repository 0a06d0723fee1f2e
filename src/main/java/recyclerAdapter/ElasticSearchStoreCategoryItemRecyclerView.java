/*
 * Binds sub-category tiles that show an uppercased name and a photo. A tap logs a CATEGORY_SELECT
 * event through MainActivity and opens an ElasticSearchSubCategoriesFragment for the tapped entry.
 * That fragment gets the gender, setProducts and GenerateSet from the constructor, the filter
 * values from the setters, and the store and discount ids, all read at tap time. A null
 * setProducts sends navigation through MainActivity's handler and a non-null one through
 * SetNavigationHandler. Logging happens in both cases, so the host must be a MainActivity either
 * way.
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

import fragment.ElasticSearchSubCategoriesFragment;

import helper.SetNavigationHandler;

import java.util.ArrayList;

import model.NewCategory;
import model.Product;

public class ElasticSearchStoreCategoryItemRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<NewCategory> subcategories;
    ArrayList<Product> setProducts;
    AppCompatActivity activity;
    String gender;
    Typeface tf;
    boolean isPersian = false;
    GenerateSet generateSetActivity;

    /**
     * Filter state forwarded on tap; min and max stay null until their setters run.
     */
    String selected_store = "";
    String selected_color = "";
    Integer selected_min;
    Integer selected_max;
    String sort = "all";
    /**
     * Store and discount ids from the constructor, forwarded unchanged to each opened fragment;
     * both are boxed and stay null if passed as null.
     */
    Integer store_id;
    Integer discount_id;

    public void setSelected_store(String selected_store) {
        this.selected_store = selected_store;
    }

    public void setSelected_color(String selected_color) {
        this.selected_color = selected_color;
    }

    public void setSelected_min(int selected_min) {
        this.selected_min = selected_min;
    }

    public void setSelected_max(int selected_max) {
        this.selected_max = selected_max;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public ElasticSearchStoreCategoryItemRecyclerView(AppCompatActivity activity, ArrayList<NewCategory> subcategories, String gender, Integer storeId, Integer discountId, ArrayList<Product> setProducts, GenerateSet generateSetActivity) {
        this.activity = activity;
        this.subcategories = subcategories;
        this.setProducts = setProducts;
        this.gender = gender;
        this.generateSetActivity = generateSetActivity;
        this.store_id = storeId;
        this.discount_id = discountId;

        // The typeface is loaded for every locale, though only Persian binding uses it.
        tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
        isPersian = activity.getResources().getConfiguration().locale.getLanguage().equals("fa");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.elastic_search_sub_category_item_recycler_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return subcategories == null ? 0 : subcategories.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // A Persian locale shows getFarsi_name in tf; others show getName in the layout's own
        // font. Unlike the brand bar, names are not truncated.
        if (isPersian) {
            ((ViewHolder) holder).name.setText(subcategories.get(position).getFarsi_name().toUpperCase());
            ((ViewHolder) holder).name.setTypeface(tf);
        } else {
            ((ViewHolder) holder).name.setText(subcategories.get(position).getName().toUpperCase());
        }

        // The photo path is appended to the asset host and shown without a fade-in.
        Picasso.with(activity).load("http://shop-assets.example" + subcategories.get(position).getPhoto()).noFade().into(((ViewHolder) holder).imageView);

        ((ViewHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is re-read at tap time; it is -1 (RecyclerView.NO_POSITION) when
                // the row was removed or is awaiting layout, and such taps are ignored.
                int position = holder.getAdapterPosition();
                if (position >= 0) {

                    // The event parameters match the category adapter's: id, name, gender and
                    // content type.
                    Bundle params = new Bundle();
                    params.putInt("item_id", subcategories.get(position).getId());
                    params.putString("item_name", subcategories.get(position).getName());
                    params.putString("GENDER", gender);
                    params.putString("content_type", "CATEGORY");

                    ((MainActivity) activity).logEvents(params, "CATEGORY_SELECT");
                    ElasticSearchSubCategoriesFragment fragment = ElasticSearchSubCategoriesFragment.newInstance(subcategories.get(position).getId(), subcategories.get(position).getName(), gender, setProducts, generateSetActivity);

                    // The filter fields are read here rather than at bind time, so setter calls
                    // made after binding affect the next tap.
                    fragment.setSelected_min(selected_min);
                    fragment.setSelected_max(selected_max);
                    fragment.setSelected_store(selected_store);
                    fragment.setSelected_color(selected_color);
                    fragment.setSort(sort);
                    fragment.setStoreId(store_id);
                    fragment.setDiscountId(discount_id);
                    // A null setProducts goes through MainActivity's handler; otherwise
                    // SetNavigationHandler's static changeFragment is used.
                    if (setProducts == null)
                        ((MainActivity) activity).getNavigationHandler().changeFragment(fragment);
                    else
                        SetNavigationHandler.changeFragment(fragment);

                }
            }
        });
    }

    /**
     * Uses the same view ids as the brand bar's holder, since both inflate the same item layout.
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
