/*
 * Feeds a RecyclerView of search results: row 0 is a title, each later row shows products.get(row
 * - 1), and a trailing product with a negative id is drawn as a loading or reload footer instead
 * of a product. The mode depends on setProducts. When it is null, tapping a row logs an event
 * through MainActivity and opens that product's page. When it is not null, each row gets a check
 * toggle that adds or removes the product through the GenerateSet container. getItemViewType and
 * onCreateViewHolder pick the holder, then onBindViewHolder makes every label, price and typeface
 * choice.
 */
package recyclerAdapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.GenerateSet;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;
import fonts.IonicTextView;
import fonts.MyriadLightTextView;

import fragment.ElasticSearchSubCategoryProductsFragment;
import fragment.ProductPageFragment;

import helper.Helper;

import java.util.ArrayList;

import model.Product;

public class ElasticSearchSubCategoryProductsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast to MainActivity when a row is tapped in browse mode, so in that mode it has to be one.
     */
    AppCompatActivity activity;
    ArrayList<Product> products;
    ElasticSearchSubCategoryProductsFragment productsFragment;
    /**
     * Persian typeface, loaded once in the constructor and applied to the title and prices only
     * when isPersian is true.
     */
    Typeface tf;
    boolean isPersian = false;
    String title;
    /**
     * Null selects browse mode; a list selects set-building mode, where it holds the products
     * already in the set and is searched by id.
     */
    ArrayList<Product> setProducts;
    /**
     * Receives the add and remove calls from the check toggle, which exists only when setProducts
     * is not null.
     */
    GenerateSet generateSetActivity;

    public ElasticSearchSubCategoryProductsRecyclerAdapter(AppCompatActivity activity,
                                                           ArrayList<Product> products,
                                                           String title,
                                                           ArrayList<Product> setProducts,
                                                           GenerateSet generateSetActivity) {

        this.activity = activity;
        this.products = products;
        this.title = title;
        this.setProducts = setProducts;
        this.generateSetActivity = generateSetActivity;

        tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");

        // True only when the configured locale's language code is fa; it decides the typeface and
        // which side of the struck-through price the separator goes.
        isPersian = activity.getResources().getConfiguration().locale.getLanguage().equals("fa");
    }

    /**
     * Must be called before a reload footer can be tapped, because the reload click calls
     * productsFragment.reload().
     */
    public void setFragment(ElasticSearchSubCategoryProductsFragment fragment){
        productsFragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // A footer row needs all three: the row is one past the last product index, it is not the
        // title row, and the last product has a negative id. Example: with five products whose
        // last id is -1, getItemCount gives 6 and row 5 is the footer; if that last id were 12,
        // row 5 would be an ordinary product row.
        if (products.size() == position && position != 0 && products.get(position-1).getId()<0){
            viewType = 2;
        }else {

            // Any other row is the title at 0 or a product row.
            switch (position) {
                case 0:
                    viewType = 0;
                    break;

                default:
                    viewType = 1;
                    break;
            }
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // All three layouts are inflated on every call, and only the one matching viewType is
        // wrapped in a holder.
        View titleView = LayoutInflater.from(activity).inflate(R.layout.elastic_search_inner_title, parent, false);
        View productView = LayoutInflater.from(activity).inflate(R.layout.show_searched_products_adapter, parent, false);
        View footerView = LayoutInflater.from(activity).inflate(R.layout.progress_layout, parent, false);
        RecyclerView.ViewHolder vh;

        switch (viewType){
            case 0:
                vh = new ViewHolder1(titleView);
                break;

            case 2:
                vh = new ViewHolder3(footerView);
                break;

            default:
                vh = new ViewHolder2(productView);
                break;
        }

        return vh;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Same footer test as getItemViewType, so the holder here is the ViewHolder3 created for
        // type 2.
        if (products.size() == position && position != 0 && products.get(position-1).getId()<0){

            ((ViewHolder3)holder).reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops the negative-id marker before asking the fragment to load again, so
                    // the marker is not left behind the reloaded results. Its row follows the
                    // title row and the remaining products.
                    products.remove(products.size()-1);
                    notifyItemRemoved(products.size() + 1);
                    productsFragment.reload();
                }
            });

            // Id -1 shows the progress view and hides reload, and id -2 does the reverse; any
            // other negative id leaves both views as the recycled holder had them.
            if (products.get(position-1).getId() == -1){

                System.out.println("ID = -1");
                ((ViewHolder3)holder).reload.setVisibility(View.GONE);
                ((ViewHolder3)holder).progress.setVisibility(View.VISIBLE);
            }
            else if (products.get(position-1).getId() == -2){

                System.out.println("ID = -2");
                ((ViewHolder3)holder).reload.setVisibility(View.VISIBLE);
                ((ViewHolder3)holder).progress.setVisibility(View.GONE);
            }

        }else {

            // Captured once at bind time and used by the row tap; the check toggle below reads the
            // position again on each click.
            final int pos = holder.getAdapterPosition();

            // Row 0 is the title row; every other row reads its product at index row - 1.
            if (position == 0) {
                ((ViewHolder1) holder).text.setText(title);

                if (isPersian) {
                    ((ViewHolder1) holder).text.setTypeface(tf);
                }
            }
            else if (pos > 0) {

                ((ViewHolder2) holder).layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The keyboard is hidden before either navigating or toggling.
                        Helper.hideSoftKeyboard(activity);

                        // Browse mode: sends a PRODUCT_SELECT event with the product's id, name
                        // and group, plus price only when it is not null, then swaps in the
                        // product page fragment.
                        if (setProducts == null) {

                            if (pos < 0)
                                return;

                            Bundle bundle = new Bundle();
                            bundle.putInt("product_id", products.get(pos - 1).getId());
                            bundle.putString("product_name", products.get(pos - 1).getName());
                            bundle.putString("product_category", products.get(pos - 1).getGroup());
                            if (products.get(pos - 1).getPrice() != null)
                                bundle.putInt("price", products.get(pos - 1).getPrice());
                            bundle.putString("content_type", "PRODUCT");

                            ((MainActivity) activity).logEvents(bundle, "PRODUCT_SELECT");

                            Fragment fragment = ProductPageFragment.newInstance(products.get(pos - 1));

                            ((MainActivity) activity).getNavigationHandler().changeFragment(fragment);

                        } else {

                            // Set-building mode: a tap anywhere on the row runs the same toggle as
                            // tapping the check view.
                            System.out.println("adding product");

                            ((ViewHolder2) holder).ionicTextView.performClick();
                        }
                    }
                });


                // Only set-building rows make the check view visible; it is drawn checked when the
                // product's flag is set or a product with the same id is already in setProducts.
                if (setProducts != null) {

                    ((ViewHolder2) holder).ionicTextView.setVisibility(View.VISIBLE);

                    if (holder.getAdapterPosition() > -1 && (products.get(holder.getAdapterPosition() - 1).isSetChecked() || has(products.get(holder.getAdapterPosition() - 1)))) {

                        ((ViewHolder2) holder).ionicTextView.setText("\uf3ff");
                        ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#0C60EE"));

                    } else {

                        ((ViewHolder2) holder).ionicTextView.setText("\uf48a");
                        ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#aaaaaa"));
                    }

                    ((ViewHolder2) holder).ionicTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Re-read on click so the toggle acts on the row's current position
                            // rather than the one it had when bound.
                            int pos = holder.getAdapterPosition();

                            if (pos >= 0) {

                                // Checked as the row shows it: by the flag or by a same-id product
                                // already in setProducts.
                                if (products.get(pos - 1).isSetChecked() || has(products.get(pos - 1))) {

                                    products.get(pos - 1).setSetChecked(false);

                                    ((ViewHolder2) holder).ionicTextView.setText("\uf48a");
                                    ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#aaaaaa"));

                                    // Unchecking updates both setProducts and the set container,
                                    // with the instance the set holds, which may be another one
                                    // with the same id.
                                    Product product = products.get(pos - 1);
                                    // With no break, the loop keeps the last same-id match; with
                                    // no match, the row's own product is what gets passed on.
                                    for (Product p : setProducts)
                                        if (p.getId() == product.getId())
                                            product = p;
                                    setProducts.remove(product);

                                    generateSetActivity.removeProductFromSetContainer(product);

                                } else {

                                    // Checking sets the flag and passes the product to the
                                    // container; setProducts is not changed here, and the flag
                                    // alone makes the row count as checked.
                                    products.get(pos - 1).setSetChecked(true);

                                    ((ViewHolder2) holder).ionicTextView.setText("\uf3ff");
                                    ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#0C60EE"));

                                    generateSetActivity.addProductToSetContainer(products.get(pos - 1));
                                }
                            }
                        }
                    });
                }


                // The photo path is appended to the website_addr string; Picasso shows
                // empty_product until the image loads and skips its fade-in.
                Picasso.with(activity)
                        .load(activity.getResources().getString(R.string.website_addr) + products.get(position - 1).getPhoto())
                        .noFade()
                        .placeholder(R.drawable.empty_product)
                        .into(((ViewHolder2) holder).banner);


                // Tag 6 maps to soon, which hides every other label whatever the availability.
                if (convertTag(products.get(position - 1).getTag()).equals("soon")) {

                    ((ViewHolder2) holder).available.setVisibility(View.GONE);
                    ((ViewHolder2) holder).New.setVisibility(View.GONE);
                    ((ViewHolder2) holder).sale.setVisibility(View.GONE);
                    ((ViewHolder2) holder).soon.setVisibility(View.VISIBLE);
                } else {

                    ((ViewHolder2) holder).soon.setVisibility(View.GONE);

                    // An available product hides the availability view and shows new (tag 4) or
                    // sale (tags 2, 3, 5) by its tag; an unavailable product shows only the
                    // availability view.
                    if (products.get(position - 1).getAvailability()) {
                        ((ViewHolder2) holder).available.setVisibility(View.GONE);

                        if (convertTag(products.get(position - 1).getTag()).equals("new"))
                            ((ViewHolder2) holder).New.setVisibility(View.VISIBLE);
                        else
                            ((ViewHolder2) holder).New.setVisibility(View.GONE);

                        if (convertTag(products.get(position - 1).getTag()).equals("sale"))
                            ((ViewHolder2) holder).sale.setVisibility(View.VISIBLE);
                        else
                            ((ViewHolder2) holder).sale.setVisibility(View.GONE);
                    } else {
                        ((ViewHolder2) holder).available.setVisibility(View.VISIBLE);
                        ((ViewHolder2) holder).New.setVisibility(View.GONE);
                        ((ViewHolder2) holder).sale.setVisibility(View.GONE);
                        ((ViewHolder2) holder).soon.setVisibility(View.GONE);
                    }
                }

                // Falls back to the literal Not Found when the product has no store.
                if (products.get(position - 1).getStore() != null)
                    ((ViewHolder2) holder).brandName.setText(products.get(position - 1).getStore().getName());
                else
                    ((ViewHolder2) holder).brandName.setText("Not Found");


                // Three price cases: no price shows a fixed message; a price without productNews
                // shows it with the currency string; a productNews price shows in the discount
                // color with the original price struck through beside it, with its dash after it
                // in Persian and before it otherwise.
                if (products.get(position - 1).getPrice() == null) {

                    ((ViewHolder2) holder).price.setText("Price Not Available");
                    ((ViewHolder2) holder).price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
                    ((ViewHolder2) holder).discountPrice.setVisibility(View.GONE);

                } else if (products.get(position - 1).getProductNews() == null) {
                    ((ViewHolder2) holder).price.setText(Helper.putCommaInNumbers(products.get(position - 1).getPrice()) + " " + activity.getResources().getString(R.string.app_toman));

                    ((ViewHolder2) holder).price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));

                    ((ViewHolder2) holder).discountPrice.setVisibility(View.GONE);
                } else {
                    ((ViewHolder2) holder).price.setText(Helper.putCommaInNumbers(products.get(position - 1).getProductNews().getPrice()) + " " + activity.getResources().getString(R.string.app_toman));

                    ((ViewHolder2) holder).price.setTextColor(activity.getResources().getColor(R.color.app_red_discount));

                    ((ViewHolder2) holder).discountPrice.setText(isPersian ? Helper.putCommaInNumbers(products.get(position - 1).getPrice()) + " " + activity.getResources().getString(R.string.app_toman) + " - " : " - " + Helper.putCommaInNumbers(products.get(position - 1).getPrice()) + " " + activity.getResources().getString(R.string.app_toman));

                    ((ViewHolder2) holder).discountPrice.setPaintFlags(((ViewHolder2) holder).discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    ((ViewHolder2) holder).discountPrice.setVisibility(View.VISIBLE);
                }


                // Only Persian rows switch the price views to tf.
                if (isPersian) {
                    ((ViewHolder2) holder).price.setTypeface(tf);
                    ((ViewHolder2) holder).discountPrice.setTypeface(tf);
                }
            }
        }
    }

    /**
     * Linear search of setProducts by id that stops at the first match; an empty list gives false.
     * It is called only where setProducts is not null.
     */
    private boolean has(Product product) {

        boolean has = false;

        for (int i=0; i<setProducts.size(); i++){

            if (setProducts.get(i).getId() == product.getId()){

                has = true;
                break;
            }
        }

        return has;
    }

    /**
     * Maps tag codes to label names: 2, 3 and 5 give sale, 4 gives new, 6 gives soon, and any
     * other value gives an empty string, so no tag label shows. Example: tag 4 on an available
     * product shows New and hides Sale.
     */
    public String convertTag(int tag) {

        String str = "";

        switch (tag) {

            case 2:
            case 3:
            case 5:
                str = "sale";
                break;

            case 4:
                str = "new";
                break;

            case 6:
                str = "soon";
                break;
        }

        return str;
    }

    /**
     * One row per product, counting the negative-id marker, plus the title row, which row 0 always
     * is, even while the title is empty.
     */
    @Override
    public int getItemCount() {

        int size = 0;

        // A null product list leaves only the title row, a count of 1.
        if (products != null)
            size += products.size();

        size ++;


        return size;
    }

    /**
     * Holder for the title row.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {

        public HelveticaTextView text;

        public ViewHolder1(View itemView) {
            super(itemView);

            text = (HelveticaTextView) itemView.findViewById(R.id.elastic_search_inner_title_text);
        }
    }

    /**
     * Holder for a product row; layout is the whole row used as the tap target, and ionicTextView
     * is the check toggle.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder{

        public HelveticaTextView price;
        public HelveticaTextView discountPrice;
        public ImageView banner;
        public MyriadLightTextView soon;
        public MyriadLightTextView New;
        public MyriadLightTextView sale;
        public MyriadLightTextView available;
        public HelveticaTextView brandName;
        public IonicTextView ionicTextView;
        public LinearLayout layout;

        public ViewHolder2(View v){
            super(v);

            ionicTextView = (IonicTextView) v.findViewById(R.id.show_searched_products_adapter_check);
            banner = (ImageView) v.findViewById(R.id.show_searched_products_adapter_banner);
            price = (HelveticaTextView) v.findViewById(R.id.show_searched_products_adapter_price);
            discountPrice = (HelveticaTextView) v.findViewById(R.id.show_searched_products_adapter_discount_price);
            brandName = (HelveticaTextView) v.findViewById(R.id.show_searched_products_adapter_brand_name);
            available = (MyriadLightTextView) v.findViewById(R.id.show_searched_products_adapter_availability);
            sale = (MyriadLightTextView) v.findViewById(R.id.show_searched_products_adapter_sale);
            soon = (MyriadLightTextView) v.findViewById(R.id.show_searched_products_adapter_soon);
            New = (MyriadLightTextView) v.findViewById(R.id.show_searched_products_adapter_new);
            layout = (LinearLayout) v.findViewById(R.id.show_searched_products_adapter);
        }
    }

    /**
     * Holder for the footer, which switches between its reload and progress views.
     */
    class ViewHolder3 extends RecyclerView.ViewHolder {

        public LinearLayout reload;
        public LinearLayout progress;

        public ViewHolder3(View v) {
            super(v);

            reload = (LinearLayout) v.findViewById(R.id.reload);
            progress = (LinearLayout) v.findViewById(R.id.progress);
        }
    }
}
