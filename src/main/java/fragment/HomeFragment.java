/*
 * Builds the home screen as a vertical list whose rows come from HomeSlidersAdapter, filled by one
 * JSON request each time the view is created. onAttach stores the host activity. onViewCreated
 * uses that activity to build the adapter and layout manager, and LoadContent uses it for the
 * request and the progress dialog. The response feeds banners, one titled product group per
 * recommendation, and a style list into the adapter, and a single notifyDataSetChanged then
 * redraws the list. onStart and onHiddenChanged time how long the screen stays shown.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Product;
import model.ProductNews;
import model.Store;
import model.Style;

import recyclerAdapter.HomeSlidersAdapter;

public class HomeFragment extends Fragment {

    SliderLayout sliderLayout;
    LinearLayout linearLayout;
    AppCompatActivity activity;
    RecyclerView recyclerView;
    ArrayList<Style> styles = new ArrayList<Style>();
    /**
     * Holds one product list per recommendation, in response order, so group i goes with the i-th
     * title passed to addTitle. Groups are only appended here and never cleared.
     */
    ArrayList<ArrayList<Product>> products = new ArrayList<ArrayList<Product>>();
    HomeSlidersAdapter adapter;
    int counter = 0;
    /**
     * Holds the time of the latest onStart or unhide, in milliseconds since the epoch. timeSpent
     * is overwritten on each hide with the length of the last visible stretch only, not a running
     * total.
     */
    long enteringTime;
    long timeSpent = 0;

    public HomeFragment() {

    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        recyclerView = (RecyclerView) v.findViewById(R.id.fragment_home_recycler_view);
        adapter = new HomeSlidersAdapter(activity);
        recyclerView.setAdapter(adapter);
        // activity is non-null here because the fragment lifecycle runs onAttach before the view
        // is created.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        // The load starts only after the adapter is attached, because the callback writes straight
        // into it.
        LoadContent();
    }

    private void LoadContent() {
        // Shows a progress dialog, then fetches the home JSON with the stored auth token in the
        // query and a 12000 ms timeout. The callback receives either an exception or a result.
        final MaterialDialog progressDialog = Helper.showProgressDialog(activity);
        Ion.with(activity)
                .load("https://tagmond.com/api/v5/home?auth_token=" + SharedPreferencesManager.getAuthToken())
                .setTimeout(12000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            e.printStackTrace();
                            // On failure the dialog closes and nothing is added, so the list stays
                            // as it was.
                            progressDialog.dismiss();
                        } else {
                            if (result != null) {
                                System.out.println(result);
                                // The response must carry banners, recommendations and styles
                                // arrays. Each product must have price, photo, name and
                                // discount_price keys, though price and discount_price may be JSON
                                // null.
                                adapter.addSlides(result.get("banners").getAsJsonArray());
                                final JsonArray recommendations = result.get("recommendations").getAsJsonArray();
                                for (int i = 0; i < recommendations.size(); i++) {
                                    JsonObject jsonObject = recommendations.get(i).getAsJsonObject();
                                    adapter.addTitle(jsonObject.get("label").getAsString());
                                    final JsonArray array = jsonObject.get("products").getAsJsonArray();
                                    int len = array.size();
                                    // This local list shadows the field of the same name, so the
                                    // field has to be reached below through HomeFragment.this.
                                    final ArrayList<Product> products = new ArrayList();
                                    for (int j = 0; j < len; j++) {
                                        // price stays null when the JSON value is null, and id
                                        // falls back to 0 when its key is absent or null. Example:
                                        // {"id":null,"price":120} gives id 0 and price 120.
                                        Integer id, price = null;
                                        id = 0;
                                        JsonObject product = array.get(j).getAsJsonObject();
                                        if (!(product.get("price").isJsonNull())) {
                                            price = product.get("price").getAsInt();
                                        }
                                        if (product.has("id") && !product.get("id").isJsonNull()) {
                                            id = product.get("id").getAsInt();
                                        } else
                                            System.out.println("Ridi");


                                        products.add(new Product(id, price,
                                                product.get("photo").getAsString(),
                                                product.get("name").getAsString(),
                                                null));

                                        // Discount and store data go onto the product just added,
                                        // which is the last element of the list.
                                        if (!product.get("discount_price").isJsonNull()) {
                                            ProductNews productNews = new ProductNews(product.get("discount_price").getAsInt());
                                            products.get(products.size() - 1).setProductNews(productNews);
                                        }
                                        // A store is set only when both store_id and store_name
                                        // are present and non-null. If only one of them is there,
                                        // the product has no store.
                                        if (product.has("store_name") && !product.get("store_name").isJsonNull() && product.has("store_id") && !product.get("store_id").isJsonNull()) {
                                            products.get(products.size() - 1).setStore(new Store(product.get("store_id").getAsInt(), product.get("store_name").getAsString(), null));
                                        }
                                    }
                                    HomeFragment.this.products.add(products);
                                }
                                // Unlike products, styles is replaced by a fresh list on each load
                                // rather than appended to.
                                JsonArray styleArray = result.get("styles").getAsJsonArray();
                                styles = new ArrayList<Style>();
                                for (int i = 0; i < styleArray.size(); i++) {
                                    JsonObject jsonObject = styleArray.get(i).getAsJsonObject();
                                    // Gson maps each style object onto Style's fields by name.
                                    Style style = new Gson().fromJson(jsonObject, Style.class);
                                    styles.add(style);
                                }

                                // products is the field again here, the list of groups, because
                                // the loop's local list is out of scope.
                                adapter.setProducts(products);
                                adapter.setStyles(styles);
                                adapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println("hidden" + hidden);
        if (hidden) {
            // Example: shown at 10000 ms and hidden at 25000 ms gives timeSpent 15000.
            timeSpent = System.currentTimeMillis() - enteringTime;
        } else {
            enteringTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the timer each time the fragment starts, in addition to the restart on unhide
        // above.
        enteringTime = System.currentTimeMillis();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a fixed string entry before the superclass saves its own state, so outState always
        // holds at least this one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
