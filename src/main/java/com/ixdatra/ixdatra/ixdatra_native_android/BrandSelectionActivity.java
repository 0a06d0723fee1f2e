/*
 * Shows the brands offered for a filter and returns the ids the user ticks. onCreate reads the
 * offered ids from the store_id extra and the already chosen ones from sel_store. It keeps only
 * those brands from the saved search's brands array whose id is offered, and hands them to the
 * adapter with the chosen ids. Submitting reads each row's checkbox and finishes with result 803
 * and a comma-separated store_ids string.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import adapter.FilterSelectionAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Brand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandSelectionActivity extends Activity {
    ArrayList<Brand> brands;
    FilterSelectionAdapter adapter;
    ListView listView;
    /**
     * Offered brand ids, cleaned in onCreate to a plain comma list that find_by_id splits for
     * every brand.
     */
    String store_id = null;
    String selected = "";
    Activity activity;
    ArrayList<Integer> selectedIds;
    /**
     * Set when no ids are offered; the list is then hidden and submit does nothing.
     */
    boolean nothingToChoose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_selection);

        activity = this;
        nothingToChoose = false;
        store_id = getIntent().getStringExtra("store_id");
        selected = getIntent().getStringExtra("sel_store");


        listView = (ListView) findViewById(R.id.activity_brand_selection_listview);
        brands = new ArrayList<>();

        selectedIds = new ArrayList<>();
        // An empty selection is skipped because splitting "" yields one empty part that parseInt
        // would reject; "3,7" gives [3, 7].
        String[] selectedParts = selected.split(",");
        if (!selected.isEmpty()) {
            for (String part : selectedParts) selectedIds.add(Integer.parseInt(part));
        }

        JSONObject newSearch = SharedPreferencesManager.getNewSearch();
        int id;
        String name, farsi, logo;
        try {
            JSONArray brand = newSearch.getJSONArray("brands");
            System.out.println(store_id);
            // Whitespace and square brackets are removed, so "[3, 7]" becomes "3,7".
            store_id = store_id.replaceAll("\\s", "");
            store_id = store_id.replaceAll("\\]", "");
            store_id = store_id.replaceAll("\\[", "");
            // Nothing is offered when the cleaned text is empty, is "nil", or starts with a comma.
            if (store_id.isEmpty() || store_id.equals("nil") || store_id.split(",")[0].isEmpty()) {
                nothingToChoose = true;
                listView.setVisibility(View.GONE);
                findViewById(R.id.activity_brand_selection_not_found).setVisibility(View.VISIBLE);
            }
            // Skipped entirely when nothingToChoose, so the adapter gets an empty brand list.
            for (int i = 0; i < brand.length() && !nothingToChoose; i++) {
                id = ((JSONObject) brand.get(i)).getInt("id");
                name = ((JSONObject) brand.get(i)).getString("name");
                farsi = ((JSONObject) brand.get(i)).getString("farsi_name");
                logo = ((JSONObject) brand.get(i)).getString("logo");
                if (find_by_id(id))
                    brands.add(new Brand(id, name, farsi, logo));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new FilterSelectionAdapter(activity, brands, selectedIds);
        listView.setAdapter(adapter);

        View submit = findViewById(R.id.activity_brand_selection_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitHandler();
            }
        });
        View cancel = findViewById(R.id.activity_brand_selection_back);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Linear scan of the offered ids that parses each part again on every call; true on the first
     * match.
     */
    private boolean find_by_id(int id) {
        boolean found = false;
        String[] offeredIds = store_id.split(",");
        int x;
        for (String offeredId : offeredIds) {
            x = Integer.parseInt(offeredId);
            if (x == id) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void submitHandler() {
        if (!nothingToChoose) {
            AnimCheckBox checkBox;
            String result = "";
            for (int i = 0; i < adapter.getCount(); i++) {
                // The adapter builds each row view afresh with no recycled view, so the checked
                // state read here is whatever getView sets for that position.
                checkBox = (AnimCheckBox) adapter.getView(i, null, listView).findViewById(R.id.filter_selection_adapter_checkbox);
                if (checkBox.isChecked()) result += brands.get(i).getId() + ",";
            }

            // Drops the trailing comma; ticking ids 3 and 7 gives "3,7", and ticking none gives an
            // empty string.
            if (result.length() != 0) result = result.substring(0, result.length() - 1);
            Intent intent = new Intent();
            intent.putExtra("store_ids", result);

            setResult(803, intent);
            finish();
        }
    }
}
