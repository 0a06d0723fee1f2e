/*
 * Shows product search results for a store or discount in a two- or four-column grid. The filter
 * setters keep brand, color, price range and sort for the next request and pass them on to the
 * adapter once it exists. onCreateView creates the lists and adapter, adds an infinite-scroll
 * listener and calls Load, which clears search_end and requests page 1. Search sends the query
 * with Ion and hands any result to LongOperation, which parses products on a background thread and
 * appends them on the main thread. Pages hold 24 products, and a shorter page stops the scroll
 * loader; setParent must run before the view is created, because Search calls the parent directly.
 */
package fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.NewCategory;
import model.Product;
import model.ProductNews;
import model.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recyclerAdapter.ElasticSearchStoreCategoriesRecyclerAdapter;

public class TestCategories extends Fragment {
    /**
     * Both lists are passed to the adapter, so products added here appear once the adapter is
     * notified.
     */
    ArrayList<NewCategory> subCategories;
    ArrayList<Product> products;
    RecyclerView recyclerView;
    ElasticSearchStoreCategoriesRecyclerAdapter adapter;
    AppCompatActivity activity;
    View view;
    Integer max, min;
    String name, gender;
    int i = 0;
    private boolean search_end = false;
    private boolean isLoading = false;
    GridLayoutManager gridLayoutManager;

    /**
     * Needed before onCreateView, since Load leads straight to Search calling
     * parent.disableFilter.
     */
    public void setParent(ElasticSearchStoreFragment parent) {
        this.parent = parent;
    }

    ElasticSearchStoreFragment parent;

    /**
     * The values are kept only in fields, not in an arguments bundle.
     */
    public static TestCategories newInstance(Integer store_id, Integer discount_id, String name, String gender) {
        TestCategories fragment = new TestCategories();
        fragment.store_id = store_id;
        fragment.discount_id = discount_id;
        fragment.name = name;
        fragment.gender = gender;
        return fragment;
    }

    Integer store_id;
    Integer discount_id;
    /**
     * Defaults for the first search: empty brand and color, sort "all", and no price bounds.
     */
    String selected_store = "";
    String selected_color = "";
    Integer selected_min, selected_max;
    String sort = "all";

    /**
     * Stores the value for the next Search and forwards it to the adapter when one exists; no
     * search is started here.
     */
    public void setSelected_store(String selected_store) {
        this.selected_store = selected_store;
        if (adapter != null)
            adapter.setSelected_store(selected_store);
    }

    public void setSelected_color(String selected_color) {
        this.selected_color = selected_color;
        if (adapter != null)
            adapter.setSelected_color(selected_color);
    }

    public void setSelected_min(int selected_min) {
        this.selected_min = selected_min;
        if (adapter != null)
            adapter.setSelected_min(selected_min);
    }

    public void setSelected_max(int selected_max) {
        this.selected_max = selected_max;
        if (adapter != null)
            adapter.setSelected_max(selected_max);
    }

