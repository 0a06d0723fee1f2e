/*
 * Shows product search results in a grid and asks a search endpoint for them in pages of 24,
 * filtered by store, discount, brand, colour, price range, sort and gender. A parent fragment
 * passes filter values in through the setters. Search disables the parent's filter while a request
 * runs and enables it again when the answer is handled. Search keeps a loading placeholder row at
 * the end of the list and, on reply, replaces it with products or with an error row; the scroll
 * listener calls reload for the next page when the end of the list is on screen. The products and
 * subCategories lists are given to the adapter when it is created and are changed in place, and
 * each change is followed by an adapter notify call.
 */
package fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class ElasticSearchStoreCategoriesFragment extends Fragment {

    /**
     * Host fragment that gets disableFilter and enableFilter calls around each search; it may be
     * null, and every use checks for that.
     */
    ElasticSearchStoreFragment parent;
    View view;
    RecyclerView recyclerView;
    AppCompatActivity activity;
    GridLayoutManager gridLayoutManager;
    /**
     * Rows shared with the adapter; the span lookup treats a last element with a negative id as
     * the placeholder row, which has id -1 while loading and id -2 after an error.
     */
    ArrayList<Product> products;
    /**
     * store_id and discount_id come from newInstance; when either is null it is sent as an empty
     * query value.
     */
    Integer store_id , discount_id , min ,max;
    /**
     * A non-empty name gives the list two header rows instead of one, so every product position
     * moves down by one more.
     */
    String name;
    /**
     * Sent as type_of_id; it also picks the "<gender>_groups" array from the reply and the photo
     * field used in getCategoryFromId.
     */
    String gender;
    ArrayList<NewCategory> subCategories;
    ElasticSearchStoreCategoriesRecyclerAdapter adapter;
    /**
     * Set once a page returns fewer than 24 products, which stops further paging until a page-1
     * search resets it.
     */
    private boolean search_end = false;
    /**
     * True from the start of Search until the reply is handled; while it is true, the scroll
     * listener does not start another page.
     */
    private boolean isLoading = false;
    // Counts the searches started; only the answer to the latest one is shown.
    private int searches = 0;
    /**
     * Filter values are kept here so they can be set before the adapter exists; onViewCreated
     * copies them into the adapter, and Search reads them for each request.
     */
    String selected_store = "" ;
    String selected_color = "" ;
    Integer selected_min ;
    Integer selected_max ;
    /**
     * The sort key is sent as it stands; "all" is the starting value.
     */
    String sort = "all";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException; the
        // activity is later used for Ion, for resources and for the UI thread.
        activity = (AppCompatActivity) context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_elastic_search_store_categories, container, false);
        // The view is kept so that the reply handlers can show or hide the empty-result notice.
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // New lists are made each time the view is created, and the adapter below receives these
        // same instances.
        products = new ArrayList<>();
        subCategories = new ArrayList<>();

        recyclerView = view.findViewById(R.id.fragment_elastic_search_store_categories_recycler_view);
        adapter = new ElasticSearchStoreCategoriesRecyclerAdapter(store_id, discount_id,activity, subCategories, products , name , gender);
        adapter.setFragment(this);

        // Tablets get four columns and phones two; full-width rows use that same count as their
        // span.
        if (getResources().getBoolean(R.bool.isTab))
            gridLayoutManager = new GridLayoutManager(activity, 4);
        else
            gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // With a name, positions 0 and 1 are header rows and product i sits at position i
                // + 2.
                if (name != null && !name.isEmpty())
                {
                    // Positions 0 and 1 take the full width, and so does the last row, at position
                    // products.size() + 1, when its product has a negative id. Example: 24
                    // products plus a placeholder make size 25, so position 26 checks
                    // products.get(24), finds id -1 and spans the whole row. Every other position
                    // from 2 on takes one column.
                    if (position >= 2 && ((products.size() + 1) != (position) || (position > 1 && products.get(position - 2).getId() >= 0))) {
                        return 1;
                    } else {
                        if (!getResources().getBoolean(R.bool.isTab))
                            return 2;
                        return 4;
                    }
                }else {
                    // Without a name there is one header and product i is at position i + 1. Only
                    // position 0, and a last row at position products.size() whose product has a
                    // negative id, take the full width; for example, size 25 with the placeholder
                    // at index 24 makes position 25 full width.
                    if ((position == 0 || (products.size() == position && (position > 0 && products.get(position - 1).getId() < 0)))) {
                        if (!getResources().getBoolean(R.bool.isTab))
                            return 2;
                        return 4;
                    } else {
                        return 1;
                    }

                }

            }
        });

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
                // True when the last adapter item is on screen, that is, when the first visible
                // position plus the visible child count equals the item count.
                if ((pastVisiblesItems + visibleItemCount) == totalItemCount) {
                    // Paging starts only when at least one full page of 24 rows is held, no
                    // request is running and the last page has not been reached.
                    if ((products.size() >= 24) && !isLoading && !search_end) {
                        reload();
                    }
                }


            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        if (adapter == null){
            adapter = new ElasticSearchStoreCategoriesRecyclerAdapter(store_id, discount_id,activity, subCategories, products , name , gender);
        }
        adapter.setSelected_store(selected_store);
        adapter.setSelected_color(selected_color);
        // Unset bounds reach the adapter as 0 and 10000000, while the query sends them as empty
        // values.
        adapter.setSelected_min(selected_min==null?0:selected_min);
        adapter.setSelected_max(selected_max==null?10000000:selected_max);
        adapter.setSort(sort);

        // Each new view starts again from page 1.
        Load();
    }


    /**
     * Each setter stores its value and forwards it to the adapter once the adapter exists; no
     * setter starts a search, so a following Load is what applies the value.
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

    /**
     * Once a bound is set, the query sends it instead of an empty value.
     */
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


    /**
     * Stores the scope both in fields and in the argument bundle; putSerializable keeps null
     * Integers, and onCreate reads them back as null.
     */
    public static ElasticSearchStoreCategoriesFragment newInstance(Integer store_id , Integer discount_id , String name   ,String gender) {
        ElasticSearchStoreCategoriesFragment fragment = new ElasticSearchStoreCategoriesFragment();
        fragment.store_id = store_id;
        fragment.discount_id = discount_id;
        fragment.name = name;
        fragment.gender = gender;
        Bundle args = new Bundle();
        args.putSerializable("store_id", store_id);
        args.putSerializable("discount_id", discount_id);
        args.putString("name", name);
        args.putString("gender", gender);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt by the system keeps its search through the arguments.
        store_id = (Integer) getArguments().getSerializable("store_id");
        discount_id = (Integer) getArguments().getSerializable("discount_id");
        name = getArguments().getString("name");
        gender = getArguments().getString("gender");
    }

    /**
     * Asks for the page after the rows held, using integer division: 48 rows give 48 / 24 + 1 = 3,
     * and 25 rows (24 products plus the error row) give page 2.
     */
    public void reload()
    {
        Search((products.size() / 24) + 1);
    }

    /**
     * Starts a new search from page 1, which clears the lists and the end flag.
     */
    public void Load() {
        Search(1);
    }

    private void Search(int page)
    {
        isLoading = true;
        // A later Search raises searches, so this request's callback finds a mismatch and returns
        // without touching the lists.
        final int search = ++searches;

        if (parent != null)
            parent.disableFilter();

        // Page 1 means a new query, so the old rows and categories are removed and paging may run
        // again.
        if (page == 1)
        {
            search_end = false;
            products.clear();
            subCategories.clear();
        }

        // Adds a placeholder row with id -1 at the end; the span lookup shows it full width until
        // the reply removes it.
        products.add(new Product(-1));
        adapter.notifyDataSetChanged();

        // Every parameter is always present: null Integers become empty values, and strings are
        // appended as they stand.
        String Url = "https://shop.example/api/v4/products/search?auth_token=" + SharedPreferencesManager.getAuthToken();
        Url += "&brand_id=" + selected_store;
        Url += "&color_id=" + selected_color;
        Url += "&discount_id=" + ((discount_id==null)?"":discount_id);
        Url += "&min_price=" + ((selected_min ==null)?"": selected_min);
        Url += "&page=" + page;
        Url += "&sort=" + sort;
        Url += "&store_id=" + ((store_id==null)?"":store_id);
        Url += "&max_price="+ ((selected_max ==null)?"": selected_max);
        Url += "&type_of_id=" + gender;

        // The request times out after 8000 ms, and Ion parses the reply as a Gson JsonObject.
        Ion.with(activity)
                .load(Url)
                .setTimeout(8000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, final JsonObject result) {
                        if (search != searches)
                            return;
                        if (e != null)
                        {
                            // The request failed: the loading placeholder becomes an error row
                            // with id -2. The list size is unchanged, so products.size() + 1 is
                            // that row's position with two header rows, products.size() with one.
                            products.remove(products.size() - 1);
                            products.add(new Product(-2));
                            adapter.notifyItemChanged(products.size() + (name != null && !name.isEmpty() ? 1 : 0));
                            // The error row's reload button resumes paging; the filter is free again.
                            if (parent != null)
                                parent.enableFilter();
                            e.printStackTrace();
                        }

                        if (result != null) {

                            // A successful reply first removes the placeholder. Because the list
                            // is now one shorter, the placeholder's old adapter position is
                            // products.size() + 2 with a name and products.size() + 1 without; for
                            // example, 24 products left puts it at 26.
                            products.remove(products.size() - 1);
                            adapter.notifyItemRemoved(products.size() + (name != null && !name.isEmpty() ? 2 : 1));

                            try {


                                // The Gson object is turned back into text and parsed as org.json,
                                // so the code below uses JSONObject calls; isNull also returns
                                // true for a missing key.
                                JSONObject json = new JSONObject(result.toString());


                                //Set "SubCategories" in Adapter
                                if (!json.isNull(gender + "_groups") && page == 1) {
                                    JSONArray groupArray = json.getJSONArray(gender + "_groups");
                                    for (int i = 0; i < groupArray.length(); i++) {
                                        JSONObject sub = (JSONObject) groupArray.get(i);
                                        if (!sub.isNull("id")) {
                                            try {
                                                NewCategory newCategory = getCategoryFromId(sub.getInt("id"));
                                                if (newCategory != null)
                                                    subCategories.add(newCategory);
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // Row 0 is redrawn on every reply, whether or not the categories
                                // changed.
                                adapter.notifyItemChanged(0);


                                //Set Store Title In Adapter
                                if (!json.isNull("total_count") && page == 1 && store_id != null) {
                                    adapter.setTitle(Helper.putCommaInNumbers(json.getInt("total_count")) + " " + activity.getResources().getString(R.string.app_product_num));
                                    adapter.notifyItemChanged(1);
                                }



                                // When there are no products, the empty notice is shown only if
                                // the list holds nothing at all; a later page with no rows just
                                // ends the loading state and frees the filter, on the UI thread.
                                if (json.isNull("products") || json.getJSONArray("products").length() == 0)
                                {
                                    if (products.size() == 0) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                view.findViewById(R.id.fragment_elastic_search_store_categories_no_cat).setVisibility(View.VISIBLE);
                                                isLoading = false;
                                                if (parent != null)
                                                    parent.enableFilter();
                                            }
                                        });
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                isLoading = false;
                                                if (parent != null)
                                                    parent.enableFilter();
                                            }
                                        });
                                    }
                                }
                                else {
                                    JSONArray productArray = json.getJSONArray("products");

                                    // A page with fewer than 24 products is the last one, so the
                                    // scroll listener stops asking.
                                    if ( productArray.length() < 24)
                                        search_end = true;

                                    for (int i = 0; i < productArray.length(); i++) {
                                        JSONObject productJsonObject = (JSONObject) productArray.get(i);
                                        // Absent fields take defaults: price null, tag 0, id 0,
                                        // availability false. photo and name have no default, so
                                        // getString throws JSONException if either is missing, and
                                        // the catch below ends the loop at that product.
                                        Integer price = null, tag = 0, id = 0;

                                        boolean available = false;

                                        if (!productJsonObject.isNull("price"))
                                            price = productJsonObject.getInt("price");

                                        if (!productJsonObject.isNull("tag"))
                                            tag = productJsonObject.getInt("tag");

                                        // Both has and isNull are checked here; a missing id
                                        // leaves 0 and prints a line to standard output.
                                        if (productJsonObject.has("id") && !productJsonObject.isNull("id"))
                                            id = productJsonObject.getInt("id");
                                        else
                                            System.out.println("Ridi");

                                        if (productJsonObject.has("availability") && !productJsonObject.isNull("availability"))
                                            available = productJsonObject.getBoolean("availability");


                                        products.add(new Product(id, price, productJsonObject.getString("photo"), productJsonObject.getString("name"), null, tag, available));

                                        // Discount and store data are attached to the product just
                                        // added, which is the list's last element.
                                        if (!productJsonObject.isNull("discount_price")) {
                                            ProductNews productNews = new ProductNews(productJsonObject.getInt("discount_price"));
                                            products.get(products.size() - 1).setProductNews(productNews);
                                        }

                                        // A Store is built only when both store_name and store_id
                                        // are present and not null.
                                        if (productJsonObject.has("store_name") && !productJsonObject.isNull("store_name") && productJsonObject.has("store_id") && !productJsonObject.isNull("store_id")) {
                                            products.get(products.size() - 1).setStore(new Store(productJsonObject.getInt("store_id"), productJsonObject.getString("store_name"), null));
                                        }
                                    }

                                    // The adapter gets one full refresh after the whole page is
                                    // added; then the empty notice is hidden, loading ends and the
                                    // filter is enabled.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                            view.findViewById(R.id.fragment_elastic_search_store_categories_no_cat).setVisibility(View.GONE);
                                            isLoading = false;
                                            if (parent != null)
                                                parent.enableFilter();
                                        }
                                    });
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * Sends the same request as Search for the page given as its first parameter, without the
     * search counter check. After a page is parsed, it gives the list to the adapter through
     * setListItems three seconds later.
     */
    private class LongOperation  extends AsyncTask<Integer, Void, ArrayList<Product> > {

        @Override
        protected ArrayList<Product> doInBackground(final Integer... params) {

            final int page = params[0];
            String Url = "https://shop.example/api/v4/products/search?auth_token=" + SharedPreferencesManager.getAuthToken();
            Url += "&brand_id=" + selected_store;
            Url += "&color_id=" + selected_color;
            Url += "&discount_id=" + ((discount_id==null)?"":discount_id);
            Url += "&min_price=" + ((selected_min ==null)?"": selected_min);
            Url += "&page=" + page;
            Url += "&sort=" + sort;
            Url += "&store_id=" + ((store_id==null)?"":store_id);
            Url += "&max_price="+ ((selected_max ==null)?"": selected_max);
            Url += "&type_of_id=" + gender;

            Ion.with(activity)
                    .load(Url)
                    .setTimeout(8000)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, final JsonObject result) {

                            if (e != null)
                            {
                                products.remove(products.size() - 1);
                                products.add(new Product(-2));
                                adapter.notifyItemChanged(products.size() + 1);
                                e.printStackTrace();
                            }

                            if (result != null) {

                                products.remove(products.size() - 1);
                                try {


                                    JSONObject json = new JSONObject(result.toString());


                                    //Set "SubCategories" in Adapter
                                    if (!json.isNull(gender + "_groups") && page == 1) {
                                        JSONArray groupArray = json.getJSONArray(gender + "_groups");
                                        for (int i = 0; i < groupArray.length(); i++) {
                                            JSONObject sub = (JSONObject) groupArray.get(i);
                                            if (!sub.isNull("id")) {
                                                try {
                                                    NewCategory newCategory = getCategoryFromId(sub.getInt("id"));
                                                    if (newCategory != null)
                                                        subCategories.add(newCategory);
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    adapter.notifyItemChanged(0);


                                    //Set Store Title In Adapter
                                    if (!json.isNull("total_count") && page == 1 && store_id != null) {
                                        adapter.setTitle(Helper.putCommaInNumbers(json.getInt("total_count")) + " " + activity.getResources().getString(R.string.app_product_num));
                                        adapter.notifyItemChanged(1);
                                    }



                                    if (json.isNull("products") || json.getJSONArray("products").length() == 0)
                                    {
                                        if (products.size() == 0) {
                                            view.findViewById(R.id.fragment_elastic_search_store_categories_no_cat).setVisibility(View.VISIBLE);
                                            isLoading = false;
                                            if (parent != null)
                                                parent.enableFilter();
                                        } else {
                                            isLoading = false;
                                            if (parent != null)
                                                parent.enableFilter();
                                        }
                                    }
                                    else {
                                        JSONArray productArray = json.getJSONArray("products");

                                        if ( productArray.length() < 24)
                                            search_end = true;

                                        for (int i = 0; i < productArray.length(); i++) {
                                            JSONObject productJsonObject = (JSONObject) productArray.get(i);
                                            Integer price = null, tag = 0, id = 0;
                                            boolean available = false;

                                            if (!productJsonObject.isNull("price"))
                                                price = productJsonObject.getInt("price");

                                            if (!productJsonObject.isNull("tag"))
                                                tag = productJsonObject.getInt("tag");

                                            if (productJsonObject.has("id") && !productJsonObject.isNull("id"))
                                                id = productJsonObject.getInt("id");
                                            else
                                                System.out.println("Ridi");

                                            if (productJsonObject.has("availability") && !productJsonObject.isNull("availability"))
                                                available = productJsonObject.getBoolean("availability");

                                            products.add(new Product(id, price, productJsonObject.getString("photo"), productJsonObject.getString("name"), null, tag, available));

                                            if (!productJsonObject.isNull("discount_price")) {
                                                ProductNews productNews = new ProductNews(productJsonObject.getInt("discount_price"));
                                                products.get(products.size() - 1).setProductNews(productNews);
                                            }

                                            if (productJsonObject.has("store_name") && !productJsonObject.isNull("store_name") && productJsonObject.has("store_id") && !productJsonObject.isNull("store_id")) {
                                                products.get(products.size() - 1).setStore(new Store(productJsonObject.getInt("store_id"), productJsonObject.getString("store_name"), null));
                                            }
                                        }

                                        // new Handler() binds to the Looper of the thread that
                                        // runs this callback, and the list reaches the adapter
                                        // 3000 ms later.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.setListItems(products);
                                            }
                                        } , 3000);

                                        view.findViewById(R.id.fragment_elastic_search_store_categories_no_cat).setVisibility(View.GONE);
                                        isLoading = false;
                                        if (parent != null)
                                            parent.enableFilter();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                            }
                        }
                    });

            // Returns the shared products list; onPostExecute does nothing with it.
            return products;
        }

        @Override
        protected void onPostExecute(ArrayList<Product> resultList) {
        }
    }


    /**
     * Returns null for an id already in subCategories, so a group repeated in a reply is added
     * only once. Otherwise it searches the stored groups for the matching id and builds a
     * NewCategory from that entry, taking the men_photo, women_photo or kids_photo field according
     * to gender. Any other gender, or no match, gives null, and a null gender makes the String
     * switch throw NullPointerException.
     */
    private NewCategory getCategoryFromId(int id) throws JSONException {
        for (int i = 0 ; i  < subCategories.size() ; i++)
        {
            if (subCategories.get(i).getId() == id)
                return null;
        }

        // The stored groups JSON is parsed again on every call, which means once per group id in a
        // reply.
        JSONArray array = new JSONArray(SharedPreferencesManager.getNewSearch().get("groups").toString());

        for (int i = 0 ; i < array.length() ; i++)
        {
            JSONObject jsonObject = array.getJSONObject(i);
            if (jsonObject.getInt("id") == id)
            {
                switch (gender)
                {
                    case "men":
                        return  new NewCategory(id , jsonObject.getString("name") , jsonObject.getString("farsi_name") , jsonObject.getString("men_photo"));
                    case "women":
                        return  new NewCategory(id , jsonObject.getString("name") , jsonObject.getString("farsi_name") , jsonObject.getString("women_photo"));
                    case "kids":
                        return  new NewCategory(id , jsonObject.getString("name") , jsonObject.getString("farsi_name") , jsonObject.getString("kids_photo"));
                }
            }
        }

        return null;
    }

    /**
     * Without a parent, searches still run, but no filter is disabled or enabled.
     */
    public void setParent(ElasticSearchStoreFragment parent) {
        this.parent = parent;
    }
}
