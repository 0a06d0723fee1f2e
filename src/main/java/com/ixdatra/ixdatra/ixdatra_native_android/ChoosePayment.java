/*
 * Lets the user pick how to pay for a shipping order, optionally apply a coupon, and send the
 * checkout to the shop API. onCreate reads totals, allowed methods and saved cards from the
 * launching intent, wires the coupon and continue buttons, and fills the card spinner through
 * loadCards. onMethodSelected and the spinner listener keep the integer method field in step with
 * the chosen option. SubmitForm sends that method to the check_out endpoint and branches on it: a
 * browser link for online payment, an app chooser for method 10 whose return is handled in
 * onActivityResult through an invoice lookup, or a direct jump to the completion screen. When
 * checkout fails, isConfirmed compares the server's product list with the stored cart, and the
 * activity hands the changed products back to its caller.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fonts.BYekanEditText;
import fonts.BYekanRadioButton;
import fonts.BYekanTextView;

import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.Card;
import model.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ends with one of several numeric result codes for its caller: 445 from the back button, 444
 * after a completed payment, and 443 with product lists when the server rejects items.
 */
public class ChoosePayment extends Activity {
    /**
     * Encodes the chosen option: 0 is the online gateway, 1 is cash, 10 is the option behind
     * radio_tejarat, and any other value is the id of the selected saved card.
     */
    int method = 0;
    /**
     * Parsed Card objects built from the cards JSON; its order matches the spinner items, so a
     * spinner position indexes it directly.
     */
    ArrayList<Card> card;
    /**
     * Raw saved-card JSON from the "cards" extra; it stays null if parsing fails, which hides the
     * card option.
     */
    JSONArray cards;
    ExpandableRelativeLayout cardtocard, coupon;
    Activity activity;
    Spinner spinner;
    SwitchCompat couponSwitch;
    BYekanTextView coupon_submit;
    BYekanEditText coupon_value;
    /**
     * Static, so every instance of this activity shares one HTTP client.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    boolean online = true, offline = true, tejarat = true, isFirst = true;
    /**
     * Reference id typed into the dialog for card methods; SubmitForm sends it only for those
     * methods.
     */
    String refID = "";
    /**
     * Stays null until a coupon succeeds; after that, the cash and card completion path reports
     * this total instead of the intent's total.
     */
    Integer total_new = null;
    /**
     * Request code that lets onActivityResult recognise the return from the payment app chooser.
     */
    public final int PURCHASE_REQUEST = 1;
    public final String PAYMENT_LINK_KEY = "paymentLink", tejaratPkgName = "ir.tejaratpay.customer", mobileBankPkgName = "com.ada.budget";
    /**
     * Id returned by check_out for method 10, later sent to get_invoice to look up that payment's
     * result.
     */
    int authority;
    /**
     * Both lists are rebuilt by isConfirmed on each failed checkout and are then put into the 443
     * result intent.
     */
    ArrayList<Product> priceMissMatch, confirmFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_payment);
        activity = this;
        // Missing extras fall back to defaults: 0 for subtotal, true for online and offline, and
        // false for the tejarat option.
        int subtotal = getIntent().getIntExtra("subtotal", 0);
        online = getIntent().getBooleanExtra("can_online", true);
        offline = getIntent().getBooleanExtra("can_offline", true);
        tejarat = getIntent().getBooleanExtra("can_tejarat", false);
        card = new ArrayList<>();
        cardtocard = (ExpandableRelativeLayout) findViewById(R.id.activity_choose_payment_card_to_cart_view);
        coupon = (ExpandableRelativeLayout) findViewById(R.id.activity_choose_payment_coupon_layout);
        spinner = (Spinner) findViewById(R.id.activity_choose_payment_card_to_cart_spinner);
        couponSwitch = (SwitchCompat) findViewById(R.id.activity_choose_payment_coupon_switch);
        coupon_value = (BYekanEditText)findViewById(R.id.activity_choose_payment_coupon_value);
        coupon_submit = (BYekanTextView) findViewById(R.id.activity_choose_payment_coupon_submit);
        BYekanRadioButton call = (BYekanRadioButton)findViewById(R.id.radio_call);
        call.setText(getIntent().getStringExtra("delivery_date"));
        // The false argument is passed through to the shared UI setup helper.
        Helper.SetupUI(findViewById(R.id.activity_choose_payment_main), activity,false);

        // Expects the stored language as two parts joined by "_", for example "en_US" giving
        // Locale("en", "US"); a value without "_" makes index 1 throw.
        Locale locale = new Locale(SharedPreferencesManager.getLanguage().split("_")[0], SharedPreferencesManager.getLanguage().split("_")[1]);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Replaces the app-wide resource configuration, so strings loaded later follow this
        // locale.
        getApplicationContext().getResources().updateConfiguration(config, null);

        // The switch only shows or hides the coupon input panel; it sends nothing to the server.
        couponSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    coupon.expand();
                } else {
                    coupon.collapse();
                }
            }
        });
        coupon_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty coupon field makes the click do nothing, with no message shown.
                if (!coupon_value.getText().toString().isEmpty()){
                    final RequestParams params = new RequestParams();
                    params.put("coupon",coupon_value.getText().toString());
                    // The shipping id is sent both in the URL path and as the "id" parameter.
                    params.put("id",getIntent().getIntExtra("shipping_id",0));
                    params.put("auth_token", SharedPreferencesManager.getAuthToken());
                    final MaterialDialog m = Helper.showProgressDialog(activity);
                    // PUT to the shipping's apply_coupon endpoint; the progress dialog m is
                    // dismissed on every branch below.
                    client.put(activity, "https://shop.example/api/v3/shippings/"+getIntent().getIntExtra("shipping_id",0)+"/apply_coupon", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                m.dismiss();
                                ((BYekanTextView)findViewById(R.id.activity_choose_payment_discount)).setText(Helper.putCommaInNumbers(jsonObject.getInt("discount")) + " \u062a\u0648\u0645\u0627\u0646 ");
                                ((BYekanTextView)findViewById(R.id.activity_choose_payment_discount)).setTextColor(Color.parseColor("#30954B"));
                                ((BYekanTextView)findViewById(R.id.activity_choose_payment_total)).setText(Helper.putCommaInNumbers(jsonObject.getInt("total"))+" \u062a\u0648\u0645\u0627\u0646 ");
                                // Keeps the coupon-adjusted total so a later cash or card
                                // completion shows it; the labels above only change what is
                                // displayed.
                                total_new = jsonObject.getInt("total");
                                // Unchecking the switch collapses the coupon panel through the
                                // listener above, and clearing the field keeps the same text from
                                // being resubmitted by accident.
                                couponSwitch.setChecked(false);
                                coupon_value.setText("");
                            } catch (JSONException e) {
                                m.dismiss();
                                Helper.ShowDialogwithCancel("Something went wrong , Please try again", activity);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // no body when the request failed at network level
                            if (responseBody == null) {
                                m.dismiss();
                                Helper.ShowDialogwithCancel("Something went wrong , Please try again", activity);
                                return;
                            }
                            try {
                                // An error body is expected to carry a "message" string, and that
                                // text is shown to the user; a body without it falls to the
                                // generic dialog.
                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                m.dismiss();
                                Helper.ShowDialogwithCancel(jsonObject.getString("message"), activity);


                            } catch (JSONException e) {
                                m.dismiss();
                                Helper.ShowDialogwithCancel("Something went wrong , Please try again", activity);
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        });
        try {
            // A null or malformed "cards" extra leaves cards null, which the check below treats
            // like an empty list.
            cards = new JSONArray(getIntent().getStringExtra("cards"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((BYekanTextView) findViewById(R.id.activity_choose_payment_subtotal)).setText(Helper.putCommaInNumbers(subtotal) + " \u062a\u0648\u0645\u0627\u0646 ");
        ((BYekanTextView) findViewById(R.id.activity_choose_payment_discount)).setText(Helper.putCommaInNumbers(getIntent().getIntExtra("discount", 0)) + " \u062a\u0648\u0645\u0627\u0646 ");
        ((BYekanTextView) findViewById(R.id.activity_choose_payment_shipping_price)).setText(Helper.putCommaInNumbers(getIntent().getIntExtra("shipping_price", 0)) + " \u062a\u0648\u0645\u0627\u0646 ");
        ((BYekanTextView) findViewById(R.id.activity_choose_payment_total)).setText(Helper.putCommaInNumbers(getIntent().getIntExtra("total", 0)) + " \u062a\u0648\u0645\u0627\u0646 ");
        // Each radio option is shown only when the matching intent flag allows it.
        if (!online) {
            findViewById(R.id.radio_internet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.radio_internet).setVisibility(View.VISIBLE);
        }
        if (!offline) {
            findViewById(R.id.radio_cash).setVisibility(View.GONE);
        } else {
            findViewById(R.id.radio_cash).setVisibility(View.VISIBLE);
        }
        if (!tejarat) {
            findViewById(R.id.radio_tejarat).setVisibility(View.GONE);
        } else {
            findViewById(R.id.radio_tejarat).setVisibility(View.VISIBLE);

        }
        // The card option stays hidden when no saved cards arrived.
        if (cards == null || cards.length() == 0) {
            findViewById(R.id.radio_card).setVisibility(View.GONE);
        } else {
            // Entries whose JSON lacks id, number, bank or owner are skipped, so card can hold
            // fewer items than cards.
            card.clear();
            for (int i = 0; i < cards.length(); i++) {
                try {
                    JSONObject jsonObject = cards.getJSONObject(i);
                    card.add(new Card(jsonObject.getInt("id"), jsonObject.getString("number"), jsonObject.getString("bank"), jsonObject.getString("owner")));
                    System.out.println(card.get(card.size() - 1).getNumber());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            findViewById(R.id.radio_card).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.activity_choose_payment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 445 tells the caller the user went back without paying.
                setResult(445);
                finish();
            }
        });
        findViewById(R.id.activity_choose_payment_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Card methods need a bank reference id before checkout, so they open a dialog
                // first; online, cash and method 10 submit at once.
                if (method > 1 && method != 10) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.get_refid_layout);
                    final BYekanEditText content = (BYekanEditText) dialog.findViewById(R.id.get_refid_layout_refid);
                    dialog.findViewById(R.id.get_refid_layout_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.get_refid_layout_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // OK with an empty field does nothing and keeps the dialog open;
                            // otherwise the id is stored before SubmitForm reads it.
                            if (!content.getText().toString().isEmpty()) {
                                refID = content.getText().toString();
                                SubmitForm();
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    SubmitForm();
                }
            }
        });

        // Must run after card is filled above, because loadCards returns early on an empty list.
        loadCards();

        findViewById(R.id.activity_choose_payment_progress).setVisibility(View.GONE);
        Helper.hideSoftKeyboard(activity);


    }

    /**
     * Sends the chosen method to check_out and acts on the reply; it reads method and refID when
     * called, so both must already be set.
     */
    private void SubmitForm() {
        final int shippingId = getIntent().getIntExtra("shipping_id", 0);
        final MaterialDialog m = Helper.showProgressDialog(activity, getResources().getString(R.string.please_wait));

        RequestParams params = new RequestParams();
        // true: online gateway, false: cash, otherwise the chosen method id
        params.put("online_payment", (method == 0 ? true : method == 1 ? false : method));
        // Matches the condition in the continue handler, so refid goes only with card methods.
        if (method > 1 && method != 10) {
            params.put("refid", refID);
        }


        params.put("auth_token", SharedPreferencesManager.getAuthToken());

        client.put(activity, "https://shop.example/api/v3/shippings/" + shippingId + "/check_out", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                System.out.println(method);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("hoooy" + new String(responseBody));
                m.dismiss();
                // Method 10: the reply gives an authority id and a link, and the link is offered
                // only to the two package names held in the constants.
                if (method == 10) {
                    try {

                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        authority = jsonObject.getInt("authority");
                        List<Intent> intents = new ArrayList<>();
                        if(isPackageInstalled(activity,tejaratPkgName))
                        {
                            Intent tpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("link")));
                            tpIntent.setPackage(tejaratPkgName);
                            intents.add(tpIntent);
                        }
                        if(isPackageInstalled(activity,mobileBankPkgName))
                        {
                            Intent mbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("link")));
                            mbIntent.setPackage(mobileBankPkgName);
                            intents.add(mbIntent);
                        }

                        // When neither package is installed, a message dialog is shown instead of
                        // opening any app.
                        if(intents.size()==0) {
                            Helper.ShowDialogwithCancel("\u0628\u0631\u0627\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0627\u06cc\u0646 \u0631\u0648\u0634 \u067e\u0631\u062f\u0627\u062e\u062a \u0628\u0627\u06cc\u062f \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u062a\u062c\u0627\u0631\u062a \u067e\u06cc \u0631\u0627 \u0646\u0635\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f", activity);
                        }
                        else {
                            // The first intent becomes the chooser's main target and the rest are
                            // added as extra initial choices, so with both apps installed both
                            // appear, while with one installed there is no extra list.
                            Intent chooserIntent = Intent.createChooser(intents.remove(0), "Select Source");
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
                            // The result comes back to onActivityResult under PURCHASE_REQUEST.
                            activity.startActivityForResult(chooserIntent, PURCHASE_REQUEST);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (method == 0) {
                    // Method 0: opens the returned gateway link with ACTION_VIEW and stores the
                    // intent's original total; this activity stays open.
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        Uri uri = Uri.parse(jsonObject.getString("link"));
                        SharedPreferencesManager.setTotalPrice(getIntent().getIntExtra("total", 0));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Cash and card methods count as finished at once: the completion screen
                    // opens, the stored cart is emptied and result 444 is returned.
                    Intent intent = new Intent(activity, PaymentCompleteActivity.class);
                    intent.putExtra("total", (total_new != null ? total_new : getIntent().getIntExtra("total", 0)));
                    startActivity(intent);
                    SharedPreferencesManager.setCartProducts(new ArrayList<Product>());
                    setResult(444);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                m.dismiss();
                // A null body means no server reply, so only the generic error is shown.
                if(responseBody == null)
                {
                    Helper.ShowDialogwithCancel("Something went wrong , Please try again", activity);
                }
                else {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // A body that parses but has no "products" array makes isConfirmed throw,
                        // which falls to the generic dialog.
                        if (!isConfirmed(jsonObject)) {
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("priceMissMatch", priceMissMatch);
                            intent.putParcelableArrayListExtra("notAvailable", confirmFailed);
                            // The result is set before the dialog so it is already in place when
                            // the dialog's button calls finish.
                            setResult(443, intent);
                            new MaterialDialog.Builder(activity)
                                    .content("تغییراتی در قیمت و یا موجودی برخی از محصولات مورد نظر شما ایجاد شده، لطفا بازبینی نمایید")
                                    .theme(Theme.LIGHT)
                                    .cancelable(false)
                                    .positiveText(R.string.ok)
                                    .onAny(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            finish();
                                        }
                                    })
                                    .show();
                            // Returning here skips the generic error dialog below.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when the body isn't valid JSON or every product matched, so there is
                    // nothing specific to report.
                    Helper.ShowDialogwithCancel("Something went wrong , Please try again", activity);
                    error.printStackTrace();
                }
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * For each stored cart product, scans the server's products array for the same product_id; a
     * non-null "confirmation" marks it unavailable, or else a differing unit_price marks a price
     * mismatch.
     */
    private boolean isConfirmed(JSONObject jsonObject) throws JSONException {
        confirmFailed = new ArrayList<>();
        priceMissMatch = new ArrayList<>();
        boolean res = true;
        ArrayList<Product> products = SharedPreferencesManager.getCartProducts();
        JSONArray array = jsonObject.getJSONArray("products");
        // Cart products missing from the server list are ignored, and a product listed twice by
        // the server can be added twice.
        for (Product product : products) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject serverProduct = array.getJSONObject(i);
                if (serverProduct.getInt("product_id") == product.getId()) {
                    if (!serverProduct.isNull("confirmation")) {
                        confirmFailed.add(product);
                        res = false;
                    } else if (serverProduct.getInt("unit_price") != (product.getProductNews() != null && product.getProductNews().getPrice() != null ? product.getProductNews().getPrice() : product.getPrice())) {
                        // The price is updated on the same field that was compared, so the product
                        // put in the list already carries the server's price.
                        if (product.getProductNews() != null && product.getProductNews().getPrice() != null) {
                            product.getProductNews().setPrice(serverProduct.getInt("unit_price"));
                        } else {
                            product.setPrice(serverProduct.getInt("unit_price"));
                        }
                        priceMissMatch.add(product);
                        res = false;
                    }
                }
            }
        }
        // True only when no product was unavailable or mispriced.
        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of 200 from any request closes this screen with 444, even before
        // requestCode is checked.
        if (resultCode == 200) {
            setResult(444);
            finish();
        } else if (requestCode == PURCHASE_REQUEST) {
            System.out.println("Return from tejarat");
            JsonObject j = new JsonObject();
            j.addProperty("authority", authority);
            System.out.println("https://shop.example/api/v3/shippings/get_invoice?authority=" + authority);
            final MaterialDialog m = Helper.showProgressDialog(activity);
            // GET get_invoice with the stored authority and the auth token in the query string,
            // since the payment app does not hand back an outcome here.
            Ion.with(activity)
                    .load("GET", "https://shop.example/api/v3/shippings/get_invoice?authority=" + authority + "&auth_token=" + SharedPreferencesManager.getAuthToken())
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            m.dismiss();
                            if (e != null) {
                                Helper.ShowDialogwithCancel("Something went wrong , Please try again", activity);
                                e.printStackTrace();
                            } else if (result != null) {
                                System.out.println(result);
                                // A missing or false status opens the failure screen; on success,
                                // total and refid are read from the invoice, and a missing field
                                // would throw inside this callback.
                                if (result.get("status") != null && result.get("status").getAsBoolean()) {
                                    // The cart is emptied only after the server confirms payment,
                                    // unlike the cash and card path, which empties it on checkout.
                                    SharedPreferencesManager.setCartProducts(new ArrayList<Product>());
                                    Intent intent = new Intent(activity, PaymentCompleteActivity.class);
                                    intent.putExtra("total", result.get("total").getAsInt());
                                    intent.putExtra("refid", result.get("refid").getAsString());
                                    startActivity(intent);
                                } else {
                                    startActivity(new Intent(activity, PaymentFailedActivity.class));
                                }
                            }
                        }
                    });

        }
    }

    /**
     * Handles a click on one of the payment RadioButtons; a call for a button that is now
     * unchecked leaves method unchanged.
     */
    public void onMethodSelected(View view) {
        int id = view.getId();
        boolean checked = ((RadioButton) view).isChecked();
        switch (id) {
            case R.id.radio_internet:
                if (checked) {
                    cardtocard.collapse();
                    method = 0;
                }
                break;
            case R.id.radio_cash:
                if (checked) {
                    cardtocard.collapse();
                    method = 1;
                }
                break;
            case R.id.radio_card:
                if (checked) {
                    cardtocard.expand();
                    // Uses the card currently shown in the spinner; later spinner changes update
                    // method through loadCards' listener.
                    method = card.get(spinner.getSelectedItemPosition()).getId();
                }
                break;
            case R.id.radio_tejarat:
                if (checked) {
                    cardtocard.collapse();
                    method = 10;
                }
        }
    }

    /**
     * Fills the spinner with the bank name of each card and shows the selected card's number and
     * owner.
     */
    private void loadCards() {
        if (card.isEmpty()) {
            return;
        }
        String banks = "";
        for (int i = 0; i < card.size(); i++) {
            // Joins bank names with commas: for banks "A" and "B" this builds "A,B,", the
            // substring removes the last comma, and split gives {"A", "B"}.
            banks += card.get(i).getBank() + ",";
        }
        // Safe from a negative length only because the empty-list case returned above.
        final String[] items = banks.substring(0, banks.length() - 1).split(",");
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(activity, R.layout.spinner_card_to_card, items);
        spinner.setAdapter(adapter1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((BYekanTextView) findViewById(R.id.activity_choose_payment_card_number)).setText(card.get(i).getNumber());
                ((BYekanTextView) findViewById(R.id.activity_choose_payment_card_owner)).setText(card.get(i).getOwner());
                // Selecting a card in the spinner also switches method to that card, even while
                // another radio option is checked.
                method = card.get(i).getId();
                // the initial automatic selection must not switch away from online payment
                if (isFirst) {
                    method = 0;
                    isFirst = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }
    /**
     * Reports whether the package exists by asking PackageManager for its info;
     * NameNotFoundException means it is not installed.
     */
    private boolean isPackageInstalled(Context context,String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = true;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a fixed string entry to the bundle before the superclass saves its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
