/*
 * Shows the signed-in profile's notifications in a list loaded from the server with Ion. It shows
 * a progress view during the first load, a reload view after a failed one, and supports
 * pull-to-refresh. onAttach stores the host activity, which onCreateView and loadData need for the
 * request, the adapter and back navigation. onCreateView wires the back, reload and refresh
 * handlers and starts the first load. Each loadData call builds a new list from the JSON response
 * and, on success, binds it through a fresh adapter, so the adapter never outlives the list it was
 * given.
 */
package fragment;

import adapter.NotificationAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Notification;

public class NotificationPageFragment extends Fragment {
    /**
     * Set in onAttach; used as the Ion and adapter context and cast to MainActivity for back
     * navigation.
     */
    Activity activity;
    View view;
    ListView listView;
    NotificationAdapter adapter;
    /**
     * Replaced with a new list on every loadData call, so only the list from the latest successful
     * load is bound to the list view.
     */
    ArrayList<Notification> notifications;
    View reload,progress;
    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_notification_page, container, false);

        reload = view.findViewById(R.id.fragment_notification_page_reload);
        progress = view.findViewById(R.id.fragment_notification_page_progress);
        listView= (ListView) view.findViewById(R.id.fragment_notification_page_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_notification_page_swipeContainer);

        // Both start hidden; the progress view is shown just before the first load further down.
        reload.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);

        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException on click.
        view.findViewById(R.id.fragment_notification_page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)activity).getNavigationHandler().back();
            }
        });

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadData replaces this list with a new one, so this clear only empties the
                // list the current adapter holds.
                notifications.clear();
                loadData();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is null until the first successful response, so a pull before then
                // starts no request.
                if (adapter!=null) {
                    // Emptying the bound list and notifying clears the screen at once, before the
                    // new request returns.
                    notifications.clear();
                    adapter.notifyDataSetChanged();
                    loadData();
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark);

        progress.setVisibility(View.VISIBLE);
        loadData();
        return view;
    }

    private void loadData() {
        reload.setVisibility(View.GONE);
        // A fresh list here means the current adapter keeps showing the old list object until a
        // new adapter replaces it on success.
        notifications = new ArrayList<>();
        notifications.clear();
        Ion.with(activity)
                .load("https://shop.example/api/v3/clients/" + SharedPreferencesManager.getProfileID() + "/notification?auth_token=" + SharedPreferencesManager.getAuthToken())
                .setTimeout(8000).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A failed request swaps progress for the reload view and stops the
                        // pull-to-refresh spinner.
                        if (e!=null){
                            e.printStackTrace();
                            progress.setVisibility(View.GONE);
                            reload.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // A missing body shows the reload view; this branch leaves the swipe
                        // spinner untouched.
                        if (result==null){
                            progress.setVisibility(View.GONE);
                            reload.setVisibility(View.VISIBLE);
                        }
                        if (result!=null){
                            progress.setVisibility(View.GONE);
                            reload.setVisibility(View.GONE);
                            // The response must contain a "notifications" array.
                            JsonArray jsonArray = result.get("notifications").getAsJsonArray();
                            // Walking from last to first reverses the server order; for example,
                            // items [a, b, c] are listed as c, b, a.
                            for (int i = jsonArray.size()-1; i>=0; i--){
                                JsonObject jsonObject =  jsonArray.get(i).getAsJsonObject();
                                System.out.println("on : "+i);
                                // Entries whose builder type or id is JSON null are dropped; both
                                // keys must still be present in every entry.
                                if (jsonObject.get("builder_type").isJsonNull() || jsonObject.get("builder_id").isJsonNull()){
                                    continue;
                                }
                                String builderPhoto = null;
                                String relatedPhoto = null;
                                String relatedType = null;
                                Integer relatedId = null;
                                // Photos are optional: an absent key or a JSON null both leave the
                                // value null.
                                if (jsonObject.has("builder_photo") && !jsonObject.get("builder_photo").isJsonNull()){
                                    builderPhoto = jsonObject.get("builder_photo").getAsString();
                                }
                                if (jsonObject.has("related_photo") && !jsonObject.get("related_photo").isJsonNull()){
                                    relatedPhoto = jsonObject.get("related_photo").getAsString();
                                }
                                // related_type and related_id must be present, but either may be
                                // JSON null and then passes as null.
                                if (!jsonObject.get("related_type").isJsonNull()){
                                    relatedType = jsonObject.get("related_type").getAsString();
                                }
                                if (!jsonObject.get("related_id").isJsonNull()){
                                    relatedId = jsonObject.get("related_id").getAsInt();
                                }
                                // The id, builder fields, created_at, content and farsi_content
                                // must all be present and non-null.
                                notifications.add(new Notification(jsonObject.get("id").getAsInt(),
                                        jsonObject.get("builder_id").getAsInt(),
                                        relatedId,builderPhoto,
                                        relatedPhoto
                                        ,jsonObject.get("builder_name").getAsString(),
                                        jsonObject.get("builder_type").getAsString(),
                                        relatedType,jsonObject.get("created_at").getAsString()
                                        ,jsonObject.get("content").getAsString(),
                                        jsonObject.get("farsi_content").getAsString()));
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            // A new adapter is needed rather than notifyDataSetChanged, because
                            // loadData replaced the list object that the old adapter holds.
                            adapter = new NotificationAdapter(activity,notifications);
                            listView.setAdapter(adapter);
                        }
                    }
                });
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