    public void setSort(String sort) {
        this.sort = sort;
        if (adapter != null)
            adapter.setSort(sort);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_elastic_search_store_categories, container, false);
        products = new ArrayList<>();
        subCategories = new ArrayList<>();


        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_elastic_search_store_categories_recycler_view);
        // setFragment gives the adapter a reference back to this fragment.
        adapter = new ElasticSearchStoreCategoriesRecyclerAdapter(store_id, discount_id, activity, subCategories, products, name, gender);
        adapter.setFragment(this);
        adapter.setHasStableIds(true);

        // The isTab resource picks four columns on tablets and two elsewhere.
        if (getResources().getBoolean(R.bool.isTab))
            gridLayoutManager = new GridLayoutManager(activity, 4);
        else
            gridLayoutManager = new GridLayoutManager(activity, 2);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                // True when the last item is visible, e.g. first visible position 20 plus 4
                // children equals 24 items.
                if ((pastVisiblesItems + visibleItemCount) == totalItemCount) {
                    // Only after a full page of 24, e.g. 48 products requests page 48 / 24 + 1 =
                    // 3.
                    if (products.size() >= 24 && !isLoading && !search_end) {
                        Search(products.size() / 24 + 1);
                    }
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        if (adapter == null) {
            adapter = new ElasticSearchStoreCategoriesRecyclerAdapter(store_id, discount_id, activity, subCategories, products, name, gender);
        }

        // Filter values set before the view existed are copied to the new adapter here; a null
        // minimum is passed as 0.
        adapter.setSelected_store(selected_store);
        adapter.setSelected_color(selected_color);
        adapter.setSelected_min(selected_min == null ? 0 : selected_min);
        adapter.setSelected_max(selected_max);
        adapter.setSort(sort);

        // Runs on every onCreateView with freshly created lists, so results always restart from
        // page 1.
        Load();
        return view;
    }

    /**
     * Requests the page after those held; the list size includes any placeholder, e.g. 24 products
     * plus an error row gives 25 / 24 + 1 = 2.
     */
    public void reload() {
        Search(products.size() / 24 + 1);
    }

    /**
     * Only search_end is reset; products already in the list are not cleared here.
     */
    public void Load() {
        search_end = false;
        Search(1);
    }

    /**
     * The parent's filter stays disabled until onPostExecute, or a failed request, enables it again. Null filters become
     * empty query values. The request times out after 8000 ms.
     */
    private void Search(final int page) {
        isLoading = true;
        parent.disableFilter();
        // The page number and sort always go into the query, and gender is sent as type_of_id.
        String url = "https://shop.example/api/v4/products/search?auth_token=" + SharedPreferencesManager.getAuthToken() +
                "&brand_id=" + selected_store + "&color_id=" + selected_color + "&discount_id=" + (discount_id == null ? "" : discount_id) + "&min_price=" + (selected_min == null ? "" : selected_min) +
                "&page=" + page + "&sort=" + sort + "&store_id=" + (store_id == null ? "" : store_id) + "&max_price=" + (selected_max == null ? "" : selected_max) +
                "&type_of_id=" + gender;
        Ion.with(activity).load(url).setTimeout(8000).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            // Search adds no loading row, so the error placeholder replaces only a
                            // placeholder; otherwise it follows the products.
                            if (!products.isEmpty() && products.get(products.size() - 1).getId() < 0)
                                products.remove(products.size() - 1);
                            // Product(-2) is the error row; negative ids are what the check above
                            // treats as placeholders.
                            products.add(new Product(-2));
                            adapter.notifyDataSetChanged();
                            parent.enableFilter();
                            e.printStackTrace();
                        }
                        if (result != null) {
                            // Each response gets its own LongOperation carrying the page number,
                            // so onPostExecute knows whether it handled page 1.
                            new LongOperation(page).execute(result);
                        }
                    }
                });
    }

    /**
     * Returns null when the id is already among subCategories; otherwise it builds the category
     * from the saved search groups.
     */
    private NewCategory getCategoryFromId(int id) throws JSONException {
        for (int i = 0; i < subCategories.size(); i++)
            if (subCategories.get(i).getId() == id)
                return null;
        JSONArray categories = new JSONArray(SharedPreferencesManager.getNewSearch().get("groups").toString());
        for (int i = 0; i < categories.length(); i++) {
            JSONObject object = categories.getJSONObject(i);
            if (object.getInt("id") == id) {
                // The photo field follows gender; for any other gender value, or an unmatched id,
                // the method returns null.
                switch (gender) {
                    case "men":
                        return new NewCategory(id, object.getString("name"), object.getString("farsi_name"), object.getString("men_photo"));
                    case "women":
                        return new NewCategory(id, object.getString("name"), object.getString("farsi_name"), object.getString("women_photo"));
                    case "kids":
                        return new NewCategory(id, object.getString("name"), object.getString("farsi_name"), object.getString("kids_photo"));
                }
            }
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Parses a page of search results in the background, then refreshes the adapter
    private class LongOperation extends AsyncTask<JsonObject, Void, Integer> {
        /**
         * The page this response belongs to, used to set the title and passed to adapter.Notify.
         */
        int page;
        /**
         * True only when the response has no products and the list was already empty; it controls
         * the no-results view.
         */
        boolean isEmpty = false;
        // The page's products, handed to the adapter's list on the main thread.
        ArrayList<Product> parsed = new ArrayList<>();

        public LongOperation(int page) {
            super();
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The title is set only for a store search, and only on the first page.
            if (store_id != null && page == 1) {
                adapter.setTitle(Helper.putCommaInNumbers(result) + " " + activity.getResources().getString(R.string.app_product_num));
            }
            // The parsed products are appended on the main thread, after any rows already there,
            // then the adapter is notified.
            products.addAll(parsed);
            adapter.notifyDataSetChanged();
            adapter.Notify(page);
            if (isEmpty)
                view.findViewById(R.id.fragment_elastic_search_store_categories_no_cat).setVisibility(View.VISIBLE);
            else
                view.findViewById(R.id.fragment_elastic_search_store_categories_no_cat).setVisibility(View.GONE);
            parent.enableFilter();
        }

        @Override
        protected Integer doInBackground(JsonObject... params) {
            int title = 0;
            // A null or empty products array adds nothing and does not set search_end.
            if (params[0].get("products").isJsonNull() || params[0].get("products").getAsJsonArray().size() == 0) {
                if (products.size() == 0) {
                    isEmpty = true;
                    isLoading = false;
                } else {
                    isLoading = false;
                }
            } else {
                JsonArray json = params[0].get("products").getAsJsonArray();
                // Fewer than 24 products means the last page, so the scroll listener stops
                // requesting more.
                if (json.size() < 24)
                    search_end = true;
                for (int i = 0; i < json.size(); i++) {
                    JsonObject productJsonObject = json.get(i).getAsJsonObject();
                    // Gson maps each product object; a non-null discount_price also attaches a
                    // ProductNews with that price.
                    parsed.add(new Gson().fromJson(productJsonObject.toString(), Product.class));
                    if (!productJsonObject.get("discount_price").isJsonNull()) {
                        ProductNews productNews = new ProductNews(productJsonObject.get("discount_price").getAsInt());
                        parsed.get(parsed.size() - 1).setProductNews(productNews);
                    }
                    // A Store is attached only when both store_id and store_name are present and
                    // non-null.
                    if (productJsonObject.has("store_name") && !productJsonObject.get("store_name").isJsonNull()
                            && productJsonObject.has("store_id") && !productJsonObject.get("store_id").isJsonNull()) {
                        parsed.get(parsed.size() - 1).setStore(new Store(productJsonObject.get("store_id").getAsInt(), productJsonObject.get("store_name").getAsString(), null));
                    }
                }
                isEmpty = false;
                isLoading = false;
            }
            return title;
        }
    }
}
