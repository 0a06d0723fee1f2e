/*
 * Turns a list of search-result products into tappable cards that show each product's photo,
 * availability label, store name and price. Each bind loads the photo with Picasso from the site
 * address plus the product's photo path. When a product has product news, the news price is shown
 * as the current price and the original price is struck through beside it. Tapping a card logs a
 * PRODUCT_SELECT event and opens the product page through the hosting activity. The click path
 * casts the activity to MainActivity, so the adapter only works inside that activity. The language
 * check and the Persian font are done once, in the constructor.
 */
package recyclerAdapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;
import fonts.IonicTextView;
import fonts.MyriadLightTextView;

import fragment.ProductPageFragment;

import helper.Helper;

import java.util.ArrayList;

import model.Product;

public class ShowSearchedProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Product> products;
    Activity activity;
    Typeface tf;
    /**
     * Fixed at construction from the current locale, so a later language change does not reach an
     * adapter that already exists.
     */
    boolean isPersian = false;

    public ShowSearchedProductsAdapter(Activity activity, ArrayList<Product> products){
        this.activity = activity;
        this.products = products;
        // Loaded once per adapter instead of on each bind, and applied only when the locale is
        // Persian.
        tf = Typeface.createFromAsset(activity.getAssets(),"fonts/IRANSans_Light.ttf");
        isPersian = activity.getResources().getConfiguration().locale.getLanguage().equals("fa");
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.show_searched_products_adapter,parent,false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Picasso.with(activity).
                load(activity.getResources().getString(R.string.website_addr)+products.get(position).getPhoto())
                .into(((ProductViewHolder)holder).banner);
        // The label is shown for products that are not available and hidden for available ones.
        if(!products.get(position).getAvailability())
            ((ProductViewHolder)holder).available.setVisibility(View.VISIBLE);
        else
            ((ProductViewHolder)holder).available.setVisibility(View.GONE);
        if(products.get(position).getStore() != null)
            ((ProductViewHolder)holder).brandName.setText(products.get(position).getStore().getName());
        else
            ((ProductViewHolder)holder).brandName.setText("Not Found");
        // There are three price cases: no price, a plain price, or a discounted price taken from
        // product news. Every branch sets the text, the colour and the visibility of
        // discountPrice, because holders are recycled. A holder that last showed a discount would
        // otherwise keep the red colour and the visible struck-through text.
        if(products.get(position).getPrice() == null) {
            ((ProductViewHolder)holder).price.setText("Price Not Available");
            ((ProductViewHolder)holder).price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
            ((ProductViewHolder)holder).discountPrice.setVisibility(View.GONE);
        }
        else{
            if(products.get(position).getProductNews() == null) {
                ((ProductViewHolder)holder).price.setText(Helper.putCommaInNumbers(products.get(position).getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
                ((ProductViewHolder)holder).price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
                ((ProductViewHolder)holder).discountPrice.setVisibility(View.GONE);
            }
            else{
                ((ProductViewHolder)holder).price.setText(Helper.putCommaInNumbers(products.get(position).getProductNews().getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
                ((ProductViewHolder)holder).price.setTextColor(activity.getResources().getColor(R.color.app_red_discount));
                // The old price is written with the separator on the side that faces the new
                // price. For an original price of 120000, Persian gives the formatted 120000, the
                // toman unit, then " - ". Other languages give " - " first, then the formatted
                // 120000 and the unit.
                String price = "";
                if(isPersian)
                    price = Helper.putCommaInNumbers(products.get(position).getPrice()) +" "+activity.getResources().getString(R.string.app_toman)+" - ";
                else
                    price = " - "+Helper.putCommaInNumbers(products.get(position).getPrice()) +" "+activity.getResources().getString(R.string.app_toman);
                ((ProductViewHolder)holder).discountPrice.setText(price);
                ((ProductViewHolder)holder).discountPrice.setPaintFlags(((ProductViewHolder)holder).discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ((ProductViewHolder)holder).discountPrice.setVisibility(View.VISIBLE);
            }
        }
        // The typeface is never reset here. This is consistent only because isPersian is the same
        // for every bind of this adapter.
        if(isPersian) {
            ((ProductViewHolder) holder).price.setTypeface(tf);
            ((ProductViewHolder) holder).discountPrice.setTypeface(tf);
        }
        ((ProductViewHolder)holder).layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics bundle is built from the product at the bind-time position. It
                // carries id, name, group and, when present, price.
                Bundle params = new Bundle();
                params.putInt("product_id",products.get(position).getId());
                params.putString("product_name",products.get(position).getName());
                params.putString("product_category", products.get(position).getGroup());
                // products without a price have none to log
                if(products.get(position).getPrice() != null)
                    params.putInt("price", products.get(position).getPrice());
                params.putString("content_type", "PRODUCT");
                ((MainActivity) activity).logEvents(params,"PRODUCT_SELECT");
                // The clicked Product object itself is handed to the product page fragment. The
                // navigation handler then swaps it in.
                Fragment productFragment = ProductPageFragment.newInstance(products.get(position));
                ((MainActivity)activity).getNavigationHandler().changeFragment(productFragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no bind is ever attempted.
        return products==null?0:products.size();
    }

    /**
     * Caches the card's view lookups once per inflated layout, so binds do not search the view
     * tree again.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder{

        public IonicTextView ionicTextView;
        public ImageView banner;
        public HelveticaTextView price;
        public HelveticaTextView discountPrice;
        public HelveticaTextView brandName;
        public MyriadLightTextView available,sale,soon,New;
        public LinearLayout layout;

        public ProductViewHolder(View itemView) {
            super(itemView);
            ionicTextView = (IonicTextView) itemView.findViewById(R.id.show_searched_products_adapter_check);
            banner = (ImageView)itemView.findViewById(R.id.show_searched_products_adapter_banner);
            price = (HelveticaTextView) itemView.findViewById(R.id.show_searched_products_adapter_price);
            discountPrice = (HelveticaTextView) itemView.findViewById(R.id.show_searched_products_adapter_discount_price);
            brandName = (HelveticaTextView) itemView.findViewById(R.id.show_searched_products_adapter_brand_name);
            available = (MyriadLightTextView) itemView.findViewById(R.id.show_searched_products_adapter_availability);
            sale = (MyriadLightTextView) itemView.findViewById(R.id.show_searched_products_adapter_sale);
            soon = (MyriadLightTextView) itemView.findViewById(R.id.show_searched_products_adapter_soon);
            New = (MyriadLightTextView) itemView.findViewById(R.id.show_searched_products_adapter_new);
            layout = (LinearLayout)itemView.findViewById(R.id.show_searched_products_adapter);
        }
    }
}
