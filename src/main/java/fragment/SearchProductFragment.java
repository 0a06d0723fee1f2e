/*
 * Shows a paged grid of products matching a query, either for normal browsing or, when a
 * setProducts list is passed, in a set-building mode. onCreateView wires the back button, a single
 * footer holding both a spinner and a retry view, and a scroll listener that asks for the next
 * page of 20 once the last product is visible. Search fetches one page with Ion and parses it with
 * org.json into Product objects appended to products, which the grid adapter shares. A short page
 * marks the end of results. Whether setProducts is null changes the back navigation, the adapter
 * mode and the request URL.
 */
package fragment;

import adapter.ShowSearchedProductsAdapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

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

import java.util.ArrayList;

import model.Product;
import model.ProductNews;
import model.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductFragment extends Fragment {


    View view;
    /**
     * setProducts being non-null is the only signal for set-building mode; the list itself is
     * handed to the adapter.
     */
    ArrayList<Product> products = new ArrayList<>(),
            setProducts = null;
    GridViewWithHeaderAndFooter gridview;
    View wishlistLoadMoreTryAgain;
    ShowSearchedProductsAdapter gridadapter;
    View list_view;
    Activity activity;
    View progressView, reloadLayout;
    boolean isLoading = false, search_end = false;
    String q;
    GenerateSet generateSetActivity;
    public static SearchProductFragment newInstance(String q, ArrayList<Product> setProducts, GenerateSet generateSetActivity) {
        SearchProductFragment fragment = new SearchProductFragment();

        // Fields are set directly rather than through arguments, so these values exist only on the
        // instance created here.
        fragment.q = q;
        fragment.setProducts = setProducts;
        fragment.generateSetActivity = generateSetActivity;
        return fragment;
    }

    public SearchProductFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_product,
                container, false);

        LinearLayout back = (LinearLayout) view.findViewById(R.id.fragment_search_product_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In set-building mode the back press goes to SetNavigationHandler instead of the
                // main activity's navigation handler.
                if (setProducts == null)
                    ((MainActivity) activity).getNavigationHandler().back();
                else
                    SetNavigationHandler.back();

            }
        });

        ((MyriadLightTextView) view.findViewById(R.id.fragment_search_product_title_tag)).setText("\"" + q + "\"");

        gridview = (GridViewWithHeaderAndFooter) view.findViewById(R.id.fragment_search_product_grid);

        wishlistLoadMoreTryAgain = inflater.inflate(R.layout.wishlist_loadmore_try_again, null);
        // One footer carries both the spinner and the retry view, so Search and its callback
        // toggle their visibility rather than adding and removing footers.
        gridview.addFooterView(wishlistLoadMoreTryAgain);
        progressView = wishlistLoadMoreTryAgain.findViewById(R.id.wishlist_loadmore_try_again_progressbar);
        reloadLayout = wishlistLoadMoreTryAgain.findViewById(R.id.wishlist_loadmore_try_again_try_again);

        progressView.setVisibility(View.GONE);

        reloadLayout.setVisibility(View.GONE);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadLayout.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                // Retries the page after the last full one: with 40 products loaded this asks for
                // page 40 / 20 + 1 = 3; with none loaded it asks for page 1, which clears the grid
                // first.
                Search(products.size() / 20 + 1, q);
            }
        });

        gridadapter = new ShowSearchedProductsAdapter(activity, products, setProducts != null ? true : false, generateSetActivity, setProducts);
        // Four columns when the isTab resource is true, otherwise two.
        gridview.setNumColumns( getResources().getBoolean(R.bool.isTab) ? 4 : 2);
        gridview.setAdapter(gridadapter);

        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Loads more only when the visible range reaches the product count, at least one
                // full page of 20 is loaded, no request is running and the last page was not
                // short. Setting isLoading before the call stops later scroll callbacks from
                // starting a second request before the response. Example: 20 products, first
                // visible 14 and 6 visible gives 20, so page 20 / 20 + 1 = 2 is requested.
                if ((firstVisibleItem + visibleItemCount == products.size()) &&
                        (products.size() >= 20) && !isLoading && !search_end) {
                    isLoading = true;
                    System.out.println("size = " + products.size());
                    Search(products.size() / 20 + 1, q);
                }
            }
        });


        Search(1, q);
        return view;
    }

    public void Search(final int pageNum, String q) {
        reloadLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        if (gridadapter == null) {
            System.out.println("adapter null");
        }

        // Page 1 empties products and notifies the adapter at once, so old results vanish before
        // the new request returns.
        if (pageNum == 1) {
            products.clear();
            gridadapter.notifyDataSetChanged();
            search_end = false;
        }
        isLoading = true;


        // Pages are 1-based and the query is URI-encoded; set-building mode adds
        // is_generate_set=true.
        String url = "https://shop.example/api/v3/products/search?q=" + Uri.encode(q) + "&page=" + pageNum + "&type_q=product&auth_token=" + SharedPreferencesManager.getAuthToken();


        if (setProducts != null) {
            url += "&is_generate_set=true";
        }

        // The 8000 ms timeout sends a slow request into the exception branch, which shows the
        // retry view.
        Ion.with(activity)
                .load(url)
                .setTimeout(8000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            e.printStackTrace();
                            progressView.setVisibility(View.GONE);
                            reloadLayout.setVisibility(View.VISIBLE);

                        } else if (result != null) {
                            // isLoading is cleared only here, on a non-null result without an
                            // exception.
                            isLoading = false;


                            System.out.println("result = " + result.toString());
                            try {

                                // The Gson result is reparsed as an org.json JSONObject; a missing
                                // "products" array throws JSONException, which the catch below
                                // logs, leaving the grid unchanged.
                                JSONObject json = new JSONObject(result.toString());

                                JSONArray productArray = json.getJSONArray("products");

                                // A page with fewer than 20 entries ends paging and hides the
                                // spinner. Otherwise the spinner stays visible for the next page.
                                if (productArray.length() < 20) {
                                    search_end = true;
                                        progressView.setVisibility(View.GONE);
                                }


                                // isNull is also true for a missing key, so an absent price stays
                                // null and an absent tag or id stays 0. photo, name and logo use
                                // getString, so if one is missing the JSONException ends the loop
                                // early: products parsed before it stay in the list, but
                                // notifyDataSetChanged is skipped.
                                for (int i = 0; i < productArray.length(); i++) {
                                    JSONObject productJsonObject = (JSONObject) productArray.get(i);
                                    Integer price = null, tag = 0, id = 0;
                                    if (!productJsonObject.isNull("price"))
                                        price = productJsonObject.getInt("price");
                                    if (!productJsonObject.isNull("tag"))
                                        tag = productJsonObject.getInt("tag");

                                    if (productJsonObject.has("id") && !productJsonObject.isNull("id")) {
                                        id = productJsonObject.getInt("id");
                                    } else {
                                        System.out.println("Ridi");
                                    }


                                    boolean available = false;
                                    if (productJsonObject.has("availability") && !productJsonObject.isNull("availability"))
                                        available = productJsonObject.getBoolean("availability");

                                    products.add(new Product(id, price,productJsonObject.getString("photo"), productJsonObject.getString("name"), productJsonObject.getString("logo"), tag, available));



                                    // The optional fields below decorate the product just added,
                                    // reached as the last element of products.
                                    if(productJsonObject.has("has_shadow") && !productJsonObject.isNull("has_shadow"))
                                        products.get(products.size() - 1).setHasShadow(productJsonObject.getBoolean("has_shadow"));

                                    // A present, non-null discount_price becomes a ProductNews
                                    // attached to the product.
                                    if (!productJsonObject.isNull("discount_price")) {

                                        ProductNews productNews = new ProductNews(productJsonObject.getInt("discount_price"));
                                        products.get(products.size() - 1).setProductNews(productNews);
                                    }


                                    // A Store is attached only when both store_id and store_name
                                    // are present and non-null.
                                    if (productJsonObject.has("store_name") && !productJsonObject.isNull("store_name") && productJsonObject.has("store_id") && !productJsonObject.isNull("store_id")) {
                                        products.get(products.size() - 1).setStore(new Store(productJsonObject.getInt("store_id"), productJsonObject.getString("store_name"), null));
                                    }
                                }


                                gridadapter.notifyDataSetChanged();



                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                    }
                });

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }



}
