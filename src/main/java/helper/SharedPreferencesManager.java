package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import model.Product;
import model.ShapeTextProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for storing key-values(used by the app) in {@link SharedPreferences}.
 * It a singleton class.
 */

public class SharedPreferencesManager {

    private static SharedPreferences sharedPreferences = null;

    private static final String IXDATRA_AUTH_TOKEN = "ixdatra_auth_token";

    private static final String IXDATRA_CART_PRODUCTS = "products";

    private static final String IXDATRA_COLLAGE_VIEWS = "views";

    private static final String IXDATRA_DEVICE_TOKEN = "ixdatra_device_token";

    private static final String IXDATRA_AUTH_EMAIL = "ixdatra_email";

    private static final String IXDATRA_AUTH_PASSWORD = "ixdatra_password";

    private static final String IXDATRA_AUTH_GENDER = "ixdatra_gender";

    private static final String IXDATRA_AUTH_USERNAME = "ixdatra_username";

    private static final String IXDATRA_PROFILE_ID = "profile_id";

    private static final String IXDATRA_SHOW_COUNT = "sdsdf";

    private static final String IXDATRA_PROFILE_AGE = "profile_age";

    private static final String IXDATRA_COLLAGE_IMAGE = "df";

    private static final String IXDATRA_COLLAGE_PRODUCTS = "alaaakiiiiiiii";

    private static final String IXDATRA_LATITUDE = "latitude";

    private static final String IXDATRA_LONGITUDE = "longitude";

    private static final String IXDATRA_TOTAL_PRICE = "100";

    private static final String IXDATRA_LANG = "en_US";

    private static final String IXDATRA_NEW_SEARCH = "new_search";

    private static final String IXDATRA_GEO_IS_SENT = "geo_is_sent";

    private static final String IXDATRA_TOKEN_IS_SENT = "token_is_sent";

    private static final String IXDATRA_FIRST_TIME = "first_time";

    private static final String IXDATRA_CITIES = "cities";

    private static SharedPreferencesManager sharedPreferencesManager = null;

    private static final String IXDATRA_STORAGE_PREFERENCE = "ixdatra_storage_preference";

    private SharedPreferencesManager() {

    }

    /**
     * This method checks if an instance already exists, creates one if not, and returns the instance.
     *
     * @return sharedPreferencesManager
     */
    public static SharedPreferencesManager getSharedPreferencesManager() {

        if (sharedPreferencesManager == null) {

            sharedPreferencesManager = new SharedPreferencesManager();

        }

        return sharedPreferencesManager;

    }

    /**
     * This method returns the shared preferences object
     *
     * @return sharedPreferences
     */
    public static SharedPreferences getSharedPreferences() {

        return sharedPreferences;

    }

    /**
     * This method initialises the sharedPreferences for a given context.
     *
     * @param context context
     */
    public static void init(Context context) {

        if (sharedPreferences == null) {

            sharedPreferences = context.getSharedPreferences(IXDATRA_STORAGE_PREFERENCE, Context.MODE_PRIVATE);

        }

    }

    /**
     * This method sets new search params
     *
     * @param json the json to store
     */
    public static void setNewSearch(JSONObject json) {

        sharedPreferences.edit().putString(IXDATRA_NEW_SEARCH, json.toString()).commit();

    }

    /**
     * This method returns JSON containing the new search parameters
     *
     * @return json containing new search params
     */
    public static JSONObject getNewSearch() {

        String jsonString = sharedPreferences.getString(IXDATRA_NEW_SEARCH, null);

        JSONObject jsonObject = null;

        if (jsonString == null || jsonString.equals("")) {

            return null;

        } else {

            try {

                jsonObject = new JSONObject(jsonString);

            } catch (JSONException e) {

                e.printStackTrace();

            }

        }

        return jsonObject;

    }

    /**
     * This method stores the cities
     *
     * @param json the json to store
     */
    public static void setCities(String json) {

        sharedPreferences.edit().putString(IXDATRA_CITIES, json).commit();

    }

    /**
     * This method returns JSON containing the stored cities
     *
     * @return json array of cities
     */
    public static JSONArray getCities() {

        String jsonString = sharedPreferences.getString(IXDATRA_CITIES, null);

        JSONArray jsonArray = null;

        if (jsonString == null || jsonString.equals("")) {

            System.out.println("null is real");

            return null;

        } else {

            try {

                jsonArray = new JSONArray(jsonString);

            } catch (JSONException e) {

                e.printStackTrace();

            }

        }

        return jsonArray;

    }

    /**
     * This method sets a user authentication token
     *
     * @param token the token value to store
     */
    public static void setAuthToken(String token) {

        sharedPreferences.edit().putString(IXDATRA_AUTH_TOKEN, token).commit();

    }

