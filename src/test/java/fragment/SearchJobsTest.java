/*
 * Robolectric tests drive the app's search screens the way a user does: they build MainActivity,
 * tap views, idle the main looper and read the fragments' public fields to check what the backend
 * server answered. Small helpers chain together: tab2 and the offer rows open a start page, row
 * waits until a RecyclerView position is laid out, open taps a view and returns the fragment then
 * on top of the navigation list, and answer runs a started activity and hands its result back.
 * Several tests stop the server to force failed loads and call restart before tapping a reload
 * row. Tests that edit server.db hold its lock and undo the edit in a finally block.
 */
package fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.ixdatra.ixdatra.ixdatra_native_android.BrandSelectionActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.ColorSelectionActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.GenerateSet;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;
import com.ixdatra.ixdatra.ixdatra_native_android.SearchFilterActivity;

import helper.SetNavigationHandler;
import helper.SharedPreferencesManager;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import model.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;
import stubs.backend.Db;

import support.AppTest;

public class SearchJobsTest extends AppTest {

    /**
     * The activity under test, set by tab2 or at the start of a test; top, open and the navigation
     * calls read it, so it must be built before those helpers run.
     */
    MainActivity main;

    /**
     * Advances the main looper's clock by ms and runs every task due by then, so posted callbacks
     * and delayed work fire without real waiting.
     */
    static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The last fragment in the navigation handler's list, which is the one the latest
     * changeFragment or tap brought up; an empty list makes get throw.
     */
    Fragment top() {
        List<Fragment> l = main.getNavigationHandler().getFragmentArrayList();
        return l.get(l.size() - 1);
    }

    /** The view of row pos, once the list is laid out. */
    /** The row once laid out; a list whose data just came may need a few frames, and a nested one a layout request. */
    View row(RecyclerView rv, int pos) {
        waitUntil(() -> {
            rv.requestLayout();
            run(50);
            return rv.findViewHolderForAdapterPosition(pos) != null;
        });
        // Looked up a second time because the lambda only returns a boolean; the wait above just
        // found this holder non-null, and nothing runs in between.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Returns whatever fragment is on top after the tap, so callers cast it to the page they
     * expect; the 350 ms idle lets the navigation and the tap's posted work run before top is
     * read.
     */
    Fragment open(View v) {
        pass(750);
        v.performClick();
        run(350);
        return top();
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if v holds no such view.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * A list counts as loaded when it is not empty and its last entry has a positive id; the tests
     * see ids -1 and -2 at the end while a page is pending or has failed, so this is false then
     * and for an empty list.
     */
    static boolean done(List<Product> l) {
        return !l.isEmpty() && l.get(l.size() - 1).getId() > 0;
    }

    /**
     * Keeps list order, so assertEquals on the result checks order as well as membership.
     */
    static List<Integer> ids(List<Product> l) {
        List<Integer> r = new ArrayList<>();
        for (Product p : l) r.add(p.getId());
        return r;
    }

    /** Checks that the prices shown (the discount price when there is one) run in the given direction. */
    static void sorted(List<Product> l, int direction) {
        // Direction 1 means non-decreasing and -1 non-increasing; prices 100, 200, 200 pass with 1
        // since each difference times 1 is at least 0, and fail with -1 at the first pair. Lists
        // of zero or one product always pass.
        for (int i = 1; i < l.size(); i++)
            assertTrue(direction * (price(l.get(i)) - price(l.get(i - 1))) >= 0);
    }

    /**
     * The news entry's price wins when the product has one, which is the value sorted and the
     * 460000 bound compare.
     */
    static int price(Product p) {
        return p.getProductNews() != null ? p.getProductNews().getPrice() : p.getPrice();
    }

    /**
     * Overwrites main with a new activity, waits for the stored new-search value, taps the bottom
     * search button and waits until the women tab has at least one category, so callers get a
     * search page whose first tab is ready.
     */
    ElasticSearchFragment tab2() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> SharedPreferencesManager.getNewSearch() != null);
        pass(750);
        main.findViewById(R.id.navbar_bottom_search_relative).performClick();
        run(100);
        ElasticSearchFragment es = (ElasticSearchFragment) top();
        waitUntil(() -> es.women != null && es.women.categories != null && es.women.categories.size() > 0);
        return es;
    }

    /**
     * Opens the category at pos of the given tab and returns only once its product list ends in a
     * real id.
     */
    ElasticSearchSubCategoriesFragment category(ElasticSearchCategoriesFragment tab, int pos) {
        ElasticSearchSubCategoriesFragment sub = (ElasticSearchSubCategoriesFragment) open(row(tab.recyclerView, pos));
        waitUntil(() -> done(sub.products));
        return sub;
    }

