/*
 * Lets the user choose a shipping address and sends the cart as an order for it. loadAddresses
 * fetches the saved addresses and allowed city ids into the shared addresses and cities lists; the
 * adapter shows the addresses and the add-address screen receives the city ids. Tapping a row
 * keeps one address selected. The continue button posts the selected address id with the cart
 * items, and isConfirmed compares the reply with the cart. A clean reply opens payment with the
 * totals; otherwise the changed products go back to the caller with result 348.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import adapter.AddressSelectionAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import fonts.HelveticaTextView;

import helper.Helper;
import helper.SharedPreferencesManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import model.Address;
import model.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSelection extends Activity {
    ListView listView;
    ArrayList<Address> addresses;
    AddressSelectionAdapter adapter;
    LinearLayout reloadLayout;
    LinearLayout progressLayout;
    StringEntity entity = null;
    /**
     * Allowed city ids gathered by loadAddresses and handed to the add-address screen as
     * availableCities.
     */
    ArrayList<Integer> cities = new ArrayList<>();
    /**
     * Rebuilt by isConfirmed for each order reply and sent back to the caller when the order is
     * not confirmed.
     */
    ArrayList<Product> confirmFailed;
    ArrayList<Product> priceMissMatch;
    Activity activity;

    HelveticaTextView empty;

    /**
     * Static, so one client is shared by every instance of this screen, and onRetry cancels all of
     * its pending requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * True until the first load that finds no addresses, which then opens the add-address screen
     * once by itself.
     */
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_selection);

        activity = this;
        addresses = new ArrayList<>();
        listView = (ListView) findViewById(R.id.activity_address_selection_listview);
        adapter = new AddressSelectionAdapter(this, addresses);
        listView.setAdapter(adapter);
        reloadLayout = (LinearLayout) findViewById(R.id.activity_address_selection_reload);
        progressLayout = (LinearLayout) findViewById(R.id.activity_address_selection_progress);
        empty = (HelveticaTextView) findViewById(R.id.activity_address_selection_no_address);

        findViewById(R.id.activity_address_selection_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("yooo");
                loadAddresses();
            }
        });

        // Request code 555; onActivityResult reloads the list only when the add screen answers
        // with 555 too.
        findViewById(R.id.activity_address_selection_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressSelection.this, AddAddress.class);
                intent.putIntegerArrayListExtra("availableCities", cities);
                startActivityForResult(intent, 555);
            }
        });

        findViewById(R.id.activity_address_selection_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: no addresses at all, then none selected
                // (getSelectedAddrID gives -1), and only then is the order built.
                if (addresses.isEmpty())
                    Helper.ShowDialogwithCancel(getResources().getString(R.string.no_address), activity);
                else if (getSelectedAddrID() == -1)
                    Helper.ShowDialogwithCancel(getResources().getString(R.string.no_address_selected), activity);
                else {
                    final MaterialDialog m = Helper.showProgressDialog(activity);
                    JSONObject orderItems = new JSONObject();
                    ArrayList<Product> products = SharedPreferencesManager.getCartProducts();
                    if (products == null)
                        products = new ArrayList<Product>();
                    JSONObject jsonObject;
                    // Each cart product becomes one entry keyed by its index with quantity fixed
                    // at "1", so two products give {"0": {...}, "1": {...}}; a product whose entry
                    // throws JSONException is left out while later indices keep their numbers.
                    for (int i = 0; i < products.size(); i++) {
                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put("product_id", products.get(i).getId());
                            jsonObject.put("quantity", "1");
                            jsonObject.put("size", products.get(i).getSize().toLowerCase());
                            orderItems.put(Integer.toString(i), jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    final JSONObject order = new JSONObject();
                    try {
                        // The selected address id is sent as a string, next to the nested items
                        // object and the auth token.
                        order.put("shipping_info_id", Integer.toString(getSelectedAddrID()));
                        order.put("order_items_attributes", orderItems);
                        order.put("auth_token", SharedPreferencesManager.getAuthToken());
                        entity = new StringEntity(order.toString());

                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    client.post(AddressSelection.this, "https://shop.example/api/v3/shippings", entity, "application/json", new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            System.out.println("hoooy" + new String(responseBody));
                            // The progress dialog is dismissed first in each of the success,
                            // failure and retry callbacks.
                            m.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                // isConfirmed also rebuilds priceMissMatch and confirmFailed,
                                // which the result intent below carries.
                                if (!isConfirmed(jsonObject)) {
                                    Intent intent = new Intent();
                                    intent.putParcelableArrayListExtra("priceMissMatch", priceMissMatch);
                                    intent.putParcelableArrayListExtra("notAvailable", confirmFailed);
                                    // Result 348 is set here but is delivered only when the dialog
                                    // button finishes the screen; the dialog cannot be cancelled,
                                    // so that button is the way out.
                                    setResult(348, intent);
                                    new MaterialDialog.Builder(activity).content("تغییراتی در قیمت و یا موجودی برخی از محصولات مورد نظر شما ایجاد شده، لطفا بازبینی نمایید").theme(Theme.LIGHT).cancelable(false).positiveText(R.string.ok)
                                            .onAny(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    finish();
                                                }
                                            })
                                            .show();
                                } else {
                                    // Request code 444; the payment screen's answer is relayed in
                                    // onActivityResult. A null shipping_price is passed as 0, and
                                    // any other missing field makes getInt or getBoolean throw, so
                                    // no payment screen opens.
                                    Intent intent = new Intent(AddressSelection.this, ChoosePayment.class);
                                    intent.putExtra("subtotal", jsonObject.getInt("subtotal"));
                                    if (jsonObject.isNull("shipping_price"))
                                        intent.putExtra("shipping_price", 0);
                                    else
                                        intent.putExtra("shipping_price", jsonObject.getInt("shipping_price"));
                                    intent.putExtra("total", jsonObject.getInt("total"));
                                    intent.putExtra("shipping_id", jsonObject.getInt("shipping_id"));
                                    intent.putExtra("discount", jsonObject.getInt("discount"));
                                    intent.putExtra("can_online", jsonObject.getBoolean("can_online_payment"));
                                    intent.putExtra("can_offline", jsonObject.getBoolean("can_offline_payment"));
                                    intent.putExtra("can_tejarat", jsonObject.getBoolean("can_tejarat"));
                                    intent.putExtra("delivery_date", jsonObject.getString("delivery_day"));
                                    intent.putExtra("cards", jsonObject.getJSONArray("cards").toString());
                                    startActivityForResult(intent, 444);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            m.dismiss();
                            Helper.ShowDialogwithCancel("Something went Wrong! Please Try Again", activity);
                            error.printStackTrace();
                            if (responseBody != null) {
                                System.out.println("heeey" + new String(responseBody));
                                // the auth token is left out of the logged request
                                System.out.println("req = " + order.opt("shipping_info_id") + " " + order.opt("order_items_attributes"));
                            }
                        }

                        @Override
                        public void onRetry(int retryNo) {
                            m.dismiss();
                            Helper.ShowDialogwithCancel("Something went Wrong! Please Try Again", activity);
                            // Cancels this request together with any other pending on the shared
                            // client, so the order is not sent again after the first retry.
                            client.cancelAllRequests(true);
                        }
                    });
                }
            }
        });

        LinearLayout back = (LinearLayout) findViewById(R.id.activity_address_selection_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped row as selected, so getSelectedAddrID finds at most one
                // selected address.
                for (int i = 0; i < addresses.size(); i++) {
                    if (i == position)
                        addresses.get(i).setSelected(true);
                    else
                        addresses.get(i).setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        loadAddresses();
    }

    // Compares the server's confirmation and unit prices with the cart; collects unavailable and repriced products
    private boolean isConfirmed(JSONObject jsonObject) throws JSONException {
        // Both lists are rebuilt on every call, so they describe only the latest reply.
        confirmFailed = new ArrayList<>();
        priceMissMatch = new ArrayList<>();
        boolean res = true;
        ArrayList<Product> products = SharedPreferencesManager.getCartProducts();
        JSONArray array = jsonObject.getJSONArray("products");
        // Every cart product is compared with every server entry that has the same product_id. A
        // confirmation of 2 marks it unavailable and skips the price check; otherwise unit_price
        // is compared with the news price when one is set, else with the base price. Example: cart
        // price 100, no news price, server unit_price 120 sets the product's price to 120, adds it
        // to priceMissMatch and makes the result false. A product with no matching entry passes.
        for (Product product : products) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject serverProduct = array.getJSONObject(i);
                if (serverProduct.getInt("product_id") == product.getId()) {
                    if (!serverProduct.isNull("confirmation") && serverProduct.getInt("confirmation") == 2) {
                        confirmFailed.add(product);
                        res = false;
                    } else if (serverProduct.getInt("unit_price") != (product.getProductNews() != null && product.getProductNews().getPrice() != null ? product.getProductNews().getPrice() : product.getPrice())) {
                        if (product.getProductNews() != null && product.getProductNews().getPrice() != null)
                            product.getProductNews().setPrice(serverProduct.getInt("unit_price"));
                        else
                            product.setPrice(serverProduct.getInt("unit_price"));
                        priceMissMatch.add(product);
                        res = false;
                    }
                }
            }
        }
        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 555/555 means a new address was saved, so the list is fetched again.
        if (requestCode == 555 && resultCode == 555) {
            loadAddresses();
        }
        // 444/444 means payment finished; the caller receives 349.
        if (requestCode == 444 && resultCode == 444) {
            setResult(349);
            finish();
        }

        // 444/443 means the payment screen reported cart changes; its intent is forwarded with the
        // same 348 code used for an unconfirmed order.
        if (requestCode == 444 && resultCode == 443) {
            setResult(348, data);
            finish();
        }
    }

    private void loadAddresses() {
        // The list is cleared before the request, so while loading, the continue button reports
        // that there is no address.
        reloadLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        addresses.clear();
        Ion.with(this).load("https://shop.example/api/v3/shipping_infos?auth_token=" + SharedPreferencesManager.getAuthToken()).setTimeout(8000).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On error the reload button replaces the progress view so the user can try again.
                if (e != null) {
                    reloadLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    System.out.println("ridiiiiii");
                    e.printStackTrace();
                }
                if (result != null) {
                    reloadLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    // possible_ids are read into cities for the add-address screen before the
                    // addresses are built.
                    JsonArray possibleIds = result.get("possible_ids").getAsJsonArray();
                    for (int i = 0; i < possibleIds.size(); i++)
                        cities.add(possibleIds.get(i).getAsInt());

                    JsonArray array = result.get("shipping_infos").getAsJsonArray();
                    JsonObject jsonObject;
                    // Entries are read from last to first, and the first one added (the server's
                    // last entry) is preselected. Example: server [A, B, C] gives the list [C, B,
                    // A] with C selected.
                    for (int i = array.size() - 1; i >= 0; i--) {
                        jsonObject = (JsonObject) array.get(i);
                        addresses.add(new Address(jsonObject.get("id").getAsInt(), jsonObject.get("city").getAsString(), jsonObject.get("state").getAsString(), jsonObject.get("reciever_name").getAsString(),
                                jsonObject.get("mobile").getAsString(), jsonObject.get("area_code").getAsString(), jsonObject.get("phone").getAsString(), jsonObject.get("address").getAsString(), jsonObject.get("postal_code").getAsString()));
                        if (i == array.size() - 1)
                            addresses.get(0).setSelected(true);
                    }
                    if (addresses.isEmpty()) {
                        empty.setVisibility(View.VISIBLE);
                        // Only the first empty result opens the add-address screen by clicking its
                        // button; later empty loads only show the empty label.
                        if (isFirst) {
                            isFirst = false;
                            findViewById(R.id.activity_address_selection_add).performClick();
                        }
                    } else
                        empty.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns the id of the first selected address, or -1 when none is selected or the list is
     * empty.
     */
    private int getSelectedAddrID() {
        int id = -1;
        for (int i = 0; i < addresses.size(); i++)
            if (addresses.get(i).isSelected()) {
                id = addresses.get(i).getId();
                break;
            }
        return id;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
