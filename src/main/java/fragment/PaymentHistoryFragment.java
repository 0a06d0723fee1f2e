/*
 * Lists the user's past shippings, each with its products, fetched from the server as one JSON
 * array. onCreateView creates a single list and adapter that stay bound for the life of the view.
 * LoadHandler empties that list and starts the request, and its callback refills the list in place
 * before notifying the adapter once. The reload layout retries through LoadHandler. The activity
 * must already be stored by onAttach, because the adapter and the request both use it.
 */
package fragment;

import adapter.PaymentHistoryAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Product;
import model.Purchases;

public class PaymentHistoryFragment extends Fragment {
    Activity activity;
    View view;
    /**
     * The one list the adapter was built on; it is only cleared and appended to, never replaced,
     * so the adapter keeps seeing current data.
     */
    ArrayList<Purchases> history;
    ListView listView;
    PaymentHistoryAdapter adapter;
    LinearLayout reloadLayout,progressLayout;

    public PaymentHistoryFragment() {
        // Required empty public constructor
    }

    public static PaymentHistoryFragment newInstance() {
        return new PaymentHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_payment_history, container, false);

        history = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.fragment_payment_history_listview);
        // Bound once here; later loads reuse this adapter through notifyDataSetChanged.
        adapter = new PaymentHistoryAdapter(activity,history);
        listView.setAdapter(adapter);

        reloadLayout = (LinearLayout) view.findViewById(R.id.fragment_payment_history_reload);
        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_payment_history_progress);

        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("yooo");
                LoadHandler();
            }
        });

        view.findViewById(R.id.fragment_payment_history_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)activity).getNavigationHandler().back();
            }
        });

        // The first load runs as soon as the view exists, with the progress layout shown by
        // LoadHandler.
        LoadHandler();

        return view;
    }

    private void LoadHandler() {
        reloadLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // The list is emptied without notifying; the adapter is told only after a successful
        // response has refilled it.
        history.clear();

        Ion.with(activity).load("https://shop.example/api/v3/shippings?auth_token="+SharedPreferencesManager.getAuthToken())
                .setTimeout(8000).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                // On error the reload layout replaces the progress layout, so a tap retries the
                // whole load.
                if (e!=null){
                    reloadLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                if (result!=null){
                    reloadLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);

                    // Shippings keep the server's order.
                    for (int i = 0; i<result.size();i++){
                        JsonObject jsonObject = (JsonObject) result.get(i);
                        int shippingPrice;
                        // A JSON-null shipping price becomes 0, so a shipping with no price shows
                        // zero.
                        if (jsonObject.get("shipping_price").isJsonNull())
                        { shippingPrice = 0;}
                        else {
                            shippingPrice = jsonObject.get("shipping_price").getAsInt();
                        }
                        // A JSON-null refid becomes an empty string rather than null.
                        String refid = "";
                        if (!jsonObject.get("refid").isJsonNull()){
                            refid = jsonObject.get("refid").getAsString();
                        }
                        // Every other shipping field must be present and non-null, and of the type
                        // read here.
                        Purchases purchases = new Purchases(jsonObject.get("online_payment").getAsBoolean(),
                                jsonObject.get("created_at").getAsString(),refid,
                                jsonObject.get("is_mobile").getAsBoolean(),jsonObject.get("id").getAsInt(),
                                jsonObject.get("show_id").getAsString(),jsonObject.get("date").getAsString(),
                                jsonObject.get("status").getAsInt(),jsonObject.get("subtotal").getAsInt(),
                                jsonObject.get("total").getAsInt(),shippingPrice);
                        // Each shipping needs a "products" array; every product needs id, photo,
                        // name, unit_price and size.
                        ArrayList<Product> products = new ArrayList<>();
                        JsonArray jsonArray = jsonObject.get("products").getAsJsonArray();
                        for (int j = 0; j < jsonArray.size(); j++){
                            JsonObject json = (JsonObject) jsonArray.get(j);
                            products.add(new Product(json.get("id").getAsInt(),json.get("photo").getAsString(),
                                    json.get("name").getAsString(),json.get("unit_price").getAsInt(),
                                    json.get("size").getAsString()));
                        }
                        purchases.setProducts(products);
                        history.add(purchases);
                    }
                    // A single notify after all shippings are added redraws the list once per
                    // load.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity for this cast to succeed.
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