    @Test
    public void categoriesOpenTheirProductsAndSubCategoriesSorted() {
        signIn("sara");
        ElasticSearchFragment es = tab2();
        assertEquals("TOPS", text(row(es.women.recyclerView, 0), R.id.elastic_search_categories_recycler_adapter_name));
        ElasticSearchSubCategoriesFragment sub = category(es.women, 0);
        // Row 1 of this page is the title with the product count; row 0 is the sub-category strip
        // used below.
        assertEquals(21, sub.products.size());
        assertEquals("21 " + main.getString(R.string.app_product_num), text(row(sub.recyclerView, 1), R.id.elastic_search_inner_title_text));
        // Sorting reloads the list, so the test waits again before checking the order.
        sortBy(sub.getView(), R.id.fragment_elastic_search_sub_categories_sort, R.id.fragment_elastic_search_sub_categories_sort_low);
        waitUntil(() -> done(sub.products));
        sorted(sub.products, 1);
        // Row 0 is itself a horizontal RecyclerView of sub-categories, whose rows are reached with
        // row as well.
        RecyclerView strip = row(sub.recyclerView, 0).findViewById(R.id.elastic_search_inner_recycler_view_recycler_view);
        assertEquals("T-SHIRTS", text(row(strip, 0), R.id.elastic_search_sub_category_item_recycler_adapter_name));
        ElasticSearchSubCategoryProductsFragment products = (ElasticSearchSubCategoryProductsFragment) open(row(strip, 0));
        waitUntil(() -> done(products.products));
        assertEquals(14, products.products.size());
        // The sub-category page is checked in low-to-high order before any sort is picked on it.
        sorted(products.products, 1);
        sortBy(products.getView(), R.id.fragment_elastic_search_sub_category_products_sort, R.id.fragment_elastic_search_sub_category_products_sort_high);
        waitUntil(() -> done(products.products));
        sorted(products.products, -1);
        // Leaving the filter with back still returns the request intent; here store_ids is a plain
        // comma list, while the top search page sends a bracketed one, as other tests assert.
        Intent req = answer(main, products.getView().findViewById(R.id.fragment_elastic_search_sub_category_products_filter), SearchFilterActivity.class, Activity::onBackPressed);
        assertEquals("1, 3, 5", req.getStringExtra("store_ids"));
    }

    /** Taps open, runs the activity of class c that it starts, lets act work on it and hands its result back. */
    <T extends Activity> Intent answer(Activity from, View open, Class<T> c, Consumer<T> act) {
        open.performClick();
        Intent i = nextStarted(from);
        // Fails at once if the tap started a different activity than c.
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Built from the very intent it was started with, so it sees the extras the caller put
        // there.
        T a = Robolectric.buildActivity(c, i).setup().get();
        act.accept(a);
        // act must end the activity, by a submit or clear button or by back, or the test fails
        // here.
        assertTrue(a.isFinishing());
        // Delivers the result code and data to from as onActivityResult would, so the caller
        // reacts to the choice; the request intent is returned so callers can check what was sent.
        shadowOf(from).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return i;
    }

    static void tapRow(Activity a, int list, int pos) {
        // Idles first so the ListView has laid out its children; getChildAt counts only the
        // children laid out, so pos must be among them.
        run(50);
        ((ListView) a.findViewById(list)).getChildAt(pos).performClick();
    }