    /**
     * This method returns the user authentication token. If the key is null it sets the key to an empty string.
     *
     * @return returns the authentication token for authenticated user.
     */
    public static String getAuthToken() {

        String token = sharedPreferences.getString(IXDATRA_AUTH_TOKEN, null);

        if (token == null) {

            setAuthToken("");

            token = "";

        }

        return token;

    }

    public static void setLanguage(String lang) {

        sharedPreferences.edit().putString(IXDATRA_LANG, lang).apply();

    }

    public static String getLanguage() {

        String lang = sharedPreferences.getString(IXDATRA_LANG, null);

        if (lang == null) {

            setLanguage("en_US");

            lang = "en_US";

        }

        return lang;

    }

    /**
     * This method sets the total price
     *
     * @param price the total price to persist
     */
    public static void setTotalPrice(int price) {

        sharedPreferences.edit().putString(IXDATRA_TOTAL_PRICE, Integer.toString(price)).commit();

    }

    public static int getTotalPrice() {

        String price = sharedPreferences.getString(IXDATRA_TOTAL_PRICE, null);

        if (price == null) {

            setTotalPrice(0);

            return 0;

        } else {

            return Integer.parseInt(price);

        }

    }

    /**
     * This method sets the device token
     *
     * @param token the device token to persist
     */
    public static void setDeviceToken(String token) {

        sharedPreferences.edit().putString(IXDATRA_DEVICE_TOKEN, token).commit();

    }

    public static void setCollageProducts(ArrayList<Product> products) {

        Gson gson = new Gson();

        String json = gson.toJson(products);

        if (products.isEmpty()) {

            sharedPreferences.edit().putString(IXDATRA_COLLAGE_PRODUCTS, json).commit();

        } else {

            sharedPreferences.edit().putString(IXDATRA_COLLAGE_PRODUCTS, json).commit();

        }

        // Store array list in shared prefs

    }

    public static void setCollageViews(ArrayList<ShapeTextProduct> viewArrayList) {

        Gson gson = new Gson();

        String json = gson.toJson(viewArrayList);

        if (viewArrayList.isEmpty()) {

            sharedPreferences.edit().putString(IXDATRA_COLLAGE_VIEWS, "").commit();

        } else {

            sharedPreferences.edit().putString(IXDATRA_COLLAGE_VIEWS, json).commit();

        }

        // Store array list in shared prefs

    }

    public static void setCartProducts(ArrayList<Product> products) {

        Gson gson = new Gson();

        String json = gson.toJson(products);

        if (products.isEmpty()) {

            sharedPreferences.edit().putString(IXDATRA_CART_PRODUCTS, "").commit();

        } else {

            sharedPreferences.edit().putString(IXDATRA_CART_PRODUCTS, json).commit();

        }

        // Store array list in shared prefs

    }

    /**
     * This method returns the device token. If the key is null it sets the key to an empty string.
     *
     * @return returns the stored device token.
     */
    public static String getDeviceToken() {

        String token = sharedPreferences.getString(IXDATRA_DEVICE_TOKEN, null);

        if (token == null) {

            setDeviceToken("");

            token = "";

        }

        return token;

    }

    public static void setPassword(String password) {

        sharedPreferences.edit().putString(IXDATRA_AUTH_PASSWORD, password).commit();

    }

    public static void setEmail(String email) {

        sharedPreferences.edit().putString(IXDATRA_AUTH_EMAIL, email).commit();

    }

    public static String getEmail() {

        return sharedPreferences.getString(IXDATRA_AUTH_EMAIL, null);

    }

    public static String getPassword() {

        return sharedPreferences.getString(IXDATRA_AUTH_PASSWORD, null);

    }

    public static void setUserName(String username) {

        sharedPreferences.edit().putString(IXDATRA_AUTH_USERNAME, username).commit();

    }

    public static String getUserName() {

        return sharedPreferences.getString(IXDATRA_AUTH_USERNAME, null);

    }

    public static void setGender(String gender) {

        sharedPreferences.edit().putString(IXDATRA_AUTH_GENDER, gender).commit();

    }

    public static String getGender() {

        return sharedPreferences.getString(IXDATRA_AUTH_GENDER, null);

    }

    /**
     * This method sets the profile id of an authenticated user in the shared preferences.
     *
     * @param id the id to store
     */
    public static void setProfileID(int id) {

        sharedPreferences.edit().putString(IXDATRA_PROFILE_ID, Integer.toString(id)).commit();

    }

    public static void setShowCount(int count) {

        sharedPreferences.edit().putString(IXDATRA_SHOW_COUNT, Integer.toString(count)).commit();

    }

