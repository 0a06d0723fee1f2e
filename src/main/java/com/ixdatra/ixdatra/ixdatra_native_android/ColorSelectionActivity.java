/*
 * Lets the user pick colours from a list and returns the picked ids as a comma-separated string.
 * The "color_id" extra holds the ids on offer, possibly in a bracketed, spaced list. The
 * "sel_color" extra holds the ids already picked. onCreate strips the offered list before
 * find_by_id reads it, then keeps only the colours from the saved new-search JSON whose ids are on
 * offer. submitHandler reads each row's checkbox and hands the checked ids back to the caller.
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

import model.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorSelectionActivity extends Activity {
    Activity activity;
    ListView listView;
    FilterSelectionAdapter adapter;
    ArrayList<Color> colors;
    ArrayList<Integer> selectedIds;
    String color_id = null;
    String selected = "";
    /**
     * Set when no ids are offered; it stops the list from being built and makes submit do nothing.
     */
    boolean nothingToChoose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_selection);
        activity = this;
        nothingToChoose = false;
        color_id = getIntent().getStringExtra("color_id");
        selected = getIntent().getStringExtra("sel_color");
        listView = (ListView) findViewById(R.id.activity_color_selection_listview);
        colors = new ArrayList<>();
        selectedIds = new ArrayList<>();

        String selectedParts[] = selected.split(",");
        // Splitting an empty string gives one empty entry, which parseInt would reject, so an
        // empty selection adds no ids. For example, "2,5" adds 2 and 5.
        if (!selected.isEmpty()) {
            for (String part : selectedParts) {
                selectedIds.add(Integer.parseInt(part));
            }
        }
        // The replacements turn a list such as "[3, 5]" into "3,5", which find_by_id can split and
        // parse.
        color_id = color_id.replaceAll("\\s", "");
        color_id = color_id.replaceAll("\\]", "");
        color_id = color_id.replaceAll("\\[", "");
        JSONObject newSearch = SharedPreferencesManager.getNewSearch();
        try {
            JSONArray color = newSearch.getJSONArray("colors");
            // An empty stripped list, or one whose first entry is empty, hides the list and shows
            // the not-found view instead.
            if (color_id.isEmpty() || color_id.split(",")[0].isEmpty()) {
                nothingToChoose = true;
                listView.setVisibility(View.GONE);
                findViewById(R.id.activity_color_selection_not_found).setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < color.length() && !nothingToChoose; i++) {
                int id = ((JSONObject) color.get(i)).getInt("id");
                String name = ((JSONObject) color.get(i)).getString("name");
                String hex = ((JSONObject) color.get(i)).getString("hex");
                String farsi = ((JSONObject) color.get(i)).getString("farsi_name");
                // The order of the "colors" array is kept, so list positions follow the JSON, not
                // the offered ids.
                if (find_by_id(id)) {
                    colors.add(new Color(id, hex, name, farsi));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new FilterSelectionAdapter(activity, colors, selectedIds, true);
        listView.setAdapter(adapter);

        View submit = findViewById(R.id.activity_color_selection_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitHandler();
            }
        });
        View cancel = findViewById(R.id.activity_color_selection_back);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Scans the offered ids in order and stops at the first match. With "3,5", id 5 returns true
     * and id 4 returns false. It must run only after color_id has been stripped.
     */
    private boolean find_by_id(int id) {
        boolean found = false;
        String offeredIds[] = color_id.split(",");
        for (String offeredId : offeredIds) {
            int x = Integer.parseInt(offeredId);
            if (x == id) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void submitHandler() {
        if (!nothingToChoose) {
            String result = "";
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each row's checked state is read from a view the adapter builds for that
                // position. Position i is taken as colors.get(i) because the adapter was built
                // from the same list.
                AnimCheckBox checkBox = (AnimCheckBox) adapter.getView(i, null, listView).findViewById(R.id.filter_selection_adapter_checkbox);
                if (checkBox.isChecked()) {
                    result += colors.get(i).getId() + ",";
                }
            }
            // Drops the trailing comma, so checking 3 and 5 gives "3,5" rather than "3,5,". If
            // nothing is checked, an empty string is returned.
            if (result.length() != 0)
                result = result.substring(0, result.length() - 1);
            Intent intent = new Intent();
            intent.putExtra("color_ids", result);
            setResult(802, intent);
            finish();
        }
    }

}