    /** Drags the range bar from one fraction of its track to another. */
    static void drag(RangeBar bar, float from, float to) {
        // With 16 dp kept at each end, fraction f maps to pad + f × (width − 2·pad); at density 1
        // on a 400 px bar, f = 0.5 lands at 16 + 184 = 200.
        float pad = 16 * bar.getResources().getDisplayMetrics().density;
        // The first value gets ACTION_DOWN and the second ACTION_MOVE, chosen by comparing values;
        // no ACTION_UP is sent.
        for (float f : new float[]{from, to})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, f == from ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, pad + (bar.getWidth() - 2 * pad) * f, 10, 0));
    }

    @Test
    public void filterNarrowsCategoriesAndProductsAndShowsTheBadge() {
        ElasticSearchFragment es = tab2();
        // Inside the filter, two nested selection activities run in turn and each returns its
        // result to the filter before the price pin is dragged and the filter submitted.
        Intent req = answer(main, es.getView().findViewById(R.id.fragment_elastic_search_filter), SearchFilterActivity.class, f -> {
            answer(f, f.findViewById(R.id.activity_search_filter_brand), BrandSelectionActivity.class, b -> {
                tapRow(b, R.id.activity_brand_selection_listview, 3);
                b.findViewById(R.id.activity_brand_selection_submit).performClick();
            });
            answer(f, f.findViewById(R.id.activity_search_filter_color), ColorSelectionActivity.class, c -> {
                tapRow(c, R.id.activity_color_selection_listview, 5);
                c.findViewById(R.id.activity_color_selection_submit).performClick();
            });
            run(50);
            // The right pin moves from the end of the track to 50/74 of it, lowering the top
            // price.
            drag(f.findViewById(R.id.activity_search_filter_rangebar), 1, 50 / 74f);
            f.findViewById(R.id.activity_search_filter_submit).performClick();
        });
        // The request was built before any choice, so it still lists every store.
        assertEquals("[1, 2, 3, 4, 5]", req.getStringExtra("store_ids"));
        // Three choices were made, brand, colour and price, and the badge reads 3.
        assertEquals("3", text(es.getView(), R.id.fragment_elastic_search_filter_count));
        // The narrowed search leaves one women's category, SHOES, holding only product 35.
        waitUntil(() -> es.women.categories.size() == 1);
        assertEquals("SHOES", text(row(es.women.recyclerView, 0), R.id.elastic_search_categories_recycler_adapter_name));
        ElasticSearchSubCategoriesFragment sub = category(es.women, 0);
        assertEquals(List.of(35), ids(sub.products));
    }

    @Test
    public void movingTheLowPinKeepsTheTopPriceItsLabelShows() {
        ElasticSearchFragment es = tab2();
        // An array lets the lambda store the result intent, since a captured local must be
        // effectively final.
        Intent[] result = new Intent[1];
        Intent req = answer(main, es.getView().findViewById(R.id.fragment_elastic_search_filter), SearchFilterActivity.class, f -> {
            run(50);
            // Only the left pin moves, from the start to 10/74 of the track.
            drag(f.findViewById(R.id.activity_search_filter_rangebar), 0, 10 / 74f);
            f.findViewById(R.id.activity_search_filter_submit).performClick();
            result[0] = shadowOf(f).getResultIntent();
        });
        assertEquals(100000, result[0].getIntExtra("min_price", 0));
        // The max_price sent back equals the one the request carried, so moving the low pin left
        // the top price alone.
        assertEquals(req.getIntExtra("max_price", 0), result[0].getIntExtra("max_price", 0));
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, checking v before
     * its children; it returns null when none matches, and callers that use the result directly
     * expect a match.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null)
                return f;
        }
        return null;
    }

    ElasticSearchStoreFragment store(View tap) {
        ElasticSearchStoreFragment store = (ElasticSearchStoreFragment) open(tap);
        // The women tab and its list start null, so each is checked before done.
        waitUntil(() -> store.women != null && store.women.products != null && done(store.women.products));
        return store;
    }

    @Test
    public void brandAndDiscountPagesListTheirProductsByGender() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> SharedPreferencesManager.getNewSearch() != null);
        // On the start page, row 0 of the offer list is a horizontal list of stores and row 2 a
        // discount offer, as the taps below use them; more than two items makes row 2 exist.
        RecyclerView offers = top().getView().findViewById(R.id.fragment_new_offers_recycler_view);
        waitUntil(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() > 2);
        ElasticSearchStoreFragment store = store(row((RecyclerView) row(offers, 0), 0));
        View v = store.getView();
        assertEquals("NOVA", text(v, R.id.fragment_elastic_search_title));
        assertEquals(2, store.tabCount);
        assertEquals(List.of(1, 3, 5, 7, 9, 11, 13), ids(store.women.products));
        assertEquals("7 " + main.getString(R.string.app_product_num), text(row(store.women.recyclerView, 1), R.id.elastic_search_inner_title_text));
        // Row 0 of the store's women tab is again a horizontal list, and its first row opens a
        // sub-category page with the same seven products.
        ElasticSearchSubCategoriesFragment sub = (ElasticSearchSubCategoriesFragment) open(row((RecyclerView) row(store.women.recyclerView, 0), 0));
        waitUntil(() -> done(sub.products));
        assertEquals(List.of(1, 3, 5, 7, 9, 11, 13), ids(sub.products));
        // Pushed by hand and set up like this store's men tab: parent and the store's selected
        // price range are given before it loads.
        TestCategories t = TestCategories.newInstance(1, null, "Nova", "men");
        t.setParent(store);
        t.setSelected_min(store.min);
        t.setSelected_max(store.max);
        pass(750);
        main.getNavigationHandler().changeFragment(t);
        waitUntil(() -> t.products != null && t.products.size() == 10);
        assertEquals(List.of(1, 3, 5, 9, 11, 13, 15, 18, 21, 24), ids(t.products));
        assertTrue(row(t.recyclerView, 2).findViewById(R.id.show_searched_products_adapter_price).isShown());
        // Three backs pop the men's list, the sub-category page and the store, returning to the
        // start page and its offer list.
        for (int i = 0; i < 3; i++) {
            pass(750);
            main.getNavigationHandler().back();
        }
        run(100);
        ElasticSearchStoreFragment discount = store(row(offers, 2));
        v = discount.getView();
        // A discount page shows an empty title and the offer's message instead.
        assertEquals("", text(v, R.id.fragment_elastic_search_title));
        assertEquals("20% off summer tops", text(v, R.id.fragment_elastic_search_message_text));
        assertTrue(shown(main, R.id.fragment_elastic_search_message));
        assertEquals(List.of(1, 3, 7, 9, 11, 13), ids(discount.women.products));
    }

    /** A store page whose view is built again keeps its tabs and id lists; one the system recreates keeps its store. */
    @Test
    public void storePageBuiltAgainKeepsItsTabsIdsAndStore() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> SharedPreferencesManager.getNewSearch() != null);
        RecyclerView offers = top().getView().findViewById(R.id.fragment_new_offers_recycler_view);
        waitUntil(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() > 2 && offers.findViewHolderForAdapterPosition(0) != null);
        RecyclerView bar = (RecyclerView) row(offers, 0);
        waitUntil(() -> bar.findViewHolderForAdapterPosition(0) != null);
        ElasticSearchStoreFragment store = store(row(bar, 0));
        String ids = answer(main, store.getView().findViewById(R.id.fragment_elastic_search_filter), SearchFilterActivity.class, Activity::onBackPressed).getStringExtra("store_ids");
        FragmentManager fm = main.getSupportFragmentManager();
        // Detach and attach destroy and rebuild the store's view while keeping the fragment
        // object, so the checks below see what it rebuilds from its own fields.
        fm.beginTransaction().detach(store).commitNow();
        fm.beginTransaction().attach(store).commitNow();
        // The progress view going away marks the rebuilt view's load as finished.
        waitUntil(() -> store.progress.getVisibility() == View.GONE);
        run(100);
        assertEquals(2, ((TabLayout) store.getView().findViewById(R.id.fragment_elastic_search_tab_layout)).getTabCount());
        assertEquals(ids, answer(main, store.getView().findViewById(R.id.fragment_elastic_search_filter), SearchFilterActivity.class, Activity::onBackPressed).getStringExtra("store_ids"));
        // A fresh instance with only the old arguments loads like a page the system recreates and
        // must find the same store title and products.
        ElasticSearchStoreFragment again = new ElasticSearchStoreFragment();
        again.setArguments(store.getArguments());
        pass(750);
        main.getNavigationHandler().changeFragment(again);
        waitUntil(() -> again.women != null && again.women.products != null && done(again.women.products));
        assertEquals("NOVA", text(again.getView(), R.id.fragment_elastic_search_title));
        assertEquals(ids(store.women.products), ids(again.women.products));
    }

    SearchAllItemFragment search(ElasticSearchFragment es, String text) {
        // Types the words into the search box and fires the search action, then returns the
        // results page that action put on top.
        TextView q = es.getView().findViewById(R.id.fragment_elastic_search_edit_text);
        q.setText(text);
        pass(750);
        q.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run(350);
        return (SearchAllItemFragment) top();
    }

    /**
     * The 1200dp-high screen gives room for every section of the results page to be laid out and
     * shown at once.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void textSearchShowsPeopleStoresAndProductsWithMore() {
        signIn("sara");
        ElasticSearchFragment es = tab2();
        SearchAllItemFragment all = search(es, "n");
        waitUntil(() -> all.gridadapter != null);
        run(100);
        // Finds the row showing that username and taps the follow control beside it; the server
        // then lists nima among sara's follows.
        View nima = find(all.getView(), "nima");
        ((View) nima.getParent()).findViewById(R.id.profile_follow_layout).performClick();
        waitUntil(() -> client("sara").following.contains(client("nima").id));
        View people = (View) find(all.getView(), "People").getParent(), stores = (View) find(all.getView(), "Stores").getParent();
        // The people section shows no more button, while the stores one does and opens a list of
        // three.
        assertFalse(people.findViewById(R.id.load_more).isShown());
        SearchPeopleFragment more = (SearchPeopleFragment) open(stores.findViewById(R.id.load_more));
        waitUntil(() -> more.profiles.size() == 3);
        run(100);
        ((View) find(more.getView(), "Nova").getParent()).findViewById(R.id.profile_follow_layout).performClick();
        waitUntil(() -> client("sara").followingStores.contains(1));
        pass(750);
        main.getNavigationHandler().back();
        run(100);
        // The products section's more button opens a list whose first page holds 20.
        SearchProductFragment products = (SearchProductFragment) open(((View) find(all.getView(), "Products").getParent()).findViewById(R.id.load_more));
        waitUntil(() -> products.products.size() == 20);
    }

    /**
     * Starts a new server from the JSON data file and replaces server; tests call it after
     * server.stop so later loads succeed, and those that added products add them again afterwards.
     */
    static void restart() throws Exception {
        server = BackendServer.start(Paths.get("src/test/resources/backend-data.json"));
    }

    /**
     * Opens the sort panel, taps one of its buttons and idles 50 ms so the new load has started.
     */
    void sortBy(View v, int panel, int button) {
        v.findViewById(panel).performClick();
        v.findViewById(button).performClick();
        run(50);
    }

    @Test
    public void sortAndFilterChoicesReachTheSearch() {
        ElasticSearchFragment es = tab2();
        sortBy(es.getView(), R.id.fragment_elastic_search_sort, R.id.fragment_elastic_search_sort_high);
        // The categories reload after the high-first sort, back to four women's entries.
        waitUntil(() -> es.women.progressLayout.getVisibility() == View.GONE && es.women.categories.size() == 4);
        // An array, so the lambdas below can replace the request.
        Intent[] req = {answer(main, es.getView().findViewById(R.id.fragment_elastic_search_filter), SearchFilterActivity.class, Activity::onBackPressed)};
        assertEquals("[1, 2, 3, 4, 5]", req[0].getStringExtra("store_ids"));
        assertEquals("[1, 2, 3, 4, 5, 6]", req[0].getStringExtra("color_ids"));
        ElasticSearchSubCategoriesFragment sub = category(es.women, 0);
        sorted(sub.products, -1);
        View filter = sub.getView().findViewById(R.id.fragment_elastic_search_sub_categories_filter);
        // Two passes: the right pin from the end to 31/59 of the track, then the left pin from
        // start to end.
        float[][] drags = {{1, 31 / 59f}, {0, 1}};
        for (float[] d : drags) {
            req[0] = answer(main, filter, SearchFilterActivity.class, f -> {
                run(50);
                drag(f.findViewById(R.id.activity_search_filter_rangebar), d[0], d[1]);
                f.findViewById(R.id.activity_search_filter_submit).performClick();
            });
            run(50);
            // An empty list also ends the wait, since the second pass leaves no products.
            waitUntil(() -> sub.products.isEmpty() || done(sub.products));
            // Only the price is filtered, so the badge reads 1 after each pass.
            assertEquals("1", text(sub.getView(), R.id.fragment_elastic_search_sub_categories_filter_count));
            assertTrue(sub.products.size() < 21);
            for (Product p : sub.products)
                assertTrue(price(p) <= 460000);
        }
        assertEquals("1, 3, 5", req[0].getStringExtra("store_ids"));
        assertEquals(742000, req[0].getIntExtra("max_price", 0));
        // With no products the page shows its empty-category view.
        assertTrue(sub.products.isEmpty() && sub.getView().findViewById(R.id.fragment_elastic_search_sub_categories_no_cat).isShown());
        // Clearing the filter brings back all 21 products and hides both the empty view and the
        // badge.
        answer(main, filter, SearchFilterActivity.class, f -> f.findViewById(R.id.activity_search_filter_clear).performClick());
        run(50);
        waitUntil(() -> done(sub.products));
        assertEquals(21, sub.products.size());
        assertFalse(sub.getView().findViewById(R.id.fragment_elastic_search_sub_categories_no_cat).isShown());
        assertFalse(sub.getView().findViewById(R.id.fragment_elastic_search_sub_categories_filter_count).isShown());
    }

    /** Brings the grid's rows one by one to the top, as a user scrolling down. */
    static void scroll(SearchProductFragment f) {
        // The bound is read again on every step, so pages that arrive extend the loop; each step
        // waits until no load is running before the next row is brought up.
        for (int i = 0; i < f.products.size(); i += 2) {
            f.gridview.setSelectionFromTop(i, 0);
            run(50);
            waitUntil(() -> !f.isLoading);
        }
    }

    @Test
    public void pagingGoesOnUntilAShortOrEmptyPage() {
        ElasticSearchFragment es = tab2();
        // The men's tab has three categories; the first fills one page of 24.
        waitUntil(() -> es.men.categories.size() == 3);
        ElasticSearchSubCategoriesFragment sub = category(es.men, 0);
        for (int round = 0; round < 2; round++) {
            assertEquals(24, sub.products.size());
            // Scrolling to the end asks for the next page, and at once a row with id -1 is the
            // 25th entry.
            sub.recyclerView.scrollBy(0, 100000);
            assertEquals(-1, sub.products.get(24).getId());
            waitUntil(() -> done(sub.products));
            run(100);
            // The next page adds nothing, so the list is back to 24 and a further scroll starts no
            // load and is done at once.
            assertEquals(24, sub.products.size());
            sub.recyclerView.scrollBy(0, 100000);
            assertTrue(done(sub.products));
            // Position 25 is the last of the 24 products, below the strip at 0 and the title at 1,
            // and has view type 2.
            assertEquals(2, sub.recyclerView.findViewHolderForAdapterPosition(25).getItemViewType());
            // Scrolls back and sorts low-first, so the second round checks that the new sort pages
            // again from its start.
            sub.recyclerView.scrollToPosition(0);
            sortBy(sub.getView(), R.id.fragment_elastic_search_sub_categories_sort, R.id.fragment_elastic_search_sub_categories_sort_low);
            waitUntil(() -> done(sub.products));
            run(100);
        }
        // a sort chosen while page 2 loads shows only the new order's first page
        sub.recyclerView.scrollBy(0, 100000);
        sortBy(sub.getView(), R.id.fragment_elastic_search_sub_categories_sort, R.id.fragment_elastic_search_sub_categories_sort_high);
        waitUntil(() -> done(sub.products));
        run(100);
        assertEquals(24, sub.products.size());
        sorted(sub.products, -1);
        pass(750);
        // A product search for "n" fills a first page of 20; after scrolling there are 30, and a
        // further scroll loads nothing more.
        SearchProductFragment search = SearchProductFragment.newInstance("n", null, null);
        main.getNavigationHandler().changeFragment(search);
        waitUntil(() -> search.products.size() == 20);
        scroll(search);
        // A set of the ids shows no product appears twice across pages.
        assertEquals(30, new HashSet<>(ids(search.products)).size());
        scroll(search);
        assertFalse(search.isLoading);
        assertEquals(30, search.products.size());
    }

    /** A results page rebuilt from its arguments searches the same words again. */
    @Test
    public void rebuiltResultsPageSearchesTheSameWords() {
        SearchAllItemFragment all = search(tab2(), "n");
        waitUntil(() -> all.gridadapter != null);
        SearchAllItemFragment again = new SearchAllItemFragment();
        again.setArguments(all.getArguments());
        pass(750);
        main.getNavigationHandler().changeFragment(again);
        waitUntil(() -> again.gridadapter != null);
        // The rebuilt page's title shows the search words in quotes.
        assertEquals("\"n\"", text(again.getView(), R.id.fragment_search_all_item_title_tag));
        assertEquals(ids(all.searched_product), ids(again.searched_product));
    }

    /** Results by gender: a rebuilt tab searches the same, a new search pages again after an earlier one ended, a failed first page shows its error row. */
    @Test
    public void storeResultsKeepTheirSearchAndPageAgain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> SharedPreferencesManager.getNewSearch() != null);
        RecyclerView offers = top().getView().findViewById(R.id.fragment_new_offers_recycler_view);
        waitUntil(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() > 2);
        ElasticSearchStoreFragment store = store(row((RecyclerView) row(offers, 0), 0));
        // A new women's tab built from the store tab's arguments must load the same products.
        ElasticSearchStoreCategoriesFragment again = new ElasticSearchStoreCategoriesFragment();
        again.setArguments(store.women.getArguments());
        pass(750);
        main.getNavigationHandler().changeFragment(again);
        waitUntil(() -> again.products != null && done(again.products));
        assertEquals(ids(store.women.products), ids(again.products));

        // A men's tab with no store or range searches all men's products: 24 on the first page, 30
        // after the next.
        ElasticSearchStoreCategoriesFragment men = ElasticSearchStoreCategoriesFragment.newInstance(null, null, null, "men");
        pass(750);
        main.getNavigationHandler().changeFragment(men);
        waitUntil(() -> men.products != null && men.products.size() == 24 && done(men.products));
        run(100);
        men.recyclerView.scrollBy(0, 100000);
        waitUntil(() -> men.products.size() == 30 && done(men.products));
        // A new sort and a Load call restart from a first page of 24 that pages on to 30 again, so
        // the end of the earlier paging does not stop the new search.
        men.setSort("cheap");
        men.Load();
        waitUntil(() -> men.products.size() == 24 && done(men.products));
        run(100);
        men.recyclerView.scrollBy(0, 100000);
        waitUntil(() -> men.products.size() == 30 && done(men.products));

        // With the server stopped the first page fails and the list holds a single id -2 entry;
        // restart runs in finally so later code has a server even if the wait fails.
        server.stop();
        TestCategories failed = TestCategories.newInstance(1, null, "Nova", "men");
        try {
            failed.setParent(store);
            failed.setSelected_min(store.min);
            failed.setSelected_max(store.max);
            pass(750);
            main.getNavigationHandler().changeFragment(failed);
            waitUntil(() -> failed.products != null && failed.products.size() == 1);
            assertEquals(-2, failed.products.get(0).getId());
        } finally {
            restart();
        }
        // Its reload row, behind the title, asks for the page again.
        row(failed.recyclerView, 2).findViewById(R.id.reload).performClick();
        waitUntil(() -> done(failed.products));
    }

    @Test
    public void peopleListIgnoresItsSpinnerAndKeepsItsSearchWhenRebuilt() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchPeopleFragment f = SearchPeopleFragment.newInstance("n", true);
        pass(750);
        // The click on the progress view happens inside a block synchronized on server.db; the
        // fragment must still be on top afterwards, so the click opens nothing.
        synchronized (server.db) {
            main.getNavigationHandler().changeFragment(f);
            waitUntil(() -> f.listView != null);
            f.listView.performItemClick(f.progressView, 0, 0);
        }
        waitUntil(() -> f.profiles.size() == 3);
        assertSame(f, top());
        SearchPeopleFragment again = new SearchPeopleFragment();
        again.setArguments(f.getArguments());
        pass(750);
        main.getNavigationHandler().changeFragment(again);
        waitUntil(() -> again.profiles.size() == 3);
        for (int i = 0; i < 3; i++)
            assertEquals(f.profiles.get(i).getUsername(), again.profiles.get(i).getUsername());
    }

    /** Retrying a failed second page takes away the reload row, not the last product above it. */
    @Test
    public void retryOfAFailedPageRemovesOnlyTheReloadRow() throws Exception {
        ElasticSearchFragment es = tab2();
        waitUntil(() -> es.men.categories.size() == 3);
        ElasticSearchSubCategoriesFragment sub = category(es.men, 0);
        // With the server stopped the next page fails and the 25th entry becomes -2; products sit
        // at positions 2 to 25 below the strip and title, so the reload row is at 26.
        server.stop();
        sub.recyclerView.scrollBy(0, 100000);
        waitUntil(() -> sub.products.get(24).getId() == -2);
        sub.recyclerView.scrollBy(0, 100000);
        View reload = row(sub.recyclerView, 26).findViewById(R.id.reload);
        // Holders for the last product and the reload row are kept to see how the retry changes
        // their positions.
        RecyclerView.ViewHolder last = sub.recyclerView.findViewHolderForAdapterPosition(25), footer = sub.recyclerView.findViewHolderForAdapterPosition(26);
        restart();
        reload.performClick();
        // Right after the tap the reload row's holder has no position, so it was removed, while
        // the last product keeps 25.
        assertEquals(25, last.getAdapterPosition());
        assertEquals(RecyclerView.NO_POSITION, footer.getAdapterPosition());
        waitUntil(() -> done(sub.products));
        assertEquals(25, last.getAdapterPosition());
        // The retried page adds nothing, leaving the 24 products.
        assertEquals(24, sub.products.size());
    }

    @Test
    public void searchWithoutResultsHidesEverySection() {
        SearchAllItemFragment all = search(tab2(), "zzz");
        waitUntil(() -> all.gridadapter != null);
        run(100);
        // A search with no results hides the people, stores and products sections alike.
        for (String t : new String[]{"People", "Stores", "Products"})
            assertFalse(find(all.getView(), t).isShown());
    }

    @Test
    public void failedLoadsOfferAReloadThatRetries() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> SharedPreferencesManager.getNewSearch() != null);
        RecyclerView offers = top().getView().findViewById(R.id.fragment_new_offers_recycler_view);
        waitUntil(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() > 2);
        // Row 2 is the discount offer; the server is stopped before it opens, so the store page
        // shows its reload view.
        View offer = row(offers, 2);
        server.stop();
        ElasticSearchStoreFragment discount = (ElasticSearchStoreFragment) open(offer);
        View reload = discount.getView().findViewById(R.id.fragment_elastic_search_reload);
        waitUntil(reload::isShown);
        restart();
        reload.performClick();
        waitUntil(() -> discount.women != null && discount.women.products != null && done(discount.women.products));
        server.stop();
        sortBy(discount.getView(), R.id.fragment_elastic_search_sort, R.id.fragment_elastic_search_sort_low);
        // The sort's failed load leaves a single -2 entry, shown as a reload row at position 1.
        waitUntil(() -> discount.women.products.get(0).getId() == -2);
        View footer = row(discount.women.recyclerView, 1).findViewById(R.id.reload);
        assertTrue(footer.isShown());
        restart();
        footer.performClick();
        waitUntil(() -> done(discount.women.products));
        assertEquals(6, discount.women.products.size());

        server.stop();
        pass(750);
        main.findViewById(R.id.navbar_bottom_search_relative).performClick();
        run(100);
        ElasticSearchFragment es = (ElasticSearchFragment) top();
        // The search page's women tab shows its reload layout when loading the categories fails.
        waitUntil(() -> es.women != null && es.women.reloadLayout != null && es.women.reloadLayout.isShown());
        restart();
        es.women.reloadLayout.performClick();
        waitUntil(() -> es.women.categories.size() == 4);
        ElasticSearchSubCategoriesFragment sub = category(es.women, 0);
        server.stop();
        sortBy(sub.getView(), R.id.fragment_elastic_search_sub_categories_sort, R.id.fragment_elastic_search_sub_categories_sort_high);
        waitUntil(() -> sub.products.get(0).getId() == -2);
        // On a sub-categories page the failed row sits at position 2, after the strip and title
        // rows.
        footer = row(sub.recyclerView, 2).findViewById(R.id.reload);
        assertTrue(footer.isShown());
        restart();
        footer.performClick();
        waitUntil(() -> done(sub.products));
        assertEquals(21, sub.products.size());

        pass(750);
        // Back on the search page before the server stops, so the text search fails and its
        // results page offers a reload.
        main.findViewById(R.id.navbar_bottom_search_relative).performClick();
        server.stop();
        SearchAllItemFragment all = search(es, "n");
        waitUntil(() -> all.reloadLayout.isShown());
        restart();
        all.reloadLayout.performClick();
        waitUntil(() -> all.gridadapter != null);
        assertEquals(20, all.searched_product.size());
    }

    /** Opens the women's T-shirts page as a user does: the first category, then the first sub-category. */
    ElasticSearchSubCategoryProductsFragment tees(ElasticSearchFragment es) {
        ElasticSearchSubCategoriesFragment sub = category(es.women, 0);
        RecyclerView strip = row(sub.recyclerView, 0).findViewById(R.id.elastic_search_inner_recycler_view_recycler_view);
        ElasticSearchSubCategoryProductsFragment tees = (ElasticSearchSubCategoryProductsFragment) open(row(strip, 0));
        waitUntil(() -> done(tees.products));
        return tees;
    }

    /** Puts 11 more T-shirts, dearer than the 14 there are, into the stand-in's catalogue (ids from 1001). */
    static void moreTees() {
        // Adds under the server.db lock, as every edit of the product list in these tests does.
        synchronized (server.db) {
            for (int i = 1; i <= 11; i++) {
                Db.Product p = new Db.Product();
                p.id = 1000 + i;
                p.store = 3;
                p.subgroup = 11;
                p.name = "Tee " + i;
                p.price = 700000;
                server.db.products.add(p);
            }
        }
    }

    @Test
    public void subCategoryProductsFollowTheLastSortAndPageOnAfterAFilter() throws Exception {
        // With 25 T-shirts the first page holds 24 and one more comes on the next; the finally
        // block removes every product with an id over 1000.
        moreTees();
        try {
            ElasticSearchSubCategoryProductsFragment tees = tees(tab2());
            View v = tees.getView();
            assertEquals(24, tees.products.size());
            // A second sort picked while the first one still loads: only its answer counts
            for (int sort : new int[]{R.id.fragment_elastic_search_sub_category_products_sort_high, R.id.fragment_elastic_search_sub_category_products_sort_low}) {
                v.findViewById(R.id.fragment_elastic_search_sub_category_products_sort).performClick();
                v.findViewById(sort).performClick();
            }
            waitUntil(() -> done(tees.products));
            pass(500);
            assertEquals(24, tees.products.size());
            sorted(tees.products, 1);
            // A filter that leaves one short page, then cleared: paging goes on again
            View filter = v.findViewById(R.id.fragment_elastic_search_sub_category_products_filter);
            answer(main, filter, SearchFilterActivity.class, f -> {
                run(50);
                // The right pin moves to the middle, leaving fewer than 24 products, a short page.
                drag(f.findViewById(R.id.activity_search_filter_rangebar), 1, 0.5f);
                f.findViewById(R.id.activity_search_filter_submit).performClick();
            });
            run(50);
            waitUntil(() -> done(tees.products));
            assertTrue(tees.products.size() < 24);
            answer(main, filter, SearchFilterActivity.class, f -> f.findViewById(R.id.activity_search_filter_clear).performClick());
            run(50);
            waitUntil(() -> done(tees.products));
            List<Integer> removed = new ArrayList<>();
            // Records where each removal the adapter reports starts, to see which row goes away.
            tees.recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeRemoved(int start, int count) {
                    removed.add(start);
                }
            });
            // With the server stopped the next page fails: 24 products plus one -2 entry.
            server.stop();
            tees.recyclerView.scrollBy(0, 100000);
            waitUntil(() -> tees.products.get(tees.products.size() - 1).getId() == -2);
            assertEquals(25, tees.products.size());
            restart();
            // restart reloads the data file, so the extra T-shirts are added again before the
            // retry.
            moreTees();
            tees.recyclerView.scrollBy(0, 100000);
            row(tees.recyclerView, 25).findViewById(R.id.reload).performClick();
            waitUntil(() -> done(tees.products));
            // 25 distinct ids: the retried page brought the one remaining T-shirt and nothing
            // repeats.
            assertEquals(25, new HashSet<>(ids(tees.products)).size());
            // The footer row (25, after the title row and 24 products) is the row reported removed, on the tap and on the answer.
            assertEquals(List.of(25, 25), removed);
        } finally {
            synchronized (server.db) {
                server.db.products.removeIf(p -> p.id > 1000);
            }
        }
    }

    @Test
    public void productsPageWithoutATitleStillOffersItsReload() throws Exception {
        tab2();
        server.stop();
        // A sub-category without a name, whose first page fails
        ElasticSearchSubCategoryProductsFragment tees = ElasticSearchSubCategoryProductsFragment.newInstance(1, 11, "", "women", null, null);
        pass(750);
        main.getNavigationHandler().changeFragment(tees);
        waitUntil(() -> tees.products != null && !tees.products.isEmpty() && tees.products.get(0).getId() == -2);
        View reload = row(tees.recyclerView, 1).findViewById(R.id.reload);
        assertTrue(reload.isShown());
        restart();
        reload.performClick();
        waitUntil(() -> done(tees.products));
        assertEquals(14, tees.products.size());
        // Once loaded, row 0 shows the count of 14 even without a name.
        assertEquals("14 " + main.getString(R.string.app_product_num), text(row(tees.recyclerView, 0), R.id.elastic_search_inner_title_text));
    }

    @Test
    public void setSearchUnchecksAProductTheSetAlreadyHolds() {
        signIn("sara");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> SharedPreferencesManager.getNewSearch() != null);
        // GenerateSet pushes onto its own navigation handler, whose static list the steps below
        // read at positions 0 to 2.
        GenerateSet gs = Robolectric.buildActivity(GenerateSet.class).setup().get();
        run(1100);
        gs.findViewById(R.id.activity_generate_set_add_product).performClick();
        List<Fragment> stack = SetNavigationHandler.getFragmentArrayList();
        ElasticSearchFragment es = (ElasticSearchFragment) stack.get(0);
        waitUntil(() -> es.women != null && es.women.categories != null && es.women.categories.size() > 0);
        row(es.women.recyclerView, 0).performClick();
        run(350);
        ElasticSearchSubCategoriesFragment sub = (ElasticSearchSubCategoriesFragment) stack.get(1);
        waitUntil(() -> done(sub.products));
        row((RecyclerView) row(sub.recyclerView, 0).findViewById(R.id.elastic_search_inner_recycler_view_recycler_view), 0).performClick();
        run(350);
        ElasticSearchSubCategoryProductsFragment tees = (ElasticSearchSubCategoryProductsFragment) stack.get(2);
        waitUntil(() -> done(tees.products));
        // Position 1 is the first product, below the title row; tapping its check puts that
        // product in setProducts.
        row(tees.recyclerView, 1).findViewById(R.id.show_searched_products_adapter_check).performClick();
        assertEquals(List.of(tees.products.get(0).getId()), ids(tees.setProducts));
        // The same list again: new rows, shown checked because the set holds their product
        sortBy(tees.getView(), R.id.fragment_elastic_search_sub_category_products_sort, R.id.fragment_elastic_search_sub_category_products_sort_all);
        waitUntil(() -> done(tees.products));
        // After the reload the first row's check shows the checked text, and tapping it empties
        // the set and shows the other text.
        TextView check = row(tees.recyclerView, 1).findViewById(R.id.show_searched_products_adapter_check);
        assertEquals("\uf3ff", check.getText().toString());
        check.performClick();
        assertTrue(tees.setProducts.isEmpty());
        assertEquals("\uf48a", check.getText().toString());
    }

    @Test
    public void categoryTabsFollowTheLastSortAndAnEmptyCatalogue() {
        ElasticSearchFragment es = tab2();
        View v = es.getView(), filter = v.findViewById(R.id.fragment_elastic_search_filter);
        // A second sort picked while the first one still loads: only its answer fills the tabs
        for (int sort : new int[]{R.id.fragment_elastic_search_sort_high, R.id.fragment_elastic_search_sort_low}) {
            v.findViewById(R.id.fragment_elastic_search_sort).performClick();
            v.findViewById(sort).performClick();
        }
        waitUntil(() -> es.women.progressLayout.getVisibility() == View.GONE);
        pass(500);
        assertEquals(4, es.women.categories.size());
        assertEquals("[1, 2, 3, 4, 5]", answer(main, filter, SearchFilterActivity.class, Activity::onBackPressed).getStringExtra("store_ids"));
        // A catalogue without products answers with empty brand and colour lists
        List<Db.Product> all;
        synchronized (server.db) {
            // Copies the list under the lock before clearing it, so the finally block can put
            // every product back.
            all = new ArrayList<>(server.db.products);
            server.db.products.clear();
        }
        try {
            sortBy(v, R.id.fragment_elastic_search_sort, R.id.fragment_elastic_search_sort_high);
            waitUntil(() -> es.women.progressLayout.getVisibility() == View.GONE);
            assertTrue(es.women.categories.isEmpty());
            // With no products the filter request carries an empty store list and the women tab
            // has no categories.
            assertEquals("[]", answer(main, filter, SearchFilterActivity.class, Activity::onBackPressed).getStringExtra("store_ids"));
        } finally {
            synchronized (server.db) {
                server.db.products.addAll(all);
            }
        }
    }
}
