/*
 * Runs a combined search for the q text and shows the matching people, stores and products in a
 * single header-and-footer grid. Load shows an inline loading and retry strip and sends the
 * request. Its callback parses the clients, stores and products arrays into searched_people and
 * searched_product, then calls Show. Show adds section titles and row views as grid headers and
 * fills the grid through ShowSearchedProductsAdapter. When setProducts is non-null, the fragment
 * works inside GenerateSet: the request is flagged as generate-set, person and store rows are
 * skipped, and the products "more" link navigates through SetNavigationHandler instead of
 * MainActivity. onAttach must run before onCreate and the view code, because both cast and use the
 * stored activity.
 */
package fragment;

import adapter.ProfileFollowAdapter;
import adapter.ShowSearchedProductsAdapter;
import adapter.ViewHolder;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.GenerateSet;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.MyriadLightTextView;

import helper.SetNavigationHandler;
import helper.SharedPreferencesManager;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import model.Product;
import model.ProductNews;
import model.Profile;
import model.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAllItemFragment extends Fragment {
    Activity activity;
    GridViewWithHeaderAndFooter gridView;
    String q;
    ShowSearchedProductsAdapter gridadapter;
    /**
     * Both lists are recreated in each Load callback; stores go into searched_people too, marked
     * by true in the Profile constructor.
     */
    ArrayList<Product> searched_product;
    ArrayList<Profile> searched_people;
    View reloadLayout;
    View progressView;
    View view;
    /**
     * Inflated without a parent so that Load can add it to mainLayout below the grid and Show can
     * remove it again.
     */
    View wishlistLoadMoreTryAgain;
    LinearLayout mainLayout;

    // From Generate Set
    GenerateSet generateSetActivity;
    ArrayList<Product> setProducts = null;

    /**
     * A field loop counter shared by the two row loops in Show.
     */
    int i;

    /**
     * q and setProducts go into the arguments and survive recreation; generateSetActivity is set
     * only on this instance, and onCreate derives it again from the host activity.
     */
    public static SearchAllItemFragment newInstance(String q
            , ArrayList<Product> setProducts, GenerateSet generateSetActivity) {
        SearchAllItemFragment fragment = new SearchAllItemFragment();
        fragment.q = q;
        fragment.setProducts = setProducts;
        fragment.generateSetActivity = generateSetActivity;
        Bundle args = new Bundle();
        args.putString("q", q);
        args.putParcelableArrayList("setProducts", setProducts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads both values back from the arguments, replacing whatever newInstance set on the
        // fields.
        q = getArguments().getString("q");
        setProducts = getArguments().getParcelableArrayList("setProducts");
        // set products come only from the GenerateSet that hosts this fragment
        if (setProducts != null)
            generateSetActivity = (GenerateSet) activity;
        // Only searches outside generate-set mode are logged, with the query as the value and
        // SEARCH_ALL as the content type; this path casts the host to MainActivity.
        if (setProducts == null) {
            Bundle bundle = new Bundle();
            bundle.putString("value", q);
            bundle.putString("content_type", "SEARCH_ALL");

            ((MainActivity) activity).logEvents(bundle, "SEARCH");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_seach_all_item, container, false);
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.fragment_search_all_item_grid);
        mainLayout = (LinearLayout) view.findViewById(R.id.fragment_search_all_item_mainLayout);


        ((MyriadLightTextView) view.findViewById(R.id.fragment_search_all_item_title_tag)).setText("\"" + q + "\"");


        wishlistLoadMoreTryAgain = inflater.inflate(R.layout.wishlist_loadmore_try_again, null);
        progressView = wishlistLoadMoreTryAgain.findViewById(R.id.wishlist_loadmore_try_again_progressbar);
        reloadLayout = wishlistLoadMoreTryAgain.findViewById(R.id.wishlist_loadmore_try_again_try_again);
        // Both parts of the strip stay hidden until Load shows the progress bar.
        progressView.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.GONE);

        LinearLayout back = (LinearLayout) view.findViewById(R.id.fragment_search_all_item_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).getNavigationHandler().back();
            }
        });

        // Retry hides both parts, and Load then shows the progress bar again.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                reloadLayout.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);

                try {
                    Load(inflater, container);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            Load(inflater, container);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Sets the grid to WRAP_CONTENT so the strip below it is visible while loading; Show later
     * sets it to MATCH_PARENT.
     */
    public void Load(final LayoutInflater inflater, final ViewGroup container) throws UnsupportedEncodingException {

        gridView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Removing before adding lets a retry call this again, since adding a view that already
        // has a parent throws IllegalStateException.
        mainLayout.removeView(wishlistLoadMoreTryAgain);
        mainLayout.addView(wishlistLoadMoreTryAgain);
        reloadLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);


        // Uri.encode percent-escapes the query, so "red shoes" is sent as red%20shoes.
        String url = "https://api.shop-backend.example/api/v3/products/search?q=" + Uri.encode(q) +
                "&auth_token=" + SharedPreferencesManager.getAuthToken();
        // Generate-set mode adds an extra query flag to the same search request.
        if (setProducts != null)
            url += "&is_generate_set=true";

        Ion.with(activity)
                .load(url)
                .setTimeout(8000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // Fresh lists on every completion, so a retry never mixes in results from
                        // an earlier attempt.
                        searched_product = new ArrayList<>();
                        searched_people = new ArrayList<>();

                        // On error only the retry strip is shown; Show is not called, so no
                        // headers are added.
                        if (e != null) {
                            e.printStackTrace();
                            progressView.setVisibility(View.GONE);
                            reloadLayout.setVisibility(View.VISIBLE);
                        } else {
                            // A null result without an exception still reaches Show, which then
                            // builds empty sections.
                            if (result != null) {
                                JSONArray people, store, product;
                                try {

                                    JSONObject jsonObject = new JSONObject(result.toString());
                                    // Each section is optional; isNull is true both for a missing
                                    // key and for a JSON null.
                                    if (!jsonObject.isNull("clients")) {
                                        people = jsonObject.getJSONArray("clients");

                                        System.out.println(people.toString());
                                        searched_people.clear();
                                        searched_product.clear();

                                        String name;
                                        String avatar;
                                        int id;
                                        boolean isfollow;
                                        for (int i = 0; i < people.length(); i++) {
                                            // Each client needs username, id and followed; avatar
                                            // is optional and stays null. The false argument marks
                                            // the entry as a person.
                                            name = ((JSONObject) people.get(i)).getString("username");
                                            avatar = null;
                                            if (!((JSONObject) people.get(i)).isNull("avatar"))
                                                avatar = ((JSONObject) people.get(i)).getString("avatar");

                                            id = ((JSONObject) people.get(i)).getInt("id");
                                            isfollow = ((JSONObject) people.get(i)).getBoolean("followed");
                                            searched_people.add(new Profile(name, id, false, avatar, isfollow));

                                        }

                                    }

                                    if (!jsonObject.isNull("stores")) {
                                        store = jsonObject.getJSONArray("stores");

                                        System.out.println(store.toString());

                                        String name;
                                        String avatar;
                                        int id;
                                        boolean isfollow;
                                        for (int i = 0; i < store.length(); i++) {
                                            name = ((JSONObject) store.get(i)).getString("name");
                                            avatar = null;
                                            if (!((JSONObject) store.get(i)).isNull("avatar"))
                                                avatar = ((JSONObject) store.get(i)).getString("avatar");

                                            id = ((JSONObject) store.get(i)).getInt("id");
                                            isfollow = ((JSONObject) store.get(i)).getBoolean("followed");
                                            // Stores share the people list, marked by true; Show
                                            // separates the two kinds by the ViewHolder tag values
                                            // 0 and 1.
                                            searched_people.add(new Profile(name, id, true, avatar, isfollow));
                                        }
                                    }

                                    if (!jsonObject.isNull("products")) {
                                        product = jsonObject.getJSONArray("products");

                                        System.out.println(product.toString());

                                        Integer price;
                                        Integer tag;
                                        Integer id;
                                        JSONObject productJsonObject;
                                        for (int i = 0; i < product.length(); i++) {
                                            productJsonObject = (JSONObject) product.get(i);

                                            // price stays null when absent, while tag and id fall
                                            // back to 0.
                                            price = null;
                                            tag = 0;
                                            id = 0;

                                            if (!productJsonObject.isNull("price"))
                                                price = productJsonObject.getInt("price");

                                            if (!productJsonObject.isNull("tag"))
                                                tag = productJsonObject.getInt("tag");

                                            // A product with no id is kept with id 0.
                                            if (productJsonObject.has("id") && !productJsonObject.isNull("id"))
                                                id = productJsonObject.getInt("id");
                                            else
                                                System.out.println("Ridi");

                                            boolean availability = false;
                                            if (productJsonObject.has("availability") && !productJsonObject.isNull("availability")) {
                                                availability = productJsonObject.getBoolean("availability");
                                            }

                                            // photo, name and logo are required; a missing one
                                            // throws, which ends parsing, but the products already
                                            // added stay and Show still runs.
                                            searched_product.add(new Product(id, price, productJsonObject.getString("photo"),
                                                    productJsonObject.getString("name"), productJsonObject.getString("logo"), tag, availability));

                                            // Optional fields are applied to the product just
                                            // added, found by the last index.
                                            if (productJsonObject.has("has_shadow") && !productJsonObject.isNull("has_shadow")) {

                                                searched_product.get(searched_product.size() - 1).setHasShadow(productJsonObject.getBoolean("has_shadow"));

                                            }

                                            if (!productJsonObject.isNull("discount_price")) {
                                                // discount_price is wrapped in a ProductNews
                                                // attached to the product.
                                                ProductNews productNews = new ProductNews(productJsonObject.getInt("discount_price"));
                                                searched_product.get(searched_product.size() - 1).setProductNews(productNews);
                                            }

                                            // A store is attached only when both its name and its
                                            // id are present; the third Store argument is passed
                                            // as null.
                                            if (productJsonObject.has("store_name") && !productJsonObject.isNull("store_name")
                                                    && productJsonObject.has("store_id") && !productJsonObject.isNull("store_id")) {
                                                searched_product.get(searched_product.size() - 1).setStore(new Store(productJsonObject.getInt("store_id")
                                                , productJsonObject.getString("store_name"), null));

                                            }

                                        }
                                    }
                                } catch (JSONException e1) {
                                    // Whatever was parsed before the error is kept for display.
                                    e1.printStackTrace();
                                }
                                System.out.println("count = " + searched_people.size());
                            }
                            // Runs even after a parsing error, with whatever the lists hold.
                            Show(inflater, container);
                        }
                    }
                });


    }

    /**
     * Adds headers in this order: People title, person rows, Stores title, store rows, Products
     * title; the products themselves come from the grid adapter. Each call adds a new set of
     * headers.
     */
    public void Show(LayoutInflater inflater, ViewGroup container) {

        ProfileFollowAdapter profileAdapter = new ProfileFollowAdapter(activity, searched_people);

        mainLayout.removeView(wishlistLoadMoreTryAgain);

        // Once the strip is removed, the grid fills the layout.
        gridView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;


        System.out.println("count = " + profileAdapter.getCount());


        boolean hasRows = false;
        final View peopleTitle = inflater.inflate(R.layout.more, container, false);
        ((TextView) peopleTitle.findViewById(R.id.title)).setText("People");
        // The people "more" link is hidden when the adapter's getCount(false) is below 3.
        if (profileAdapter.getCount(false) < 3) {
            peopleTitle.findViewById(R.id.load_more).setVisibility(View.GONE);
        }

        peopleTitle.findViewById(R.id.load_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) activity).getNavigationHandler().changeFragment(SearchPeopleFragment.newInstance(q, false));

            }
        });

        gridView.addHeaderView(peopleTitle);
        // The setProducts check skips the loop entirely in generate-set mode, so no rows are added
        // and the title is hidden below.
        for (i = 0; i < profileAdapter.getCount() && setProducts == null; i++) {

            // Each row is built by the adapter with no recycled view; only rows whose ViewHolder
            // tag is 0 go under People.
            final View header = profileAdapter.getView(i, null, gridView);
            if (((ViewHolder) header.getTag()).tag == 0) {
                hasRows = true;
                // Shades the row #eeeeee while pressed and white otherwise; returning false lets
                // the row's own click handling still run.
                header.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN://when you start click
                                header.setBackgroundColor(Color.parseColor("#eeeeee"));
                                break;
                            case MotionEvent.ACTION_UP://when you click stop
                                header.setBackgroundColor(Color.parseColor("#ffffff"));
                                break;
                            default:
                                header.setBackgroundColor(Color.parseColor("#ffffff"));
                        }

                        return false;
                    }
                });
                gridView.addHeaderView(header);
            }


        }

        // The title is hidden when no person row was added.
        if (!hasRows)
            peopleTitle.setVisibility(View.GONE);

        // Reset so that the stores pass tracks its own rows.
        hasRows = false;
        final View storesTitle = inflater.inflate(R.layout.more, container, false);
        ((TextView) storesTitle.findViewById(R.id.title)).setText("Stores");
        // The stores "more" link uses getCount(true) and the same threshold of 3.
        if (profileAdapter.getCount(true) < 3) {
            storesTitle.findViewById(R.id.load_more).setVisibility(View.GONE);
        }
        storesTitle.findViewById(R.id.load_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) activity).getNavigationHandler().changeFragment(SearchPeopleFragment.newInstance(q, true));

            }
        });

        gridView.addHeaderView(storesTitle);
        // A second pass over the same adapter positions, keeping rows whose tag is 1.
        for (i = 0; i < profileAdapter.getCount() && setProducts == null; i++) {
            final View header = profileAdapter.getView(i, null, gridView);
            if (((ViewHolder) header.getTag()).tag == 1) {
                hasRows = true;
                header.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN://when you start click
                                header.setBackgroundColor(Color.parseColor("#eeeeee"));
                                break;
                            case MotionEvent.ACTION_UP://when you click stop
                                header.setBackgroundColor(Color.parseColor("#ffffff"));
                                break;
                            default:
                                header.setBackgroundColor(Color.parseColor("#ffffff"));
                        }

                        return false;
                    }
                });
                gridView.addHeaderView(header);
            }

        }

        if (!hasRows)
            storesTitle.setVisibility(View.GONE);

        // Always added as a header; it is hidden below when there are no products.
        final View productsTitle = inflater.inflate(R.layout.more, container, false);
        ((TextView) productsTitle.findViewById(R.id.title)).setText("Products");

        productsTitle.findViewById(R.id.load_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Normal search pushes through MainActivity's navigation handler; generate-set
                // mode uses SetNavigationHandler. The same arguments are passed either way.
                if (setProducts == null)
                    ((MainActivity) activity).getNavigationHandler().changeFragment(SearchProductFragment.newInstance(q,
                            setProducts, generateSetActivity));
                else
                    SetNavigationHandler.changeFragment(SearchProductFragment.newInstance(q,
                            setProducts, generateSetActivity));

            }
        });

        gridView.addHeaderView(productsTitle);

        // The boolean tells the adapter whether it is in generate-set mode, and it receives the
        // set's product list.
        gridadapter = new ShowSearchedProductsAdapter(activity, searched_product,
                setProducts != null, generateSetActivity, setProducts);
        // 4 columns when the isTab resource is true, otherwise 2.
        gridView.setNumColumns(activity.getResources().getBoolean(R.bool.isTab) ? 4 : 2);
        gridView.setAdapter(gridadapter);

        // An empty result hides the title; fewer than 4 products, e.g. 3, also hides its "more"
        // link.
        if (gridadapter.getCount() == 0)
            productsTitle.setVisibility(View.GONE);
        if (gridadapter.getCount() < 4)
            productsTitle.findViewById(R.id.load_more).setVisibility(View.GONE);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for onCreate's casts and for every Ion request and adapter.
        this.activity = activity;

    }

}
