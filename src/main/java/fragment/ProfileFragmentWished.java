/*
 * Shows a profile's wish list as a three-column grid, fetched page by page from the backend's
 * wish_list endpoint. onCreateView builds the grid and its loading and retry views, then requests
 * page 1 when the user is logged in. Scrolling to the bottom, the retry view, pull-to-refresh and
 * refresh() all call loadMoreHandler with a page number worked out from how many products are
 * already held. The Ion callback in loadMoreHandler parses each returned page into the shared
 * products list and notifies the adapter of each insertion. The flags isLoading, wishlist_end and
 * wishlist_failed are shared between that callback and the scroll listener and decide whether
 * another page may be requested; pulltorefresh keeps the centered progress view hidden while the
 * swipe spinner is showing.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Product;
import model.Profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recyclerAdapter.WishListRecyclerAdapter;

public class ProfileFragmentWished extends Fragment {
    /**
     * Set true before each request and cleared when the callback gets a result, whether null or
     * not, so the scroll listener never starts a second request while one is in flight.
     */
    boolean isLoading = false;
    /**
     * Becomes true once a page comes back with fewer than 18 items; only the refresh paths reset
     * it.
     */
    boolean wishlist_end = false;
    /**
     * Set when a response is null, and it stops scroll-driven loading until the retry view is
     * clicked or a later load succeeds.
     */
    boolean wishlist_failed = false;
    boolean pulltorefresh = false;
    /**
     * The same list instance is handed to the adapter, so every clear or add here must be followed
     * by an adapter notification.
     */
    ArrayList<Product> products = new ArrayList<>();
    WishListRecyclerAdapter wishListAdapter;

    RecyclerView gridView;
    Profile profile;
    /**
     * Values below 1 are replaced with the stored profile id in loadMoreHandler.
     */
    int profileID;
    AppCompatActivity activity;
    View progressView;
    View reloadLayout;
    View view;
    SwipeRefreshLayout refreshLayout;
    GridLayoutManager mLayoutManager;

    /**
     * Only profileID goes into the arguments and so survives the fragment being recreated; the
     * profile field is set on this instance alone and is never restored.
     */
    public static ProfileFragmentWished newInstance(Profile profile,int profileID) {
        ProfileFragmentWished profileFragmentWished = new ProfileFragmentWished();
        profileFragmentWished.profile = profile;
        profileFragmentWished.profileID = profileID;
        Bundle args = new Bundle();
        args.putInt("profileID", profileID);
        profileFragmentWished.setArguments(args);

        return profileFragmentWished;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_fragment_wished, container, false);
        // Overwrites the field with the argument value, so a recreated fragment still knows whose
        // wish list to load.
        profileID = getArguments().getInt("profileID");

        gridView = (RecyclerView) view.findViewById(R.id.fragment_profile_wished_recycler_view);
        // Uses the activity stored by onAttach, which runs before onCreateView.
        mLayoutManager = new GridLayoutManager(activity, 3);
        gridView.setLayoutManager(mLayoutManager);

        progressView = view.findViewById(R.id.fragment_profile_wished_progress);
        reloadLayout = view.findViewById(R.id.fragment_profile_wished_reload);
        reloadLayout.setVisibility(View.GONE);

        // When an earlier load already reached the end and the view is rebuilt, the spinner stays
        // hidden instead of spinning forever.
        if (wishlist_end)
            progressView.setVisibility(View.GONE);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry asks for the page after the last full one; with 36 products held it
                // requests 36 / 18 + 1 = 3.
                reloadLayout.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                // pages hold 18 items each
                loadMoreHandler(products.size() / 18 + 1);
                // Cleared after the request is issued; the callback sets it again if this attempt
                // also returns null.
                wishlist_failed = false;


            }
        });
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_profile_wished_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh empties the list and reloads from page 1; pulltorefresh keeps the
                // centered progress view hidden, and a successful callback stops the swipe
                // spinner.
                pulltorefresh = true;
                wishlist_end = false;
                products.clear();
                wishListAdapter.notifyDataSetChanged();
                loadMoreHandler(1);


            }
        });

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark);
        wishListAdapter = new WishListRecyclerAdapter(products, activity);
        gridView.setAdapter(wishListAdapter);
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // Fires only when the last item is on screen, e.g. 18 products with the first
                // visible at 12 and 6 visible gives 12 + 6 = 18 and requests page 18 / 18 + 1 = 2;
                // the size check stops a short first page from asking for more.
                if ((pastVisiblesItems + visibleItemCount) == totalItemCount && products.size() >= 18 && !isLoading && !wishlist_end && !wishlist_failed) {
                    isLoading = true;
                    loadMoreHandler(products.size() / 18 + 1);
                }
            }
        });


        // If the end was already reached, the retained products are shown again without a reload.
        if (Helper.isLogin() && wishlist_end == false) {
            loadMoreHandler(1);

        }
        return view;
    }

    /**
     * Same reset as pull-to-refresh but shows the centered progress view; it needs onCreateView to
     * have run, since the views and adapter are created there.
     */
    public void refresh() {
        wishlist_end = false;
        products.clear();
        wishListAdapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        loadMoreHandler(1);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The context used for the layout manager, adapter and Ion requests; onDetach clears it.
        this.activity = (AppCompatActivity) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Requests one 1-based page and appends its items; the callback decides whether more pages
     * exist.
     */
    public void loadMoreHandler(int pageNum) {
        if (!pulltorefresh)
            progressView.setVisibility(View.VISIBLE);
        reloadLayout.setVisibility(View.GONE);
        isLoading = true;
        // Falls back to the profile id stored in shared preferences when no valid id was supplied.
        if (profileID < 1)
            profileID = SharedPreferencesManager.getProfileID();

        System.out.println("clients/" + profileID + "wish_list?page=" + pageNum);

        Ion.with(activity)
                .load("https://api.shop-backend.example/api/v2/clients/" + profileID + "/wish_list?page=" + pageNum + "&auth_token=" + SharedPreferencesManager.getAuthToken())
                .asJsonArray()


                .setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        // On an exception the spinner and pulltorefresh are reset here, then
                        // control falls through to the null check, which clears isLoading and
                        // marks the failure.
                        if (e != null) {
                            progressView.setVisibility(View.GONE);
                            reloadLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setRefreshing(false);
                            pulltorefresh = false;
                            e.printStackTrace();
                        }
                        // A null result shows the retry view and leaves products unchanged.
                        if (result == null) {
                            System.out.println("fail2");
                            isLoading = false;
                            wishlist_failed = true;

                            progressView.setVisibility(View.GONE);
                            reloadLayout.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            System.out.println(result);
                            isLoading = false;
                            wishlist_failed = false;
                            progressView.setVisibility(View.GONE);
                            reloadLayout.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            pulltorefresh = false;
                            JSONArray wishes;
                            try {
                                // Re-parses the Gson array with org.json so entries can be read
                                // with getString and getInt.
                                wishes = new JSONArray(result.toString());
                                // a short page means there is nothing more to load
                                if (wishes.length() < 18)
                                    wishlist_end = true;
                                // A page of 10 items sets wishlist_end and scrolling stops; a full
                                // page of 18 leaves it false, so the next scroll requests another
                                // page and an empty page then ends loading.
                                for (int i = 0; i < wishes.length(); i++) {
                                    JSONObject jsonObject = wishes.getJSONObject(i);
                                    // Each entry must have photo, id and name; a missing key
                                    // throws JSONException, which ends the loop while keeping the
                                    // items already added.
                                    products.add(new Product(jsonObject.getString("photo"), jsonObject.getInt("id"), jsonObject.getString("name")));
                                    // Notifies one insertion at the end of the list, so items
                                    // already shown are not rebound.
                                    wishListAdapter.notifyItemInserted(products.size() - 1);

                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }
}
