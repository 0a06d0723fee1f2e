/*
 * Holds one order's payment flags, reference and display ids, date, status and three price amounts
 * from the constructor. The product list is attached separately, so getProducts returns null until
 * setProducts has been called.
 */
package model;

import java.util.ArrayList;

public class Purchases {
    boolean online_payment, is_mobile;
    String created_at, refid, show_id, date;
    /**
     * Amounts are plain ints, and nothing here checks that total equals subtotal plus
     * shipping_price.
     */
    int id, status, subtotal, total, shipping_price;
    ArrayList<Product> products;

    public Purchases(boolean online_payment, String created_at, String refid, boolean is_mobile, int id, String show_id, String date, int status, int subtotal, int total, int shipping_price) {
        this.online_payment = online_payment;
        this.created_at = created_at;
        this.refid = refid;
        this.is_mobile = is_mobile;
        this.id = id;
        this.show_id = show_id;
        this.date = date;
        this.status = status;
        this.subtotal = subtotal;
        this.total = total;
        this.shipping_price = shipping_price;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through
     * getProducts.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public boolean isOnline_payment() {
        return online_payment;
    }

    public String getRefid() {
        return refid;
    }

    public String getShow_id() {
        return show_id;
    }

    public String getDate() {
        return date;
    }

    public int getSubtotal() {
        return subtotal;
    }

    public int getTotal() {
        return total;
    }

    public int getShipping_price() {
        return shipping_price;
    }
}
