/*
 * Adapts a list of products to a list widget. Each call to getView inflates a fresh row and has
 * Picasso load the product's photo from the website address plus its path, centre-cropped with a
 * placeholder. It then fills in the name, the size, and the price with thousands separators
 * followed by a fixed currency word. The row position doubles as the item id.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatra.ixdatra.ixdatra_native_android.R;
import com.squareup.picasso.Picasso;

import helper.Helper;

import java.util.ArrayList;

import model.Product;

/**
 * Builds one view per product of an order: photo, name, unit price and size.
 */
public class HistoryProductsAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<Product> products;

    public HistoryProductsAdapter(Activity activity, ArrayList<Product> products) {
        this.activity = activity;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated fresh on each call and convertView is not used, so no earlier
        // product's text or image can leak into this row.
        View view = activity.getLayoutInflater().inflate(R.layout.history_products_adapter_item, parent, false);
        Product product = products.get(position);
        Picasso.with(activity).load(activity.getResources().getString(R.string.website_addr) + product.getPhoto()).placeholder(R.drawable.empty_product).fit().centerCrop()
                .into((ImageView) view.findViewById(R.id.history_products_adapter_item_photo));
        ((TextView) view.findViewById(R.id.history_products_adapter_item_name)).setText(product.getName());
        ((TextView) view.findViewById(R.id.history_products_adapter_item_price)).setText(Helper.putCommaInNumbers(product.getPrice()) + " تومان");
        ((TextView) view.findViewById(R.id.history_products_adapter_item_size)).setText(product.getSize());
        return view;
    }
}
