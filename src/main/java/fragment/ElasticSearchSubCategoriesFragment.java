/*
 * Shows one product group as a paged grid. onCreateView wires up the header rows, sort panel,
 * filter button and scroll listener, then Search fetches pages of products from the search
 * endpoint and appends them to the list it shares with ElasticSearchSubCategoriesRecyclerAdapter.
 * Sort, store, color, price and discount choices live in fields and are mirrored into the adapter,
 * and changing them through the sort panel or the filter screen restarts the search at page 1.
 * While a request is pending, a placeholder product sits at the end of the list, and a request
 * counter lets only the newest response change anything.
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

import model.NewCategory;
import model.Product;
import model.ProductNews;
import model.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recyclerAdapter.ElasticSearchSubCategoriesRecyclerAdapter;

/**
 * newInstance assigns plain fields and sets no argument bundle, so these values live only in this
 * instance. The setters below may run before onCreateView, which is why they keep every value in a
 * field as well as in the adapter.
 */
public class ElasticSearchSubCategoriesFragment extends Fragment {
    // values
    String gender;
    /**
     * Shown as the page title and handed to the adapter.
     */
    String name;
    /**
     * Null in normal browsing. When it is non-null, the back button uses SetNavigationHandler and
     * the query sends is_generate_set=true.
     */
    ArrayList<Product> setProducts = null;
    /**
     * Not used here except to pass it to the adapter.
     */
    GenerateSet generateSetActivity;

    // views
    View view;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    /**
     * Filter button. Search disables and greys it while a request is in flight, and the response
     * handling enables it again.
     */
    RelativeLayout filter;
    IonicTextView filter_icon;
    /**
     * Badge showing count; Search hides it when count is 0.
     */
    HelveticaTextView filter_count;
    /**
     * Number of active filters, recomputed in onActivityResult: one for a chosen color, one for a
     * chosen store, and one when the price range differs from the server bounds.
     */
    int count = 0;

    // data
    ArrayList<Product> products;
    /**
     * Shared by reference with the adapter, which draws it in row 0. It is filled only from
     * first-page responses and cleared at the start of each first-page search.
     */
    ArrayList<NewCategory> subCategories;
    /**
     * Created in onCreateView, so the setters check it for null when they run earlier.
     */
    ElasticSearchSubCategoriesRecyclerAdapter adapter;
    /**
     * Sent as the group query parameter.
     */
    int group_id;

    // activity
    AppCompatActivity activity;
    /**
     * An empty string means no store is chosen; it is sent verbatim as brand_id.
     */
    String selected_store = "";
    /**
     * An empty string means no color is chosen; it is sent verbatim as color_id.
     */
    String selected_color = "";
    /**
     * Sort key sent to the server. The sort panel sets all, best, expensive or cheap.
     */
    String sort = "all";
    /**
     * Chosen price range, null until set. Search sends a null bound as an empty parameter.
     */
    Integer selected_min;
    Integer selected_max;
    /**
     * Null means no discount filter, which is sent as an empty discount_id.
     */
    Integer discount_id;
    /**
     * Null means no store filter, which is sent as an empty store_id.
     */
    Integer store_id;

    // store and color id list
    String stores = "";
    /**
     * Color ids from the latest response, joined the same way as stores, and given to the filter
     * screen as the choices.
     */
    String colors = "";
    /**
     * Price bounds taken from the first successful response. The filter screen receives them as
     * the full range, and onActivityResult compares the selection against them.
     */
    Integer max;
    Integer min;

    // variables
    private boolean search_end = false;
    /**
     * Set when Search starts and cleared only by a handled response. While it is set, scroll
     * paging stays off. The error path leaves it set, so after a failure only reload requests
     * pages.
     */
    private boolean isLoading = false;
    /**
     * Cleared after the first parsed response, so the price bounds are read once.
     */
    private boolean isFirst = true;
    /**
     * Set by setSelected_min and setSelected_max. It keeps the first response from overwriting a
     * chosen range with the bounds.
     */
    private boolean isFiltered = false;
    // Counts the searches started; only the answer to the latest one is shown.
    private int searches = 0;

