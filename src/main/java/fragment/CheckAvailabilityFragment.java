/*
 * Fetches a product's availability from the shop API and shows the branches that stock it, in one
 * of two modes chosen by the response's shape. If the first element has a "size" key, each element
 * is a size entry with its own "branches" array: a header with the last update time is added, and
 * both size spinners are filled so that picking a size rebuilds the branch list. Otherwise each
 * element is itself a branch, and the list is filled at once. The branches list is shared with the
 * adapter and is cleared and refilled in place. The adapter is notified after each refill.
 */
package fragment;

import adapter.BranchesAdapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;

import helper.Helper;

import java.util.ArrayList;

import model.Branch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAvailabilityFragment extends Fragment {

    /**
     * Spliced into the availability URL as the product path segment.
     */
    int product_id;
    int type;

    ListView listView;
    private View progressView;
    private View reloadLayout;
    Spinner spinner;
    MaterialSpinner spinner2;
    Activity activity;
    LayoutInflater inflater;

    /**
     * Built once over branches, so every refill must mutate that same list and then call
     * notifyDataSetChanged.
     */
    BranchesAdapter adapter;
    ArrayList<Branch> branches;
    /**
     * The size-mode response, kept so that a spinner position maps directly to the element at that
     * index.
     */
    JsonArray data;
    View view;
    /**
     * Sets the fields directly on the new instance rather than through an arguments Bundle.
     */
    public static CheckAvailabilityFragment newInstance(int product_id, int type){
        CheckAvailabilityFragment fragment = new CheckAvailabilityFragment();
        fragment.product_id = product_id;
        fragment.type = type;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_check_availability, container, false);
        this.inflater = inflater;
        branches = new ArrayList<>();
        progressView = view.findViewById(R.id.fragment_check_availability_progress);
        reloadLayout = view.findViewById(R.id.fragment_check_availability_reload);
        // Both states start hidden; LoadAvailability shows the progress view as soon as it runs.
        reloadLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);

        spinner = (Spinner) view.findViewById(R.id.fragment_check_availability_spinner);
        spinner2 = (MaterialSpinner) view.findViewById(R.id.fragment_check_availability_spinner2);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadAvailability();
            }
        });
        // Casts the host to MainActivity, so this fragment must be attached to that activity or
        // the click throws ClassCastException.
        view.findViewById(R.id.fragment_check_availability_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)(activity)).getNavigationHandler().back();
            }
        });
        listView = (ListView) view.findViewById(R.id.fragment_check_availability_listview);
        // activity is set in onAttach, which runs before onCreateView, so it is non-null here.
        adapter = new BranchesAdapter(activity, branches);
        listView.setAdapter(adapter);
        LoadAvailability();


        return view;
    }

    /**
     * Hides the retry view, shows progress, then issues a GET with an 8000 ms timeout. The
     * callback either shows the retry view on failure, enters size mode, or parses the array as a
     * flat branch list.
     */
    private void LoadAvailability() {
        reloadLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        Ion.with(activity).load("https://shop-api.example/api/v3/products/"+product_id+"/availability").setTimeout(8000).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                // On failure the retry view is shown, and tapping it calls this method again.
                if(e!=null){
                    e.printStackTrace();
                    reloadLayout.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                }
                else if(result!=null){
                    progressView.setVisibility(View.GONE);
                    // An empty array fails the size check and falls to the branch-list path, which
                    // clears the list and leaves it empty with the not-imported notice visible.
                    if(result.size()>0 && ((JsonObject)result.get(0)).has("size")){

                        view.findViewById(R.id.fragment_check_availability_not_imported).setVisibility(View.GONE);
                        view.findViewById(R.id.fragment_check_availability_spinner_layout).setVisibility(View.VISIBLE);

                        LinearLayout secondLayout = (LinearLayout) view.findViewById(R.id.fragment_check_availability_second);
                        // Inflated with no parent and inserted at index 0 of the second layout,
                        // above its existing children.
                        View header = inflater.inflate(R.layout.search_filter_header, null, false);
                        header.findViewById(R.id.search_filter_header_cancel).setVisibility(View.INVISIBLE);

                        RelativeTimeTextView updateTime = (RelativeTimeTextView)header.findViewById(R.id.date);
                        // The reference time is the first element's updated_at converted to epoch
                        // milliseconds. Its relative text is then read straight back to build the
                        // header string.
                        updateTime.setReferenceTime(Helper.convertToDatenew(((JsonObject)result.get(0)).get("updated_at").getAsString()).getTime());


                        ((HelveticaTextView)header.findViewById(R.id.search_filter_header_text)).setText(
                                activity.getResources().getString(R.string.app_update)+" "+updateTime.getText());
                        // For a Persian locale the header text switches to a font loaded from
                        // assets.
                        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
                            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
                            ((HelveticaTextView)header.findViewById(R.id.search_filter_header_text)).setTypeface(tf);
                        }
                        secondLayout.addView(header,0);

                        // Must be stored before LoadSizes, which reads data for the spinner items
                        // and the selection handlers.
                        data = result;
                        try {
                            LoadSizes();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }


                    }
                    else {

                        // Flat mode: each element carries address, a phone array, latitude and
                        // longitude.
                        branches.clear();

                        view.findViewById(R.id.fragment_check_availability_not_imported).setVisibility(View.VISIBLE);

                        try {

                                // Re-parsed from the Gson text into org.json to use its typed
                                // getters. A missing key throws JSONException, which ends the
                                // loop, so branches parsed before it stay in the list.
                                JSONArray jsonArray = new JSONArray(result.toString());
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject branchJsonObject = jsonArray.getJSONObject(i);

                                    ArrayList<String> phones = new ArrayList<String>();
                                    JSONArray phoneNums = branchJsonObject.getJSONArray("phone");
                                    for(int j=0;j<phoneNums.length();j++) phones.add(phoneNums.get(j).toString());
                                    branches.add(new Branch(branchJsonObject.getString("address"),
                                            phones,
                                            branchJsonObject.getDouble("latitude"),
                                            branchJsonObject.getDouble("longitude")));
                                }


                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            // Runs whether or not parsing finished, so the list shows whatever was
                            // added.
                            adapter.notifyDataSetChanged();


                    }

                }

            }
        });

    }

    /**
     * Joins each element's size with a trailing comma, drops the last comma and splits. For
     * example, sizes S and M give "S,M," then "S,M" then ["S","M"]. Spinner positions line up with
     * data indices only while no size contains a comma. The substring call needs data to be
     * non-empty, which the caller's size check ensures.
     */
    public void LoadSizes() throws JSONException {
        String sizes = "";
        for(int i=0;i<data.size();i++){
            JSONObject jsonObject = new JSONObject(data.get(i).toString());
            sizes += jsonObject.getString("size")+",";
        }
        String[] items = sizes.substring(0,sizes.length()-1).split(",");
        ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(activity, R.layout.simple_spinner_dropdown_item, items);

        spinner.setAdapter(sizeAdapter);

        spinner2.setItems(items);
        spinner2.setHint("Select Size");
        // Selecting a size rebuilds branches from data[position].branches using the same parsing
        // as the flat mode.
        spinner2.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                branches.clear();
                // The results container is hidden and progress shown. Both are restored 200 ms
                // later by a Handler bound to the calling thread's looper.
                CheckAvailabilityFragment.this.view.findViewById(R.id.fragment_check_availability_second).setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(data.get(position).toString());

                    JSONArray jsonArray = new JSONArray(jsonObject.getJSONArray("branches").toString());
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject branchJsonObject = jsonArray.getJSONObject(i);

                        ArrayList<String> phones = new ArrayList<String>();
                        JSONArray phoneNums = branchJsonObject.getJSONArray("phone");
                        for(int j=0;j<phoneNums.length();j++) phones.add(phoneNums.get(j).toString());
                        branches.add(new Branch(branchJsonObject.getString("address"),
                                phones,
                                branchJsonObject.getDouble("latitude"),
                                branchJsonObject.getDouble("longitude")));
                    }


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Notifies before the delayed re-show, so the refreshed rows are ready when the
                // container reappears.
                adapter.notifyDataSetChanged();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(View.GONE);
                        CheckAvailabilityFragment.this.view.findViewById(R.id.fragment_check_availability_second).setVisibility(View.VISIBLE);
                    }
                }, 200);

            }
        });

        // Same rebuild for the platform Spinner, which shares data and branches with the material
        // spinner.
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View vi, int position, long id) {
                branches.clear();
                CheckAvailabilityFragment.this.view.findViewById(R.id.fragment_check_availability_second).setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(data.get(position).toString());

                    JSONArray jsonArray = new JSONArray(jsonObject.getJSONArray("branches").toString());
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject branchJsonObject = jsonArray.getJSONObject(i);

                        ArrayList<String> phones = new ArrayList<String>();
                        JSONArray phoneNums = branchJsonObject.getJSONArray("phone");
                        for(int j=0;j<phoneNums.length();j++) phones.add(phoneNums.get(j).toString());
                        branches.add(new Branch(branchJsonObject.getString("address"),
                                phones,
                                branchJsonObject.getDouble("latitude"),
                                branchJsonObject.getDouble("longitude")));
                    }


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                adapter.notifyDataSetChanged();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(View.GONE);
                        view.findViewById(R.id.fragment_check_availability_second).setVisibility(View.VISIBLE);
                    }
                }, 200);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the adapter, the Ion request context, resource lookups and the MainActivity
        // cast.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
