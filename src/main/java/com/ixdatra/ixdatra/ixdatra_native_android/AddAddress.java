/*
 * Collects a shipping address, checks the fields one at a time and posts them as JSON to the
 * shipping_infos endpoint, then closes with result code 555. The state and city spinners are
 * filled from the cached JSON array returned by SharedPreferencesManager.getCities(), narrowed to
 * the ids passed in the "availableCities" extra. getStates fills the state spinner once in
 * onCreate, and each state selection calls getCities to rebuild cityNames and the city adapter.
 * The save handler reads the two spinners' positions as indexes into stateNames and cityNames, so
 * those arrays must stay in step with the adapters.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;

import fonts.BYekanEditText;

import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddress extends Activity {

    private static AsyncHttpClient client = new AsyncHttpClient();
    Activity activity;
    BYekanEditText address;
    BYekanEditText area_code;
    Spinner city;
    BYekanEditText mobile;
    BYekanEditText phone;
    BYekanEditText postal;
    BYekanEditText receiver_name;
    Spinner state;

    /**
     * Position n in each spinner is element n of the matching array here. Both arrays start empty,
     * so a failed parse leaves a zero-length array rather than null.
     */
    String[] stateNames = new String[]{};
    String[] cityNames = new String[]{};
    /**
     * Replaced in onCreate by the "availableCities" extra. Each id may be a state id (s_i), which
     * lets in every city of that state, or a city id (c_i), which lets in that city only.
     */
    ArrayList<Integer> cities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        activity = this;

        cities = getIntent().getIntegerArrayListExtra("availableCities");

        address = (BYekanEditText) findViewById(R.id.activity_add_address_address);
        mobile = (BYekanEditText) findViewById(R.id.activity_add_address_number);
        phone = (BYekanEditText) findViewById(R.id.activity_add_address_phone);
        postal = (BYekanEditText) findViewById(R.id.activity_add_address_postal);
        receiver_name = (BYekanEditText) findViewById(R.id.activity_add_address_receiver_name);
        area_code = (BYekanEditText) findViewById(R.id.activity_add_address_area_code);

        //region back button
        findViewById(R.id.activity_add_address_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button and a successful save both return 555, so the caller cannot tell
                // them apart by the result code.
                setResult(555);
                finish();
            }
        });
        //endregion

        address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Pressing Done on the address field runs the same checks and save as the save
                    // button. Returning false leaves the action unconsumed, so the editor's
                    // default handling for it still runs.
                    findViewById(R.id.activity_add_address_done).performClick();
                }
                return false;
            }
        });

        //region save button
        findViewById(R.id.activity_add_address_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in form order and stop at the first failure, which gets the error and
                // the focus; nothing is sent until every check passes. Phone, area code and postal
                // code are checked only for a minimum length of 8, 3 and 10 characters.
                if (receiver_name.getText().toString().isEmpty()) {
                    receiver_name.setError("نام گیرنده نمی تواند خالی باشد");
                    receiver_name.requestFocus();
                } else if (!Helper.IsMatch(mobile.getText().toString(), "(0|\\+98)?([ ]|,|-|[()]){0,2}9[0|1|2|3|4|5|6|7|8|9]([ ]|,|-|[()]){0,2}(?:[0-9]([ ]|,|-|[()]){0,2}){8}")) {
                    mobile.setError("شماره موبایل را صحیح وارد نمایید");
                    mobile.requestFocus();
                } else if (phone.getText().toString().length() < 8) {
                    phone.setError("شماره تلفن را صحیح وارد نمایید");
                    phone.requestFocus();
                } else if (area_code.getText().toString().length() < 3) {
                    area_code.setError("پیش شماره را صحیح وارد نمایید");
                    area_code.requestFocus();
                } else if (city.getSelectedItem() == null) {
                    Helper.ShowDialogwithCancel("شهر را انتخاب نمایید", activity);
                } else if (address.getText().toString().isEmpty()) {
                    address.setError("آدرس نمی تواند خالی باشد");
                    address.requestFocus();
                } else if (postal.getText().toString().length() < 10) {
                    postal.setError("کد پستی را صحیح وارد نمایید");
                    postal.requestFocus();
                } else {

                    // The progress dialog is dismissed in the callback on both the error branch
                    // and the result branch.
                    final MaterialDialog m1 = Helper.showProgressDialog(AddAddress.this);

                    JsonObject j = new JsonObject();
                    j.addProperty("address", address.getText().toString());
                    j.addProperty("area_code", area_code.getText().toString());
                    // State and city are sent as display names, not ids. The index is valid
                    // because cityNames is rebuilt just before the city adapter is replaced.
                    j.addProperty("city", cityNames[city.getSelectedItemPosition()]);
                    j.addProperty("mobile", mobile.getText().toString());
                    j.addProperty("phone", phone.getText().toString());
                    j.addProperty("postal_code", postal.getText().toString());
                    j.addProperty("reciever_name", receiver_name.getText().toString());
                    j.addProperty("state", stateNames[state.getSelectedItemPosition()]);
                    j.addProperty("auth_token", SharedPreferencesManager.getAuthToken());

                    Ion.with(activity)
                            .load("POST", "https://shop-backend.example/api/v3/shipping_infos")
                            .setJsonObjectBody(j)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {

                                    // Errors and a received result are handled in separate checks.
                                    // Only a result closes the screen; on error the form stays
                                    // open for another try.
                                    if (e != null) {
                                        m1.dismiss();
                                        Helper.ShowDialogwithCancel("Something went Wrong! Please Try Again", activity);
                                        e.printStackTrace();
                                    }

                                    if (result != null) {
                                        m1.dismiss();
                                        setResult(555);
                                        finish();
                                    }
                                }
                            });

                }
            }
        });
        //endregion

        state = (Spinner) findViewById(R.id.activity_add_address_state);
        // city is assigned here, after the save listener that reads it was registered, which works
        // because that listener can only run once onCreate has returned.
        city = (Spinner) findViewById(R.id.activity_add_address_city);
        // If parsing fails, stateNames stays an empty array and the state spinner is empty.
        try {
            stateNames = getStates();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(this, R.layout.city_spinner_dropdown_item, stateNames);

        state.setAdapter(stateAdapter);
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // If parsing fails, cityNames keeps the previous state's names and the city
                    // spinner is rebuilt from those.
                    cityNames = getCities(stateNames[position]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayAdapter cityAdapter = new ArrayAdapter<>(activity, R.layout.city_spinner_dropdown_item, cityNames);
                city.setAdapter(cityAdapter);

                // State position 7 and city position 28 form the default pair, where the city list
                // has that many entries.
                if (state.getSelectedItemPosition() == 7 && cityNames.length > 28)
                    city.setSelection(28);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The selection listener is already attached, so this default selection (or the first
        // state, when there are fewer) also fills the city spinner.
        if (stateNames.length > 7)
            state.setSelection(7);
    }

    /**
     * Returns names ("s_n") of states whose own id, or any of whose city ids, is in cities.
     * Duplicates are skipped by name. Names must not contain commas, since the list is joined and
     * split on ",". With no match the list is empty.
     */
    private String[] getStates() throws JSONException {

        String items = "";
        JSONArray cityArray = SharedPreferencesManager.getCities();

        // The outer loop runs over the allowed ids and the inner loop over the cached states, so
        // names come out ordered first by the allowed id that matched them, then by cache order.
        for (int j = 0; j < cities.size(); j++)
            for (int i = 0; i < cityArray.length(); i++) {
                JSONObject jsonObject = cityArray.getJSONObject(i);
                // items always ends with a comma, so prefixing one bounds every name on both
                // sides. With items "A,B," the test for "B" finds ",B," in ",A,B,", while the test
                // for "AB" finds nothing.
                if (jsonObject.getInt("s_i") == cities.get(j) && !("," + items).contains("," + jsonObject.getString("s_n").replace("\\s", "") + ","))
                    items += jsonObject.getString("s_n") + ",";
                else
                    for (int k = 0; k < jsonObject.getJSONArray("c").length(); k++)
                        if (jsonObject.getJSONArray("c").getJSONObject(k).getInt("c_i") == cities.get(j)) {
                            if (!("," + items).contains("," + jsonObject.getString("s_n").replace("\\s", "") + ","))
                                items += jsonObject.getString("s_n").replace("\\s", "") + ",";
                        }
            }
        // Without this check the trim below would call substring(0, -1) on an empty string and
        // throw.
        if (items.isEmpty())
            return new String[]{};
        // Drops the trailing comma, so "A,B," splits into ["A","B"].
        items = items.substring(0, items.length() - 1);
        return items.split(",");
    }

    /**
     * state must equal an "s_n" exactly, otherwise stateCities stays null. If cities holds the state id,
     * every city of the state is listed. Otherwise only cities whose "c_i" is in the list are. For
     * example cities=[5], with 5 a state id, lists all of its cities, while cities=[12], with 12 a
     * city id, lists only that one.
     */
    private String[] getCities(String state) throws JSONException {
        String items = "";
        JSONArray cityArray = SharedPreferencesManager.getCities();
        int id = 0;
        JSONArray stateCities = null;
        // Takes the first state whose name equals the argument and keeps its id and its city
        // array.
        for (int i = 0; i < cityArray.length(); i++) {
            JSONObject jsonObject = cityArray.getJSONObject(i);
            if (jsonObject.getString("s_n").equals(state)) {
                id = jsonObject.getInt("s_i");
                stateCities = jsonObject.getJSONArray("c");
                break;
            }
        }
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i) == id) {
                for (int j = 0; j < stateCities.length(); j++) {
                    JSONObject jsonObject = stateCities.getJSONObject(j);
                    // The comma-bounded duplicate test from getStates means a city let in both by
                    // its state id and by its own id is listed once.
                    if (!("," + items).contains("," + jsonObject.getString("c_n").replace("\\s", "") + ","))
                        items += jsonObject.getString("c_n") + ",";
                }
            } else
                for (int j = 0; j < stateCities.length(); j++) {
                    JSONObject jsonObject = stateCities.getJSONObject(j);
                    if (cities.get(i) == jsonObject.getInt("c_i") && !("," + items).contains("," + jsonObject.getString("c_n").replace("\\s", "") + ","))
                        items += jsonObject.getString("c_n") + ",";
                }
        }

        // As in getStates, this guards the trailing-comma trim against an empty list.
        if (items.isEmpty())
            return new String[]{};
        items = items.substring(0, items.length() - 1);
        return items.split(",");
    }

}