    public static void setProfileAge(int age) {

        sharedPreferences.edit().putString(IXDATRA_PROFILE_AGE, Integer.toString(age)).commit();

    }

    public static void setLatitude(double latitude) {

        sharedPreferences.edit().putString(IXDATRA_LATITUDE, Double.toString(latitude)).commit();

    }

    public static void setLongitude(double longitude) {

        sharedPreferences.edit().putString(IXDATRA_LONGITUDE, Double.toString(longitude)).commit();

    }

    public static int getProfileID() {

        String profileID = sharedPreferences.getString(IXDATRA_PROFILE_ID, null);

        int profile = -1;

        try {

            profile = Integer.parseInt(profileID);

        } catch (NumberFormatException e) {

            //Do nothing

        }

        return profile;

    }

    public static int getShowCount() {

        String value = sharedPreferences.getString(IXDATRA_SHOW_COUNT, null);

        int show = 0;

        try {

            show = Integer.parseInt(value);

        } catch (NumberFormatException e) {

            //Do nothing

        }

        return show;

    }

    public static int getProfileAge() {

        String profileAge = sharedPreferences.getString(IXDATRA_PROFILE_AGE, "-1");

        return Integer.parseInt(profileAge);

    }

    public static double getLatitude() {

        String latitude = sharedPreferences.getString(IXDATRA_LATITUDE, "-1");

        return Double.parseDouble(latitude);

    }

    public static double getLongitude() {

        String longitude = sharedPreferences.getString(IXDATRA_LONGITUDE, "-1");

        return Double.parseDouble(longitude);

    }

    public static ArrayList<Product> getCollageProducts() {

        ArrayList<Product> products = null;

        String json = sharedPreferences.getString(IXDATRA_COLLAGE_PRODUCTS, "");

        if (json.isEmpty()) {

            products = null;

        } else {

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Product>>() {
            }.getType();
            products = gson.fromJson(json, type);

        }

        return products;

    }

    public static ArrayList<Product> getCartProducts() {

        ArrayList<Product> products = null;

        String json = sharedPreferences.getString(IXDATRA_CART_PRODUCTS, "");

        if (json.isEmpty()) {

            products = null;

        } else {

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Product>>() {
            }.getType();
            products = gson.fromJson(json, type);

        }

        return products;

    }

    public static ArrayList<ShapeTextProduct> getCollageViews() {

        ArrayList<ShapeTextProduct> products = null;

        String json = sharedPreferences.getString(IXDATRA_COLLAGE_VIEWS, "");

        if (json.isEmpty()) {

            products = null;

        } else {

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ShapeTextProduct>>() {
            }.getType();
            products = gson.fromJson(json, type);

        }

        return products;

    }

    /**
     * This method sets the state of the geo location
     *
     * @param value the state
     */
    public static void setGeoIsSent(boolean value) {

        sharedPreferences.edit().putString(IXDATRA_GEO_IS_SENT, Boolean.toString(value)).commit();

    }

    /**
     * This method gets the state of the geo location
     *
     * @return the state
     */
    public static boolean getGeoIsSent() {

        String value = sharedPreferences.getString(IXDATRA_GEO_IS_SENT, null);

        return Boolean.parseBoolean(value);

    }

    /**
     * This method sets the state of the token
     *
     * @param value the state
     */
    public static void setTokenIsSent(boolean value) {

        sharedPreferences.edit().putString(IXDATRA_TOKEN_IS_SENT, Boolean.toString(value)).commit();

    }

    /**
     * This method gets the state of the token
     *
     * @return the state
     */
    public static boolean getTokenIsSent() {

        String value = sharedPreferences.getString(IXDATRA_TOKEN_IS_SENT, null);

        return Boolean.parseBoolean(value);

    }

    public static void setIxdatraFirstTime(boolean value) {

        sharedPreferences.edit().putString(IXDATRA_FIRST_TIME, Boolean.toString(value)).commit();

    }

    public static Boolean getIxdatraFirstTime() {

        String value = sharedPreferences.getString(IXDATRA_FIRST_TIME, null);

        if (value == null) {

            return true;

        }

        return Boolean.parseBoolean(value);

    }

    public static void setIxdatraCollageImage(byte[] image) {

        sharedPreferences.edit().putString(IXDATRA_COLLAGE_IMAGE, Base64.encodeToString(image, Base64.DEFAULT)).commit();

    }

    public static byte[] getIxdatraCollageImage() {

        String image = sharedPreferences.getString(IXDATRA_COLLAGE_IMAGE, null);

        return image == null ? null : Base64.decode(image, Base64.DEFAULT);

    }

}
