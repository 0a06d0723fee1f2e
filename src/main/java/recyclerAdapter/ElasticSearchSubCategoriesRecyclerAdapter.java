/*
 * Builds a vertical search list whose rows are, in order, a horizontal strip of subcategories, a
 * title row, one row per product, and optionally a loading-or-reload footer. The footer exists
 * only when the last product has a negative id, which acts as a sentinel: -1 shows progress and -2
 * shows a reload control that calls back into the fragment given by setFragment. Filter and sort
 * values set here are copied into a nested ElasticSearchSubCategoryItemRecyclerAdapter whenever
 * the strip row binds. A non-null setProducts switches product rows from opening a product page to
 * a check toggle that adds or removes products through generateSetActivity.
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

import fragment.ElasticSearchSubCategoriesFragment;
import fragment.ProductPageFragment;

import helper.Helper;

import java.util.ArrayList;

import model.NewCategory;
import model.Product;

public class ElasticSearchSubCategoriesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    AppCompatActivity activity;
    ArrayList<Product> products;
    String title;
    int group_id;
    String gender;
    ArrayList<NewCategory> subCategories;
    ElasticSearchSubCategoryItemRecyclerAdapter adapter;
    /**
     * These stay null until their setters run; the int setters box the values, and each strip bind
     * hands them unchanged to the nested adapter.
     */
    Integer selected_max, selected_min;
    /**
     * Filters default to empty and sort to "all". These values, together with storeId and
     * discountId, are only forwarded to the strip adapter and are never applied to this list's own
     * products.
     */
    String selected_store = "";
    String selected_color = "";
    String sort = "all";
    ElasticSearchSubCategoriesFragment subCategoriesFragment;
    boolean isPersian = false;
    /**
     * Loaded once in the constructor. It is applied to the title and price texts only when the
     * device language is "fa".
     */
    Typeface tf;
    private Integer storeId;
    private Integer discountId;
    /**
     * This is null outside set-building mode. Whether it is null decides what product rows do when
     * tapped, and has() scans it by product id.
     */
    ArrayList<Product> setProducts;
    GenerateSet generateSetActivity;

    public ElasticSearchSubCategoriesRecyclerAdapter(AppCompatActivity activity,
                                                     ArrayList<Product> products, int group_id, String title, String gender, ArrayList<NewCategory> subCategories,
                                                     ArrayList<Product> setProducts, GenerateSet generateSetActivity) {
        this.activity = activity;
        this.products = products;
        this.title = title;
        this.group_id = group_id;
        this.gender = gender;
        this.subCategories = subCategories;
        this.setProducts = setProducts;
        this.generateSetActivity = generateSetActivity;
        tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
        isPersian = activity.getResources().getConfiguration().locale.getLanguage().equals("fa");
    }

    public void setFragment(ElasticSearchSubCategoriesFragment fragment) {
        this.subCategoriesFragment = fragment;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

    public void setDiscountId(Integer discountId) {
        this.discountId = discountId;
    }

    // 0: subcategory strip, 1: title, 2: product, 3: loading/reload footer
    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are fixed rows, so product i sits at position i + 2. A footer needs
        // position to equal products.size() + 1, the last row, and that product's id to be below
        // zero. For example, with 4 entries whose last id is -1, position 5 gives type 3 and
        // positions 2 to 4 give type 2. When products is empty, size + 1 equals 1, and the
        // position > 1 check keeps products.get(-1) from being read.
        int type = 0;

        if ((products.size() + 1 == position) && position > 1 && products.get(position - 2).getId() < 0)
            type = 3;
        else
            switch (position) {
                case 0:
                    type = 0;
                    break;
                case 1:
                    type = 1;
                    break;
                default:
                    type = 2;
            }

        return type;
    }

    public void setSelected_store(String store) {
        this.selected_store = store;
    }

    public void setSelected_color(String color) {
        this.selected_color = color;
    }

    public void setSelected_min(int min) {
        this.selected_min = min;
    }

    public void setSelected_max(int max) {
        this.selected_max = max;
    }

    public void setSort(String sortBy) {
        this.sort = sortBy;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View stripView = LayoutInflater.from(activity).inflate(R.layout.elastic_search_inner_recycler_view, parent, false);
        View titleView = LayoutInflater.from(activity).inflate(R.layout.elastic_search_inner_title, parent, false);
        View productView = LayoutInflater.from(activity).inflate(R.layout.show_searched_products_adapter, parent, false);
        View footerView = LayoutInflater.from(activity).inflate(R.layout.progress_layout, parent, false);

        RecyclerView.ViewHolder viewHolder = null;
        // Each view type maps to its own holder class. Any other value falls back to a product
        // row.
        switch (viewType) {
            case 0:
                viewHolder = new ViewHolder0(stripView);
                break;
            case 1:
                viewHolder = new ViewHolder1(titleView);
                break;
            case 2:
                viewHolder = new ViewHolder2(productView);
                break;
            case 3:
                viewHolder = new ViewHolder3(footerView);
                break;
            default:
                viewHolder = new ViewHolder2(productView);
        }

        return viewHolder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This is the same footer test as in getItemViewType, so the holder in this branch is the
        // ViewHolder3 created for type 3.
        if ((products.size() + 1 == position) && position > 1 && products.get(position - 2).getId() < 0) {
            ((ViewHolder3) holder).reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sentinel entry is dropped before the fragment is asked to reload. After
                    // removal the size is one smaller, so size + 2 is the footer's former
                    // position: with 5 entries the footer sat at 6, and after the removal 4 + 2 =
                    // 6.
                    products.remove(products.size() - 1);
                    notifyItemRemoved(products.size() + 2);
                    subCategoriesFragment.reload();
                }
            });
            // Id -1 shows only the progress view and -2 shows only the reload control. Any other
            // negative id leaves both views as the recycled holder had them.
            if (products.get(position - 2).getId() == -1) {
                System.out.println("ID = -1");
                ((ViewHolder3) holder).reload.setVisibility(View.GONE);
                ((ViewHolder3) holder).progress.setVisibility(View.VISIBLE);
            } else if (products.get(position - 2).getId() == -2) {
                System.out.println("ID = -2");
                ((ViewHolder3) holder).reload.setVisibility(View.VISIBLE);
                ((ViewHolder3) holder).progress.setVisibility(View.GONE);
            }

        } else {
            switch (position) {
                case 0:
                    System.err.println(((ViewHolder0) holder).recyclerView.getLayoutManager() == null);
                    // A recycled strip holder keeps its layout manager and adapter, so each is
                    // attached only once. The horizontal manager lays the subcategories out in one
                    // scrolling row.
                    if (((ViewHolder0) holder).recyclerView.getLayoutManager() == null)
                        ((ViewHolder0) holder).recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                    // The nested adapter is created on the first strip bind and reused after that.
                    // Its subcategories, group id, gender and set state are therefore fixed at
                    // that moment.
                    if (adapter == null) {
                        adapter = new ElasticSearchSubCategoryItemRecyclerAdapter(activity, subCategories, group_id, gender, setProducts, generateSetActivity);
                        System.out.println("Null bood");
                    }
                    // Filters are pushed on every strip bind. New values from this adapter's
                    // setters reach the strip on its next bind, and the strip passes them to the
                    // fragment a tile opens.
                    adapter.setSelected_store(selected_store);
                    adapter.setSelected_color(selected_color);
                    adapter.setSelected_min(selected_min);
                    adapter.setSelected_max(selected_max);
                    adapter.setSort(sort);
                    adapter.setStoreId(storeId);
                    adapter.setDiscountId(discountId);
                    if (((ViewHolder0) holder).recyclerView.getAdapter() == null) {
                        ((ViewHolder0) holder).recyclerView.setAdapter(adapter);
                        System.out.println("Null bood 2");
                    }
                    break;
                case 1:
                    ((ViewHolder1) holder).text.setText(title);
                    if (isPersian)
                        ((ViewHolder1) holder).text.setTypeface(tf);
                    break;
                default: {
                    // The offset of 2 skips the two fixed rows. Both click listeners below act on
                    // this captured product.
                    final Product product = products.get(holder.getAdapterPosition() - 2);
                    final ViewHolder2 viewHolder2 = (ViewHolder2) holder;


                    ((ViewHolder2) holder).layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Helper.hideSoftKeyboard(activity);
                            // In set-building mode, a tap on the row is routed through
                            // performClick to the check toggle, so both share one add-or-remove
                            // path. Otherwise the tap logs a PRODUCT_SELECT event, adding price
                            // only when it is known, and opens the product page through
                            // MainActivity's navigation handler. This requires the activity to be
                            // a MainActivity.
                            if (setProducts != null || product == null) {
                                System.out.println("adding product");
                                viewHolder2.ionicTextView.performClick();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("product_id", product.getId());
                                bundle.putString("product_name", product.getName());
                                bundle.putString("product_category", product.getGroup());
                                if (product.getPrice() != null)
                                    bundle.putInt("price", product.getPrice());
                                bundle.putString("GENDER", gender);
                                bundle.putString("content_type", "PRODUCT");
                                ((MainActivity) activity).logEvents(bundle, "PRODUCT_SELECT");
                                Fragment fragment = ProductPageFragment.newInstance(product);
                                ((MainActivity) activity).getNavigationHandler().changeFragment(fragment);
                            }
                        }
                    });

                    // Outside set-building mode, the toggle's visibility and listener are not
                    // touched here.
                    if (setProducts != null) {
                        ((ViewHolder2) holder).ionicTextView.setVisibility(View.VISIBLE);

                        // A product counts as chosen either by its own flag or by an id match in
                        // setProducts. The id match covers a product picked earlier whose object
                        // here is a different instance.
                        if (products.get(holder.getAdapterPosition() - 2).isSetChecked() || has(products.get(holder.getAdapterPosition() - 2))) {
                            ((ViewHolder2) holder).ionicTextView.setText("\uf3ff");
                            ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#0C60EE"));
                        } else {
                            ((ViewHolder2) holder).ionicTextView.setText("\uf48a");
                            ((ViewHolder2) holder).ionicTextView.setTextColor(Color.parseColor("#aaaaaa"));
                        }

                        ((ViewHolder2) holder).ionicTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (product.isSetChecked() || has(product)) {
                                    product.setSetChecked(false);
                                    viewHolder2.ionicTextView.setText("\uf48a");
                                    viewHolder2.ionicTextView.setTextColor(Color.parseColor("#aaaaaa"));
                                    // The set holds its own copy of a product picked on an earlier
                                    // visit.
                                    Product chosen = product;
                                    // The loop keeps the last entry with a matching id. If none
                                    // matches, the row's own product is passed to remove, and
                                    // ArrayList.remove leaves the list unchanged when the object
                                    // is absent.
                                    for (Product p : setProducts)
                                        if (p.getId() == product.getId())
                                            chosen = p;
                                    setProducts.remove(chosen);
                                    generateSetActivity.removeProductFromSetContainer(chosen);
                                } else {
                                    // Adding sets the flag and hands the product to
                                    // generateSetActivity. This adapter does not put it into
                                    // setProducts itself.
                                    product.setSetChecked(true);
                                    viewHolder2.ionicTextView.setText("\uf3ff");
                                    viewHolder2.ionicTextView.setTextColor(Color.parseColor("#0C60EE"));
                                    generateSetActivity.addProductToSetContainer(product);
                                }
                            }
                        });


                    }

                    // The image URL is the website_addr string resource followed by the product's
                    // photo path. The placeholder shows until the download finishes.
                    Picasso.with(activity)
                            .load(activity.getResources().getString(R.string.website_addr) + products.get(position - 2).getPhoto())
                            .noFade()
                            .placeholder(R.drawable.empty_product)
                            .into(((ViewHolder2) holder).banner);

                    // A "soon" tag hides every other badge. For an available product, the new or
                    // sale badge follows the tag: tag 4 shows New, and tag 2 shows sale. An
                    // unavailable product shows only the availability view. Every branch sets all
                    // four badges, so a recycled holder keeps none from a former product.
                    if (convertTag(products.get(position - 2).getTag()).equals("soon")) {
                        ((ViewHolder2) holder).available.setVisibility(View.GONE);
                        ((ViewHolder2) holder).New.setVisibility(View.GONE);
                        ((ViewHolder2) holder).sale.setVisibility(View.GONE);
                        ((ViewHolder2) holder).soon.setVisibility(View.VISIBLE);
                    } else {
                        ((ViewHolder2) holder).soon.setVisibility(View.GONE);
                        if (products.get(position - 2).getAvailability()) {
                            ((ViewHolder2) holder).available.setVisibility(View.GONE);
                            if (convertTag(products.get(position - 2).getTag()).equals("new"))
                                ((ViewHolder2) holder).New.setVisibility(View.VISIBLE);
                            else
                                ((ViewHolder2) holder).New.setVisibility(View.GONE);

                            if (convertTag(products.get(position - 2).getTag()).equals("sale"))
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


                    // Without a store, a fixed fallback text replaces the brand name.
                    if (products.get(position - 2).getStore() != null)
                        ((ViewHolder2) holder).brandName.setText(products.get(position - 2).getStore().getName());
                    else ((ViewHolder2) holder).brandName.setText("Not Found");

                    // There are three price cases. With no price, a fixed text is shown. With a
                    // price but no productNews, the price is shown in the normal color. With
                    // productNews, its price is shown in the discount color and the product's own
                    // price appears struck through beside it. The dash goes after that old price
                    // in Persian and before it otherwise.
                    if (products.get(position - 2).getPrice() == null) {
                        ((ViewHolder2) holder).price.setText("Price Not Available");
                        ((ViewHolder2) holder).price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
                        ((ViewHolder2) holder).discountPrice.setVisibility(View.GONE);
                    } else if (products.get(position - 2).getProductNews() == null) {
                        ((ViewHolder2) holder).price.setText(Helper.putCommaInNumbers(products.get(position - 2).getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
                        ((ViewHolder2) holder).price.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
                        ((ViewHolder2) holder).discountPrice.setVisibility(View.GONE);
                    } else {
                        ((ViewHolder2) holder).price.setText(Helper.putCommaInNumbers(products.get(position - 2).getProductNews().getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
                        ((ViewHolder2) holder).price.setTextColor(activity.getResources().getColor(R.color.app_red_discount));
                        ((ViewHolder2) holder).discountPrice.setText(isPersian ?
                                Helper.putCommaInNumbers(products.get(position - 2).getPrice()) + " " + activity.getResources().getString(R.string.app_toman) + " - "
                                : " - " + Helper.putCommaInNumbers(products.get(position - 2).getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
                        ((ViewHolder2) holder).discountPrice.setPaintFlags(((ViewHolder2) holder).discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        ((ViewHolder2) holder).discountPrice.setVisibility(View.VISIBLE);
                    }

                    if (isPersian) {
                        ((ViewHolder2) holder).price.setTypeface(tf);
                        ((ViewHolder2) holder).discountPrice.setTypeface(tf);
                    }

                }
            }
        }
    }

    /**
     * Linear scan of setProducts for an entry with the same id as the product. It is only reached
     * when setProducts is non-null.
     */
    private boolean has(Product product) {
        for (int i = 0; i < setProducts.size(); i++) {
            if (setProducts.get(i).getId() == product.getId())
                return true;
        }
        return false;
    }

    /**
     * Tags 2, 3 and 5 all give "sale", 4 gives "new", and 6 gives "soon". Any other value gives
     * the empty string, which matches none of the badge checks in onBindViewHolder.
     */
    public String convertTag(int tag) {
        String result = "";
        switch (tag) {
            case 2:
                result = "sale";
                break;
            case 3:
                result = "sale";
                break;
            case 5:
                result = "sale";
                break;
            case 4:
                result = "new";
                break;
            case 6:
                result = "soon";
                break;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (products != null) size += products.size();
        // The strip and title rows are always counted, as the view types place them at 0 and 1;
        // a null or empty title leaves the title row empty.
        size += 2;
        return size;
    }

    /**
     * Holder for row 0. Its inner RecyclerView hosts the subcategory strip.
     */
    class ViewHolder0 extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;

        public ViewHolder0(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.elastic_search_inner_recycler_view_recycler_view);
        }
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {

        public HelveticaTextView text;

        public ViewHolder1(View itemView) {
            super(itemView);
            text = (HelveticaTextView) itemView.findViewById(R.id.elastic_search_inner_title_text);
        }
    }

    /**
     * Holder for product rows. ionicTextView is the set toggle, made visible by onBindViewHolder
     * only in set-building mode.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {

        public ImageView banner;
        public HelveticaTextView price, discountPrice, brandName;
        public MyriadLightTextView available, sale, soon, New;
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
     * Footer holder. The sentinel id decides which of reload and progress is visible.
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