    /**
     * Sort panel, assigned only in onClicked.
     */
    ExpandableRelativeLayout expandableLayout1;

    /**
     * Builds the fragment from caller data without touching views; everything else is set up in
     * onCreateView.
     */
    public static ElasticSearchSubCategoriesFragment newInstance(int group_id, String name, String gender, ArrayList<Product> setProducts, GenerateSet generateSetActivity) {

        ElasticSearchSubCategoriesFragment fragment = new ElasticSearchSubCategoriesFragment();
        fragment.group_id = group_id;
        fragment.name = name;
        fragment.gender = gender;
        fragment.setProducts = setProducts;
        fragment.generateSetActivity = generateSetActivity;
        return fragment;
    }

    /**
     * Stores the value and forwards it once the adapter exists. Before that, onCreateView pushes
     * the stored field into the new adapter.
     */
    public void setSelected_store(String store) {
        selected_store = store;
        if (adapter != null) {
            adapter.setSelected_store(store);
        }
    }

    public void setSelected_color(String color) {
        selected_color = color;
        if (adapter != null) {
            adapter.setSelected_color(color);
        }
    }

    /**
     * Besides storing and forwarding the value, marks the range as user-chosen so that the first
     * response keeps it.
     */
    public void setSelected_min(int min) {
        this.selected_min = min;
        if (adapter != null) {

            adapter.setSelected_min(min);
        }
        isFiltered = true;
    }

    /**
     * Same as setSelected_min, for the upper bound.
     */
    public void setSelected_max(int max) {
        this.selected_max = max;
        if (adapter != null) {

            adapter.setSelected_max(max);
        }
        isFiltered = true;
    }

    /**
     * Changes only the stored key. Callers start a new Search(1) themselves, as the sort buttons
     * do.
     */
    public void setSort(String sort) {
        this.sort = sort;
        if (adapter != null) {
            adapter.setSort(sort);
        }
    }

    public void setStoreId(Integer storeId) {
        this.store_id = storeId;
        if (adapter != null) {
            adapter.setStoreId(storeId);
        }
    }

    public void setDiscountId(Integer discountId) {
        this.discount_id = discountId;
        if (adapter != null) {
            adapter.setDiscountId(discountId);
        }
    }

