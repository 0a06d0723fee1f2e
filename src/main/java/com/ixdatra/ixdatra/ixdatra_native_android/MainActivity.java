/*
 * Hosts the app's fragments through a NavigationHandler and runs the startup work. onCreate
 * initialises the shared preferences store, builds the tab navigation and starts two background
 * requests whose results go into SharedPreferencesManager. After a delay it sends any push-message
 * extras to openPushTarget, which picks one screen to open. Crop's gallery results and the back
 * key are handed on to the NavigationHandler and its profile fragment.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.soundcloud.android.crop.Crop;

import org.json.JSONObject;

import fragment.CollagePageFragment;
import fragment.ElasticSearchStoreFragment;
import fragment.NewProfileFragment;
import fragment.ProductPageFragment;

import helper.Helper;
import helper.NavigationHandler;
import helper.SharedPreferencesManager;

import model.Brand;
import model.Product;

/**
 * Holds the five bottom tabs. It caches the search options and cities that the search and address
 * screens read, and opens the screen that a push message names.
 */
public class MainActivity extends AppCompatActivity {

    NavigationHandler navigationHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before loadSearchOptions, which reads the auth token from
        // SharedPreferencesManager.
        SharedPreferencesManager.init(this);
        setContentView(R.layout.activity_main);
        navigationHandler = new NavigationHandler();
        // init hands over the fragment manager the handler navigates with, so it has to come
        // before tabHandler and before any changeFragment call.
        navigationHandler.init(getSupportFragmentManager(), this);
        navigationHandler.tabHandler();
        loadSearchOptions();
        // NavigationHandler ignores navigation in the first 710 ms after init.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 800 ms clears that startup window with a 90 ms margin, so the fragment change is
                // not dropped. The intent is read when the callback fires.
                openPushTarget(getIntent().getExtras());
            }
        }, 800);
    }

    /** The gallery that Crop.pickImage(activity) opens for the profile answers here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Crop's pick request is forwarded, and only while a profile fragment exists; every
        // other result stops here.
        if (requestCode == Crop.REQUEST_PICK && navigationHandler.getProfileFragment() != null)
            navigationHandler.getProfileFragment().onActivityResult(requestCode, resultCode, data);
    }

    /** Back goes back a page in the current tab, and closes the app at a tab's root. */
    @Override
    public void onBackPressed() {
        navigationHandler.backAndFinish(this);
    }

    public NavigationHandler getNavigationHandler() {
        return navigationHandler;
    }

    /**
     * Sends a named event and its parameter bundle to Firebase Analytics for this activity.
     */
    public void logEvents(Bundle bundle, String event) {
        FirebaseAnalytics.getInstance(this).logEvent(event, bundle);
    }

    void loadSearchOptions() {
        String website = getResources().getString(R.string.website_addr);
        // The saved auth token is sent as a query parameter. The Gson answer is turned into an
        // org.json JSONObject by going through its string form before it is stored.
        Ion.with(this).load(website + "/api/v4/products/search_options?auth_token=" + SharedPreferencesManager.getAuthToken())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A failed request gives a null result, and the options stored earlier are kept;
                // the exception itself is not read.
                if (result == null)
                    return;
                try {
                    SharedPreferencesManager.setNewSearch(new JSONObject(result.toString()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Runs alongside the search options request, and either may finish first. Cities are
        // stored as the raw JSON array text, and nothing is written when the request fails.
        Ion.with(this).load(website + "/api/v2/cities").asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                if (result != null)
                    SharedPreferencesManager.setCities(result.toString());
            }
        });
    }

    void openPushTarget(Bundle extras) {
        if (extras == null)
            return;
        Fragment fragment = null;
        // Only the first key found in this order is used: product_id, store_id, comment, modal,
        // post, client, discount_id. So a push carrying both product_id and post opens the product
        // page.
        if (extras.containsKey("product_id"))
            fragment = ProductPageFragment.newInstance(new Product(extras.getInt("product_id")));
        else if (extras.containsKey("store_id"))
            fragment = ElasticSearchStoreFragment.newInstance(new Brand(extras.getInt("store_id"), "", null), null);
        else if (extras.containsKey("comment"))
            fragment = CollagePageFragment.newInstance(extras.getInt("comment"));
        else if (extras.containsKey("modal"))
            Helper.ShowDialog(extras.getString("modal"), this);
        else if (extras.containsKey("post"))
            fragment = CollagePageFragment.newInstance(extras.getInt("post"));
        else if (extras.containsKey("client"))
            fragment = NewProfileFragment.newInstance(extras.getInt("client"), true);
        else if (extras.containsKey("discount_id"))
            fragment = ElasticSearchStoreFragment.newInstance(null, extras.getInt("discount_id"));
        // When no known key is present, or for modal, the current tab is left as it is.
        if (fragment != null)
            navigationHandler.changeFragment(fragment);
    }
}
