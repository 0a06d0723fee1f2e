/*
 * Lists a profile's posts as sets in a one- or two-column grid, fetched from the server with Ion
 * ten posts per page. onCreateView builds the views and listeners and then calls refresh, which
 * loads page 1. Scrolling to the end, tapping the reload view and swipe-to-refresh all call
 * loadSets, with a page number worked out from the size of the sets list. isLoading and set_end
 * gate the scroll loader, and a page with fewer than ten posts stops paging until page 1 is loaded
 * again. The adapter is built on the same sets list, so each change to it is followed by
 * notifyDataSetChanged.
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
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Profile;
import model.Set;

import recyclerAdapter.ShowSetsInProfileRecyclerAdapter;

public class ShowSetsInProfileFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the layout managers, the adapter and the Ion
     * requests all take their context from it.
     */
    AppCompatActivity activity;
    GridLayoutManager mLayoutManager;
    ShowSetsInProfileRecyclerAdapter adapter;
    View view, progressView, reloadLayout;
    RecyclerView recyclerView;
    /**
     * The adapter receives this same list in onCreateView, so clearing it or adding to it changes
     * what the grid shows once the adapter is notified.
     */
    ArrayList<Set> sets = new ArrayList<>();
    /**
     * True from the start of a request until its callback runs; the scroll listener starts no new
     * page while it is set.
     */
    boolean isLoading = false;
    /**
     * Set when a response holds fewer than ten posts and reset by loading page 1; while true,
     * scrolling requests no more pages.
     */
    boolean set_end = false;
    int profileID;
    Profile profile;

    SwipeRefreshLayout refreshLayout;

    /**
     * A profileID below 1 makes loadSets fall back to the profile id stored in
     * SharedPreferencesManager. The profileID also goes into the arguments, so a fragment the
     * system recreates lists the same profile's sets.
     */
    public static ShowSetsInProfileFragment newInstance(Profile profile, int profileID) {
        ShowSetsInProfileFragment showSetsInProfileFragment = new ShowSetsInProfileFragment();
        showSetsInProfileFragment.profile = profile;
        showSetsInProfileFragment.profileID = profileID;
        Bundle args = new Bundle();
        args.putInt("profileID", profileID);
        showSetsInProfileFragment.setArguments(args);
        return showSetsInProfileFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system recreates through its no-argument constructor has profileID 0, so
        // the value saved by newInstance is read back from the arguments.
        if (profileID < 1 && getArguments() != null)
            profileID = getArguments().getInt("profileID");
        view = inflater.inflate(R.layout.fragment_show_sets_in_profile, container, false);
        progressView = view.findViewById(R.id.fragment_show_sets_in_profile_progress);
        reloadLayout = view.findViewById(R.id.fragment_show_sets_in_profile_reload);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_show_sets_in_profile_recycler_view);

        // The isTab resource picks two columns on tablets and one elsewhere.
        if (getResources().getBoolean(R.bool.isTab))
            mLayoutManager = new GridLayoutManager(activity, 2);
        else
            mLayoutManager = new GridLayoutManager(activity, 1);

        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new ShowSetsInProfileRecyclerAdapter(activity, sets, profileID);

        // The progress view stays hidden only if the last page was already reached.
        progressView.setVisibility(View.GONE);
        if (!set_end)
            progressView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);

        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressView.setVisibility(View.VISIBLE);
                // Asks for the page after the ones held, e.g. 20 sets gives 20 / 10 + 1 = 3.
                loadSets(sets.size() / 10 + 1);
            }
        });
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_show_sets_in_profile_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the list and notifying first clears the grid right away, before page 1
                // arrives.
                sets.clear();
                adapter.notifyDataSetChanged();
                loadSets(1);
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                // True when the last item is on screen, e.g. first visible position 16 plus 4
                // children equals 20 items.
                if ((pastVisiblesItems + visibleItemCount) == totalItemCount) {
                    // Paging needs at least one full page of 10, no request in flight and no short
                    // page seen yet.
                    if (sets.size() >= 10 && !isLoading && !set_end) {
                        loadSets(sets.size() / 10 + 1);
                    }
                }
            }
        });
        // Runs on every onCreateView, so each time the view is rebuilt the list starts again from
        // page 1.
        refresh();

        return view;
    }

    /**
     * Unlike the swipe handler, this does not notify the adapter before loading; the grid updates
     * in the request callback.
     */
    public void refresh() {
        System.out.println("set end = " + set_end);
        sets.clear();
        progressView.setVisibility(View.VISIBLE);
        loadSets(1);
    }

    /**
     * Page 1 always empties the list first and starts paging again. Any other page appends to it.
     */
    public void loadSets(int pageNum) {
        isLoading = true;
        if (pageNum == 1) {
            sets.clear();
            set_end = false;
        }
        // Falls back to the stored profile id when neither newInstance nor the arguments gave a
        // positive one.
        if (profileID < 1)
            profileID = SharedPreferencesManager.getProfileID();
        // The page number and auth token go in the query string, so each page is a separate
        // request for the same profile.
        Ion.with(activity).load(activity.getResources().getString(R.string.website_addr) + "/api/v2/clients/"
                + profileID + "/posts?page=" + pageNum + "&auth_token=" + SharedPreferencesManager.getAuthToken()
        ).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                isLoading = false;
                // On failure the reload view appears so the user can retry the same page; a null
                // result is then only logged below.
                if (e != null) {
                    progressView.setVisibility(View.GONE);
                    reloadLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
                if (result == null) {
                    System.out.println("result null");
                } else {
                    // A missing posts array is treated as empty, which also counts as a short page
                    // and sets set_end.
                    JsonArray postarray = result.getAsJsonArray("posts");
                    if (postarray == null)
                        postarray = new JsonArray();
                    System.out.println("result" + result.toString());
                    // Fewer than ten posts means this is the last page, so progress and reload are
                    // hidden for good.
                    if (postarray.size() < 10) {
                        progressView.setVisibility(View.GONE);
                        reloadLayout.setVisibility(View.GONE);
                        set_end = true;
                    }
                    for (int i = 0; i < postarray.size(); i++) {
                        JsonObject jsonObject = (JsonObject) postarray.get(i);
                        if (jsonObject.isJsonNull())
                            continue;
                        String des;
                        // A null desc becomes an empty description.
                        if (jsonObject.get("desc").isJsonNull()) {
                            des = "";
                        } else {
                            des = jsonObject.get("desc").getAsString();
                        }
                        // has skips posts already in the list, so overlapping pages or repeated
                        // requests add no duplicates.
                        if (!has(jsonObject.get("id").getAsInt())) {
                            // Every Set carries the profile object given to newInstance.
                            sets.add(new Set(jsonObject.get("avatar").getAsString()
                                    , des, jsonObject.get("created_at").getAsString(),
                                    jsonObject.get("like_count").getAsInt(), jsonObject.get("id").getAsInt(),
                                    jsonObject.get("liked").getAsBoolean(), profile));
                        }
                    }
                    System.out.println("chera nemikhandi?");
                    // The adapter shows the same list, so the grid keeps its scroll position.
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    progressView.setVisibility(View.GONE);
                    reloadLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        this.activity = (AppCompatActivity) activity;
    }

    /**
     * Linear search of the loaded sets by id, run once for each post in a response.
     */
    public boolean has(int id) {
        for (int i = 0; i < sets.size(); i++)
            if (sets.get(i).getId() == id)
                return true;
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }
}
