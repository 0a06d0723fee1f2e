/*
 * Shows a paged grid of products for one group and subgroup. The products come from a search API
 * through Ion and fill a RecyclerView whose row 0 is a title and whose last row may be a loading
 * or error placeholder. newInstance fills the fields, onAttach keeps the activity, and
 * onCreateView wires the back, filter and sort controls before it asks for page 1. Every request
 * goes through Search, which bumps searchCount so that only the newest answer is applied; page 1
 * clears the list and later pages append to it. Filter choices come back from SearchFilterActivity
 * in onActivityResult and sort choices come from the listeners set in sortHandler, and both
 * restart the search at page 1.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.GenerateSet;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;
import com.ixdatra.ixdatra.ixdatra_native_android.SearchFilterActivity;

import fonts.HelveticaTextView;
import fonts.IonicTextView;

import helper.Helper;
import helper.SetNavigationHandler;
import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Product;
import model.ProductNews;
import model.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recyclerAdapter.ElasticSearchSubCategoryProductsRecyclerAdapter;

/**
 * products is handed to the adapter, and each change made to it here is followed by a notify call.
 * The position in that call is the list index plus one, because the title takes adapter position
 * 0.
 */
public class ElasticSearchSubCategoryProductsFragment extends Fragment {

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    /**
     * Holds the loaded products in server order. While a request is running or has failed, one
     * extra entry with a negative id sits at the end: -1 for loading and -2 for error.
     */
    ArrayList<Product> products;
    String name, gender;
    ElasticSearchSubCategoryProductsRecyclerAdapter adapter;
    int group_id, subgroup_id;
    AppCompatActivity activity;
    View view;
    ExpandableRelativeLayout expandableLayout1;
    RelativeLayout filter;
    IonicTextView filter_icon;
    HelveticaTextView filter_count;

    /**
     * min and max are the full price range from the first parsed response, and selected_min and
     * selected_max are the range sent with each search. store_id and discount_id are optional and
     * go into the query as an empty value while null.
     */
    Integer store_id, discount_id, max, min, selected_max, selected_min;
    /**
     * Null for the normal product browser. Non-null switches the back button to
     * SetNavigationHandler and sends is_generate_set=true with every search.
     */
    ArrayList<Product> setProducts = null;
    /**
     * An empty store or color string puts an empty brand_id or color_id into the query. sort is
     * sent as given and starts at "all".
     */
    String selected_store = "", selected_color = "", sort = "all";
    /**
     * Comma-separated ids of the brands and colors the last response offered, passed to the filter
     * screen as its choices.
     */
    String stores = "", colors = "";
    /**
     * search_end is set once a page returns fewer than 24 products, and from then on the scroll
     * listener stops paging.
     */
    private boolean search_end = false;
    /**
     * isLoading is true from the start of a request until a response is parsed, and while it is
     * true the scroll listener starts no new page.
     */
    private boolean isLoading = false;
    /**
     * isFiltered is set by the price setters so that the first response does not overwrite a price
     * range chosen before it arrived.
     */
    private boolean isFiltered = false;
    private boolean isFirst = true;
    /**
     * count is the number shown on the filter badge. searchCount numbers the requests so that
     * stale callbacks can be recognised.
     */
    int count = 0;
    private int searchCount = 0;

    GenerateSet generateSetActivity;

    public ElasticSearchSubCategoryProductsFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment by writing the fields directly rather than through an arguments Bundle.
     * These values therefore live only as long as this instance.
     */
    public static ElasticSearchSubCategoryProductsFragment newInstance(int group_id, int subgroup_id, String name, String gender,
                                                                       ArrayList<Product> setProducts, GenerateSet generateSetActivity) {
        ElasticSearchSubCategoryProductsFragment fragment = new ElasticSearchSubCategoryProductsFragment();
        fragment.group_id = group_id;
        fragment.subgroup_id = subgroup_id;
        fragment.name = name;
        fragment.gender = gender;
        fragment.setProducts = setProducts;
        fragment.generateSetActivity = generateSetActivity;
        return fragment;
    }


    public void setSelected_store(String selected_store) {
        this.selected_store = selected_store;
    }