    /**
     * Builds the list, header and controls, mirrors the stored filter fields into a new adapter,
     * and schedules the first page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_elastic_search_sub_categories, container, false);

        // Fresh lists on each view build. The adapter receives these same instances, so later adds
        // and clears in Search are what it shows.
        products = new ArrayList<>();
        subCategories = new ArrayList<>();

        HelveticaTextView title = (HelveticaTextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_title);
        title.setText(name);

        // Outside set mode, the host is cast to MainActivity for its navigation handler; in set
        // mode the static SetNavigationHandler is used.
        view.findViewById(R.id.fragment_elastic_search_sub_categories_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setProducts == null) {
                    ((MainActivity) activity).getNavigationHandler().back();
                } else
                    SetNavigationHandler.back();
            }
        });

        filter = (RelativeLayout) view.findViewById(R.id.fragment_elastic_search_sub_categories_filter);
        filter_icon = (IonicTextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_filter_icon);
        filter_count = (HelveticaTextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_filter_count);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_elastic_search_sub_categories_recycler_view);
        // The adapter receives this fragment too, so it can reach public methods such as reload
        // and the setters.
        adapter = new ElasticSearchSubCategoriesRecyclerAdapter(activity, products, group_id, name, gender, subCategories, setProducts, generateSetActivity);
        adapter.setFragment(this);

        // Four columns on tablets, two otherwise, chosen by the isTab resource.
        if (getResources().getBoolean(R.bool.isTab)) {
            gridLayoutManager = new GridLayoutManager(activity, 4);
        } else {
            gridLayoutManager = new GridLayoutManager(activity, 2);
        }

        // Adapter rows 0 and 1 are headers, and product i sits at row i + 2. Headers span the
        // whole grid, and so does the last row when its product has a negative id, which is the
        // loading or error placeholder.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < 2)
                    return gridLayoutManager.getSpanCount();
                else if (products.size() + 1 == position && position > 1 && products.get(position - 2).getId() < 0) {
                    if (activity.getResources().getBoolean(R.bool.isTab)) {
                        return 4;
                    } else {
                        return 2;
                    }
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                // Loads the next page when the last row is on screen, at least 24 products are
                // loaded, no request is pending and the last page was not short. The page number
                // is size / 24 + 1, so 24 products request page 2 and 48 request page 3.
                if ((pastVisiblesItems + visibleItemCount == totalItemCount) && products.size() >= 24 && !isLoading && !search_end) {
                    Search(products.size() / 24 + 1);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Sends the server bounds, the available id lists and the current selections. Code 591
        // must match the check in onActivityResult.
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent filterIntent = new Intent(activity, SearchFilterActivity.class);
                filterIntent.putExtra("min_price", min);
                filterIntent.putExtra("max_price", max);
                filterIntent.putExtra("sel_max_price", selected_max);
                filterIntent.putExtra("sel_min_price", selected_min);
                filterIntent.putExtra("store_ids", stores);
                filterIntent.putExtra("color_ids", colors);
                filterIntent.putExtra("sel_store", selected_store);
                filterIntent.putExtra("sel_color", selected_color);
                filterIntent.putExtra("req", 591);
                startActivityForResult(filterIntent, 591);
            }
        });

        // Pushes values that setters stored before the view existed. Unset prices become 0 and
        // 10,000,000 in the adapter only; the fields stay null.
        adapter.setSelected_store(selected_store);
        adapter.setSelected_color(selected_color);
        adapter.setSelected_min(selected_min == null ? 0 : selected_min);
        adapter.setSelected_max(selected_max == null ? 10 * 1000000 : selected_max);
        adapter.setSort(sort);
        adapter.setStoreId(store_id);
        adapter.setDiscountId(discount_id);

        view.findViewById(R.id.fragment_elastic_search_sub_categories_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
        // Binds the sort buttons. Their handlers later call collapse on expandableLayout1, which
        // onClicked assigns.
        sortHandler();

        // The first page is requested 300 ms after the view is built, through a Handler on the
        // current thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Search(1);
            }
        }, 300);

        return view;
    }

    /**
     * Requests the page after the loaded rows, using the same formula as the scroll listener.
     * Unlike the listener, it ignores isLoading. An error row still in the list counts toward the
     * size: 24 products plus the error row give 25, and 25 / 24 + 1 = 2.
     */
    public void reload() {
        Search(products.size() / 24 + 1);
    }

