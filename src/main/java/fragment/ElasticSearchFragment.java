/*
 * Hosts a search screen with a text box, a filter button, a collapsible sort menu and three
 * swipeable gender tabs (men, women, kids). Filter options are read from saved JSON by
 * fillSearchOptions(), which fills the id lists and the price range. SearchFilterActivity returns
 * the chosen filters, and update() pushes them and the sort key into each created tab and reloads
 * it. The tab order depends on the saved gender. Typing a query switches to a search fragment;
 * which one depends on whether a product set was passed to newInstance().
 */
package fragment;

import adapter.GenerateSetAllItemsAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.ixdatra.ixdatra.ixdatra_native_android.GenerateSet;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;
import com.ixdatra.ixdatra.ixdatra_native_android.SearchFilterActivity;

import fonts.HelveticaTextView;

import helper.Helper;
import helper.SetNavigationHandler;
import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Brand;
import model.Color;
import model.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElasticSearchFragment extends Fragment {
    AppCompatActivity activity;
    View view;

    /**
     * Replaces the bracketed id list sent to the filter screen; fillSearchOptions() rebuilds it
     * from scratch each time the view is created.
     */
    public void setAll_color (String color) {
        all_color = color;
    }

    public void setAll_brand (String title) {
        all_brand = title;
    }

    /**
     * These view and adapter fields are assigned in onCreateView, so they are null until the view
     * exists.
     */
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Tab pages are created lazily by TabPagerAdapter.getItem; any of them may still be null, and
     * update() skips null ones.
     */
    ElasticSearchCategoriesFragment men, women, kids;

    /**
     * Bracketed, comma-separated lists of every known color or brand id, such as "[4, 7]"; "[]"
     * when the saved data has none.
     */
    String all_color = "";
    String all_brand = "";

    /**
     * The full price range: min is always reset to 0, and max is read from the saved search data.
     */
    int max = 0;
    int min = 0;

    /**
     * The price range the user picked; it equals the full range until the filter screen returns
     * something else.
     */
    int selected_min = 0;
    int selected_max = 0;

    /**
     * The picked color and brand as strings from the filter screen; an empty string means no
     * choice and is not counted as an active filter.
     */
    String selected_color, selected_brand;

    /**
     * Captured in onCreateView so the pager adapter can hand the parent to each tab through
     * setFragment().
     */
    ElasticSearchFragment thisFragment;

    /**
     * The sort key sent to every tab: "all", "best", "expensive" or "cheap", set by the sort menu
     * listeners.
     */
    String sort = "all";

    ExpandableRelativeLayout expandableLayout1;

    ArrayList<Color> colors;
    ArrayList<Brand> brands;

    HelveticaTextView filter_count;

    /**
     * Number of active filter groups (color, brand, price), from 0 to 3, shown on filter_count.
     */
    int count = 0;
    /**
     * True puts the men tab first; false puts women first. Both getItem and getPageTitle read it.
     */
    boolean menFirst = false;

    /**
     * View set with its items
     */
    ArrayList<Product> setProducts = null;
    GenerateSetAllItemsAdapter generateSetAllItemsAdapter = null;
    GenerateSet generateSetActivity = null;

    /**
     * Return a new Fragment instance to display generated set
     *
     * @return A new instance of fragment
     */
    public static ElasticSearchFragment newInstance(ArrayList<Product> setProducts, GenerateSetAllItemsAdapter generateSetAllItemsAdapter, GenerateSet generateSetActivity) {
        // Stores the arguments in plain fields rather than in an arguments Bundle. A null
        // setProducts sends queries to the all-items search instead of the set search.
        ElasticSearchFragment fragment = new ElasticSearchFragment();
        fragment.setProducts = setProducts;
        fragment.generateSetAllItemsAdapter = generateSetAllItemsAdapter;
        fragment.generateSetActivity = generateSetActivity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view hierarchy, wires the pager, tabs and listeners, then loads the filter
        // options. The listeners and later methods use the view field assigned here.
        view = inflater.inflate(R.layout.fragment_elastic_search, container, false);

        // Find the view pager that will allow the user to swipe between fragments
        mViewPager = (ViewPager) view.findViewById(R.id.fragment_elastic_search_viewpager);

        // Find the tab layout that shows the tabs
        mTabLayout = (TabLayout) view.findViewById(R.id.fragment_elastic_search_tab_layout);

        // Give the TabLayout the ViewPager
        tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // getCount() is fixed at 3, so a limit of 3 keeps every tab page alive when the user
        // swipes away from it. This keeps men, women and kids pointing at live pages when update()
        // reloads them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(tabPagerAdapter);

        mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);

        mTabLayout.setupWithViewPager(mViewPager);

        filter_count = (HelveticaTextView) view.findViewById(R.id.fragment_elastic_search_filter_count);

        // "male" puts men first. "female", any other value or no saved gender leaves menFirst
        // false, so women come first.
        String savedGender = SharedPreferencesManager.getGender();

        if (savedGender != null) {
            switch (savedGender) {
                case "male":
                    menFirst = true;
                    break;
                case "female":
                    menFirst = false;
                    break;
            }
        }

        // menFirst must be settled before the adapter first asks for pages or titles, which
        // happens once the pager is laid out.
        thisFragment = this;

        final EditText text = (EditText) view.findViewById(R.id.fragment_elastic_search_edit_text);

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only a specific IME action, starts the search with the
                // current text. The listener returns true, so the event counts as handled.
                String q = text.getText().toString();
                Helper.hideSoftKeyboard(activity);
                // The first branch casts the host activity to MainActivity and uses its navigation
                // handler. The set branch uses the static SetNavigationHandler instead.
                if (setProducts == null)
                    ((MainActivity) activity).getNavigationHandler().changeFragment(SearchAllItemFragment.newInstance(q, null, generateSetActivity));
                else
                    SetNavigationHandler.changeFragment(SearchProductFragment.newInstance(q, setProducts, generateSetActivity));

                return true;
            }
        });

        view.findViewById(R.id.fragment_elastic_search_edit_text_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the surrounding container is forwarded to the EditText as a click.
                text.performClick();
            }
        });

        view.findViewById(R.id.fragment_elastic_search_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the full range, the current selection, both id lists and request code 218
                // to the filter screen. onActivityResult acts only when both the request code and
                // the result code are 218.
                Intent intent = new Intent(activity, SearchFilterActivity.class);
                intent.putExtra("min_price", min);
                intent.putExtra("max_price", max);
                intent.putExtra("sel_max_price", selected_max);
                intent.putExtra("sel_min_price", selected_min);
                intent.putExtra("store_ids", all_brand);
                intent.putExtra("color_ids", all_color);
                intent.putExtra("sel_store", selected_brand);
                intent.putExtra("sel_color", selected_color);
                intent.putExtra("tag", "all");
                intent.putExtra("sort", "");
                intent.putExtra("req", 218);
                startActivityForResult(intent, 218);
            }
        });

        // The sort button only opens or closes the menu; the options inside it are wired by
        // sortHandler().
        view.findViewById(R.id.fragment_elastic_search_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });

        // The sort listeners call expandableLayout1.collapse(), but that field is assigned only in
        // onClicked(). They therefore rely on the sort button having been pressed before an option
        // is chosen.
        sortHandler();

        // This must run after setupWithViewPager, because it walks the tab views that call
        // creates. It also needs activity, which onAttach sets.
        changeTabsFont();

        // This resets the selected range to the full range and clears the selected color and
        // brand, so a new view starts unfiltered.
        fillSearchOptions();

        return view;

    }

    public void fillSearchOptions() {
        // Expects a JSON object with "max_min", "colors" and "brands" arrays. The result is
        // printed to standard output before parsing.
        JSONObject jsonObject = SharedPreferencesManager.getNewSearch();

        System.out.println(SharedPreferencesManager.getNewSearch());
        colors = new ArrayList<>();
        brands = new ArrayList<>();

        int id;
        String name, logo, hex;
        boolean png;

        // Each id adds "id, " to the list, and the trailing separator is trimmed afterwards. For
        // example, ids 4 and 7 give "[4, 7, ", which becomes "[4, 7]"; an empty array stays "["
        // and becomes "[]".
        all_brand = "[";
        all_color = "[";

        // A missing key or wrong type throws JSONException and stops parsing at that point. The
        // fields keep what was set so far; all_brand, for example, can be left as "[".
        try {
            JSONArray maxMin = jsonObject.getJSONArray("max_min");
            min = 0;
            // Only the first max_min entry is read, and only its "max"; the lower bound is always
            // 0.
            max = ((JSONObject) maxMin.get(0)).getInt("max");

            selected_max = max;
            selected_min = min;

            JSONArray color = jsonObject.getJSONArray("colors");

            for (int i = 0; i < color.length(); i++) {
                id = ((JSONObject) color.get(i)).getInt("id");
                name = ((JSONObject) color.get(i)).getString("name");
                hex = ((JSONObject) color.get(i)).getString("hex");
                colors.add(new Color(id, hex, name));

                all_color = all_color + id + ", ";
            }
            // The parsed colors are published on Helper.colors, a static field, for other screens
            // to read.
            Helper.colors = colors;

            // Drop the trailing ", " before closing the list
            all_color = (color.length() > 0 ? all_color.substring(0, all_color.length() - 2) : all_color) + "]";
            selected_color = "";

            JSONArray brand = jsonObject.getJSONArray("brands");

            for (int i = 0; i < brand.length(); i++) {
                id = ((JSONObject) brand.get(i)).getInt("id");
                name = ((JSONObject) brand.get(i)).getString("name");
                logo = ((JSONObject) brand.get(i)).getString("logo");
                png = ((JSONObject) brand.get(i)).getBoolean("png");
                brands.add(new Brand(id, name, logo, png));

                all_brand = all_brand + id + ", ";
            }
            // Brands are published on Helper.brands the same way.
            Helper.brands = brands;

            // Same trimming as the color list. For brand ids 2, 5 and 9 the string goes from "[2,
            // 5, 9, " to "[2, 5, 9]".
            all_brand = (brand.length() > 0 ? all_brand.substring(0, all_brand.length() - 2) : all_brand) + "]";
            selected_brand = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code must also be 218, so a cancelled filter screen leaves the current
        // filters untouched.
        if (requestCode == 218 && resultCode == 218) {
            // The counter starts from 0 and adds one for each active group. Example: color "",
            // brand "[3]" and selected_max 500 against max 800 give count 2.
            count = 0;
            selected_color = data.getStringExtra("color");
            selected_brand = data.getStringExtra("brand");
            selected_min = data.getIntExtra("min_price", min);
            selected_max = data.getIntExtra("max_price", max);

            if (!selected_color.isEmpty()) {
                count++;
            }
            if (!selected_brand.isEmpty()) {
                count++;
            }
            // The price counts as active when either end differs from the full range; a range
            // equal to the full one is not a filter.
            if (selected_max != max || selected_min != min) {
                count++;
            }
            // The badge is hidden at 0; otherwise it shows the number of active groups.
            if (count == 0) {
                filter_count.setVisibility(View.GONE);
            }
            else {
                filter_count.setVisibility(View.VISIBLE);
                filter_count.setText(Integer.toString(count));
            }

            // Reloads all created tabs with the new filters and the current sort key.
            update();
        }
    }

    /**
     * Copies the current filter and sort state into each tab that exists, then calls its Load().
     * Tabs not yet created receive the filters later through getItem.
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

    public void onClicked()
    {
        // The layout is looked up again on every press and toggled between expanded and collapsed;
        // the sort handlers reuse this reference.
        expandableLayout1 = (ExpandableRelativeLayout)view.findViewById(R.id.expandableLayout1);
        expandableLayout1.toggle();
    }

    public void sortHandler() {
        // Each option listener highlights its own label with white text on app_blue_light. It
        // greys out the other four labels, removes their backgrounds, collapses the menu, sets
        // sort and reloads the tabs.
        view.findViewById(R.id.fragment_elastic_search_sort_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_all)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sort_all).setBackgroundColor(getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_most)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_most).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_high)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_high).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_low)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_low).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_new)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_new).setBackgroundResource(0);
                expandableLayout1.collapse();

                sort = "all";
                update();
            }
        });
        // This option sets the sort key "best".
        view.findViewById(R.id.fragment_elastic_search_sort_most).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_most)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sort_most).setBackgroundColor(getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_all)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_all).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_high)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_high).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_low)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_low).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_new)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_new).setBackgroundResource(0);
                expandableLayout1.collapse();

                sort = "best";
                update();
            }
        });
        // This option sets the sort key "expensive".
        view.findViewById(R.id.fragment_elastic_search_sort_high).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_high)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sort_high).setBackgroundColor(getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_most)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_most).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_all)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_all).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_low)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_low).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_new)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_new).setBackgroundResource(0);
                expandableLayout1.collapse();

                sort = "expensive";
                update();
            }
        });
        // This option sets the sort key "cheap".
        view.findViewById(R.id.fragment_elastic_search_sort_low).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_low)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sort_low).setBackgroundColor(getResources().getColor(R.color.app_blue_light));
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_most)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_most).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_high)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_high).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_all)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_all).setBackgroundResource(0);
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_new)).setTextColor(android.graphics.Color.parseColor("#808080"));
                view.findViewById(R.id.fragment_elastic_search_sort_new).setBackgroundResource(0);
                expandableLayout1.collapse();

                sort = "cheap";
                update();
            }
        });
        // This option sets the sort key to "all", the same value the first option sends.
        view.findViewById(R.id.fragment_elastic_search_sort_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) view.findViewById(R.id.fragment_elastic_search_sort_new)).setTextColor(getResources().getColor(R.color.white));
                view.findViewById(R.id.fragment_elastic_search_sort_new).setBackgroundColor(getResources().getColor(R.color.app_blue_light));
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

    private void changeTabsFont() {
        // The TabLayout's first child holds one view per tab. Only direct TextView children of
        // each tab view get the typeface, and a new Typeface is loaded from assets for each one.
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
     * Serves the three gender tabs in the order chosen by menFirst. Its titles in getPageTitle
     * must follow the same order as the pages in getItem.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Each page is created once and cached in its field. Every call copies the current
            // color, brand and price selection into it and sets this fragment as its parent, but
            // not the sort key.
            ElasticSearchCategoriesFragment tab = null;

            // Example: with menFirst false, position 0 is women, 1 is men and 2 is kids. With
            // menFirst true, men and women swap places.
            if (menFirst) {
                if (position == 0) {
                    if (men == null)
                        men = ElasticSearchCategoriesFragment.newInstance("men", setProducts, generateSetActivity);
                    men.setSelected_color(selected_color);
                    men.setSelected_store(selected_brand);
                    men.setSelected_max(selected_max);
                    men.setSelected_min(selected_min);
                    men.setFragment(thisFragment);
                    tab = men;
                }
                else if (position == 1) {
                    if (women == null)
                        women = ElasticSearchCategoriesFragment.newInstance("women", setProducts, generateSetActivity);
                    women.setSelected_color(selected_color);
                    women.setSelected_store(selected_brand);
                    women.setSelected_max(selected_max);
                    women.setSelected_min(selected_min);
                    women.setFragment(thisFragment);
                    tab = women;
                }
                else {
                    if (kids == null)
                        kids = ElasticSearchCategoriesFragment.newInstance("kids", setProducts, generateSetActivity);
                    kids.setSelected_color(selected_color);
                    kids.setSelected_store(selected_brand);
                    kids.setSelected_max(selected_max);
                    kids.setSelected_min(selected_min);
                    kids.setFragment(thisFragment);
                    tab = kids;
                }
            }
            else {
                if (position == 0) {
                    if (women == null)
                        women = ElasticSearchCategoriesFragment.newInstance("women", setProducts, generateSetActivity);
                    women.setSelected_color(selected_color);
                    women.setSelected_store(selected_brand);
                    women.setSelected_max(selected_max);
                    women.setSelected_min(selected_min);
                    women.setFragment(thisFragment);
                    tab = women;
                }
                else if (position == 1) {
                    if (men == null)
                        men = ElasticSearchCategoriesFragment.newInstance("men", setProducts, generateSetActivity);
                    men.setSelected_color(selected_color);
                    men.setSelected_store(selected_brand);
                    men.setSelected_max(selected_max);
                    men.setSelected_min(selected_min);
                    men.setFragment(thisFragment);
                    tab = men;
                }
                else {
                    if (kids == null)
                        kids = ElasticSearchCategoriesFragment.newInstance("kids", setProducts, generateSetActivity);
                    kids.setSelected_color(selected_color);
                    kids.setSelected_store(selected_brand);
                    kids.setSelected_max(selected_max);
                    kids.setSelected_min(selected_min);
                    kids.setFragment(thisFragment);
                    tab = kids;
                }
            }

            return tab;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, which matches the three positions handled in getItem and
            // getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            if (menFirst) {
                if (position == 0) {
                    return getString(R.string.app_men);
                } else if (position == 1) {
                    return getString(R.string.app_women);
                } else {
                    return getString(R.string.app_kids);
                }
            }
            else {
                if (position == 0) {
                    return getString(R.string.app_women);
                } else if (position == 1) {
                    return getString(R.string.app_men);
                } else {
                    return getString(R.string.app_kids);
                }
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or the cast throws. This field is used for the
        // keyboard, the intents and the font assets.
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public void onDetach() {
        // The activity field is not cleared here, so it still refers to the last host after
        // detach.
        super.onDetach();
    }

    /**
     * WORKAROUND FOR BUG 19917
     **/
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes one fixed key and value into the bundle before the superclass saves its own
        // state, so the saved bundle always has at least this entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