    public void setSelected_color(String selected_color) {
        this.selected_color = selected_color;
    }

    /**
     * Marking isFiltered keeps this minimum when the first response later reads min_price and
     * max_price.
     */
    public void setSelected_min(int selected_min) {
        this.selected_min = selected_min;
        isFiltered = true;
    }

    public void setSelected_max(int selected_max) {
        this.selected_max = selected_max;
        isFiltered = true;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setStoreId(Integer store_id) {
        this.store_id = store_id;
    }

    public void setDiscountId(Integer discount_id) {
        this.discount_id = discount_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_elastic_search_sub_category_products, container, false);

        // A new list is made on every view creation, so a recreated view starts empty and reloads
        // from page 1.
        products = new ArrayList<Product>();
        HelveticaTextView title = (HelveticaTextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_title);
        title.setText(name);

        view.findViewById(R.id.fragment_elastic_search_sub_category_products_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without setProducts the hosting activity must be a MainActivity, since it is
                // cast to one here to reach its navigation handler.
                if (setProducts == null)
                    ((MainActivity) activity).getNavigationHandler().back();
                else
                    SetNavigationHandler.back();
            }
        });

        filter = (RelativeLayout) view.findViewById(R.id.fragment_elastic_search_sub_category_products_filter);
        filter_icon = (IonicTextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_filter_icon);
        filter_count = (HelveticaTextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_filter_count);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_recycler_view);

        // The adapter gets the same list, the title text and the set-generation context, and
        // adapter.setFragment gives it a way back to this fragment.
        adapter = new ElasticSearchSubCategoryProductsRecyclerAdapter(activity, products, name, setProducts, generateSetActivity);
        adapter.setFragment(this);

        // Tablets get 4 columns and phones 2. The span lookup below returns the same count for
        // full-width rows, so the two must stay in step.
        if (getResources().getBoolean(R.bool.isTab))
            gridLayoutManager = new GridLayoutManager(activity, 4);
        else gridLayoutManager = new GridLayoutManager(activity, 2);


        // With 24 products and a loading placeholder the list holds 25 entries. Adapter position
        // 25 equals products.size(), and products.get(24) has id -1, so that row spans the whole
        // width, as does the title at position 0.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header and the trailing loading/error placeholder take the whole row
                if (position == 0 || (products.size() == position && position != 0 && products.get(position - 1).getId() < 0)) {
                    if (activity.getResources().getBoolean(R.bool.isTab))
                        return 4;
                    else return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // When the last child shown is the last adapter item, another page is fetched.
                // This happens only if at least 24 entries are loaded, no request is running and
                // the end has not been reached.
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                if ((pastVisiblesItems + visibleItemCount) == totalItemCount && products.size() >= 24 && !isLoading && !search_end) {
                    // The page number comes from the list size by integer division. 24 products
                    // give page 2 and 48 give page 3, and 24 products plus an error placeholder
                    // (25 entries) still give page 2.
                    Search((products.size() / 24) + 1);
                }
            }
        });


        // Sends the full range, the current selection and the offered store and color ids to the
        // filter screen. Until the first response is parsed, min and max may still be null.
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, SearchFilterActivity.class);
                it.putExtra("min_price", min);
                it.putExtra("max_price", max);
                it.putExtra("sel_max_price", selected_max);
                it.putExtra("sel_min_price", selected_min);
                it.putExtra("store_ids", stores);
                it.putExtra("color_ids", colors);
                it.putExtra("sel_store", selected_store);
                it.putExtra("sel_color", selected_color);
                it.putExtra("req", 591);
                // The same value is used as the request code here and is expected as the result
                // code in onActivityResult.
                startActivityForResult(it, 591);
            }
        });

        view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElasticSearchSubCategoryProductsFragment.this.onClicked();
            }
        });

        // sortHandler looks up views in the inflated layout, so it must run after view is
        // assigned.
        sortHandler();

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first page is requested 300 ms after the view is created, on a Handler made
                // on the thread that runs onCreateView.
                Search(1);
            }
        }, 300);

        return view;
    }

    /**
     * Asks for the page after the last full block of 24. A list of 0 to 23 entries gives page 1,
     * which clears the list before loading.
     */
    public void reload() {
        Search((products.size() / 24) + 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only a result whose request code and result code are both 591 is applied. Any other
        // result leaves the filters unchanged.
        if ((requestCode == 591) && (resultCode == 591)) {
            count = 0;
            // A missing price extra keeps the current selection, while color and brand are read as
            // returned.
            selected_min = data.getIntExtra("min_price", selected_min);
            selected_max = data.getIntExtra("max_price", selected_max);
            selected_color = data.getStringExtra("color");
            selected_store = data.getStringExtra("brand");

            // The badge counts filter groups, not values. A chosen color with no brand and a
            // narrowed price range gives count 2, and a range equal to min..max counts nothing.
            if (!selected_color.isEmpty()) count++;
            if (!selected_store.isEmpty()) count++;
            if ((!selected_max.equals(max)) || (!selected_min.equals(min))) count++;
            Search(1);
        }
    }

    /**
     * Starts a request for the given page with the current filters and sort. Page 1 resets the
     * list and the end flag; any other page appends. The callback runs on the thread that Ion
     * delivers to and edits the list and views directly.
     */
    private void Search(final int page) {

        // The number captured here is compared with searchCount in the callback. If a newer Search
        // started in between, that response is dropped.
        final int search = ++searchCount;
        isLoading = true;
        // The filter button stays disabled while a request runs, so filter results cannot arrive
        // halfway through parsing a page.
        filter.setClickable(false);
        filter_icon.setTextColor(Color.parseColor("#666666"));

        // The badge shows count only when it is above zero and is hidden otherwise.
        if (count == 0)
            filter_count.setVisibility(View.GONE);
        else {
            filter_count.setVisibility(View.VISIBLE);
            filter_count.setText(Integer.toString(count));
        }


        // Clearing here also removes any old placeholder, so page 1 always starts from just the
        // title row.
        if (page == 1) {
            search_end = false;
            products.clear();
            adapter.notifyDataSetChanged();
        }

        // Placeholder item (id -1) shown while loading
        products.add(new Product(-1));
        // The placeholder's list index is size - 1, which is adapter position size once the title
        // row is counted.
        adapter.notifyItemInserted(products.size());

        // Null optional filters become empty parameters, and page, sort, group, subgroup and
        // type_of_id are always sent. The request times out after 8 seconds, and that timeout
        // reaches the callback as an exception.
        Ion.with(activity)
                .load("https://api.example/api/v4/products/search?auth_token=" + SharedPreferencesManager.getAuthToken() + "&brand_id="
                        + selected_store + "&color_id=" + selected_color + "&discount_id=" + ((discount_id == null) ? "" : discount_id) + "&min_price=" + ((selected_min == null) ? "" : selected_min)
                        + "&group=" + group_id + "&is_generate_set=" + (setProducts != null) + "&page=" + page + "&sort=" + sort + "&store_id=" + ((store_id == null) ? "" : store_id)
                        + "&subgroup=" + subgroup_id + "&max_price=" + ((selected_max == null) ? "" : selected_max) + "&type_of_id=" + gender)
                .setTimeout(8000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(final Exception e, final JsonObject result) {
                        // A later search has replaced the list and its placeholder: this answer is stale
                        if (search != searchCount)
                            return;
                        // This branch does not reset isLoading or re-enable the filter, so the
                        // scroll listener asks for no further page after an error.
                        if (e != null) {
                            // Replace the loading placeholder with an error placeholder (id -2)
                            products.remove(products.size() - 1);
                            products.add(new Product(-2));
                            // The error placeholder takes the same index as the loading one, so
                            // this changes one row rather than inserting a new one.
                            adapter.notifyItemChanged(products.size());
                            e.printStackTrace();
                        } else if (result != null) {
                            // The placeholder's row is products.size() + 1 after its removal, as row 0 is the title
                            products.remove(products.size() - 1);
                            adapter.notifyItemRemoved(products.size() + 1);

                            try {
                                // The Gson object is turned back into text and parsed again with
                                // org.json, whose isNull checks guard each optional field below.
                                JSONObject json = new JSONObject(result.toString());
                                // The price bounds are read only from the first parsed response.
                                // Later pages and later filtered searches keep that range as the
                                // slider limits.
                                if (isFirst) {
                                    if (!json.isNull("max_price")) max = json.getInt("max_price");
                                    if (!json.isNull("min_price")) min = json.getInt("min_price");

                                    // Without a chosen range, the selection starts at the full
                                    // range, which onActivityResult then treats as no price
                                    // filter.
                                    if (!isFiltered) {
                                        selected_min = min;
                                        selected_max = max;
                                    }
                                    isFirst = false;
                                }

                                // The ids are joined with ", " and the last separator is cut off.
                                // Ids 3 and 7 build "3, 7, " and end as "3, 7", and an empty array
                                // leaves the string empty.
                                if (!json.isNull("brands")) {

                                    JSONArray brandArray = json.getJSONArray("brands");
                                    stores = "";
                                    for (int i = 0; i < brandArray.length(); i++) {
                                        JSONObject brandJsonObject = (JSONObject) brandArray.get(i);
                                        stores = stores + Integer.toString(brandJsonObject.getInt("id")) + ", ";
                                    }
                                    if (stores.length() > 1)
                                        stores = stores.substring(0, stores.length() - 2);
                                }
                                if (!json.isNull("colors")) {
                                    JSONArray colorArray = json.getJSONArray("colors");
                                    colors = "";
                                    for (int i = 0; i < colorArray.length(); i++) {
                                        JSONObject colorJsonObject = (JSONObject) colorArray.get(i);
                                        colors = colors + Integer.toString(colorJsonObject.getInt("id")) + ", ";
                                    }
                                    if (colors.length() > 1)
                                        colors = colors.substring(0, colors.length() - 2);
                                }

                                // The count title is set only from page 1 and is redrawn at
                                // adapter position 0.
                                if (!json.isNull("total_count") && page == 1) {
                                    adapter.setTitle(Helper.putCommaInNumbers(json.getInt("total_count")) + " " + activity.getResources().getString(R.string.app_product_num));
                                    adapter.notifyItemChanged(0);
                                }

                                // An absent or empty products array takes the else branch, which
                                // shows the empty-state view only when the list holds nothing.
                                if (!json.isNull("products") && json.getJSONArray("products").length() != 0) {
                                    JSONArray productArray = json.getJSONArray("products");

                                    // A page shorter than 24 is taken as the last one. A final
                                    // page of exactly 24 leaves search_end false, and the next
                                    // request returns an empty array.
                                    if (productArray.length() < 24) {
                                        search_end = true;
                                    }

                                    for (int i = 0; i < productArray.length(); i++) {
                                        JSONObject productJsonObject = (JSONObject) productArray.get(i);
                                        // Missing price stays null, tag and id default to 0, and
                                        // availability defaults to false.
                                        Integer price = null;
                                        Integer tag = 0;
                                        Integer id = 0;
                                        boolean availability = false;

                                        if (!productJsonObject.isNull("price"))
                                            price = productJsonObject.getInt("price");
                                        if (!productJsonObject.isNull("tag"))
                                            tag = productJsonObject.getInt("tag");
                                        if (productJsonObject.has("id") && !productJsonObject.isNull("id"))
                                            id = productJsonObject.getInt("id");
                                        else System.out.println("Ridi");

                                        if (productJsonObject.has("availability") && !productJsonObject.isNull("availability"))
                                            availability = productJsonObject.getBoolean("availability");

                                        // photo and name are required. getString throws a
                                        // JSONException when either is absent, and the catch below
                                        // then drops the rest of the page.
                                        products.add(new Product(id, price,
                                                productJsonObject.getString("photo"),
                                                productJsonObject.getString("name"), null, tag, availability));

                                        // Optional details are attached to the product just added
                                        // at the end of the list.
                                        if (productJsonObject.has("has_shadow") && !productJsonObject.isNull("has_shadow"))
                                            products.get(products.size() - 1).setHasShadow(productJsonObject.getBoolean("has_shadow"));

                                        if (!productJsonObject.isNull("discount_price")) {
                                            ProductNews productNews = new ProductNews(productJsonObject.getInt("discount_price"));
                                            products.get(products.size() - 1).setProductNews(productNews);
                                        }

                                        // A store is attached only when both store_name and
                                        // store_id are present.
                                        if (productJsonObject.has("store_name") && !productJsonObject.isNull("store_name")
                                                && productJsonObject.has("store_id") && !productJsonObject.isNull("store_id")
                                                ) {
                                            products.get(products.size() - 1).setStore(new Store(productJsonObject.getInt("store_id"), productJsonObject.getString("store_name"),
                                                    null));
                                        }

                                        // Each product is announced at adapter position
                                        // products.size(), its list index plus one for the title
                                        // row.
                                        adapter.notifyItemInserted(products.size());
                                    }

                                    // The loading state is cleared only after the whole page is
                                    // added, so scrolling during the loop cannot start a second
                                    // request.
                                    isLoading = false;
                                    filter.setClickable(true);
                                    filter_icon.setTextColor(activity.getResources().getColor(R.color.app_blue_light));

                                    view.findViewById(R.id.fragment_elastic_search_sub_category_products_no_cat).setVisibility(View.GONE);
                                } else {
                                    // An empty first page shows the no-results view. An empty
                                    // later page only ends the loading state.
                                    if (products.size() == 0) {
                                        view.findViewById(R.id.fragment_elastic_search_sub_category_products_no_cat).setVisibility(View.VISIBLE);
                                        isLoading = false;
                                        filter.setClickable(true);
                                        filter_icon.setTextColor(activity.getResources().getColor(R.color.app_blue_light));
                                    } else {
                                        isLoading = false;
                                        filter.setClickable(true);
                                        filter_icon.setTextColor(activity.getResources().getColor(R.color.app_blue_light));
                                    }
                                }


                            } catch (JSONException e1) {
                                // A parse failure leaves the products added so far in place and
                                // keeps isLoading true.
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * This is the only place that assigns expandableLayout1. The sort option listeners call
     * collapse on it, so they rely on the panel having been opened here first.
     */
    public void onClicked() {
        expandableLayout1 = (ExpandableRelativeLayout) view.findViewById(R.id.expandableLayout1);
        expandableLayout1.toggle();
    }

    /**
     * Each of the five sort options marks itself with white text on app_blue_light and resets the
     * other four to the same grey text with no background. It then collapses the panel, stores its
     * sort key and restarts at page 1.
     */
    public void sortHandler() {

        view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_all)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_all).setBackgroundColor(getResources().getColor(R.color.app_blue_light));

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_most)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_most).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_high)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_high).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_low)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_low).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_new)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_new).setBackgroundResource(0);

                // Collapsing before the search hides the options while the list is being rebuilt.
                expandableLayout1.collapse();
                setSort("all");
                Search(1);
            }
        });

        view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_most).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_most)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_most).setBackgroundColor(getResources().getColor(R.color.app_blue_light));

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_all)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_all).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_high)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_high).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_low)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_low).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_new)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_new).setBackgroundResource(0);

                expandableLayout1.collapse();
                setSort("best");
                Search(1);
            }
        });

        view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_high).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_high)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_high).setBackgroundColor(getResources().getColor(R.color.app_blue_light));

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_most)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_most).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_all)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_all).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_low)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_low).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_new)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_new).setBackgroundResource(0);

                expandableLayout1.collapse();
                setSort("expensive");
                Search(1);
            }
        });

        view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_low).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_low)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_low).setBackgroundColor(getResources().getColor(R.color.app_blue_light));

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_most)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_most).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_high)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_high).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_all)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_all).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_new)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_new).setBackgroundResource(0);

                expandableLayout1.collapse();
                setSort("cheap");
                Search(1);
            }
        });

        view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_new)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_new).setBackgroundColor(getResources().getColor(R.color.app_blue_light));

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_most)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_most).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_high)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_high).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_low)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_low).setBackgroundResource(0);

                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_all)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_category_products_sort_all).setBackgroundResource(0);

                expandableLayout1.collapse();
                setSort("all");
                Search(1);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept as the activity for Ion requests, resources and the adapter. The
        // host must be an AppCompatActivity, or this cast throws.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
