/*
 * Binds products to cards showing each product's image, store name and price. A product that has a
 * productNews price shows that price in red, next to the original price struck through. Hand it a
 * new list with setData. Only the constructor that takes just the activity loads the Farsi
 * typeface and reads the device language.
 */
package recyclerAdapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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

/**
 * Shows a horizontal slider of products, each opening its product page.
 */
public class ProductSliderAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{
    ArrayList<Product> products = new ArrayList<>();
    AppCompatActivity activity;
    Typeface tf;
    private boolean size = false;
    boolean isPersian=false;

    /**
     * Reads the device language and loads the IRANSans typeface, which bound rows use for Farsi
     * prices.
     */
    public ProductSliderAdapter(AppCompatActivity activity) {
        this.activity = activity;
        tf=Typeface.createFromAsset(activity.getAssets(),"fonts/IRANSans_Light.ttf");
        isPersian=activity.getResources().getConfiguration().locale.getLanguage().equals("fa");
    }
    /**
     * This constructor leaves isPersian false and tf null, so rows show the left-to-right
     * old-price format and keep the default price typeface.
     */
    public ProductSliderAdapter(AppCompatActivity activity,ArrayList<Product> products,boolean size) {
        this.activity=activity;
        this.products=products;
        this.size=size;
    }
    public void setData(ArrayList<Product> products){
        // Notifies only when a different list object is passed in. Changing the current list in
        // place and passing it again triggers no refresh.
        if(this.products!=products) {
            this.products = products;
            notifyDataSetChanged();
        }
    }
    public void setSize(boolean size){
        this.size=size;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.recommended_products_adapter, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder0(v);
        // The item background is made transparent so the slider's own background shows through.
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder0 viewHolder = (ViewHolder0) holder;
        //setting the image
        Picasso.with(activity)
                .load(activity.getResources().getString(R.string.website_addr) + products.get(position).getPhoto())
                .into(viewHolder.banner);
        //setting the on click listener to open product page
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product is read from the position captured at bind time, when the card is
                // tapped.
                Fragment productFragment = ProductPageFragment.newInstance(products.get(position));
                ((MainActivity) activity).getNavigationHandler().changeFragment(productFragment);
            }
        });
        // Products with no store show a fixed "Not Found" label instead of a brand name.
        if (products.get(position).getStore() != null) {
            viewHolder.brandName.setText(products.get(position).getStore().getName());
        } else {
            viewHolder.brandName.setText("Not Found");
        }
        // Every branch below sets the discount view's visibility, so a recycled card never keeps
        // an old struck-through price.
        if (products.get(position).getPrice() == null) {
            viewHolder.price.setText("Price Not Available");
            viewHolder.price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
            viewHolder.discountPrice.setVisibility(View.GONE);
        } else {
            // Without productNews, the regular price is shown in the normal price colour and no
            // discount is displayed.
            if (products.get(position).getProductNews() == null) {
                viewHolder.price.setText(Helper.putCommaInNumbers(products.get(position).getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
                viewHolder.price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
                viewHolder.discountPrice.setVisibility(View.GONE);
            } else {
                // With productNews, its price becomes the headline price in red, and the original
                // price moves to the struck-through view.
                viewHolder.price.setText(Helper.putCommaInNumbers(products.get(position).getProductNews().getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
                viewHolder.price.setTextColor(activity.getResources().getColor(R.color.app_red_discount));
                //the dash goes on the side facing the new price, depending on text direction
                String oldPrice;
                // In Farsi the old price is followed by " - "; otherwise it is preceded by " - ".
                // Either way the dash sits on the side facing the new price.
                if(isPersian){
                    oldPrice =Helper.putCommaInNumbers( products.get(position).getPrice())+ " "+ activity.getResources().getString(R.string.app_toman)+" - ";
                } else{
                    oldPrice = " - "+ Helper.putCommaInNumbers( products.get(position).getPrice())+ " "+ activity.getResources().getString(R.string.app_toman);
                }
                viewHolder.discountPrice.setText(oldPrice);
                // The strike-through flag is ORed into the existing paint flags, so other flags
                // already set are kept.
                viewHolder.discountPrice.setPaintFlags(viewHolder.discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.discountPrice.setVisibility(View.VISIBLE);
            }
        }
        // The Farsi typeface is applied after the text, to both price views, and only when
        // isPersian was set by the first constructor.
        if(isPersian){
            viewHolder.price.setTypeface(tf);
            viewHolder.discountPrice.setTypeface(tf);
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Looks up the views of the recommended_products_adapter layout. Binding uses only banner,
     * price, discountPrice and brandName.
     */
    class ViewHolder0 extends RecyclerView.ViewHolder {
        public IonicTextView ionicTextView;
        public ImageView banner;
        public HelveticaTextView price;
        public HelveticaTextView discountPrice;
        public HelveticaTextView brandName;
        public MyriadLightTextView available;
        public MyriadLightTextView sale;
        public MyriadLightTextView soon;
        public MyriadLightTextView New;
        public LinearLayout layout;

        public ViewHolder0(View itemView) {
            super(itemView);
            ionicTextView = (IonicTextView) itemView.findViewById(R.id.show_searched_products_adapter_check);
            banner = (ImageView) itemView.findViewById(R.id.show_searched_products_adapter_banner);
            price = (HelveticaTextView) itemView.findViewById(R.id.show_searched_products_adapter_price);
            discountPrice = (HelveticaTextView) itemView.findViewById(R.id.show_searched_products_adapter_discount_price);
            brandName = (HelveticaTextView) itemView.findViewById(R.id.show_searched_products_adapter_brand_name);
            available = (MyriadLightTextView) itemView.findViewById(R.id.show_searched_products_adapter_availability);
            sale = (MyriadLightTextView) itemView.findViewById(R.id.show_searched_products_adapter_sale);
            soon = (MyriadLightTextView) itemView.findViewById(R.id.show_searched_products_adapter_soon);
            New = (MyriadLightTextView) itemView.findViewById(R.id.show_searched_products_adapter_new);
            layout = (LinearLayout) itemView.findViewById(R.id.show_searched_products_adapter);

        }
    }
}
