/*
 * Shows a grid of offers below two leading rows, with a badge for unread notifications. Row 0 is
 * refreshed when brands arrive. LoadItems requests one page: a loader row sits at the end of
 * offers while it runs, and an error row replaces it if the request fails. The callback turns the
 * page into Offer rows and, on the first page only, into Brand entries. Scrolling to the end asks
 * for the next page, and a swipe refresh clears offers and starts again at page 1. The listeners
 * and the callback coordinate through the isLoading, isFinished, isPull and loads fields.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;

import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Brand;
import model.Offer;

import recyclerAdapter.NewOffersRecyclerAdapter;

public class NewOffersFragment extends Fragment {
    public NewOffersFragment() {
    }

    GridLayoutManager gridLayoutManager;
    ArrayList<Brand> brands = new ArrayList<Brand>();
    Toolbar toolbar;
    RecyclerView recyclerView;
    NewOffersRecyclerAdapter recyclerAdapter;
    Activity activity;
    View progressView;
    View view;
    View reloadLayout;
    /**
     * unread holds the badge count from the latest page, and store_limit holds the raw limit read
     * with the brands.
     */
    int unread, store_limit;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The offer at index k sits at adapter position k + 2, behind two leading rows. That is why
     * the notify calls use offers.size() + 1 for an offer just added last, and offers.size() + 2
     * for one just removed from the end.
     */
    ArrayList<Offer> offers = new ArrayList<Offer>();
    /**
     * isFinished means a page returned fewer than ten offers, so scrolling asks for no more.
     * isLoading blocks scroll loads while a request runs. isPull marks a swipe refresh, which
     * shows the swipe spinner instead of a loader row.
     */
    boolean isFinished = false;
    boolean isLoading = false;
    boolean isPull = false;
    LinearLayout brand, discounts;
    long enteringTime;
    long timeSpent = 0;
    /**
     * Once this is false it stays false, because LoadItems ANDs it with page == 1. Brands are
     * therefore read only from the first successful page-1 answer, and a refresh does not read
     * them again.
     */
    boolean loadBrands = true;
    // Counts the loads started; only the answer to the latest one is shown.
    int loads = 0;

    public static NewOffersFragment newInstance() {
        return new NewOffersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_offers, container, false);
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_new_offers_recycler_view);
        // Two columns when the isTab resource is true, one otherwise.
        if (getResources().getBoolean(R.bool.isTab))
            gridLayoutManager = new GridLayoutManager(activity, 2);
        else
            gridLayoutManager = new GridLayoutManager(activity, 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The two leading rows always take the full width. So does the last offer row when
                // its id is negative, meaning a loader or error row. Example: on a tablet with 11
                // offers and a loader at index 10, position 12 equals 11 + 1 and that offer's id
                // is -1, so the span is 2. Every other row gets span 1.
                return position < 2 ||
                        (offers.size() == position - 1
                                && position > 0
                                && offers.get(position - 2).getId() < 0) ?
                        getResources().getBoolean(R.bool.isTab) ? 2 : 1
                        : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is given the brands and offers lists that this fragment fills, and it draws
        // changes after the matching notify calls.
        recyclerAdapter = new NewOffersRecyclerAdapter(activity, brands, offers, getResources().getString(R.string.app_news));
        recyclerAdapter.setFragment(this);
        recyclerView.setAdapter(recyclerAdapter);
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

                // Fires when the last item is visible, a full first page exists, and no load is
                // running or finished. The page number uses integer division. Example: 20 offers
                // gives page 3, and so does 21 offers when an error row is last, since LoadItems
                // removes that row first.
                if (pastVisiblesItems + visibleItemCount == totalItemCount
                        && offers.size() >= 10
                        && !isLoading
                        && !isFinished)
                    LoadItems(offers.size() / 10 + 1);
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_new_offers_swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh empties the list and clears isFinished, then loads page 1 with isPull
                // set, so no loader row is added.
                offers.clear();
                isFinished = false;
                isPull = true;
                recyclerAdapter.notifyDataSetChanged();
                LoadItems(1);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark);
        view.findViewById(R.id.fragment_new_offers_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewOffersFragment.this.view.findViewById(R.id.fragment_new_offers_notif_count).setVisibility(View.GONE);
                ((MainActivity) activity).getNavigationHandler().changeFragment(new NotificationPageFragment());
            }
        });
        LoadItems(1);
        return view;
    }

    public void LoadItems(int page) {
        isLoading = true;
        // This request's number. The callback compares it with loads and drops any answer that a
        // newer request has overtaken.
        final int load = ++loads;
        loadBrands = loadBrands && page == 1;
        // An error row left by a failed page gives way to the page now loading.
        if (!offers.isEmpty() && offers.get(offers.size() - 1).getId() == -2) {
            offers.remove(offers.size() - 1);
            recyclerAdapter.notifyItemRemoved(offers.size() + 2);
        }
        // Outside a refresh, a loader row with id -1 goes at the end, at adapter position
        // offers.size() + 1.
        if (!isPull) {
            offers.add(new Offer(-1));
            recyclerAdapter.notifyItemInserted(offers.size() + 1);
        }
        Ion.with(activity).load("https://tagmond.com/api/v4/discounts?page=" + page + "&auth_token=" + SharedPreferencesManager.getAuthToken()).setTimeout(8000).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (load != loads)
                    return;
                // If the request fails, the error row with id -2 takes the loader's place, so the
                // same position is only changed. Under a refresh there was no loader, so the error
                // row is inserted instead.
                if (e != null) {
                    isLoading = false;
                    if (!isPull)
                        offers.remove(offers.size() - 1);

                    offers.add(new Offer(-2));
                    if (isPull)
                        recyclerAdapter.notifyItemInserted(offers.size() + 1);
                    else
                        recyclerAdapter.notifyItemChanged(offers.size() + 1);
                    swipeRefreshLayout.setRefreshing(false);
                    isPull = false;
                    e.printStackTrace();
                }
                if (result != null) {
                    // The loader row comes off before any new rows are added, so the first new
                    // offer lands where the loader was.
                    if (!isPull) {
                        offers.remove(offers.size() - 1);
                        recyclerAdapter.notifyItemRemoved(offers.size() + 2);
                    }
                    // A body status of "500" only clears isLoading and the pull, and adds no rows.
                    if (result.get("status") != null && result.get("status").getAsString().equals("500")) {
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        isPull = false;
                    } else {
                        System.out.println("result = " + result);
                        unread = result.get("unread").getAsInt();
                        HelveticaTextView textView = (HelveticaTextView) view.findViewById(R.id.fragment_new_offers_notif_count);
                        // Example: unread 0 hides the badge, 37 shows "37", and 73 shows "50+".
                        if (unread == 0)
                            textView.setVisibility(View.GONE);
                        else if (unread <= 50) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(Integer.toString(unread));
                        } else {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText("50+");
                        }

                        if (loadBrands) {
                            JsonArray stores = result.get("stores").getAsJsonArray();
                            store_limit = result.get("store_limit").getAsInt();
                            // Example: with store_limit 8, a list of 8 stores passes 8 to the
                            // adapter, while a list of 5 passes 9.
                            if (stores.size() == store_limit) {
                                recyclerAdapter.setStoreLimit(store_limit);
                                System.out.println("Khodesh");
                            } else {
                                recyclerAdapter.setStoreLimit(store_limit + 1);
                                System.out.println("+1 esh");
                            }
                            for (int i = 0; i < stores.size(); i++) {
                                JsonObject jsonObject = stores.get(i).getAsJsonObject();
                                brands.add(new Brand(jsonObject.get("id").getAsInt(), jsonObject.get("name").getAsString(), jsonObject.get("farsi_name").getAsString(), jsonObject.get("logo").getAsString()));
                            }
                            recyclerAdapter.notifyItemChanged(0);
                            loadBrands = false;
                        }
                        JsonArray discountArray = result.get("discounts").getAsJsonArray();
                        // Pages hold up to ten offers, so a shorter page is taken to be the last
                        // one.
                        if (discountArray.size() < 10) {
                            isFinished = true;
                        }
                        for (int i = 0; i < discountArray.size(); i++) {
                            JsonObject jsonObject = discountArray.get(i).getAsJsonObject();
                            // A null store_id selects the constructor without a store id. Every
                            // discount must still carry id, title, subtitle, photo, created_at,
                            // farsi_title and farsi_subtitle.
                            if (jsonObject.get("store_id").isJsonNull()) {
                                offers.add(new Offer(jsonObject.get("id").getAsInt(), jsonObject.get("subtitle").getAsString(), jsonObject.get("title").getAsString(), jsonObject.get("photo").getAsString(), jsonObject.get("created_at").getAsString(), jsonObject.get("farsi_title").getAsString(), jsonObject.get("farsi_subtitle").getAsString()));
                            } else {
                                offers.add(new Offer(jsonObject.get("id").getAsInt(), jsonObject.get("store_id").getAsInt(), jsonObject.get("subtitle").getAsString(), jsonObject.get("title").getAsString(), jsonObject.get("photo").getAsString(), jsonObject.get("created_at").getAsString(), jsonObject.get("farsi_title").getAsString(), jsonObject.get("farsi_subtitle").getAsString()));
                            }
                            // Notifies one insertion per offer, at the position of the offer just
                            // appended.
                            recyclerAdapter.notifyItemInserted(offers.size() + 1);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        isLoading = false;
                        isPull = false;
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        // activity is stored before the superclass call and is used later when the view is built.
        activity = (Activity) context;
        super.onAttach(context);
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
            // Only the latest visible stretch is kept. Each hide overwrites timeSpent rather than
            // adding to it.
            timeSpent = System.currentTimeMillis() - enteringTime;
        } else {
            enteringTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        enteringTime = System.currentTimeMillis();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a fixed string entry ahead of the superclass state, so the saved bundle always has
        // at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
