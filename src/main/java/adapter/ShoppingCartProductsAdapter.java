/*
 * Shows the shopping cart stored by SharedPreferencesManager as list rows and keeps
 * ShoppingCartFragment told of the cart total and whether the cart is empty. Each constructor
 * loads the stored cart, merges in prices from any price-failure list, sums the total and saves
 * the list back. getView draws each row, greys out products found in the confirm-failure list, and
 * wires a remove button that updates the stored cart, total and empty flag. setConfirmFailed swaps
 * both failure lists later and redraws the rows.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;

import fragment.ShoppingCartFragment;

import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Product;

public class ShoppingCartProductsAdapter extends BaseAdapter {

    Activity activity;
    /**
     * The cart itself, shared by row drawing, totals and removal, and written back to
     * SharedPreferencesManager whenever it changes.
     */
    ArrayList<Product> products;

    /**
     * Products matched by id in getView to mark their rows as not available; null leaves every row
     * unmarked.
     */
    ArrayList<Product> confirmFailed;
    /**
     * Products whose price, and news when it has a price, replace those of cart products with the
     * same id during construction.
     */
    ArrayList<Product> priceFailed;

    ShoppingCartFragment fragment;

    public ShoppingCartProductsAdapter(Activity activity, ShoppingCartFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;

        products = SharedPreferencesManager.getCartProducts();

        // A null stored cart becomes an empty list so getCount returns 0; an empty but non-null
        // list still reports not empty here.
        if (products == null) {
            products = new ArrayList<>();
            fragment.isEmpty(true);
        } else {
            fragment.isEmpty(false);
        }
        int total = 0;
        for (int i = 0; i < products.size(); i++) {
            // Take over the prices of matching products from priceFailed
            if (priceFailed != null) {
                for (int j = 0; j < priceFailed.size(); j++) {
                    if (products.get(i).getId() == priceFailed.get(j).getId()) {
                        if (priceFailed.get(j).getProductNews() != null && priceFailed.get(j).getProductNews().getPrice() != null) {
                            products.get(i).setProductNews(priceFailed.get(j).getProductNews());
                            products.get(i).setPrice(priceFailed.get(j).getPrice());
                            System.out.println("Different2");
                        } else {
                            products.get(i).setPrice(priceFailed.get(j).getPrice());
                            System.out.println("Different");
                        }
                    }
                }
            }
            if (products.get(i).getProductNews() != null && products.get(i).getProductNews().getPrice() != null) {
                total += products.get(i).getProductNews().getPrice();
                System.out.println("discount " + products.get(i).getProductNews().getPrice());
            } else {
                total += products.get(i).getPrice();
                System.out.println("not discount " + products.get(i).getPrice());
            }
        }
        SharedPreferencesManager.setCartProducts(products);
        fragment.setPrice(total);


    }

    public ShoppingCartProductsAdapter(Activity activity, ShoppingCartFragment fragment, ArrayList<Product> confirmFailed, ArrayList<Product> priceFailed) {
        this.activity = activity;
        this.fragment = fragment;

        this.confirmFailed = confirmFailed;
        this.priceFailed = priceFailed;

        products = SharedPreferencesManager.getCartProducts();

        if (products == null) {
            products = new ArrayList<>();
            fragment.isEmpty(true);
        } else {
            fragment.isEmpty(false);
        }
        int total = 0;
        for (int i = 0; i < products.size(); i++) {
            // Take over the prices of matching products from priceFailed
            if (priceFailed != null) {
                for (int j = 0; j < priceFailed.size(); j++) {
                    if (products.get(i).getId() == priceFailed.get(j).getId()) {
                        // If the failed product has a news price, its news is copied too, so that
                        // news price is what the total counts; otherwise only the base price
                        // changes and the cart item keeps its own news.
                        if (priceFailed.get(j).getProductNews() != null && priceFailed.get(j).getProductNews().getPrice() != null) {
                            products.get(i).setProductNews(priceFailed.get(j).getProductNews());
                            products.get(i).setPrice(priceFailed.get(j).getPrice());
                            System.out.println("Different2");
                        } else {
                            products.get(i).setPrice(priceFailed.get(j).getPrice());
                            System.out.println("Different");
                        }
                    }
                }
            }
            // Each product counts its news price when one exists, else its base price; for
            // example, one item at 100 and one with news price 80 over base 120 gives a total of
            // 180.
            if (products.get(i).getProductNews() != null && products.get(i).getProductNews().getPrice() != null) {
                total += products.get(i).getProductNews().getPrice();
                System.out.println("discount " + products.get(i).getProductNews().getPrice());
            } else {
                total += products.get(i).getPrice();
                System.out.println("not discount " + products.get(i).getPrice());
            }
        }
        // Saving after the merge keeps the replaced prices for later loads of the cart.
        SharedPreferencesManager.setCartProducts(products);
        fragment.setPrice(total);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the recycled view passed in is not used.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.shopping_cart_products_adapter, viewGroup, false);

        // Rows whose product id appears in confirmFailed show the not-available label on a grey
        // background.
        if (confirmFailed != null) {
            if (confirmFailed != null) {
                for (int j = 0; j < confirmFailed.size(); j++) {
                    if (products.get(position).getId() == confirmFailed.get(j).getId()) {
                        System.out.println("HOOOT");
                        rowView.findViewById(R.id.shopping_cart_products_adapter_not_available).setVisibility(View.VISIBLE);
                        rowView.setBackgroundColor(Color.parseColor("#cccccc"));
                    }

                }
            }
        } else {
            System.out.println("BOOS BOOS");
        }

        String colorNames = "";
        // Only the first two color names are shown; colors Red, Blue, Green give "Red,Blue", and
        // no colors leave the text empty.
        if (products.get(position).getColors().size() > 0) {
            colorNames = products.get(position).getColors().get(0).getName() + (products.get(position).getColors().size() > 1 ? "," + products.get(position).getColors().get(1).getName() : "");
        }

        ((HelveticaTextView) rowView.findViewById(R.id.shopping_cart_products_adapter_model)).setText(String.format("%s - %s", products.get(position).getStore() == null ? "" : products.get(position).getStore().getName(), products.get(position).getName()));
        System.out.println("price = " + products.get(position).getPrice());
        // The shown price follows the same news-price-first rule as the total, formatted by
        // Helper.putCommaInNumbers and followed by " T", the size and the colors.
        String detail = Helper.putCommaInNumbers((products.get(position).getProductNews() != null && products.get(position).getProductNews().getPrice() != null) ? products.get(position).getProductNews().getPrice() : products.get(position).getPrice()) + " T | " + products.get(position).getSize() + " | " + colorNames;
        ((HelveticaTextView) rowView.findViewById(R.id.shopping_cart_products_adapter_price)).setText(detail);
        rowView.findViewById(R.id.shopping_cart_products_adapter_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index this row had when drawn; notifyDataSetChanged redraws
                // every row, so each new listener captures the shifted index. The stored cart and
                // total are then redone with the same pricing rule, and the fragment is flagged
                // empty once the last item is removed.
                products.remove(position);
                notifyDataSetChanged();
                SharedPreferencesManager.setCartProducts(products);
                int total = 0;
                for (int i = 0; i < products.size(); i++) {
                    if (products.get(i).getProductNews() != null && products.get(i).getProductNews().getPrice() != null) {
                        total += products.get(i).getProductNews().getPrice();
                    } else {
                        total += products.get(i).getPrice();
                    }
                }
                fragment.setPrice(total);
                if (products.isEmpty()) {
                    fragment.isEmpty(true);
                }
            }
        });

        System.out.println("hello : " + products.get(position).getId());
        // The image URL appends the first photo path to the media host, with a placeholder shown
        // until it loads.
        Picasso.with(activity).load("http://media.example" + products.get(position).getPhotos().get(0)).placeholder(R.drawable.empty_product).into(((ImageView) rowView.findViewById(R.id.shopping_cart_products_adapter_image)));
        return rowView;
    }

    /**
     * Replaces both failure lists and redraws rows so unavailable markings update; prices and the
     * total are not re-merged here, since that happens only in the constructors.
     */
    public void setConfirmFailed(ArrayList<Product> confirmFailed, ArrayList<Product> priceFailed) {
        this.confirmFailed = confirmFailed;
        this.priceFailed = priceFailed;
        if (confirmFailed == null) {
            System.out.println("BOOS");
        } else {
            System.out.println("LOOS");
        }
        notifyDataSetChanged();
    }
}
