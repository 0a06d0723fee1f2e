/*
 * Backs a home-screen RecyclerView whose row 0 is an image slider, row 1 a horizontal list of
 * styles, and each row from 2 on a titled horizontal product list. Callers fill it through
 * addSlides, setStyles and paired addProductRow and addTitle calls, so product row i and title i
 * match; row n from 2 on reads both lists at index n - 2. getItemCount counts a row for slides and
 * one for styles once each is set, plus one per product row. The slider holder configures its
 * pager once and rebuilds its slides on every bind.
 */
package recyclerAdapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.JsonArray;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;

import helper.Helper;
import helper.HomeSliderView;

import java.util.ArrayList;

import model.Product;
import model.Style;

public class HomeSlidersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    AppCompatActivity activity;
    JsonArray slides;
    /**
     * One inner list per product row, in display order, kept in step with titles.
     */
    ArrayList<ArrayList<Product>> products = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    int size = 0;
    int offset = 1;
    ArrayList<Style> styles;

    public HomeSlidersAdapter(AppCompatActivity activity){
        this.activity = activity;
    }

    public void setStyles(ArrayList<Style> styles){
        this.styles = styles;
    }

    /**
     * Adds products.size() / 3 with integer division to size; for example, 7 rows add 2, and
     * calling it twice adds 4.
     */
    public void update(){
        size += products.size() / 3;
    }

    /**
     * Replaces any earlier slides; each element is read during bind as a JSON object with a string
     * photo field.
     */
    public void addSlides(JsonArray slides){
        this.slides = slides;
    }

    /**
     * Skipped when products has been set to null through setProducts.
     */
    public void addProductRow(ArrayList<Product> product){

        if (products != null) {
            products.add(product);
        }
    }

    public void addTitle(String title){

        if (titles != null) {
            titles.add(title);
        }
    }

    @Override
    public int getItemViewType(int position) {

        int viewType;

        // Fixed positions: 0 is the slider, 1 the styles list, and everything after a product row.
        switch (position){

            case 0:
                viewType = 0;
                break;
            case 1:
                viewType = 1;
                break;
            default:
                viewType = 2;
                break;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        switch (viewType){

            case 0:
                View v0 = LayoutInflater.from(activity).inflate(R.layout.inner_slider_layout, parent, false);
                viewHolder = new SliderViewHolder(v0);
                break;

            case 1:
                View v1 = LayoutInflater.from(activity).inflate(R.layout.inner_horizontal_style_view, parent, false);
                viewHolder = new StylesViewHolder(v1);
                break;

            default:
                View v2 = LayoutInflater.from(activity).inflate(R.layout.inner_horizontal_listview, parent, false);
                viewHolder = new ProductRowViewHolder(v2);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (position == 0){

            final SliderViewHolder viewHolder = (SliderViewHolder) holder;

            // pagerSetUp marks that this holder's pager has already been
            // configured. The one-time setup below runs once per holder, while the slides are
            // rebuilt on every bind.
            if (!viewHolder.pagerSetUp) {

                // Sets the slider height to half of Helper.getScreenWidth; for example, 1080 gives
                // 540.
                viewHolder.sliderLayout.getLayoutParams().height = Helper.getScreenWidth(activity) / 2;
                viewHolder.sliderLayout.getPagerIndicator().destroySelf();
                viewHolder.sliderLayout.setDuration(10);

                // With clipping off and 100 pixels of side padding, the pager draws parts of the
                // neighbouring pages in the padding, with 50 pixels between pages.
                viewHolder.sliderLayout.
                        getViewpager().
                        setClipToPadding(false);

                viewHolder.sliderLayout.
                        getViewpager().
                        setPageMargin(50);

                viewHolder.sliderLayout.
                        getViewpager().
                        setPadding(100, 0,100, 0);

                viewHolder.sliderLayout.getViewpager().setPageTransformer(false, new ViewPagerEx.PageTransformer() {
                    @Override
                    public void transformPage(View page, float position) {
                        // Page width without the side padding; a 1080-pixel pager gives 880.
                        int width = viewHolder.sliderLayout.
                                getViewpager().
                                getMeasuredWidth() - viewHolder.sliderLayout.getViewpager().getPaddingLeft() - viewHolder.sliderLayout.getViewpager().getPaddingRight();

                        final int paddingLeft = viewHolder.sliderLayout.
                                getViewpager().
                                getPaddingLeft();

                        // Where the page sits relative to the current one, in page widths: a page
                        // whose left edge is at scrollX + 100 gives 0, and one 880 pixels further
                        // right gives 1.
                        final float transformPos = (float) (page.getLeft() - (viewHolder.sliderLayout.
                                getViewpager().
                                getScrollX() + (paddingLeft))) / width;

                        if (transformPos < -1) { // [-Infinity,-1)
                            // This page is way off-screen to the left.
                            page.setScaleY(1f);
                        } else if (transformPos <= 1) { // [-1,1]

                            page.setScaleY(1f);

                        } else { // (1,+Infinity]
                            // This page is way off-screen to the right.
                            page.setScaleY(1f);
                        }
                    }
                });

                // Set last so a later bind of this holder skips the setup above.
                viewHolder.pagerSetUp = true;
            }

            // Clears the old slides first, so rebinding does not add duplicates. Until the slides
            // arrive the slider stays empty.
            viewHolder.sliderLayout.removeAllSliders();

            // Null slides add nothing. Each photo path has large replaced by medium before it is
            // appended to a fixed base address.
            for (int i=0; slides != null && i<slides.size(); i++){

                HomeSliderView imageSliderView = new HomeSliderView(activity);

                imageSliderView
                        .description("")
                        .image("http://shop.example" + slides.get(i).getAsJsonObject().get("photo").getAsString().replace("large", "medium"))
                        .empty(R.drawable.empty_post);

                viewHolder.sliderLayout.addSlider(imageSliderView);
            }
        }else if (position == 1){

            StylesViewHolder viewHolder = (StylesViewHolder) holder;

            // Hands the current styles list to the inner adapter on each bind.
            viewHolder.adapter.setStyles(styles);

        }else {

            ProductRowViewHolder viewHolder = (ProductRowViewHolder) holder;

            // Row n uses titles and products at n - 2, so titles needs an entry for every product
            // row; the title is shown upper-cased.
            viewHolder.title.setText(titles.get(position-2).toUpperCase());

            viewHolder.adapter.setData(products.get(position-2));
        }

    }

    /**
     * Replaces the whole row list, and later addProductRow calls add to this new list.
     */
    public void setProducts(ArrayList<ArrayList<Product>> products) {
        this.products = products;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public ArrayList<ArrayList<Product>> getProducts() {
        return products;
    }

    @Override
    public int getItemCount() {

        // Example: slides and styles set with three product rows give 5 items.
        int count = 0;

        if (styles != null)
            count++;

        if (slides != null)
            count++;

        if (products != null)
            count += products.size();

        return count;
    }

    class SliderViewHolder extends RecyclerView.ViewHolder {

        public SliderLayout sliderLayout;
        /**
         * False until the first bind configures this holder's pager.
         */
        public boolean pagerSetUp = false;

        public SliderViewHolder(View v){
            super(v);

            sliderLayout = (SliderLayout) v.findViewById(R.id.inner_slider_layout);
        }
    }

    class StylesViewHolder extends RecyclerView.ViewHolder {

        public HelveticaTextView title;
        public StyleSliderAdapter adapter;

        public StylesViewHolder(View v){
            super(v);

            RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.inner_horizontal_listview);
            title = (HelveticaTextView) v.findViewById(R.id.inner_horizontal_listview_title);

            // The inner list gets a horizontal LinearLayoutManager only when it has none, and the
            // adapter is created only when the list has none; bind uses the adapter field, so it
            // has to be set here.
            if (recyclerView.getLayoutManager() == null){

                recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            }

            // Tells the inner RecyclerView that adapter changes do not change its own size.
            recyclerView.setHasFixedSize(true);

            if (recyclerView.getAdapter() == null) {
                adapter = new StyleSliderAdapter(activity);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    class ProductRowViewHolder extends RecyclerView.ViewHolder {

        public HelveticaTextView title;
        public ProductSliderAdapter adapter;

        public ProductRowViewHolder(View v){
            super(v);

            RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.inner_horizontal_listview);
            title = (HelveticaTextView) v.findViewById(R.id.inner_horizontal_listview_title);

            if (recyclerView.getLayoutManager() == null){

                recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            }

            recyclerView.setHasFixedSize(true);

            // Same setup as for styles, with a ProductSliderAdapter that receives one row's
            // products on each bind.
            if (recyclerView.getAdapter() == null) {
                adapter = new ProductSliderAdapter(activity);
                recyclerView.setAdapter(adapter);
            }
        }
    }
}
