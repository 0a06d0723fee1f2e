/*
 * Shows a store's product search screen, split into men, women and kids tabs, with a filter
 * button, a sort panel and a discount banner. onCreateView restores the brand and discount, wires
 * the buttons and calls fillSearchOptions, which requests the search endpoint with the current
 * filters. LongOperation parses the JSON reply off the main thread into price bounds, comma-joined
 * color and brand id lists and the three tab flags, creating or updating child fragments. Its post
 * step builds a new TabPagerAdapter. Filter results arrive in onActivityResult, and filter or sort
 * changes reach the children through update().
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;
import com.ixdatra.ixdatra.ixdatra_native_android.SearchFilterActivity;

import fonts.BYekanTextView;
import fonts.HelveticaTextView;
import fonts.IonicTextView;

import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Brand;
import model.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state that both nested classes read and write: the tab flags and tabCount, the child
 * fragments, and the price and filter selections. The activity field is set in onAttach, and the
 * network call, resources, fonts and navigation all use it, so it must be set before onCreateView
 * runs.
 */
public class ElasticSearchStoreFragment extends Fragment {
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Host activity cast in onAttach; the back button casts it further to MainActivity.
     */
    AppCompatActivity activity;
    ArrayList<Color> colors;
    ArrayList<Brand> brands;
    Brand brand;
    /**
     * Comma-joined color ids from the last parsed response, passed to the filter screen as the
     * available options; stays empty when the response lists no colors.
     */
    String all_color = "";
    String all_brand = "";
    /**
     * Filter choices returned by the filter screen; an empty string sends an empty query parameter
     * and counts as no filter in the badge count.
     */
    String selected_color = "";
    String selected_brand = "";
    RelativeLayout filter;
    HelveticaTextView filter_count;
    IonicTextView filter_icon;
    /**
     * Price bounds from the last response; they also serve as the fallback values when the filter
     * result lacks price extras.
     */
    int max = 0;
    int min = 0;
    /**
     * Null until a response is parsed, so the first request sends empty price parameters; each
     * parsed response resets both to the bounds.
     */
    Integer selected_max = null;
    Integer selected_min = null;
    /**
     * Sort key handed to the children only through update(); the sort buttons set it to "all",
     * "best", "expensive" or "cheap".
     */
    String sort = "all";
    /**
     * Child tab fragments, created at most once each and then reused across responses, so later
     * filter changes reach the same instances.
     */
    ElasticSearchStoreCategoriesFragment men, women, kids;
    /**
     * Written in doInBackground from the response and read by every TabPagerAdapter method to
     * decide which tab sits at which position.
     */
    boolean hasMen = false;
    boolean hasWomen = false;
    boolean hasKids = false;
    int tabCount = 0;
    ExpandableRelativeLayout expandableLayout1;
    LinearLayout reload, progress;
    View view;
    /**
     * Number of active filter kinds (color, brand, price range), from 0 to 3, shown on the filter
     * badge.
     */
    int count = 0;
    /**
     * Picks the tab order; read by getItem and getPageTitle, so both follow the same order.
     */
    boolean menFirst = false;
    /**
     * Last parsed response, converted to org.json form in doInBackground.
     */
    JSONObject jsonObject = null;
    Integer discount_id;

