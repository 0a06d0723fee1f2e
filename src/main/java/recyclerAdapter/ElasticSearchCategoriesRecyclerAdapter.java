/*
 * Binds category tiles that show an uppercased name and a photo. A tap opens an
 * ElasticSearchSubCategoriesFragment for the tapped category. The store, colour, price and sort
 * filters set through the setters are copied into that fragment at tap time, so setter calls made
 * after binding still apply to later taps. Whether setProducts is null picks the route: null logs
 * a CATEGORY_SELECT event and navigates through MainActivity, while a list skips logging and
 * navigates through SetNavigationHandler.
 */
package recyclerAdapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.GenerateSet;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fragment.ElasticSearchSubCategoriesFragment;

import helper.SetNavigationHandler;

import java.util.ArrayList;

import model.NewCategory;
import model.Product;

import viewholder.ElasticSearchCategoriesViewHolder;

public class ElasticSearchCategoriesRecyclerAdapter extends RecyclerView.Adapter<ElasticSearchCategoriesViewHolder> {

    ArrayList<NewCategory> categories;
    /**
     * Null unless the caller passes a list; its nullness decides both the logging and which
     * navigation handler is used.
     */
    ArrayList<Product> setProducts = null;
    AppCompatActivity activity;
    String gender;
    Typeface tf;
    boolean isPersian = false;
    GenerateSet generateSetActivity;

    /**
     * Filter state handed to each opened fragment; min and max stay null until their setters run,
     * and sort starts as "all".
     */
    String selected_store = "";
    String selected_color = "";
    Integer selected_min;
    Integer selected_max;
    String sort = "all";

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

    public ElasticSearchCategoriesRecyclerAdapter(AppCompatActivity activity, ArrayList<NewCategory> categories, String gender, ArrayList<Product> setProducts, GenerateSet generateSetActivity) {
        this.activity = activity;
        this.categories = categories;
        this.gender = gender;
        this.generateSetActivity = generateSetActivity;
        this.setProducts = setProducts;


        // The Persian typeface is loaded only for an "fa" locale, because tf is read only when
        // isPersian is true.
        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            isPersian = true;
            tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
        } else
            isPersian = false;
    }

    @Override
    public ElasticSearchCategoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(activity).inflate(R.layout.elastic_search_categories_recycler_adapter, parent, false);
        return new ElasticSearchCategoriesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ElasticSearchCategoriesViewHolder holder, final int position) {


        if (isPersian) {
            holder.name.setText(categories.get(position).getFarsi_name().toUpperCase());
            holder.name.setTypeface(tf);
        } else {
            holder.name.setText(categories.get(position).getName().toUpperCase());
        }

        // The photo path is appended to the asset host; noFade shows the image without Picasso's
        // fade-in.
        Picasso.with(activity).load("http://shop-assets.example" + categories.get(position).getPhoto()).noFade().into(holder.imageView);

        // The listener uses the position captured when the row was bound, not the holder's current
        // adapter position.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle params = new Bundle();
                params.putInt("item_id", categories.get(position).getId());
                params.putString("item_name", categories.get(position).getName());
                // Gender goes into the event and is also passed to the new fragment.
                params.putString("GENDER", gender);
                params.putString("content_type", "CATEGORY");


                if (setProducts == null)
                    ((MainActivity) activity).logEvents(params, "CATEGORY_SELECT");

                ElasticSearchSubCategoriesFragment fragment = ElasticSearchSubCategoriesFragment.newInstance(categories.get(position).getId(), categories.get(position).getName(), gender, setProducts, generateSetActivity);

                // Filters are read from the adapter's fields at tap time, not at bind time.
                fragment.setSelected_min(selected_min);
                fragment.setSelected_max(selected_max);
                fragment.setSelected_store(selected_store);
                fragment.setSelected_color(selected_color);
                fragment.setSort(sort);

                // Same null check as the logging: MainActivity's handler when setProducts is null,
                // the static SetNavigationHandler otherwise.
                if (setProducts == null)
                    ((MainActivity) activity).getNavigationHandler().changeFragment(fragment);
                else
                    SetNavigationHandler.changeFragment(fragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
