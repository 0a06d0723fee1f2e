/*
 * Shows a list of people or store profiles whose names match a query, and opens a profile when its
 * row is tapped. newInstance stores the query and the isStore flag, onCreate reads them back from
 * the arguments, and onCreateView builds the list and starts the first request. Search fetches
 * results with Ion and appends parsed Profile objects to the profiles list, which the adapter also
 * shows. When a request fails, Search swaps the spinner footer for a reload footer. The isStore
 * flag picks both the JSON key and the name field parsed from each entry.
 */
package fragment;

import adapter.ProfileFollowAdapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.MyriadLightTextView;

import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Profile;

public class SearchPeopleFragment extends Fragment {

    View view;
    /**
     * Shared with the adapter: Search clears and fills this same list, then calls
     * notifyDataSetChanged so the rows follow.
     */
    ArrayList<Profile> profiles = new ArrayList<>();
    ListView listView;
    ProfileFollowAdapter adapter;
    /**
     * Both are inflated without a parent and used only as list footers; after a request ends at
     * most one of them is attached.
     */
    View progressView, reloadLayout;
    boolean search_end = false, isLoading = false;
    Activity activity;
    String name = "";

    boolean isStore;

    /**
     * name and isStore are kept in the arguments too, so a fragment rebuilt by the system searches
     * the same again.
     */
    public static SearchPeopleFragment newInstance(String name, boolean isStore) {
        SearchPeopleFragment fragment = new SearchPeopleFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putBoolean("isStore", isStore);
        fragment.setArguments(args);

        fragment.name = name;

        fragment.isStore = isStore;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments here replaces the values newInstance set directly, so both paths
        // give the same name and isStore.
        name = getArguments().getString("name");
        isStore = getArguments().getBoolean("isStore");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_people,
                container, false);


        progressView = inflater.inflate(R.layout.load_more_spinner, null);
        reloadLayout = inflater.inflate(R.layout.reload_layout_more, null);

        ((MyriadLightTextView) view.findViewById(R.id.fragment_search_people_title_tag)).setText("\"" + name + "\"");
        listView = (ListView) view.findViewById(R.id.fragment_search_people_list);

        // activity is set in onAttach, which the fragment lifecycle runs before onCreateView, so
        // it is non-null here.
        adapter = new ProfileFollowAdapter(activity, profiles);

        progressView.setVisibility(View.GONE);
        listView.addFooterView(progressView);

        listView.setAdapter(adapter);

        LinearLayout back = (LinearLayout) view.findViewById(R.id.fragment_search_people_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).getNavigationHandler().back();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions index profiles directly because the list has no header views. The
                // spinner footer sits after the last profile.
                if (position >= profiles.size())
                    return;
                Fragment fragment = NewProfileFragment.newInstance(profiles.get(position).getId(), true);
                ((MainActivity) activity).getNavigationHandler().changeFragment(fragment);
            }
        });

        // A failed request leaves this footer in place of the spinner; tapping it removes it and
        // restarts from page 1, which clears any rows already shown.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.removeFooterView(reloadLayout);
                Search(1, name);
            }
        });

        Search(1, name);
        return view;
    }

    /**
     * The request URL carries no page number, so pageNum only decides whether the list is cleared
     * first; page 1 empties profiles and resets search_end. isLoading is set here and cleared only
     * when a response arrives without an exception.
     */
    public void Search(final int pageNum, String name) {
        progressView.setVisibility(View.VISIBLE);
        isLoading = true;
        this.name = name;
        if (pageNum == 1) {
            profiles.clear();
            search_end = false;
        }

        // Removing before adding keeps a single spinner footer at the end of the list even if one
        // is still attached.
        listView.removeFooterView(progressView);
        listView.addFooterView(progressView);

        String profileAddress;
        // isStore picks type_q=store or type_q=client; the query is URI-encoded so spaces and
        // symbols survive, and the auth token comes from shared preferences.
        if (isStore)
            profileAddress = "https://shop.example/api/v3/products/search?auth_token=" + SharedPreferencesManager.getAuthToken() + "&q=" + Uri.encode(name) + "&type_q=store";
        else
            profileAddress = "https://shop.example/api/v3/products/search?auth_token=" + SharedPreferencesManager.getAuthToken() + "&q=" + Uri.encode(name) + "&type_q=client";


        Ion.with(activity)
                .load(profileAddress)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {


            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On failure the reload footer replaces the spinner so the user can retry.
                if (e != null) {
                    listView.removeFooterView(progressView);
                    listView.addFooterView(reloadLayout);
                    e.printStackTrace();
                } else {
                    if (result != null)
                        System.out.println(result.toString());
                    isLoading = false;
                    listView.removeFooterView(progressView);

                    JsonArray profileArray = null;

                    // Store searches return entries under "stores" and client searches under
                    // "clients"; a missing key gives null, which the loop condition treats as no
                    // entries.
                    if (isStore) {
                        profileArray = result.getAsJsonArray("stores");
                    } else {
                        profileArray = result.getAsJsonArray("clients");
                    }

                    for (int i = 0; profileArray != null && i < profileArray.size(); i++) {
                        JsonObject profileJsonObject = profileArray.get(i).getAsJsonObject();
                        String picUrl = null;
                        // A JSON null avatar leaves picUrl null; the display name comes from
                        // "name" for stores and "username" for clients.
                        if (!profileJsonObject.get("avatar").isJsonNull())
                            picUrl = profileJsonObject.get("avatar").getAsString();

                        String name;
                        if (isStore)
                            name = profileJsonObject.get("name").getAsString();
                        else
                            name = profileJsonObject.get("username").getAsString();


                        // Each Profile gets this search's isStore flag, so one result list holds
                        // only one kind of profile.
                        Profile profile = new Profile(name, profileJsonObject.get("id").getAsInt(), isStore, picUrl, profileJsonObject.get("followed").getAsBoolean());

                        profiles.add(profile);

                    }
                    adapter.notifyDataSetChanged();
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