    /**
     * Acts only when both the request code and the result code are 591. The returned price bounds
     * fall back to the current selection, and color and brand replace the selected strings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 591 && resultCode == 591) {
            count = 0;
            selected_min = data.getIntExtra("min_price", selected_min);
            selected_max = data.getIntExtra("max_price", selected_max);

            selected_color = data.getStringExtra("color");
            selected_store = data.getStringExtra("brand");

            adapter.setSelected_store(selected_store);
            adapter.setSelected_color(selected_color);
            adapter.setSelected_min(selected_min);
            adapter.setSelected_max(selected_max);

            // Example: a color chosen, no store, and a maximum below max give count 2, which
            // Search shows on the badge.
            if (!selected_color.isEmpty())
                count++;
            if (!selected_store.isEmpty())
                count++;
            if (!selected_max.equals(max) || !selected_min.equals(min))
                count++;

            // Any new filter result restarts from the first page.
            Search(1);
        }
    }

    /**
     * Fetches one page for the current fields. Page 1 resets the list, and every page adds a
     * placeholder row that the callback replaces with an error row or with the page's products.
     * Subcategories, the title, the price bounds and the id lists are taken from the response, and
     * the last page is marked through search_end.
     */
    private void Search(final int page) {
        isLoading = true;
        // Tags this request. Any later Search changes searches, so this callback returns early.
        final int search = ++searches;
        filter.setClickable(false);
        filter_icon.setTextColor(Color.parseColor("#666666"));

        // The badge reflects count as it is when the search starts.
        if (count == 0)
            filter_count.setVisibility(View.GONE);
        else {
            filter_count.setVisibility(View.VISIBLE);
            filter_count.setText(Integer.toString(count));
        }

        // A first page starts clean. Clearing subCategories here lets the response fill row 0
        // again.
        if (page == 1) {
            search_end = false;
            products.clear();
            subCategories.clear();
            adapter.notifyDataSetChanged();
        }

        // An id of -1 marks the loading row. At index size - 1 it is adapter row size + 1, which
        // is the position notified.
        products.add(new Product(-1));
        adapter.notifyItemInserted(products.size() + 1);

        // Null Integer filters become empty parameters. is_generate_set is true only when
        // setProducts is non-null.
        String link = "https://shop-api.example/api/v4/products/search?auth_token=" + SharedPreferencesManager.getAuthToken() +
                "&brand_id=" + selected_store + "&color_id=" + selected_color + "&discount_id=" + (discount_id == null ? "" : discount_id) + "&min_price=" + (selected_min == null ? "" : selected_min) + "&group=" + group_id +
                "&is_generate_set=" + (setProducts != null) + "&page=" + page + "&sort=" + sort +
                "&store_id=" + (store_id == null ? "" : store_id) + "&max_price=" + (selected_max == null ? "" : selected_max) + "&type_of_id=" + gender;

        // Ion fetches the URL with an 8-second timeout and calls back with either an exception or
        // the parsed JSON object.
        Ion.with(activity)
                .load(link)
                .setTimeout(8000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A newer search has started, so this response is dropped without touching
                        // the list.
                        if (search != searches)
                            return;

                        // Swaps the loading row for an id -2 error row at the same adapter
                        // position. isLoading stays true, so scrolling does not page until reload.
                        if (e != null) {
                            products.remove(products.size() - 1);
                            products.add(new Product(-2));
                            adapter.notifyItemChanged(products.size() + 1);
                            // The error row's reload button resumes paging; the filter is free again.
                            filter.setClickable(true);
                            filter_icon.setTextColor(activity.getResources().getColor(R.color.app_blue_light));
                            e.printStackTrace();
                        }

                        // Removes the loading row first. It was at row size + 1 before removal,
                        // which is size + 2 after.
                        if (result != null) {
                            products.remove(products.size() - 1);
                            adapter.notifyItemRemoved(products.size() + 2);

                            try {
                                // Re-parses the Gson object as org.json for the reads below.
                                JSONObject json = new JSONObject(result.toString());

                                // set subCategories
                                if (!json.isNull("subgroups") && page == 1) {
                                    // Subgroups are read on page 1 only. getCategoryFromId skips
                                    // ids that are already listed and ids with no cached entry for
                                    // this gender.
                                    JSONArray subgroupArray = json.getJSONArray("subgroups");
                                    for (int i = 0; i < subgroupArray.length(); i++) {
                                        JSONObject sub = (JSONObject) subgroupArray.get(i);
                                        if (!sub.isNull("id"))
                                            try {
                                                NewCategory newCategory = getCategoryFromId(sub.getInt("id"));
                                                if (newCategory != null)
                                                    subCategories.add(newCategory);
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                    }
                                }
                                // Row 0 shows the subcategories, so it is redrawn after any
                                // change.
                                adapter.notifyItemChanged(0);

                                // Row 1 shows the total, formatted by Helper.putCommaInNumbers and
                                // followed by the product-count string. It is set only on page 1.
                                if (!json.isNull("total_count") && page == 1) {
                                    adapter.setTitle(Helper.putCommaInNumbers(json.getInt("total_count")) + " " + activity.getResources().getString(R.string.app_product_num));
                                    adapter.notifyItemChanged(1);
                                }

                                // Only the first parsed response sets the bounds. If no price was
                                // chosen through the setters, the selection starts as the full
                                // range.
                                if (isFirst) {
                                    if (!json.isNull("max_price"))
                                        max = json.getInt("max_price");
                                    if (!json.isNull("min_price"))
                                        min = json.getInt("min_price");

                                    if (!isFiltered) {
                                        selected_min = min;
                                        selected_max = max;
                                    }

                                    isFirst = false;
                                }

                                JSONArray jsonArray;
                                JSONObject productJsonObject;

                                // Builds a list such as "3, 7" from ids 3 and 7. Each id is
                                // appended with ", ", and the trailing two characters are then
                                // cut.
                                if (!json.isNull("brands")) {
                                    jsonArray = json.getJSONArray("brands");
                                    stores = "";
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        productJsonObject = (JSONObject) jsonArray.get(i);
                                        stores += productJsonObject.getInt("id") + ", ";
                                    }

                                    // An empty array leaves the string empty, because the length
                                    // check fails and nothing is cut.
                                    if (stores.length() > 1)
                                        stores = stores.substring(0, stores.length() - 2);

                                }

                                if (!json.isNull("colors")) {
                                    jsonArray = json.getJSONArray("colors");
                                    colors = "";
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        productJsonObject = (JSONObject) jsonArray.get(i);
                                        colors += productJsonObject.getInt("id") + ", ";
                                    }

                                    if (colors.length() > 1)
                                        colors = colors.substring(0, colors.length() - 2);
                                }

                                // A missing or empty products array ends paging. The no-results
                                // view appears only if the list is empty, which happens on a first
                                // page with nothing in it.
                                if (json.isNull("products") || json.getJSONArray("products").length() == 0) {
                                    search_end = true;

                                    if (products.size() == 0) {
                                        view.findViewById(R.id.fragment_elastic_search_sub_categories_no_cat).setVisibility(View.VISIBLE);
                                        isLoading = false;
                                        filter.setClickable(true);
                                        filter_icon.setTextColor(activity.getResources().getColor(R.color.app_blue_light));
                                    } else {
                                        isLoading = false;
                                        filter.setClickable(true);
                                        filter_icon.setTextColor(activity.getResources().getColor(R.color.app_blue_light));
                                    }
                                } else {
                                    jsonArray = json.getJSONArray("products");

                                    // A page shorter than 24 is the last one. For example, 10
                                    // products stop further scroll paging after they are added.
                                    if (jsonArray.length() < 24)
                                        search_end = true;

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        productJsonObject = (JSONObject) jsonArray.get(i);

                                        // A product without an id keeps id 0.
                                        Integer id = 0;

                                        Integer price = null;
                                        Integer tag = 0;
                                        String name = null;
                                        String photo;
                                        boolean availability = false;

                                        if (!productJsonObject.isNull("price")) {
                                            price = productJsonObject.getInt("price");
                                        }

                                        if (!productJsonObject.isNull("tag")) {
                                            tag = productJsonObject.getInt("tag");
                                        }

                                        if (!productJsonObject.has("id") || productJsonObject.isNull("id")) {
                                            System.out.println("Ridi");
                                        } else
                                            id = productJsonObject.getInt("id");

                                        // getString throws when photo or name is missing. That
                                        // jumps to the catch below, skips the rest of the page and
                                        // the flag resets after the loop.
                                        photo = productJsonObject.getString("photo");
                                        name = productJsonObject.getString("name");

                                        if (productJsonObject.has("availability") && !productJsonObject.isNull("availability")) {
                                            availability = productJsonObject.getBoolean("availability");
                                        }

                                        products.add(new Product(id, price, photo, name, null, tag, availability));

                                        // The flag is set only when has_shadow is present and
                                        // non-null.
                                        if (productJsonObject.has("has_shadow") && !productJsonObject.isNull("has_shadow"))
                                            products.get(products.size() - 1).setHasShadow(productJsonObject.getBoolean("has_shadow"));

                                        // A non-null discount_price is attached as a ProductNews
                                        // on the product just added.
                                        if (!productJsonObject.isNull("discount_price")) {
                                            ProductNews productNews = new ProductNews(productJsonObject.getInt("discount_price"));
                                            products.get(products.size() - 1).setProductNews(productNews);
                                        }

                                        // A store is attached only when both store_name and
                                        // store_id are present and non-null.
                                        if (productJsonObject.has("store_name") && !productJsonObject.isNull("store_name")) {
                                            if (productJsonObject.has("store_id") && !productJsonObject.isNull("store_id")) {
                                                products.get(products.size() - 1).setStore(new Store(productJsonObject.getInt("store_id"), productJsonObject.getString("store_name"), null));
                                            }
                                        }

                                        // Product i is adapter row i + 2, so the new last item is
                                        // row size + 1.
                                        adapter.notifyItemInserted(products.size() + 1);
                                    }

                                    // A page with products hides the no-results view, which an
                                    // earlier empty page may have shown.
                                    view.findViewById(R.id.fragment_elastic_search_sub_categories_no_cat).setVisibility(View.GONE);
                                    isLoading = false;
                                    filter.setClickable(true);
                                    filter_icon.setTextColor(activity.getResources().getColor(R.color.app_blue_light));
                                }
                            } catch (JSONException e1) {
                                // A JSON error here skips the flag resets, so isLoading and the
                                // disabled filter stay as Search left them.
                                e1.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * Toggles the sort panel. This is the only place expandableLayout1 is assigned, and the sort
     * buttons rely on it when they collapse the panel.
     */
    public void onClicked() {
        expandableLayout1 = (ExpandableRelativeLayout) view.findViewById(R.id.expandableLayout1);
        expandableLayout1.toggle();
    }

    /**
     * Binds five sort buttons. Each one highlights itself in white on light blue, greys the other
     * four and clears their backgrounds, collapses the panel, stores its key and restarts at page
     * 1.
     */
    public void sortHandler() {
        view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_all)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_all).setBackgroundColor(getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_most)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_most).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_high)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_high).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_low)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_low).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_new)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_new).setBackgroundResource(0);

                // Requires onClicked to have run first, since that is where expandableLayout1 is
                // assigned.
                expandableLayout1.collapse();
                // sort_all sends the key all.
                setSort("all");
                Search(1);
            }
        });
        view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_most).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_most)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_most).setBackgroundColor(getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_all)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_all).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_high)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_high).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_low)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_low).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_new)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_new).setBackgroundResource(0);

                expandableLayout1.collapse();
                // sort_most sends the key best.
                setSort("best");
                Search(1);
            }
        });
        view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_high).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_high)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_high).setBackgroundColor(getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_most)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_most).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_all)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_all).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_low)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_low).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_new)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_new).setBackgroundResource(0);

                expandableLayout1.collapse();
                // sort_high sends the key expensive.
                setSort("expensive");
                Search(1);
            }
        });
        view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_low).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_low)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_low).setBackgroundColor(getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_most)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_most).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_high)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_high).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_all)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_all).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_new)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_new).setBackgroundResource(0);

                expandableLayout1.collapse();
                // sort_low sends the key cheap.
                setSort("cheap");
                Search(1);
            }
        });
        view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_new)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_new).setBackgroundColor(getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_most)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_most).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_high)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_high).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_low)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_low).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_all)).setTextColor(Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sub_categories_sort_all).setBackgroundResource(0);

                expandableLayout1.collapse();
                // sort_new also sends the key all.
                setSort("all");
                Search(1);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity. The adapter, Search's resource lookups and Ion
        // use this reference, and the back button also casts it to MainActivity outside set mode.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns null for an id that is already in subCategories, so an id repeated in one response
     * is added once. Otherwise it scans the cached subgroups for the id and builds a category with
     * the photo field for gender: men, women or kids. Any other gender, or an id that is not
     * cached, gives null.
     */
    private NewCategory getCategoryFromId(int id) throws JSONException {
        for (int i = 0; i < subCategories.size(); i++) {
            if (subCategories.get(i).getId() == id)
                return null;
        }

        // Takes the cached subgroups array from SharedPreferencesManager.getNewSearch and parses
        // it again on every call.
        JSONArray subgroups = new JSONArray(SharedPreferencesManager.getNewSearch().get("subgroups").toString());
        for (int i = 0; i < subgroups.length(); i++) {
            JSONObject json = subgroups.getJSONObject(i);
            if (json.getInt("id") == id)
                switch (gender) {
                    case "men":
                        return new NewCategory(id, json.getString("name"), json.getString("farsi_name"), json.getString("men_photo"));
                    case "women":
                        return new NewCategory(id, json.getString("name"), json.getString("farsi_name"), json.getString("women_photo"));
                    case "kids":
                        return new NewCategory(id, json.getString("name"), json.getString("farsi_name"), json.getString("kids_photo"));
                    default:
                        break;
                }
        }
        return null;
    }
}
