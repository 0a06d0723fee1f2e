/*
 * Requests product search facets with the current brand, color, price and sort filters. It fills a
 * two-column grid with the categories for one gender and reports the returned brand and color id
 * lists to a parent search fragment. Filter setters store values and forward them to the adapter
 * once it exists; onCreateView applies stored values to the new adapter. Load clears the grid and
 * bumps a counter so that only the newest response is applied. Each group id is resolved against
 * group data cached in shared preferences, and duplicates or unknown ids are skipped.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.GenerateSet;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.NewCategory;
import model.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recyclerAdapter.ElasticSearchCategoriesRecyclerAdapter;

public class ElasticSearchCategoriesFragment extends Fragment {
    RecyclerView recyclerView;
    ElasticSearchCategoriesRecyclerAdapter adapter;
    ArrayList<NewCategory> categories;
    AppCompatActivity activity;
    LinearLayout progressLayout;
    LinearLayout reloadLayout;
    View view;
    String gender;
    /**
     * Receives the brand and color id strings after each load; when it is null the report is
     * skipped.
     */
    ElasticSearchFragment parent;
    GenerateSet generateSetActivity;
    ArrayList<Product> setProducts = null;
    String selected_store = "";
    String selected_color = "";
    /**
     * Null means no bound was chosen. The URL then sends an empty value, while the adapter gets 0
     * for the minimum and 10000000 for the maximum.
     */
    Integer selected_max;
    Integer selected_min;
    private String sort = "all";
    Integer max_price;
    Integer min_price;

    /**
     * Rebuilt on each load as a bracketed, comma-separated id list and handed to the parent.
     */
    String all_brands = "[";
    String all_colors = "[";
    /**
     * Incremented by each Load; a callback whose captured value differs from it is discarded.
     */
    private int loadCount = 0;

    public void setFragment(ElasticSearchFragment fragment){
        this.parent = fragment;
    }


    public static ElasticSearchCategoriesFragment newInstance(String gender, ArrayList<Product> setProducts,GenerateSet generateSetActivity) {
        ElasticSearchCategoriesFragment fragment = new ElasticSearchCategoriesFragment();
        fragment.gender = gender;
        fragment.setProducts = setProducts;
        fragment.generateSetActivity = generateSetActivity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_elastic_search_categories, container, false);

        categories = new ArrayList<>();
        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_elastic_search_categories_progress);
        reloadLayout = (LinearLayout) view.findViewById(R.id.fragment_elastic_search_categories_reload);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_elastic_search_categories_recycler_view);
        adapter = new ElasticSearchCategoriesRecyclerAdapter(activity, categories, gender, setProducts, generateSetActivity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(adapter);
        // Pushes filter values that may have been set before the view, and thus the adapter,
        // existed.
        adapter.setSelected_store(selected_store);
        adapter.setSelected_color(selected_color);
        adapter.setSelected_min(selected_min==null?0:selected_min);
        adapter.setSelected_max(selected_max==null?10000000:selected_max);
        adapter.setSort(sort);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Load();
            }
        });
        Load();


        return view;
    }

    /**
     * Only stores the filter; a caller must call Load for the results to change.
     */
    public void setSelected_store(String store){
        this.selected_store = store;
        if(adapter!=null) adapter.setSelected_store(store);
    }

    public void setSelected_color(String color){
        this.selected_color = color;
        if(adapter!=null) adapter.setSelected_color(color);
    }

    public void setSelected_min(int min){
        this.selected_min = min;
        if(adapter!=null) adapter.setSelected_min(min);
    }

    public void setSelected_max(int max){
        this.selected_max = max;
        if(adapter!=null) adapter.setSelected_max(max);
    }
    public void setSort(String sort){
        this.sort = sort;
        if(adapter!=null) adapter.setSort(sort);
    }
    /**
     * Resets the grid and the id strings before the request, so a stale response must not append
     * to them, which the load counter prevents.
     */
    public void Load() {
        final int load = ++loadCount;
        progressLayout.setVisibility(View.VISIBLE);
        reloadLayout.setVisibility(View.GONE);
        categories.clear();
        adapter.notifyDataSetChanged();
        all_brands = "[";
        all_colors = "[";
        // The auth token from shared preferences travels as a query parameter; null price bounds
        // become empty parameters.
        String url = "https://shop-api.example/api/v4/products/search?auth_token="+ SharedPreferencesManager.getAuthToken()
                +"&brand_id="+selected_store+"&color_id="+selected_color+"&min_price="+((selected_min==null)?"":selected_min)
                +"&max_price="+((selected_max==null)?"":selected_max)
                +"&sort="+sort;
        Ion.with(activity).load(url).setTimeout(8000).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A later load has cleared the list and the id lists: this answer is stale
                if (load != loadCount) return;
                // Shows the retry view, whose click calls Load again.
                if (e != null) {
                    progressLayout.setVisibility(View.GONE);
                    reloadLayout.setVisibility(View.VISIBLE);
                    e.printStackTrace();

                }
                if (result != null) {
                    progressLayout.setVisibility(View.GONE);
                    reloadLayout.setVisibility(View.GONE);
                    JsonArray jsonArray = result.get("brands").getAsJsonArray();
                    for(int i=0;i<jsonArray.size();i++){
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        if(jsonObject.get("id")!=null && !jsonObject.get("id").isJsonNull()){
                            // Ids 3 and 7 build "[3, 7, ", which is trimmed by two characters to
                            // "[3, 7" and then closed to "[3, 7]". With no ids the string stays
                            // "[" of length 1, is not trimmed, and becomes "[]".
                            all_brands += jsonObject.get("id").getAsInt() + ", ";
                        }
                    }
                    if(all_brands.length()>1) all_brands = all_brands.substring(0, all_brands.length()-2);
                    all_brands += "]";
                    if(parent!=null) parent.setAll_brand(all_brands);
                    jsonArray = result.get("colors").getAsJsonArray();
                    for(int i=0;i<jsonArray.size();i++){
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        if(jsonObject.get("id")!=null && !jsonObject.get("id").isJsonNull()){
                            all_colors += jsonObject.get("id").getAsInt() + ", ";
                        }
                    }
                    if(all_colors.length()>1) all_colors = all_colors.substring(0, all_colors.length()-2);
                    all_colors += "]";
                    if(parent!=null) parent.setAll_color(all_colors);
                    // Defaults a null gender to "men" before the switch here and in
                    // getCategoryFromId, which both need a non-null string.
                    if(gender==null) gender = "men";
                    switch (gender){
                        case "men" : jsonArray = result.get("men_groups").getAsJsonArray();
                            break;
                        case "women" : jsonArray = result.get("women_groups").getAsJsonArray();
                            break;
                        case "kids" : jsonArray = result.get("kids_groups").getAsJsonArray();
                            break;
                    }
                    // Categories are inserted one at a time with per-item notifications; a null
                    // from getCategoryFromId means the id is already shown or absent from the
                    // cached groups.
                    for(int i=0;i<jsonArray.size();i++){
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        if(jsonObject.get("id")!=null && !jsonObject.get("id").isJsonNull()){
                            try {
                                NewCategory newCategory = getCategoryFromId(jsonObject.get("id").getAsString());
                                if(newCategory!=null){
                                    categories.add(newCategory);
                                    adapter.notifyItemInserted(categories.size()-1);
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }


                }
            }
        });



    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns null if the id is already in categories, so repeated group ids appear once.
     * Otherwise it scans the cached "groups" array for the matching id and builds the category
     * with the photo key for the current gender. It returns null when no entry matches.
     */
    private NewCategory getCategoryFromId(String categoryIdText) throws JSONException {
        int id = Integer.parseInt(categoryIdText);
        for(int i=0;i<categories.size();i++) if(categories.get(i).getId()==id) return null;
        JSONArray jsonArray = new JSONArray(SharedPreferencesManager.getNewSearch().get("groups").toString());
        NewCategory newCategory = null;
        for(int i=0;i<jsonArray.length();i++){
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if(jsonObject.getInt("id")==id){
                switch (gender){
                    case "men" : newCategory = new NewCategory(id, jsonObject.getString("name"), jsonObject.getString("farsi_name"),jsonObject.getString("men_photo"));
                        break;
                    case "women" : newCategory = new NewCategory(id, jsonObject.getString("name"), jsonObject.getString("farsi_name"),jsonObject.getString("women_photo"));
                        break;
                    case "kids" : newCategory = new NewCategory(id, jsonObject.getString("name"), jsonObject.getString("farsi_name"),jsonObject.getString("kids_photo"));
                        break;
                }

                // Stops at the first group with the matching id.
                break;
            }
        }


        return newCategory;
    }
}
