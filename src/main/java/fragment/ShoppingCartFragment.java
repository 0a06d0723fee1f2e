/*
 * Shows the shopping cart list and its checkout, history and contact actions. The list is driven
 * by ShoppingCartProductsAdapter, which receives this fragment. The public setPrice and isEmpty
 * let outside code update the total and switch between the list and the empty-cart layout.
 * Checkout starts AddressSelection for a result. onActivityResult then either reloads the cart or
 * keeps the unavailable and price-mismatched products returned by a failed confirmation. Those
 * lists live in fields so that the adapter, rebuilt on every resume or visibility change, shows
 * them again.
 */
package fragment;

import adapter.ShoppingCartProductsAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdatra.ixdatra.ixdatra_native_android.AddressSelection;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;

import helper.Helper;

import java.util.ArrayList;

import model.Product;

public class ShoppingCartFragment extends Fragment {
    Activity activity;
    View view;
    ListView listView;
    ShoppingCartProductsAdapter adapter;
    Product product;

    /**
     * Null until a result code 348 arrives and reset to null by result code 349; both lists are
     * passed to every adapter built afterward.
     */
    ArrayList<Product> notAvailable;
    ArrayList<Product> priceMissMatch;

    public static ShoppingCartFragment newInstance() {
        return new ShoppingCartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_shopping_cart,
                container, false);

        listView = (ListView) view.findViewById(R.id.fragment_shopping_cart_listview);

        // The adapter gets this fragment as well as the activity.
        adapter = new ShoppingCartProductsAdapter(activity, ShoppingCartFragment.this);

        listView.setAdapter(adapter);

        // The view starts in the non-empty state, with the list visible and checkout enabled,
        // until isEmpty(true) is called.
        view.findViewById(R.id.fragment_shopping_cart_empty_layout).setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.fragment_shopping_cart_finalize).setClickable(true);
        view.findViewById(R.id.fragment_shopping_cart_finalize).setBackgroundResource(R.color.app_blue_light);


        // On a Persian locale the checkout button and both total-price labels switch to a font
        // loaded from assets.
        if (getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
            ((HelveticaTextView) view.findViewById(R.id.fragment_shopping_cart_finalize)).setTypeface(tf);

            ((HelveticaTextView) view.findViewById(R.id.fragment_shopping_cart_total_price_title)).setTypeface(tf);
            ((HelveticaTextView) view.findViewById(R.id.fragment_shopping_cart_total_price)).setTypeface(tf);
        }

        view.findViewById(R.id.fragment_shopping_cart_finalize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddressSelection.class);
                // Started from the fragment so the result returns to this fragment's
                // onActivityResult with request code 349.
                startActivityForResult(intent, 349);
            }
        });

        view.findViewById(R.id.fragment_shopping_cart_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).getNavigationHandler().changeFragment(PaymentHistoryFragment.newInstance());
            }
        });

        view.findViewById(R.id.fragment_shopping_cart_empty_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).getNavigationHandler().changeFragment(PaymentHistoryFragment.newInstance());
            }
        });

        view.findViewById(R.id.fragment_shopping_cart_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri number = Uri.parse("tel:+15555550100");
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            }
        });

        view.findViewById(R.id.fragment_shopping_cart_telegram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the support channel through a deep link only when that messenger package
                // is installed; otherwise it shows a dialog message.
                if (isAppAvailable(activity, "org.telegram.messenger")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=shop_support"));
                    startActivity(browserIntent);
                } else
                    Helper.ShowDialogwithCancel("نرم افزار تلگرام بر روی دستگاه شما یافت نشد!", activity);
            }
        });

        return view;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which turns
     * the default true into false; other exceptions are not caught here.
     */
    public static boolean isAppAvailable(Context context, String appName) {
        boolean app_installed = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 349 rebuilds the adapter so the cart is read again, and drops the lists of an
        // earlier failed confirmation. Result 348 carries the unavailable and price-mismatch
        // lists into the adapter, so its Intent must be non-null. Any other result leaves the
        // list unchanged.
        if (requestCode == 349 && resultCode == 349) {
            notAvailable = null;
            priceMissMatch = null;
            adapter = new ShoppingCartProductsAdapter(activity, ShoppingCartFragment.this);
            listView.setAdapter(adapter);
        } else if (requestCode == 349 && resultCode == 348) {
            notAvailable = data.getParcelableArrayListExtra("notAvailable");
            priceMissMatch = data.getParcelableArrayListExtra("priceMissMatch");


            adapter = new ShoppingCartProductsAdapter(activity, ShoppingCartFragment.this);
            adapter.setConfirmFailed(notAvailable, priceMissMatch);

            listView.setAdapter(adapter);
        }
    }

    /**
     * Does nothing before onCreateView has set view; the total is formatted by
     * Helper.putCommaInNumbers.
     */
    public void setPrice(int price) {
        if (view != null) {
            ((HelveticaTextView) view.findViewById(R.id.fragment_shopping_cart_total_price))
                    .setText(Helper.putCommaInNumbers(price));
        }
    }

    /**
     * true shows the empty and call layouts and hides the list and checkout; false reverses that
     * and re-enables the checkout button. Both do nothing while view is null.
     */
    public void isEmpty(boolean flag) {
        if (flag) {
            if (view != null) {
                view.findViewById(R.id.fragment_shopping_cart_empty_layout).setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                view.findViewById(R.id.fragment_shopping_cart_finalize_layout).setVisibility(View.GONE);
                view.findViewById(R.id.fragment_shopping_cart_call_layout).setVisibility(View.VISIBLE);
            }
        } else {
            if (view != null) {
                view.findViewById(R.id.fragment_shopping_cart_empty_layout).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.fragment_shopping_cart_finalize_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.fragment_shopping_cart_finalize).setClickable(true);
                view.findViewById(R.id.fragment_shopping_cart_finalize).setBackgroundResource(R.color.app_blue_light);
                view.findViewById(R.id.fragment_shopping_cart_call_layout).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds one fixed entry to outState before the superclass saves its state; nothing in this
        // class reads it back.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // On return from AddressSelection the platform delivers onActivityResult before onResume,
        // so this rebuild already sees the lists that result set or cleared.
        super.onResume();

        System.out.println("hey");

        // The adapter is rebuilt on every resume, passing the last failed-confirmation lists.
        // These are null until a 348 result has arrived, and again after a 349 result.
        adapter = new ShoppingCartProductsAdapter(activity, ShoppingCartFragment.this, notAvailable, priceMissMatch);
        listView.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        System.out.println("hidden" + hidden);

        // The adapter is rebuilt both when hiding and when showing. listView is null until
        // onCreateView runs, hence the check before setting it.
        adapter = new ShoppingCartProductsAdapter(activity, ShoppingCartFragment.this, notAvailable, priceMissMatch);
        if (listView != null)
            listView.setAdapter(adapter);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; the field stays set after
        // onDetach.
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
