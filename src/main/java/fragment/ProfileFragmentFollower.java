/*
 * Shows a paged list of one profile's followers or followed accounts, mixing stores and clients in
 * one list bound to a RecyclerView adapter. newInstance sets the mode, the profile and the profile
 * id. An id below 1 is swapped for the signed-in profile's id when loading starts. loadMore
 * requests one page and appends the stores and clients it has not listed yet. When a page brings
 * fewer than 20 clients, it marks the end. Scrolling to the bottom, the reload view and
 * pull-to-refresh all call loadMore. The flags isLoading, requestFailed, profile_end and
 * pulltorefresh are shared between these listeners and the callback. They block repeat or
 * pointless page requests and decide which spinner shows.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Profile;

import recyclerAdapter.ProfileFollowerRecyclerAdapter;

public class ProfileFragmentFollower extends Fragment {

    AppCompatActivity activity;
    View view;
    RecyclerView listView;
    LinearLayoutManager mLayoutManager;
    ProfileFollowerRecyclerAdapter adapter;
    /**
     * True reads the follower endpoint and its "followers" array; false reads the following
     * endpoint and its "clients" array.
     */
    boolean isFollower;
    Profile profile;
    /**
     * A value below 1 is replaced by the signed-in profile id on the first load and kept from then
     * on.
     */
    int profileID;
    SwipeRefreshLayout refreshLayout;
    View reloadLayout;
    View progressView;

    /**
     * The same list the adapter holds; it is only cleared and appended to, so notifyItemInserted
     * positions match list indexes.
     */
    ArrayList<Profile> profiles = new ArrayList<>();
    /**
     * profile_end stops paging after a short page; isLoading is true while a request is in flight;
     * requestFailed blocks scroll loads until the next request; pulltorefresh keeps the centre
     * progress hidden while the swipe spinner shows.
     */
    boolean profile_end = false, isLoading = false , requestFailed = false, pulltorefresh = false;

    public ProfileFragmentFollower() {
        // Required empty public constructor
    }

    /**
     * The values are set on the instance directly; onCreateView and loadMore read them.
     */
    public static ProfileFragmentFollower newInstance(boolean isFollower, Profile profile, int profileID) {
        ProfileFragmentFollower fragment = new ProfileFragmentFollower();
        fragment.isFollower = isFollower;
        fragment.profile = profile;
        fragment.profileID = profileID;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_profile_fragment_follower, container, false);
        progressView = view.findViewById(R.id.fragment_profile_follower_progress);
        reloadLayout = view.findViewById(R.id.fragment_profile_follower_reload);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next page comes from the count loaded so far, using integer division. For
                // example, 40 clients gives page 3, and so does 45. Stores are not paged.
                loadMore(nextPage());
            }
        });
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_profile_follower_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // pulltorefresh stops loadMore from showing the centre progress, and clearing
                // profile_end lets paging restart from page 1.
                pulltorefresh = true;
                profile_end = false;
                profiles.clear();
                adapter.notifyDataSetChanged();
                loadMore(1);
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark);
        listView = (RecyclerView) view.findViewById(R.id.fragment_profile_follower_recycler_view);
        progressView.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(activity);
        listView.setLayoutManager(mLayoutManager);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The last item is visible when first visible plus visible count equals the total;
                // for example, 15 + 5 == 20.
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if ((pastVisiblesItems + visibleItemCount == totalItemCount)) {
                    // Loads only after at least 20 rows, stores included, with no request running,
                    // no end reached and no failure pending.
                    if ((profiles.size()) >= 20 && isLoading == false && profile_end == false && requestFailed == false) {
                        loadMore(nextPage());
                    }
                }
            }
        });
        // On a fresh fragment profile_end is false, so the centre progress shows for the first
        // load.
        if(profile_end == false){
            progressView.setVisibility(View.VISIBLE);
        }
        adapter = new ProfileFollowerRecyclerAdapter(activity,profiles);
        listView.setAdapter(adapter);

        loadMore(1);

        return view;
    }

    /**
     * Resets paging and reloads page 1 with the centre progress; unlike the swipe handler it does
     * not notify the adapter before loading.
     */
    public void refresh() {
        progressView.setVisibility(View.VISIBLE);
        profile_end = false;
        profiles.clear();
        loadMore(1);
    }

    public void loadMore(int pageNum) {
        if (pulltorefresh == false) {
            progressView.setVisibility(View.VISIBLE);
        }
        reloadLayout.setVisibility(View.GONE);
        if (profileID < 1) {
            profileID = SharedPreferencesManager.getProfileID();
        }
        // Logs the request with the token masked; the real URL below carries the token.
        System.err.println(getResources().getString(R.string.website_addr) + "/api/v2/clients/" + profileID + "/follower?auth_token=***&page=" + pageNum);
        String url;
        if (isFollower)
            url = getResources().getString(R.string.website_addr) + "/api/v2/clients/" + profileID + "/follower?auth_token=" + SharedPreferencesManager.getAuthToken() + "&page=" + pageNum;
        else
            url = getResources().getString(R.string.website_addr) + "/api/v2/clients/" + profileID + "/following?auth_token=" + SharedPreferencesManager.getAuthToken() + "&page=" + pageNum;
        // Set before the request starts so the scroll listener cannot start a second one
        // meanwhile.
        isLoading = true;
        requestFailed = false;
        Ion.with(activity)
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Cleared first so that both success and failure allow the next request.
                        isLoading = false;
                        if (e != null) {
                            // requestFailed stops further scroll loads; the reload view retries
                            // the next page from the current count.
                            requestFailed = true;
                            System.out.println("failed to load profile follower");
                            e.printStackTrace();
                            progressView.setVisibility(View.GONE);
                            reloadLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setRefreshing(false);
                            pulltorefresh = false;
                        } else {
                            if (result != null) {
                                System.out.println(result.toString());
                            }
                            progressView.setVisibility(View.GONE);
                            reloadLayout.setVisibility(View.GONE);
                            pulltorefresh = false;
                            // A response without "stores" skips the loop, because the loop
                            // condition checks for null.
                            JsonArray stores = result.getAsJsonArray("stores");
                            for (int i = 0; stores != null && i < stores.size(); i++) {
                                JsonObject store = stores.get(i).getAsJsonObject();
                                String avatar = null;
                                if( !store.get("avatar").isJsonNull())
                                    avatar=store.get("avatar").getAsString();
                                // isNotListed returns true only when the id is not yet listed as a
                                // store, so repeats across pages are skipped. Stores are always
                                // shown as followed.
                                if (isNotListed(profiles, store.get("id").getAsInt(), true)) {
                                    Profile p = new Profile(store.get("name").getAsString(), store.get("id").getAsInt(), true, avatar, true);
                                    System.out.println("************************");
                                    System.out.println("store name: " + p.getUsername());
                                    profiles.add(p);
                                    adapter.notifyItemInserted(profiles.size() - 1);
                                }
                            }

                            JsonArray clients;
                            if (isFollower) {
                                clients = result.getAsJsonArray("followers");
                            } else {
                                clients = result.getAsJsonArray("clients");
                            }
                            // A missing or short client array ends paging; for example, a page of
                            // 12 clients sets profile_end, while a full page of 20 lets scrolling
                            // ask for the next page.
                            if (clients == null || clients.size() < 20) {
                                if(clients != null)
                                    System.err.println("size client = "+clients.size());
                                profile_end = true;
                            }
                            for (int i = 0; clients != null && i < clients.size(); i++) {
                                JsonObject client = clients.get(i).getAsJsonObject();
                                String avatar = null;
                                if( !client.get("avatar").isJsonNull())
                                    avatar=client.get("avatar").getAsString();
                                // Clients are checked for repeats only against other clients, so a
                                // store and a client with the same id can both appear.
                                if (isNotListed(profiles, client.get("id").getAsInt(), false)) {
                                    // Clients with a JSON-null username are skipped; "followed"
                                    // must be present for the others.
                                    if( !client.get("username").isJsonNull()) {
                                        if (client.get("username").getAsString() != null) {
                                            Profile p = new Profile(client.get("username").getAsString(), client.get("id").getAsInt(), false, avatar, client.get("followed").getAsBoolean());
                                            profiles.add(p);
                                            adapter.notifyItemInserted(profiles.size() - 1);
                                        }
                                    }
                                }
                            }
                            // The swipe spinner stops here on success, as it does on the failure
                            // path.
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (AppCompatActivity) activity;
    }

    // The page after the clients loaded so far; the stores that come with the pages are not counted
    int nextPage() {
        // Only clients count; for example, 5 stores and 20 clients give 20 / 20 + 1 = page 2.
        int clients = 0;
        for (int i = 0; i < profiles.size(); i++)
            if (!profiles.get(i).isStore())
                clients++;
        return clients / 20 + 1;
    }

    // Returns true when no profile with this id and kind is in the list yet
    public boolean isNotListed(ArrayList<Profile> profiles, int id, boolean isStore) {
        // A linear scan over the whole list, so each incoming item costs one pass through it.
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getId() == id && profiles.get(i).isStore() == isStore) {
                return false;
            }
        }
        return true;
    }
}
