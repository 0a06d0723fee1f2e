/*
 * Feeds a vertical list that starts with a horizontal strip of categories, then an optional title
 * row, then one card per product. The list ends with a loading or retry footer when the last
 * product is a placeholder with a negative id. Each position maps to a product index by
 * subtracting two when the title is non-empty and one otherwise, and getItemViewType,
 * onBindViewHolder, setListItems and the footer's removal all rely on that same offset. Filter and
 * sort values set on the adapter are passed to the inner strip adapter each time the strip row
 * binds. When setProducts is non-null, cards stop opening a product page and instead toggle the
 * product in a set through generateSetActivity.
 */
package recyclerAdapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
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

import fragment.ElasticSearchStoreCategoriesFragment;
import fragment.ProductPageFragment;
import fragment.TestCategories;

import helper.Helper;

import java.util.ArrayList;

import model.NewCategory;
import model.Product;

/**
 * View types are 0 for the category strip, 1 for the title, 2 for a product card and 3 for the
 * footer; getItemViewType and onCreateViewHolder must agree on these numbers.
 */
public class ElasticSearchStoreCategoriesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Categories are handed unchanged to the inner strip adapter when it is first built.
     */
    ArrayList<NewCategory> categories;
    /**
     * Backing list for product cards. A trailing entry with id -1 or -2 is a placeholder drawn as
     * the footer, not as a card; getItemCount treats a null list as empty.
     */
    ArrayList<Product> products = new ArrayList<>();
    /**
     * A non-null value switches cards into set-picking mode; it holds the products already in the
     * set, matched by id in has().
     */
    ArrayList<Product> setProducts=null;
    String title;
    GenerateSet generateSetActivity;
    AppCompatActivity activity;
    ElasticSearchStoreCategoriesFragment storeFragment;
    TestCategories test;
    /**
     * Inner strip adapter, built lazily on the first bind of row 0 and kept for later binds.
     */
    ElasticSearchStoreCategoryItemRecyclerView adapter;
    String gender;
    Typeface tf;
    /**
     * Filter and sort values are only stored here; they reach the strip adapter on the next bind
     * of row 0.
     */
    String selected_store ="";
    String selected_color="";
    Integer selected_min;
    Integer selected_max;
    String sort ="all";
    Integer store_id;
    Integer discount_id;
    /**
     * True when the device locale language is "fa". In that case the loaded typeface is applied to
     * title and price text, and the struck-out old price puts its dash after the amount.
     */
    boolean isPersian =false;


    /**
     * Starts with an empty product list. The typeface is read from assets once here so every bind
     * reuses the same instance.
     */
    public ElasticSearchStoreCategoriesRecyclerAdapter(Integer store_id, Integer discount_id, AppCompatActivity activity, ArrayList<NewCategory> categories, String title, String gender){
        this.store_id = store_id;
        this.discount_id = discount_id;
        this.activity = activity;
        this.categories = categories;
        this.title = title;
        this.gender = gender;
        tf = Typeface.createFromAsset(activity.getAssets(),"fonts/IRANSans_Light.ttf");
        isPersian = this.activity.getResources().getConfiguration().locale.getLanguage().equals("fa");

    }
    /**
     * Works like the other constructor but takes an initial product list, which may end with a
     * footer placeholder.
     */
    public ElasticSearchStoreCategoriesRecyclerAdapter(Integer store_id, Integer discount_id, AppCompatActivity activity, ArrayList<NewCategory> categories, ArrayList<Product> products, String title, String gender){
        this.store_id = store_id;
        this.discount_id = discount_id;
        this.activity = activity;
        this.categories = categories;
        this.products = products;
        this.title = title;
        this.gender = gender;
        tf = Typeface.createFromAsset(activity.getAssets(),"fonts/IRANSans_Light.ttf");
        isPersian = this.activity.getResources().getConfiguration().locale.getLanguage().equals("fa");

    }

    /**
     * No change notification is sent here, yet switching between an empty and a non-empty title
     * changes getItemCount and shifts every product's position by one.
     */
    public void setTitle(String newTitle){
        this.title = newTitle;
    }

    /**
     * Sets the fragment asked to reload when the footer's retry is tapped; it takes priority over
     * the TestCategories fragment.
     */
    public void setFragment(ElasticSearchStoreCategoriesFragment fragment){
        this.storeFragment = fragment;
    }
    public void setFragment(TestCategories fragment){
        this.test = fragment;
    }


    /**
     * Appends a page of products and notifies one insertion per item at the list's last position.
     * Example with a title: going from 4 to 5 products notifies position 5 + 1 = 6, the new last
     * row of 7. When products is null the given list is adopted as is and nothing is notified.
     */
    public void setListItems(ArrayList<Product> listItems){
        if (products == null)
        {
            products = listItems;
        }
        else {
            for (int i =0 ; i<listItems.size(); i ++){
                products.add(listItems.get(i));
                notifyItemInserted(products.size() + ((title!=null && !title.isEmpty())?1:0));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = 2;
        // Footer test: the row must be the last one, lie past the strip and title, and map to a
        // product with a negative id. Example with a title and 3 products, the last with id -1:
        // the count is 5, position 4 equals 3 + 1, is above 1 and maps to index 2, so the row gets
        // type 3.
        if (products.size() + ((title!=null && !title.isEmpty())?1:0) == position && position > ((title!=null && !title.isEmpty())?1:0) && products.get(position - ((title!=null && !title.isEmpty())?2:1)).getId() < 0){
            type = 3;
        }
        else {
            // Row 0 is always the strip. Row 1 is the title only when the title is non-empty;
            // otherwise it keeps type 2 and is a product card.
            switch (position){
                case 0: {
                    type = 0;
                    break;
                }
                case 1:{
                    if (title!=null && !title.isEmpty()){
                        type = 1;
                    }

                    break;
                }

            }
        }
        return type;
    }

    public void setSelected_store(String store){
        this.selected_store = store;
    }

    public void setSelected_color(String color){
        this.selected_color = color;
    }

    public void setSelected_min(int min){
        this.selected_min = min;
    }

    public void setSelected_max(int max){
        this.selected_max = max;
    }

    public void setSort(String sortBy){
        this.sort = sortBy;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // All four layouts are inflated on each call and only the one matching viewType is
        // wrapped; any type other than 0, 1 or 3 gets a product card.
        View stripView = LayoutInflater.from(activity).inflate(R.layout.elastic_search_inner_recycler_view, parent, false);
        View titleView = LayoutInflater.from(activity).inflate(R.layout.elastic_search_inner_title, parent, false);
        View productView = LayoutInflater.from(activity).inflate(R.layout.show_searched_products_adapter, parent, false);
        View footerView = LayoutInflater.from(activity).inflate(R.layout.progress_layout, parent, false);

        switch (viewType) {

            case 0: {
                holder = new ViewHolder0(stripView);
                break;
            }

            case 1: {
                holder = new ViewHolder1(titleView);
                break;
            }

            case 3: {
                holder = new ViewHolder3(footerView);
                break;
            }

            default: {
                holder = new ViewHolder2(productView);

                break;
            }
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Uses the same footer test as getItemViewType, so this branch binds exactly the rows
        // created as ViewHolder3.
        if (products.size() + ((title!=null && !title.isEmpty())?1:0) == position && position > ((title!=null && !title.isEmpty())?1:0) && products.get(position - ((title!=null && !title.isEmpty())?2:1)).getId() < 0) {

            ((ViewHolder3) holder).reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drops the placeholder product that stands for the footer, then asks the
                    // fragment set through setFragment to load again.
                    products.remove(products.size() - 1);
                    // Removal is reported at the footer's old position. Example with a title and 5
                    // entries: the footer sat at 6; after the placeholder is dropped the size is
                    // 4, and 4 + 2 = 6.
                    notifyItemRemoved(products.size() + ((title!=null && !title.isEmpty())?2:1));
                    // storeFragment is preferred; test is used only when no store fragment was
                    // set.
                    if (storeFragment != null)
                        storeFragment.reload();
                    else
                        test.reload();
                }
            });

            // Id -1 shows the spinner and hides retry, and -2 shows retry and hides the spinner.
            // Any other negative id leaves both views as they were.
            if (products.get(position - ((title!=null && !title.isEmpty())?2:1)).getId() == -1) {
                System.out.println("ID = -1");
                ((ViewHolder3) holder).reload.setVisibility(View.GONE);
                ((ViewHolder3) holder).progress.setVisibility(View.VISIBLE);

            } else if (products.get(position - ((title!=null && !title.isEmpty())?2:1)).getId() == -2) {
                System.out.println("ID = -2");
                ((ViewHolder3) holder).reload.setVisibility(View.VISIBLE);
                ((ViewHolder3) holder).progress.setVisibility(View.GONE);
            }
        }
        else if (position == 0){

           // A recycled strip holder keeps its layout manager, so a horizontal one is set only the
           // first time.
           if (((ViewHolder0) holder).recyclerView.getLayoutManager() == null) {
                ((ViewHolder0) holder).recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            }

            // Built once and reused, so the same instance keeps serving the strip across rebinds.
            if (adapter == null){
                adapter = new ElasticSearchStoreCategoryItemRecyclerView(activity, categories, gender, store_id, discount_id, setProducts, generateSetActivity);
                System.out.println("Null bood");
            }

            // Filters are pushed on every bind so the strip reflects the latest values given to
            // this adapter's setters.
            adapter.setSelected_store(selected_store);
            adapter.setSelected_color(selected_color);
            adapter.setSelected_min(selected_min);
            adapter.setSelected_max(selected_max);
            adapter.setSort(sort);

            // A holder that already has an adapter only gets a data refresh instead of being
            // attached again.
            if (((ViewHolder0) holder).recyclerView.getAdapter() == null){
                ((ViewHolder0) holder).recyclerView.setAdapter(adapter);
            }
            else {
                adapter.notifyDataSetChanged();
            }

        }
        else if (position == 1 && holder.getItemViewType() == 1) {
            ((ViewHolder1) holder).text.setText(title);
            // The typeface is replaced only for Persian; otherwise the title keeps the one from
            // its layout.
            if (isPersian)
                ((ViewHolder1) holder).text.setTypeface(tf);
        }
        else if (position == 1 && holder.getItemViewType() == 2) {

            ((ViewHolder2) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Without a title, row 1 maps to index 0, so this whole branch works on
                    // products.get(0).
                    Helper.hideSoftKeyboard(activity);
                    // Outside set mode, the tap logs a PRODUCT_SELECT event and opens the product
                    // page; the activity must be a MainActivity for both calls. In set mode the
                    // tap acts as a tap on the check icon.
                    if (setProducts == null) {
                        // This event carries no price key, unlike the one sent from cards in later
                        // rows.
                        Bundle params = new Bundle();
                        params.putInt("product_id", products.get(0).getId());
                        params.putString("product_name", products.get(0).getName());
                        params.putString("product_category", products.get(0).getGroup());
                        params.putString("GENDER", gender);
                        params.putString("content_type", "PRODUCT");


                        ((MainActivity) activity).logEvents(params, "PRODUCT_SELECT");

                        Fragment currentFragment = ProductPageFragment.newInstance(products.get(0));
                        ((MainActivity) activity).getNavigationHandler().changeFragment(currentFragment);
                    }

                    else {
                        System.out.println("adding product");
                        ((ViewHolder2) holder).ionicTextView.performClick();
                    }

                }
            });


            // In set mode the check icon shows as selected when the product is flagged or its id
            // is already in setProducts; otherwise it shows the grey glyph.
            if (setProducts !=null){
                ((ViewHolder2) holder).ionicTextView.setVisibility(View.VISIBLE);
                if (!products.get(0).isSetChecked() && !has(products.get(0))){
                    ((ViewHolder2) holder).ionicTextView.setText("\uf48a");
                    ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#aaaaaa"));
                }

                else {
                    ((ViewHolder2) holder).ionicTextView.setText("\uf3ff");
                    ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#0C60EE"));
                }

                ((ViewHolder2) holder).ionicTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a selected product unselects it: the flag is cleared, the icon
                        // is reset, and the matching set entry is removed both locally and from
                        // generateSetActivity.
                        if (products.get(0).isSetChecked() || has(products.get(0))){
                            products.get(0).setSetChecked(false);
                            ((ViewHolder2) holder).ionicTextView.setText("\uf48a");
                            ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#aaaaaa"));
                            // The set holds its own copy of a product picked on an earlier visit.
                            Product chosen = products.get(0);
                            // The last entry with a matching id wins. If none matches, the
                            // adapter's own instance is removed and passed on.
                            for (Product p : setProducts)
                                if (p.getId() == chosen.getId())
                                    chosen = p;
                            setProducts.remove(chosen);
                            generateSetActivity.removeProductFromSetContainer(chosen);
                       }

                        else {
                            // Selecting only flags the product and hands it to
                            // generateSetActivity; setProducts is not appended here, so the flag
                            // alone marks it as selected on the next bind.
                            products.get(0).setSetChecked(true);
                            ((ViewHolder2) holder).ionicTextView.setText("\uf3ff");
                            ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#0C60EE"));
                            generateSetActivity.addProductToSetContainer(products.get(0));
                        }

                    }
                });
            }

            // The image URL is the website_addr string resource followed by the product's photo
            // path; empty_product shows while the image loads.
            Picasso.with(activity).load(activity.getResources().getString(R.string.website_addr) + products.get(0).getPhoto()).noFade().placeholder(R.drawable.empty_product).into(((ViewHolder2) holder).banner);

            // The availability label is shown when getAvailability() is false and hidden
            // otherwise, so recycled cards never keep a stale label.
            if (!products.get(0).getAvailability()) {
                ((ViewHolder2) holder).available.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder2) holder).available.setVisibility(View.GONE);
            }

            // A missing store shows the literal "Not Found" instead of a brand name.
            if (products.get(0).getStore() != null) {
                ((ViewHolder2) holder).brandName.setText(products.get(0).getStore().getName());
            } else {
                ((ViewHolder2) holder).brandName.setText("Not Found");
            }

            // There are three price cases. A null price shows fixed text; a product without
            // productNews shows the plain price; otherwise the productNews price is shown in the
            // discount colour, with the regular price struck through beside it.
            if (products.get(0).getPrice() == null) {
                ((ViewHolder2) holder).price.setText("Price Not Available");
                ((ViewHolder2) holder).price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
                ((ViewHolder2) holder).discountPrice.setVisibility(View.GONE);
            } else {
                if (products.get(0).getProductNews() == null) {
                    ((ViewHolder2) holder).price.setText(Helper.putCommaInNumbers(products.get(0).getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
                    ((ViewHolder2) holder).price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
                    ((ViewHolder2) holder).discountPrice.setVisibility(View.GONE);

                } else {
                    ((ViewHolder2) holder).price.setText(Helper.putCommaInNumbers(products.get(0).getProductNews().getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
                    ((ViewHolder2) holder).price.setTextColor(activity.getResources().getColor(R.color.app_red_discount));
                    String oldPrice;
                    // The dash goes after the amount for Persian and before it otherwise, as in
                    // "<price> <currency> - " versus " - <price> <currency>".
                    if (isPersian) {
                        oldPrice = Helper.putCommaInNumbers(products.get(0).getPrice()) + " " + activity.getResources().getString(R.string.app_toman) + " - ";
                    }
                    else {
                        oldPrice = " - " + Helper.putCommaInNumbers(products.get(0).getPrice()) + " " + activity.getResources().getString(R.string.app_toman);
                    }
                    ((ViewHolder2) holder).discountPrice.setText(oldPrice);
                    ((ViewHolder2) holder).discountPrice.setPaintFlags(((ViewHolder2) holder).discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    ((ViewHolder2) holder).discountPrice.setVisibility(View.VISIBLE);
                }
            }

            // The typeface is set only for Persian, so otherwise the price views keep the one from
            // their layout.
            if (isPersian) {
                ((ViewHolder2) holder).price.setTypeface(tf);
                ((ViewHolder2) holder).discountPrice.setTypeface(tf);
            }
        }
        else if (position > 1) {

            ((ViewHolder2) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Helper.hideSoftKeyboard(activity);
                    // The position is read at click time because rows may have shifted since
                    // binding. For a row being removed the value is -1, and outside set mode the
                    // tap then does nothing.
                    final int pos = holder.getAdapterPosition();
                    if (setProducts == null){
                        if (pos >= 0) {
                            Bundle params = new Bundle();
                            params.putInt("product_id", products.get(pos - ((title!=null && !title.isEmpty())?2:1)).getId());
                            params.putString("product_name", products.get(pos - ((title!=null && !title.isEmpty())?2:1)).getName());
                            params.putString("product_category", products.get(pos - ((title!=null && !title.isEmpty())?2:1)).getGroup());
                            // The price is added only when present, because unboxing a null
                            // Integer for putInt would throw.
                            if (products.get(pos - ((title!=null && !title.isEmpty())?2:1)).getPrice() != null)
                                params.putInt("price", products.get(pos - ((title!=null && !title.isEmpty())?2:1)).getPrice());
                            params.putString("GENDER", gender);
                            params.putString("content_type", "PRODUCT");


                            ((MainActivity) activity).logEvents(params, "PRODUCT_SELECT");


                            Fragment currentFragment = ProductPageFragment.newInstance(products.get(pos - ((title!=null && !title.isEmpty())?2:1)));
                            ((MainActivity) activity).getNavigationHandler().changeFragment(currentFragment);

                        }
                    }
                    else {
                        System.out.println("adding product");
                        ((ViewHolder2) holder).ionicTextView.performClick();
                    }

                }
            });


            // Uses the same set-mode icon logic as row 1, but the product is looked up from the
            // holder's current adapter position each time.
            if (setProducts !=null){
                ((ViewHolder2) holder).ionicTextView.setVisibility(View.VISIBLE);
                if (!products.get(holder.getAdapterPosition() - ((title!=null && !title.isEmpty())?2:1)).isSetChecked() && !has(products.get(holder.getAdapterPosition() - ((title!=null && !title.isEmpty())?2:1)))){
                    ((ViewHolder2) holder).ionicTextView.setText("\uf48a");
                    ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#aaaaaa"));
                }

                else {
                    ((ViewHolder2) holder).ionicTextView.setText("\uf3ff");
                    ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#0C60EE"));
                }

                ((ViewHolder2) holder).ionicTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (products.get(holder.getAdapterPosition() - ((title!=null && !title.isEmpty())?2:1)).isSetChecked() || has(products.get(holder.getAdapterPosition() - ((title!=null && !title.isEmpty())?2:1)))){
                            products.get(holder.getAdapterPosition() - ((title!=null && !title.isEmpty())?2:1)).setSetChecked(false);
                            ((ViewHolder2) holder).ionicTextView.setText("\uf48a");
                            ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#aaaaaa"));
                            // The set holds its own copy of a product picked on an earlier visit.
                            Product chosen = products.get(holder.getAdapterPosition() - ((title!=null && !title.isEmpty())?2:1));
                            // Uses the same id lookup as for row 1: the last match wins, and
                            // otherwise the adapter's own instance is removed and passed on.
                            for (Product p : setProducts)
                                if (p.getId() == chosen.getId())
                                    chosen = p;
                            setProducts.remove(chosen);
                            generateSetActivity.removeProductFromSetContainer(chosen);
                        }

                        else {
                            products.get(holder.getAdapterPosition() - ((title!=null && !title.isEmpty())?2:1)).setSetChecked(true);
                            ((ViewHolder2) holder).ionicTextView.setText("\uf3ff");
                            ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#0C60EE"));
                            generateSetActivity.addProductToSetContainer(products.get(holder.getAdapterPosition() - ((title!=null && !title.isEmpty())?2:1)));
                        }

                    }
                });
            }

            // Unlike row 1, this load keeps Picasso's fade-in.
            Picasso.with(activity).load(activity.getResources().getString(R.string.website_addr) + products.get(position - ((title!=null && !title.isEmpty())?2:1)).getPhoto()).placeholder(R.drawable.empty_product).into(((ViewHolder2) holder).banner);

            if (!products.get(position - ((title!=null && !title.isEmpty())?2:1)).getAvailability()) {
                ((ViewHolder2) holder).available.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder2) holder).available.setVisibility(View.GONE);
            }

            if (products.get(position - ((title!=null && !title.isEmpty())?2:1)).getStore() != null) {
                ((ViewHolder2) holder).brandName.setText(products.get(position - ((title!=null && !title.isEmpty())?2:1)).getStore().getName());
            } else {
                ((ViewHolder2) holder).brandName.setText("Not Found");
            }

            // Uses the same three price cases as row 1, with the product index equal to the
            // position minus two, or minus one without a title. Example: with a title, position 5
            // shows products.get(3).
            if (products.get(position - ((title!=null && !title.isEmpty())?2:1)).getPrice() == null) {
                ((ViewHolder2) holder).price.setText("Price Not Available");
                ((ViewHolder2) holder).price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
                ((ViewHolder2) holder).discountPrice.setVisibility(View.GONE);
            } else {
                if (products.get(position - ((title!=null && !title.isEmpty())?2:1)).getProductNews() == null) {
                    ((ViewHolder2) holder).price.setText(Helper.putCommaInNumbers(products.get(position - ((title!=null && !title.isEmpty())?2:1)).getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
                    ((ViewHolder2) holder).price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
                    ((ViewHolder2) holder).discountPrice.setVisibility(View.GONE);

                } else {
                    ((ViewHolder2) holder).price.setText(Helper.putCommaInNumbers(products.get(position - ((title!=null && !title.isEmpty())?2:1)).getProductNews().getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
                    ((ViewHolder2) holder).price.setTextColor(activity.getResources().getColor(R.color.app_red_discount));
                    String oldPrice;
                    if (isPersian) {
                        oldPrice = Helper.putCommaInNumbers(products.get(position - ((title!=null && !title.isEmpty())?2:1)).getPrice()) + " " + activity.getResources().getString(R.string.app_toman) + " - ";
                    }
                    else {
                        oldPrice = " - " + Helper.putCommaInNumbers(products.get(position - ((title!=null && !title.isEmpty())?2:1)).getPrice()) + " " + activity.getResources().getString(R.string.app_toman);
                    }
                    ((ViewHolder2) holder).discountPrice.setText(oldPrice);
                    ((ViewHolder2) holder).discountPrice.setPaintFlags(((ViewHolder2) holder).discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    ((ViewHolder2) holder).discountPrice.setVisibility(View.VISIBLE);
                }
            }

            if (isPersian) {
                ((ViewHolder2) holder).price.setTypeface(tf);
                ((ViewHolder2) holder).discountPrice.setTypeface(tf);
            }
        }
    }


    /**
     * Refreshes the strip's first item, but only for position 1 and only once the strip adapter
     * exists.
     */
    public void Notify(int position){
        if(adapter != null && position == 1)
            adapter.notifyItemChanged(0);
    }

    /**
     * Linear scan by id, so a different Product instance with the same id counts as present.
     * setProducts must be non-null, and every caller checks that first.
     */
    private boolean has(Product p){
        for (int i =0; i<setProducts.size(); i++){
            if (setProducts.get(i).getId() == p.getId())
                return true;
        }
        return false;
    }
    /**
     * Ids equal positions, so an item's id changes whenever rows before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    //RETURN THE TYPE OF PRODUCT
    public String convertTag(int tag) {

        // Maps a tag code to a label: 2, 3 and 5 give "sale", 4 gives "new", 6 gives "soon", and
        // any other value gives an empty string.
        switch (tag) {
            case 2: {
                return "sale";
            }

            case 3: {
                return "sale";
            }

            case 4: {
                return "new";
            }

            case 5: {
                return "sale";
            }

            case 6: {
                return "soon";
            }

            default:
                return "";
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 products with a title give 12 rows (strip, title, 10 cards), with the footer
        // placeholder counting as one of the products. With no products and no title there is
        // still 1 row, the strip.
        int count = 0;
        if (products != null)
            count += products.size();
        if (title!=null && !title.isEmpty())
            count += 2;
        else
            count += 1;
        return count;
    }

    /**
     * Holder for the title row; only its text is bound.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder{

        public HelveticaTextView text;
        public LinearLayout main;

        public ViewHolder1(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.elastic_search_inner_title_text);
            main = itemView.findViewById(R.id.elastic_search_inner_title_main);
        }
    }

    /**
     * Holder for row 0, wrapping the horizontal category strip.
     */
    class ViewHolder0 extends RecyclerView.ViewHolder{

        public RecyclerView recyclerView;

        public ViewHolder0(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.elastic_search_inner_recycler_view_recycler_view);

        }
    }

    /**
     * Holder for a product card; onBindViewHolder makes the check icon visible only in set mode.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {

        public ImageView banner;
        public HelveticaTextView price;
        public HelveticaTextView discountPrice;
        public HelveticaTextView brandName;
        public MyriadLightTextView available;
        public MyriadLightTextView sale;
        public MyriadLightTextView soon;
        public MyriadLightTextView New;
        public LinearLayout layout;
        public IonicTextView ionicTextView;

        public ViewHolder2(View itemView) {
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

    /**
     * Holder for the footer; onBindViewHolder shows exactly one of reload or progress for ids -2
     * and -1.
     */
    class ViewHolder3 extends RecyclerView.ViewHolder {

        public LinearLayout reload;
        public LinearLayout progress;

        public ViewHolder3(View itemView) {
            super(itemView);
            reload = (LinearLayout) itemView.findViewById(R.id.reload);
            progress = (LinearLayout) itemView.findViewById(R.id.progress);

        }
    }
}
