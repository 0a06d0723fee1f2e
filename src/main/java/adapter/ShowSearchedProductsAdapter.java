/*
 * Shows product search results as list rows, each with an image, a status badge, a store name and
 * a price, and optionally a check toggle for picking products into a set being built in
 * GenerateSet. getView binds each row through a cached ViewHolder and re-attaches listeners on
 * every bind. When setProducts is null, tapping a row logs a selection event through MainActivity
 * and opens the product page. Otherwise the tap is forwarded to the toggle, whose listener keeps
 * the product's own flag, setProducts and the GenerateSet container in step. convertTag turns a
 * product's numeric tag into the badge to show.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.GenerateSet;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;
import fonts.IonicTextView;
import fonts.MyriadLightTextView;

import fragment.ProductPageFragment;

import helper.Helper;

import java.util.ArrayList;

import model.Product;

public class ShowSearchedProductsAdapter extends BaseAdapter {

    /**
     * products supplies one row per element. setProducts holds the products already chosen for the
     * set. It is null after the two-argument constructor, and that null is what makes a row tap
     * navigate instead of toggling.
     */
    ArrayList<Product> products, setProducts;
    Activity activity;
    /**
     * Only the five-argument constructor changes isSet, isPersian and tf. With the two-argument
     * constructor no toggle is shown and no Persian typeface is applied.
     */
    boolean isSet = false;
    boolean isPersian = false;
    GenerateSet generateSetActivity;
    Typeface tf;

    public ShowSearchedProductsAdapter(Activity activity,
                                       ArrayList<Product> products) {
        this.activity = activity;
        this.products = products;
    }

    public ShowSearchedProductsAdapter(Activity activity,
                                       ArrayList<Product> products, boolean isSet,
                                       GenerateSet generateSetActivity,
                                       ArrayList<Product> setProducts) {
        this.activity = activity;
        this.products = products;
        this.isSet = isSet;
        this.setProducts = setProducts;
        this.generateSetActivity = generateSetActivity;
        tf = Typeface.createFromAsset(activity.getAssets(),
                "fonts/IRANSans_Light.ttf");
        // The locale's language code is compared with "fa". When it matches, getView applies the
        // IRANSans typeface to both price views.
        isPersian = activity.getResources().getConfiguration().locale
                .getLanguage().equals("fa");
    }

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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
        // only once for each inflated view.
        if (convertView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.show_searched_products_adapter, parent, false);

            holder = new ViewHolder();
            holder.checkToggle = (IonicTextView) convertView
                    .findViewById(R.id.show_searched_products_adapter_check);
            holder.banner = (ImageView) convertView
                    .findViewById(R.id.show_searched_products_adapter_banner);
            holder.price = (HelveticaTextView) convertView
                    .findViewById(R.id.show_searched_products_adapter_price);
            holder.discountPrice = (HelveticaTextView) convertView
                    .findViewById(R.id.show_searched_products_adapter_discount_price);
            holder.brandName = (HelveticaTextView) convertView
                    .findViewById(R.id.show_searched_products_adapter_brand_name);
            holder.available = (MyriadLightTextView) convertView
                    .findViewById(R.id.show_searched_products_adapter_availability);
            holder.sale = (MyriadLightTextView) convertView
                    .findViewById(R.id.show_searched_products_adapter_sale);
            holder.soon = (MyriadLightTextView) convertView
                    .findViewById(R.id.show_searched_products_adapter_soon);
            holder.New = (MyriadLightTextView) convertView
                    .findViewById(R.id.show_searched_products_adapter_new);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is replaced on every bind so that the captured position and holder match
        // the row's current product, not the one it showed before recycling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.hideSoftKeyboard(activity);
                if (setProducts == null) {
                    Bundle logBundle = new Bundle();
                    logBundle.putInt("product_id", products.get(position).getId());
                    logBundle.putString("product_name", products.get(position).getName());
                    logBundle.putString("product_category", products.get(position).getGroup());
                    // getPrice returns an object that may be null, and putInt needs a plain int,
                    // so the price is logged only when it is present.
                    if (products.get(position).getPrice() != null) {
                        logBundle.putInt("price", products.get(position).getPrice());
                    }
                    logBundle.putString("content_type", "PRODUCT");
                    ((MainActivity) activity).logEvents(logBundle, "PRODUCT_SELECT");
                    Fragment productFragment = ProductPageFragment
                            .newInstance(products.get(position));
                    ((MainActivity) activity).getNavigationHandler()
                            .changeFragment(productFragment);
                } else {
                    System.out.println("adding product");
                    // Clicking the toggle runs the listener installed below, so a tap anywhere on
                    // the row acts like a tap on the check.
                    holder.checkToggle.performClick();
                }
            }
        });
        if (isSet) {
            holder.checkToggle.setVisibility(View.VISIBLE);
            // A row shows as checked if its own flag is set or if a product with the same id is
            // already in setProducts. A product chosen in an earlier search therefore appears
            // checked even though this row holds a different Product instance.
            if (products.get(position).isSetChecked() || has(products.get(position))) {
                holder.checkToggle.setText("\uf3ff");
                holder.checkToggle.setTextColor(Color.parseColor("#0C60EE"));
            } else {
                holder.checkToggle.setText("\uf48a");
                holder.checkToggle.setTextColor(Color.parseColor("#aaaaaa"));
            }
            holder.checkToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the same state the row shows, isSetChecked or has(). Each
                    // branch updates both the local list and the GenerateSet container so the two
                    // stay in step; a product picked in an earlier search is removed through the
                    // set's own instance of it.
                    if (products.get(position).isSetChecked() || has(products.get(position))) {
                        products.get(position).setSetChecked(false);
                        holder.checkToggle.setText("\uf48a");
                        holder.checkToggle.setTextColor(Color
                                .parseColor("#aaaaaa"));
                        // The loop replaces inSet with the setProducts element whose id matches,
                        // the last match if there are several. If none matches, the row's own
                        // object is removed.
                        Product inSet = products.get(position);
                        for (Product p : setProducts)
                            if (p.getId() == inSet.getId())
                                inSet = p;
                        setProducts.remove(inSet);
                        generateSetActivity.removeProductFromSetContainer(inSet);
                    } else {
                        products.get(position).setSetChecked(true);
                        holder.checkToggle.setText("\uf3ff");
                        holder.checkToggle.setTextColor(Color
                                .parseColor("#0C60EE"));
                        // This branch does not add to setProducts itself; only the GenerateSet
                        // container receives the product here.
                        generateSetActivity.addProductToSetContainer(products.get(position));
                    }
                }
            });
        }

        // The image URL is the website_addr string resource followed by the product's photo path.
        Picasso.with(activity)
                .load(activity.getResources().getString(R.string.website_addr) + products.get(position).getPhoto())
                .into(holder.banner);
        // A "soon" tag hides every other badge. Otherwise an unavailable product shows only the
        // availability badge, and an available one shows "new" or "sale" according to its tag. For
        // example, an available product with tag 3 maps to "sale" and shows only the sale badge.
        if (convertTag(products.get(position).getTag()).equals("soon")) {
            holder.available.setVisibility(View.GONE);
            holder.New.setVisibility(View.GONE);
            holder.sale.setVisibility(View.GONE);
            holder.soon.setVisibility(View.VISIBLE);
        } else {
            holder.soon.setVisibility(View.GONE);
            if (products.get(position).getAvailability()) {
                holder.available.setVisibility(View.GONE);
                if (convertTag(products.get(position).getTag()).equals("new")) {
                    holder.New.setVisibility(View.VISIBLE);
                } else {
                    holder.New.setVisibility(View.GONE);
                }
                if (convertTag(products.get(position).getTag()).equals("sale")) {
                    holder.sale.setVisibility(View.VISIBLE);
                } else {
                    holder.sale.setVisibility(View.GONE);
                }
            } else {
                holder.available.setVisibility(View.VISIBLE);
                holder.New.setVisibility(View.GONE);
                holder.sale.setVisibility(View.GONE);
                holder.soon.setVisibility(View.GONE);
            }
        }
        // When a product has no store, the fixed text "Not Found" is shown in place of a store
        // name.
        if (products.get(position).getStore() != null) {
            holder.brandName.setText(products.get(position).getStore().getName());
        } else {
            holder.brandName.setText("Not Found");
        }

        // There are three cases. With no price, a fixed message is shown. With no productNews, the
        // plain price is shown. Otherwise the productNews price is shown in the discount colour
        // and the regular price is struck through beside it. For example, price 150000 with a
        // productNews price of 120000 shows 120000 in red next to 150000 crossed out.
        if (products.get(position).getPrice() == null) {
            holder.price.setText("Price Not Available");
            holder.price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
            holder.discountPrice.setVisibility(View.GONE);
        } else if (products.get(position).getProductNews() == null) {
            holder.price.setText(Helper.putCommaInNumbers(products.get(position).getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
            holder.price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
            holder.discountPrice.setVisibility(View.GONE);
        } else {
            holder.price.setText(Helper.putCommaInNumbers(products.get(position).getProductNews().getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
            holder.price.setTextColor(activity.getResources().getColor(R.color.app_red_discount));
            holder.discountPrice.setText(Helper.putCommaInNumbers(products.get(position).getPrice()) + " " + activity.getResources().getString(R.string.app_toman) + " - ");
            // The strike-through bit is OR-ed into the existing paint flags. On a recycled row it
            // stays set, but the other two branches hide discountPrice, so it only shows in this
            // branch.
            holder.discountPrice.setPaintFlags(holder.discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.discountPrice.setVisibility(View.VISIBLE);
        }
        if (isPersian) {
            holder.price.setTypeface(tf);
            holder.discountPrice.setTypeface(tf);
        }
        return convertView;
    }

    /**
     * Matches by id rather than by object, scanning setProducts from the start and stopping at the
     * first hit.
     */
    private boolean has(Product product) {
        for (int i = 0; i < setProducts.size(); i++) {
            if (setProducts.get(i).getId() == product.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tag 4 maps to "new"; 2, 3 and 5 map to "sale"; 6 maps to "soon". Any other number gives an
     * empty string, which matches no badge check in getView.
     */
    public String convertTag(int num) {
        String tag = "";
        if (num == 4) {
            tag = "new";
        }
        else if (num == 2 || num == 3 || num == 5) {
            tag = "sale";
        }
        else if (num == 6) {
            tag = "soon";
        }
        return tag;
    }

    /**
     * One instance is created for each inflated row and stored as its tag, holding the views that
     * getView rebinds.
     */
    class ViewHolder {
        public ImageView banner;
        public RoundedImageView logo;
        public HelveticaTextView price, discountPrice, brandName;
        public MyriadLightTextView available, sale, soon, New;
        public IonicTextView checkToggle;
    }
}
