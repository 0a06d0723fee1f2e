/*
 * Shows a list of product cards, reusing row views through a ViewHolder stored as the view's tag.
 * For each product, getView loads the photo with Picasso from the site address resource plus the
 * photo path. It then picks one badge by priority from the product's news tag and availability,
 * and shows either a plain price or a discounted price next to the struck-through original. Long
 * names are shortened.
 */
package adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.MyriadLightTextView;

import helper.Helper;

import java.util.ArrayList;

import model.Product;

public class StoreProductCategoryAdapter extends BaseAdapter{

    ArrayList<Product> products;
    Context context;

    public StoreProductCategoryAdapter(Context context , ArrayList<Product> products){
        this.context = context;
        this.products = products;
    }

    /**
     * Row count follows the list passed in. getItem and getItemId are not used for lookup and
     * return null and 0.
     */
    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A row is inflated and its child views are looked up only once; recycled rows get them
        // back from the tag.
        if(convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.store_product_category_adapter, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.store_product_category_adapter_image);
            viewHolder.name = (TextView)convertView.findViewById(R.id.store_product_category_adapter_name);
            viewHolder.price = (TextView)convertView.findViewById(R.id.store_product_category_adapter_price);
            viewHolder.price_discount = (TextView)convertView.findViewById(R.id.store_product_category_adapter_price_discount);
            viewHolder.tag = (MyriadLightTextView)convertView.findViewById(R.id.store_product_category_adapter_tag);

            convertView.setTag(viewHolder);

        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //set products data
        Picasso.with(context).load(context.getResources().getString(R.string.website_addr)+products.get(position).getPhoto()).into(viewHolder.imageView); // set product image
        // The badge checks go in order, so news tag 6 ("Soon") wins over unavailability. For
        // example, an unavailable product with tag 4 shows "Not Available", not "New".
        if(products.get(position).getProductNews() != null && products.get(position).getProductNews().getTag() == 6){
            ((View)viewHolder.tag.getParent()).setVisibility(View.VISIBLE);
            viewHolder.tag.setText("Soon");
            ((View)viewHolder.tag.getParent()).setBackgroundResource(R.drawable.tag_background_soon);
        }
        else if(!products.get(position).getAvailability()){
            ((View)viewHolder.tag.getParent()).setVisibility(View.VISIBLE);
            viewHolder.tag.setText("Not Available");
            ((View)viewHolder.tag.getParent()).setBackgroundResource(R.drawable.tag_background_available);
        }
        else if(products.get(position).getProductNews() != null && products.get(position).getProductNews().getTag() > 1){ // News Exists
            ((View)viewHolder.tag.getParent()).setVisibility(View.VISIBLE);
            if(products.get(position).getProductNews().getTag() == 4) { // NEW
                viewHolder.tag.setText("New");
                ((View) viewHolder.tag.getParent()).setBackgroundResource(R.drawable.tag_background_new);
            }
            else {// ANY DISCOUNT
                viewHolder.tag.setText("Sale");
                ((View) viewHolder.tag.getParent()).setBackgroundResource(R.drawable.tag_background_sale);
            }
        }
        else{
            ((View)viewHolder.tag.getParent()).setVisibility(View.GONE);
        }
        // The discount layout is used for every product whose news is non-null and whose tag is
        // neither 4 nor 6, including tags 0 and 1. The original price is struck through and the
        // news price is shown as the current one.
        if(products.get(position).getProductNews() != null && products.get(position).getProductNews().getTag() !=  4 && products.get(position).getProductNews().getTag() !=  6 ) {// any discount
            if(products.get(position).getPrice() != null) {
                viewHolder.price_discount.setText(Helper.putCommaInNumbers(products.get(position).getPrice())+" T");
                // The strike-through flag is ORed into the existing paint flags so other text
                // flags stay set.
                viewHolder.price_discount.setPaintFlags(viewHolder.price_discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.price_discount.setVisibility(View.VISIBLE);
            }
            if(products.get(position).getProductNews().getPrice() != null) {
                viewHolder.price.setText(Helper.putCommaInNumbers(products.get(position).getProductNews().getPrice()) + " T - ");
            }
        }
        else  { // normal
            // The struck-through view is hidden again here because a recycled row may have shown
            // it for a discounted product.
            viewHolder.price_discount.setVisibility(View.GONE);
            // A null or zero price leaves the price text unchanged.
            if(products.get(position).getPrice() != null && products.get(position).getPrice() != 0) {
                viewHolder.price.setText(Helper.putCommaInNumbers(products.get(position).getPrice()) + " T");
            }

        }

        // Names under 11 characters are shown whole. Longer ones keep 8 characters plus "...", so
        // "Summer Dress Blue" becomes "Summer D...".
        if(products.get(position).getName().length() < 11){
            viewHolder.name.setText(products.get(position).getName());
        }
        else{
            viewHolder.name.setText(products.get(position).getName().substring(0 , 8) + "...");
        }

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView name, price, price_discount;
        MyriadLightTextView tag;
    }

}