    /**
     * brand and discount_id may be null. A null brand sends an empty store id and a blank title,
     * and a null discount_id sends an empty discount parameter. The brand's id and name and the
     * discount_id also go into the arguments, so a fragment the system recreates gets them back.
     */
    public static ElasticSearchStoreFragment newInstance(Brand brand, Integer discount_id) {
        ElasticSearchStoreFragment fragment = new ElasticSearchStoreFragment();
        // Setting the fields directly lets the first onCreateView skip the arguments; the bundle
        // copies only matter after recreation, when these fields start out null.
        fragment.brand = brand;
        fragment.discount_id = discount_id;
        Bundle args = new Bundle();
        if (brand != null) {
            args.putInt("brand_id", brand.getId());
            args.putString("brand_name", brand.getName());
        }
        if (discount_id != null)
            args.putInt("discount_id", discount_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fields are checked first, so values from newInstance win over the arguments. On
        // recreation the Brand is rebuilt from its id and name only, with null for the third
        // constructor argument.
        if (brand == null && getArguments().containsKey("brand_id"))
            brand = new Brand(getArguments().getInt("brand_id"), getArguments().getString("brand_name"), null);
        if (discount_id == null && getArguments().containsKey("discount_id"))
            discount_id = getArguments().getInt("discount_id");
        // The layout must be inflated before anything else, because every later lookup, listener
        // and sortHandler goes through this view.
        view = inflater.inflate(R.layout.fragment_elastic_search_store, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.fragment_elastic_search_viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.fragment_elastic_search_tab_layout);
        // A limit of 3 pages on each side keeps all three possible tabs alive at once, so update()
        // can reload children that are not on screen.
        mViewPager.setOffscreenPageLimit(3);
        HelveticaTextView title = (HelveticaTextView) view.findViewById(R.id.fragment_elastic_search_title);
        filter = (RelativeLayout) view.findViewById(R.id.fragment_elastic_search_filter);
        filter_icon = (IonicTextView) view.findViewById(R.id.fragment_elastic_search_filter_icon);
        filter_count = (HelveticaTextView) view.findViewById(R.id.fragment_elastic_search_filter_count);
        reload = (LinearLayout) view.findViewById(R.id.fragment_elastic_search_reload);
        progress = (LinearLayout) view.findViewById(R.id.fragment_elastic_search_progress);
        // Only "male" selects the men-first tab order. "female", any other value, or null keeps
        // menFirst false, which means women first.
        String savedGender = SharedPreferencesManager.getGender();
        if (savedGender != null) {
            switch (savedGender) {
                case "male":
                    this.menFirst = true;
                    break;
                case "female":
                    this.menFirst = false;
                    break;
            }
        }
        // The reload row is shown only after a failed request; tapping it repeats the whole fetch
        // with the current selections.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillSearchOptions();
            }
        });
        // Hides the discount banner for this view; a later response with a discount text makes it
        // visible again.
        view.findViewById(R.id.fragment_elastic_search_message_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.fragment_elastic_search_message).setVisibility(View.GONE);
            }
        });

        if (brand != null) {
            // Upper-casing uses the default locale. Without a brand the title stays blank.
            title.setText(brand.getName().toUpperCase());
        } else {
            title.setText("");
        }
        // Back navigation goes through MainActivity's navigation handler, so the cast requires
        // that host.
        view.findViewById(R.id.fragment_elastic_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).getNavigationHandler().back();
            }
        });
        // Sends the price bounds, the current selection and the comma-joined id lists to
        // SearchFilterActivity. The request code 218 is also sent as the "req" extra.
        // onActivityResult accepts the reply only when both the request code and the result code
        // equal 218.
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, SearchFilterActivity.class);
                i.putExtra("min_price", min);
                i.putExtra("max_price", max);
                i.putExtra("sel_max_price", selected_max);
                i.putExtra("sel_min_price", selected_min);
                i.putExtra("store_ids", all_brand);
                i.putExtra("color_ids", all_color);
                i.putExtra("sel_store", selected_brand);
                i.putExtra("sel_color", selected_color);
                i.putExtra("tag", "all");
                i.putExtra("sort", "");
                i.putExtra("req", 218);
                startActivityForResult(i, 218);
            }
        });
        view.findViewById(R.id.fragment_elastic_search_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
        // Must run after view is assigned, since it looks up the five sort options through it.
        sortHandler();
        // Runs after all listeners are set. setOnClickListener makes the filter view clickable,
        // and the disableFilter call inside fillSearchOptions has to come later to leave it
        // disabled while the request runs.
        fillSearchOptions();
        return view;
    }

    /**
     * Starts a search request with the current selections. It shows progress, hides the reload row
     * and disables the filter until the reply is handled.
     */
    public void fillSearchOptions() {
        // New empty lists are made on each call and nothing in this class fills them.
        colors = new ArrayList<>();
        brands = new ArrayList<>();
        progress.setVisibility(View.VISIBLE);
        reload.setVisibility(View.GONE);
        disableFilter();
        // Null Integers become empty parameters. For example, with brand id 12, no discount and no
        // selections, the query carries store_id=12 and empty discount_id, min_price and max_price
        // values.
        String url = "https://api.shop.example/api/v4/products/search?auth_token=" + SharedPreferencesManager.getAuthToken() + "&brand_id=" + selected_brand + "&color_id=" + selected_color + "&discount_id=" + (discount_id == null ? "" : discount_id) + "&min_price=" + (selected_min == null ? "" : selected_min) + "&store_id=" + (brand == null ? "" : brand.getId()) + "&max_price=" + (selected_max == null ? "" : selected_max);
        // Ion delivers the callback with either an exception or a result. The request uses the
        // host activity as its context and has an 8000 ms timeout.
        Ion.with(activity)
                .load(url)
                .setTimeout(8000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On failure the spinner gives way to the reload row and nothing else
                        // changes, so the previous tabs, if any, stay.
                        if (e != null) {
                            progress.setVisibility(View.GONE);
                            reload.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        } else if (result != null) {
                            // Each response gets a new task because an AsyncTask instance can
                            // execute only once; this also resets hasMessage for every response.
                            new LongOperation().execute(result);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 218, so a cancelled screen, which returns a different result code,
        // leaves the filters untouched.
        if (requestCode == 218 && resultCode == 218) {
            // The count starts again from zero because it reflects only the selection just
            // returned.
            count = 0;
            selected_color = data.getStringExtra("color");
            selected_brand = data.getStringExtra("brand");
            // Missing price extras fall back to the bounds, which the check below counts as no
            // price filter.
            selected_min = data.getIntExtra("min_price", min);
            selected_max = data.getIntExtra("max_price", max);

            if (!selected_color.isEmpty()) {
                count++;
            }

            if (!selected_brand.isEmpty()) {
                count++;
            }

            // A price filter counts once, whichever end moved. Example: bounds 100 to 500,
            // selection 100 to 300, color "4" and brand "" give count 2.
            if (!selected_max.equals(max) || !selected_min.equals(min)) {
                count++;
            }

            // The badge is hidden at zero rather than showing "0".
            if (count == 0) {
                filter_count.setVisibility(View.GONE);
            } else {
                filter_count.setVisibility(View.VISIBLE);
                filter_count.setText(Integer.toString(count));
            }
            // Pushes the new selection to each existing child and reloads it.
            update();
        }
    }

    /**
     * Makes the filter button ignore taps and dims its icon to a fixed color while a request is
     * pending.
     */
    public void disableFilter() {
        filter.setClickable(false);
        filter_icon.setTextColor(android.graphics.Color.parseColor("#666666"));
    }

    /**
     * Restores taps and gives the icon the app's light blue from the activity's resources.
     */
    public void enableFilter() {
        filter.setClickable(true);
        filter_icon.setTextColor(activity.getResources().getColor(R.color.app_blue_light));
    }

    /**
     * Each existing child gets the same filters and sort and then reloads. Children not yet
     * created are skipped; they receive the filters when doInBackground or getItem creates them.
     */
    private void update() {
        if (men != null) {
            men.setSelected_color(selected_color);
            men.setSelected_store(selected_brand);
            men.setSelected_max(selected_max);
            men.setSelected_min(selected_min);
            men.setSort(sort);
            men.Load();
        }
        if (women != null) {
            women.setSelected_color(selected_color);
            women.setSelected_store(selected_brand);
            women.setSelected_max(selected_max);
            women.setSelected_min(selected_min);
            women.setSort(sort);
            women.Load();
        }
        if (kids != null) {
            kids.setSelected_color(selected_color);
            kids.setSelected_store(selected_brand);
            kids.setSelected_max(selected_max);
            kids.setSelected_min(selected_min);
            kids.setSort(sort);
            kids.Load();
        }
    }

    /**
     * The panel is looked up again on each call and opened or closed.
     */
    public void onClicked() {
        expandableLayout1 = (ExpandableRelativeLayout) view.findViewById(R.id.expandableLayout1);
        expandableLayout1.toggle();
    }

    /**
     * Binds the five sort options. Each handler highlights its own option, clears the other four,
     * collapses the panel, sets the sort key and calls update(), so a tap reloads every existing
     * child.
     */
    public void sortHandler() {
        view.findViewById(R.id.fragment_elastic_search_sort_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_all)).setTextColor(ElasticSearchStoreFragment.this.getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sort_all).setBackgroundColor(ElasticSearchStoreFragment.this.getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_most)).setTextColor(android.graphics.Color.parseColor("#808080"));
                // Resource id 0 removes the background, which undoes the highlight set by another
                // option.
                view.findViewById(R.id.fragment_elastic_search_sort_most).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_high)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_high).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_low)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_low).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_new)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_new).setBackgroundResource(0);
                expandableLayout1.collapse();
                // Example: tapping this option after "cheap" sets sort to "all" and reloads every
                // existing child with it.
                sort = "all";
                update();
            }
        });
        view.findViewById(R.id.fragment_elastic_search_sort_most).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_most)).setTextColor(ElasticSearchStoreFragment.this.getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sort_most).setBackgroundColor(ElasticSearchStoreFragment.this.getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_all)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_all).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_high)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_high).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_low)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_low).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_new)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_new).setBackgroundResource(0);
                expandableLayout1.collapse();
                // This option highlights "most" and sends the key "best" to the children.
                sort = "best";
                update();
            }
        });
        view.findViewById(R.id.fragment_elastic_search_sort_high).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_high)).setTextColor(ElasticSearchStoreFragment.this.getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sort_high).setBackgroundColor(ElasticSearchStoreFragment.this.getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_most)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_most).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_all)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_all).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_low)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_low).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_new)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_new).setBackgroundResource(0);
                expandableLayout1.collapse();
                // The "high" option maps to the key "expensive".
                sort = "expensive";
                update();
            }
        });
        view.findViewById(R.id.fragment_elastic_search_sort_low).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_low)).setTextColor(ElasticSearchStoreFragment.this.getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sort_low).setBackgroundColor(ElasticSearchStoreFragment.this.getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_most)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_most).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_high)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_high).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_all)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_all).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_new)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_new).setBackgroundResource(0);
                expandableLayout1.collapse();
                // The "low" option maps to the key "cheap".
                sort = "cheap";
                update();
            }
        });
        // This option highlights "new" and clears the other four the same way.
        view.findViewById(R.id.fragment_elastic_search_sort_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_new)).setTextColor(ElasticSearchStoreFragment.this.getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sort_new).setBackgroundColor(ElasticSearchStoreFragment.this.getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_most)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_most).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_high)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_high).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_low)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_low).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_all)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_all).setBackgroundResource(0);
                expandableLayout1.collapse();
                sort = "all";
                update();
            }
        });
    }

    /**
     * AsyncTask with a JsonObject input and the discount text as output. The page field is
     * never used.
     */
    private class LongOperation extends AsyncTask<JsonObject, Void, String> {
        int page;
        /**
         * Set only in doInBackground when the response carries a non-empty discount desc;
         * onPostExecute reads it to show the banner.
         */
        boolean hasMessage = false;

        @Override
        protected void onPostExecute(final String result) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                    reload.setVisibility(View.GONE);
                    // A new adapter is built for each response, so getCount and the titles reflect
                    // the flags just parsed; the child fragment manager keeps the tab fragments
                    // nested in this one.
                    tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
                    mViewPager.setAdapter(tabPagerAdapter);
                    mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
                    // Linking the tabs to the pager creates the tab views, which changeTabsFont
                    // then walks; calling it before this step would find no tabs.
                    mTabLayout.setupWithViewPager(mViewPager);
                    // The banner is only ever turned on here; it is hidden only by its close
                    // button.
                    if (hasMessage) {
                        ((BYekanTextView) view.findViewById(R.id.fragment_elastic_search_message_text)).setText(result);
                        view.findViewById(R.id.fragment_elastic_search_message).setVisibility(View.VISIBLE);
                    }

                    changeTabsFont();
                }
            });

        }

        @Override
        protected String doInBackground(JsonObject... results) {
            String message = "";
            try {
                // The Gson object is turned into a string and parsed again into org.json form,
                // which the rest of the method uses.
                jsonObject = new JSONObject(results[0].toString());
                min = jsonObject.getInt("min_price");
                max = jsonObject.getInt("max_price");
                // Every parsed response resets the chosen price range to the full bounds.
                selected_max = max;
                selected_min = min;
                // A discount with a non-empty desc becomes the banner text. hasMessage marks that the
                // banner should be shown.
                if (!jsonObject.isNull("discount") && !jsonObject.getJSONObject("discount").getString("desc").isEmpty()) {
                    message = jsonObject.getJSONObject("discount").getString("desc");
                    hasMessage = true;
                }
                // Joins the color ids with commas and then trims the last comma. Example:
                // [{"id":3},{"id":7}] builds "3,7," and becomes "3,7"; an empty array leaves "".
                JSONArray color = jsonObject.getJSONArray("colors");
                all_color = "";
                for (int i = 0; i < color.length(); i++) {
                    int id = ((JSONObject) color.get(i)).getInt("id");
                    all_color += id + ",";
                }

                // The length check keeps an empty list from being cut to a negative length.
                if (all_color.length() > 0) {
                    all_color = all_color.substring(0, all_color.length() - 1);
                }
                // This local is scoped to the try block, so after the block the name brand again
                // means the Brand field.
                JSONArray brand = jsonObject.getJSONArray("brands");
                all_brand = "";
                for (int i = 0; i < brand.length(); i++) {
                    int id = ((JSONObject) brand.get(i)).getInt("id");
                    all_brand += id + ",";
                }

                if (all_brand.length() > 0) {
                    all_brand = all_brand.substring(0, all_brand.length() - 1);
                }
                // Prints the joined brand id list to standard output.
                System.out.println(all_brand);

                // A tab flag is set only when its group array is present and non-empty. Each set
                // flag adds one to tabCount, which starts again from 0 for each response.
                tabCount = 0;
                if (!jsonObject.isNull("men_groups") && jsonObject.getJSONArray("men_groups").length() != 0) {
                    hasMen = true;
                    tabCount++;
                } else {
                    hasMen = false;
                }

                if (!jsonObject.isNull("women_groups") && jsonObject.getJSONArray("women_groups").length() != 0) {
                    hasWomen = true;
                    tabCount++;
                } else {
                    hasWomen = false;
                }


                if (!jsonObject.isNull("kids_groups") && jsonObject.getJSONArray("kids_groups").length() != 0) {
                    hasKids = true;
                    tabCount++;
                } else {
                    hasKids = false;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Children are created once and reused. The current filters are pushed to them on each
            // response, and setParent links each one back to this fragment.
            if (hasMen) {
                if (men == null) {
                    // brand here is the Brand field, so without a store the child gets a null id
                    // and an empty name; the last argument names the group.
                    men = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "men");
                }
                men.setSelected_color(selected_color);
                men.setSelected_store(selected_brand);
                men.setSelected_max(selected_max);
                men.setSelected_min(selected_min);
                men.setParent(ElasticSearchStoreFragment.this);
            }
            if (hasWomen) {
                if (women == null) {
                    women = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "women");
                }
                women.setSelected_color(selected_color);
                women.setSelected_store(selected_brand);
                women.setSelected_max(selected_max);
                women.setSelected_min(selected_min);
                women.setParent(ElasticSearchStoreFragment.this);
            }
            if (hasKids) {
                if (kids == null) {
                    kids = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "kids");
                }

                kids.setSelected_color(selected_color);
                kids.setSelected_store(selected_brand);
                kids.setSelected_max(selected_max);
                kids.setSelected_min(selected_min);
                kids.setParent(ElasticSearchStoreFragment.this);
            }

            // Becomes the argument of onPostExecute, where it fills the banner only when
            // hasMessage is set.
            return message;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Walks the TabLayout's first child, which holds the tab views, and each tab's children, and
     * gives every TextView the asset font. A new Typeface is loaded from assets for each text view
     * it finds.
     */
    private void changeTabsFont() {
        ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf"));
                }
            }
        }
    }

    /**
     * Pager adapter that maps tab positions to the men, women and kids child fragments. Only
     * groups whose flag (hasMen, hasWomen, hasKids) is true get a tab, so positions shift when a group is missing.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The pager trusts tabCount to equal the number of true flags among hasMen, hasWomen and hasKids. A position
         * past the present groups makes getItem return null.
         */
        @Override
        public int getCount() {
            return tabCount;
        }

        /**
         * Built in onPostExecute with the child fragment manager, one adapter per parsed response.
         */
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        // Tab order depends on the user's gender: men first for male users, women first otherwise.
        @Override
        public Fragment getItem(int position) {
            // Men-first order: men, women, kids. Female or unset: women, men, kids. A missing
            // group moves later tabs left. With menFirst false and only hasMen and hasKids set, position 0 is
            // men and position 1 is kids.
            Fragment fragment = null;
            // Men-first order. Example with only women and kids: position 0 falls through to women
            // and position 1 matches the women-and-kids case, giving kids.
            if (menFirst) {
                if (position == 0) {
                    if (hasMen) {
                        // Each branch reuses the stored child when doInBackground already created
                        // it, and otherwise creates it and pushes the current filters, as
                        // doInBackground does.
                        if (men != null) {
                            fragment = men;
                        } else {
                            // Prints a marker to standard output when the men fragment has to be
                            // created here.
                            System.out.println("NULLL");
                            men = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "men");
                            men.setSelected_color(selected_color);
                            men.setSelected_store(selected_brand);
                            men.setSelected_max(selected_max);
                            men.setSelected_min(selected_min);
                            men.setParent(ElasticSearchStoreFragment.this);
                            fragment = men;
                        }
                    } else if (hasWomen) {
                        if (women != null) {
                            fragment = women;
                        } else {
                            women = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "women");
                            women.setSelected_color(selected_color);
                            women.setSelected_store(selected_brand);
                            women.setSelected_max(selected_max);
                            women.setSelected_min(selected_min);
                            women.setParent(ElasticSearchStoreFragment.this);
                            fragment = women;
                        }
                    } else if (hasKids) {
                        if (kids != null) {
                            fragment = kids;
                        } else {
                            kids = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "kids");
                            kids.setSelected_color(selected_color);
                            kids.setSelected_store(selected_brand);
                            kids.setSelected_max(selected_max);
                            kids.setSelected_min(selected_min);
                            kids.setParent(ElasticSearchStoreFragment.this);
                            fragment = kids;
                        }
                    }
                } else if (position == 1) {
                    if (hasMen && hasWomen) {
                        if (women != null) {
                            fragment = women;
                        } else {
                            women = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "women");
                            women.setSelected_color(selected_color);
                            women.setSelected_store(selected_brand);
                            women.setSelected_max(selected_max);
                            women.setSelected_min(selected_min);
                            women.setParent(ElasticSearchStoreFragment.this);
                            fragment = women;
                        }
                    } else if (hasMen && hasKids) {
                        if (kids != null) {
                            fragment = kids;
                        } else {
                            kids = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "kids");
                            kids.setSelected_color(selected_color);
                            kids.setSelected_store(selected_brand);
                            kids.setSelected_max(selected_max);
                            kids.setSelected_min(selected_min);
                            kids.setParent(ElasticSearchStoreFragment.this);
                            fragment = kids;
                        }
                    } else if (hasWomen && hasKids) {
                        if (kids != null) {
                            fragment = kids;
                        } else {
                            kids = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "kids");
                            kids.setSelected_color(selected_color);
                            kids.setSelected_store(selected_brand);
                            kids.setSelected_max(selected_max);
                            kids.setSelected_min(selected_min);
                            kids.setParent(ElasticSearchStoreFragment.this);
                            fragment = kids;
                        }
                    }
                } else {
                    if (hasMen && hasWomen && hasKids) {
                        if (kids != null) {
                            fragment = kids;
                        } else {
                            kids = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "kids");
                            kids.setSelected_color(selected_color);
                            kids.setSelected_store(selected_brand);
                            kids.setSelected_max(selected_max);
                            kids.setSelected_min(selected_min);
                            kids.setParent(ElasticSearchStoreFragment.this);
                            fragment = kids;
                        }
                    }
                }

            } else {
                // Women-first order, which is used whenever menFirst is false.
                if (position == 0) {
                    if (hasWomen) {
                        if (women != null) {
                            fragment = women;
                        } else {
                            women = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "women");
                            women.setSelected_color(selected_color);
                            women.setSelected_store(selected_brand);
                            women.setSelected_max(selected_max);
                            women.setSelected_min(selected_min);
                            women.setParent(ElasticSearchStoreFragment.this);
                            fragment = women;
                        }
                    } else if (hasMen) {
                        if (men != null) {
                            fragment = men;
                        } else {
                            men = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "men");
                            men.setSelected_color(selected_color);
                            men.setSelected_store(selected_brand);
                            men.setSelected_max(selected_max);
                            men.setSelected_min(selected_min);
                            men.setParent(ElasticSearchStoreFragment.this);
                            fragment = men;
                        }
                    } else if (hasKids) {
                        if (kids != null) {
                            fragment = kids;
                        } else {
                            kids = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "kids");
                            kids.setSelected_color(selected_color);
                            kids.setSelected_store(selected_brand);
                            kids.setSelected_max(selected_max);
                            kids.setSelected_min(selected_min);
                            kids.setParent(ElasticSearchStoreFragment.this);
                            fragment = kids;
                        }
                    }
                } else if (position == 1) {
                    // With all three groups the men-and-women case matches first, so position 1 is
                    // men, following women at position 0.
                    if (hasMen && hasWomen) {
                        if (men != null) {
                            fragment = men;
                        } else {
                            men = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "men");
                            men.setSelected_color(selected_color);
                            men.setSelected_store(selected_brand);
                            men.setSelected_max(selected_max);
                            men.setSelected_min(selected_min);
                            men.setParent(ElasticSearchStoreFragment.this);
                            fragment = men;
                        }
                    } else if (hasWomen && hasKids) {
                        if (kids != null) {
                            fragment = kids;
                        } else {
                            kids = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "kids");
                            kids.setSelected_color(selected_color);
                            kids.setSelected_store(selected_brand);
                            kids.setSelected_max(selected_max);
                            kids.setSelected_min(selected_min);
                            kids.setParent(ElasticSearchStoreFragment.this);
                            fragment = kids;
                        }
                    } else if (hasMen && hasKids) {
                        if (kids != null) {
                            fragment = kids;
                        } else {
                            kids = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "kids");
                            kids.setSelected_color(selected_color);
                            kids.setSelected_store(selected_brand);
                            kids.setSelected_max(selected_max);
                            kids.setSelected_min(selected_min);
                            kids.setParent(ElasticSearchStoreFragment.this);
                            fragment = kids;
                        }
                    }
                } else {
                    if (hasMen && hasWomen && hasKids) {
                        if (kids != null) {
                            fragment = kids;
                        } else {
                            kids = ElasticSearchStoreCategoriesFragment.newInstance(brand == null ? null : brand.getId(), discount_id, brand == null ? "" : brand.getName(), "kids");
                            kids.setSelected_color(selected_color);
                            kids.setSelected_store(selected_brand);
                            kids.setSelected_max(selected_max);
                            kids.setSelected_min(selected_min);
                            kids.setParent(ElasticSearchStoreFragment.this);
                            fragment = kids;
                        }
                    }
                }

            }
            // Null when no branch matched, which happens for a position past the present groups.
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            if (menFirst) {
                if (position == 0) {
                    if (hasMen) {
                        // Titles come from the activity's string resources, so the labels follow
                        // the app's locale.
                        title = activity.getResources().getString(R.string.app_men);
                    } else if (hasWomen) {
                        title = activity.getResources().getString(R.string.app_women);
                    } else if (hasKids) {
                        title = activity.getResources().getString(R.string.app_kids);
                    }
                } else if (position == 1) {
                    if (hasMen && hasWomen) {
                        title = activity.getResources().getString(R.string.app_women);
                    } else if (hasMen && hasKids) {
                        title = activity.getResources().getString(R.string.app_kids);
                    } else if (hasWomen && hasKids) {
                        title = activity.getResources().getString(R.string.app_kids);
                    }
                } else {
                    if (hasMen && hasWomen && hasKids) {
                        title = activity.getResources().getString(R.string.app_kids);
                    }
                }

            } else {
                if (position == 0) {
                    if (hasWomen) {
                        title = activity.getResources().getString(R.string.app_women);
                    } else if (hasMen) {
                        title = activity.getResources().getString(R.string.app_men);
                    } else if (hasKids) {
                        title = activity.getResources().getString(R.string.app_kids);
                    }
                } else if (position == 1) {
                    // Women-first order puts men second when both are present, matching getItem.
                    if (hasMen && hasWomen) {
                        title = activity.getResources().getString(R.string.app_men);
                    } else if (hasWomen && hasKids) {
                        title = activity.getResources().getString(R.string.app_kids);
                    } else if (hasMen && hasKids) {
                        title = activity.getResources().getString(R.string.app_kids);
                    }
                } else {
                    if (hasMen && hasWomen && hasKids) {
                        title = activity.getResources().getString(R.string.app_kids);
                    }
                }

            }
            return title;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
