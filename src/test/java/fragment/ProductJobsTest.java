/*
 * Robolectric tests of the product page fragment and the screens it opens: details and prices,
 * photos and preview, likes and comments, the add-to-cart size dialog, the size chart, branch
 * availability, and the reload buttons shown after failed loads. All tests in an instance share
 * one MainActivity, created on the first open. Pages are pushed onto its navigation handler, and
 * top returns the newest one. The stub backend's db lists are edited directly to set up data, and
 * stopping the server makes loads fail.
 */
package fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.ProductPreviewActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;
import com.ixdatra.ixdatra.ixdatra_native_android.SizeChart;

import helper.CustomViewPager;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import model.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.Db;

import support.AppTest;

public class ProductJobsTest extends AppTest {

    /**
     * Null until the first open, then reused by every later open in the same test.
     */
    MainActivity main;

    ProductPageFragment open(int id) {
        if (main == null)
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pass(750);
        // Pushes a page for a Product built from the id alone; the fragment loads the rest.
        main.getNavigationHandler().changeFragment(ProductPageFragment.newInstance(new Product(id)));
        // Returned before loading; wrap it in loaded to wait for its content.
        return (ProductPageFragment) top();
    }

    ProductPageFragment loaded(ProductPageFragment f) {
        // A shown scroll view is taken to mean the product finished loading.
        waitUntil(() -> f.getView() != null && f.getView().findViewById(R.id.fragment_product_page_scrollview).isShown());
        return f;
    }

    Fragment top() {
        List<Fragment> l = main.getNavigationHandler().getFragmentArrayList();
        // The newest page pushed is last; throws IndexOutOfBoundsException if the stack is empty.
        return l.get(l.size() - 1);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    void tap(View v, int id) {
        pass(750);
        v.findViewById(id).performClick();
    }

    GridView sizes(ProductPageFragment f) {
        GridView grid = (GridView) f.addtocart.findViewById(R.id.fragment_add_to_cart_gridview);
        // Idles 300 ms, then waits for any of three outcomes: sizes shown, the reload button shown
        // after a failed load, or the dialog closed. The grid is returned in every case.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> grid.isShown() || f.addtocart.findViewById(R.id.fragment_add_to_cart_reload).isShown() || !f.addtocart.isShowing());
        return grid;
    }

    CheckAvailabilityFragment availability(View page) {
        tap(page, R.id.fragment_product_page_availability);
        CheckAvailabilityFragment a = (CheckAvailabilityFragment) top();
        // The spinner's first selection shows the progress again for 200 ms of the looper's clock.
        waitUntil(() -> {
            // Each poll idles the looper 50 ms, so the 200 ms progress delay can elapse.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return a.getView() != null && !a.getView().findViewById(R.id.fragment_check_availability_progress).isShown();
        });
        return a;
    }

    static void comment(int product, int client, String text) {
        Db.Comment c = new Db.Comment();
        // Ids are 500 plus the current list size, e.g. 503 when three comments exist, so repeated
        // calls give rising ids.
        c.id = 500 + server.db.comments.size();
        c.onProduct = true;
        c.target = product;
        c.client = client;
        c.content = text;
        c.date = "2017-05-01T10:00:00+0000";
        server.db.comments.add(c);
    }

    @Test
    public void productPageShowsPhotosPricesAndLinksAndKeepsTheLikeAcrossReloads() {
        signIn("sara");
        ProductPageFragment f = loaded(open(1));
        View v = f.getView();
        assertEquals("Basic Tee", text(v, R.id.fragment_product_page_name));
        // The price shown, 149,600, is 80% of the struck-through 187,000.
        assertTrue(text(v, R.id.fragment_product_page_price).startsWith("149,600"));
        TextView was = (TextView) v.findViewById(R.id.fragment_product_page_price_discount);
        assertTrue(was.getText().toString().startsWith("187,000") && (was.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("White", text(v, R.id.fragment_product_page_color_text));
        assertEquals("Sale", text(v, R.id.fragment_product_page_tag));
        assertEquals("Kiko", text(v, R.id.brand1));

        v.findViewById(R.id.zoom).performClick();
        Intent i = nextStarted(main);
        // Zoom passes the product's small photo paths under "photos".
        assertEquals(List.of("/images/products/1/small/1.png", "/images/products/1/small/2.png"), i.getSerializableExtra("photos"));
        ProductPreviewActivity preview = Robolectric.buildActivity(ProductPreviewActivity.class, i).setup().get();
        assertEquals(100, ((CustomViewPager) preview.findViewById(R.id.activity_product_preview_viewpager)).getCurrentItem());

        v.findViewById(R.id.fragment_product_page_like_button_layout).performClick();
        // The like is stored on the server's client record.
        waitUntil(() -> client("sara").liked.contains(1));
        v.findViewById(R.id.fragment_product_page_comment_button_layout).performClick();
        Dialog d = f.commentdialog;
        ((TextView) d.findViewById(R.id.fragment_comment_content)).setText("Nice tee");
        int before = server.db.comments.size();
        // the posted comment reloads the page: the like and the photos must stay as they were
        server.db.products.get(0).name = "Basic Tee 2";
        d.findViewById(R.id.fragment_commment_send).performClick();
        waitUntil(() -> server.db.comments.size() == before + 1);
        waitUntil(() -> text(v, R.id.fragment_product_page_name).equals("Basic Tee 2"));
        pass(500);
        // After the reload, the heart still shows the liked glyph, and the slider still has two
        // photos rather than more.
        assertEquals("\uf443", text(v, R.id.fragment_product_page_like_button_heart));
        assertTrue(client("sara").liked.contains(1));
        SliderLayout slider = (SliderLayout) v.findViewById(R.id.fragment_product_page_slider);
        assertEquals(2, ((InfinitePagerAdapter) slider.getViewpager().getAdapter()).getRealCount());
        d.dismiss();

        tap(v, R.id.suggestion_layer_top_left);
        // The top-left suggestion opens product 2's page.
        assertEquals(2, loaded((ProductPageFragment) top()).product.getId());
        pass(750);
        main.getNavigationHandler().back();
        tap(v, R.id.fragment_product_page_store_name);
        // The store name opens the store search.
        assertTrue(top() instanceof ElasticSearchStoreFragment);
    }

    @Test
    public void sizeGridChartAndBranchesBySize() {
        ProductPageFragment f = loaded(open(3));
        View v = f.getView();
        v.findViewById(R.id.fragment_product_page_add_to_cart).performClick();
        GridView grid = sizes(f);
        // Product 3 has five size entries; entry 3 is XL and cannot be clicked.
        assertEquals(5, grid.getAdapter().getCount());
        View xl = grid.getAdapter().getView(3, null, grid);
        assertEquals("XL", text(xl, R.id.size_select_adapter_text));
        assertFalse(xl.isClickable());
        grid.getAdapter().getView(1, null, grid).performClick();
        // Tapping entry 1 sets the product's size to M.
        waitUntil(() -> "M".equals(f.product.getSize()));

        grid.getAdapter().getView(4, null, grid).performClick();
        // Entry 4 opens the size chart, whose table is loaded into a WebView as HTML data.
        SizeChart chart = Robolectric.buildActivity(SizeChart.class, nextStarted(main)).setup().get();
        String html = shadowOf((WebView) chart.findViewById(R.id.activity_size_chart_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Chest") && html.contains(">XL") && html.contains(">104"));
        f.addtocart.dismiss();

        CheckAvailabilityFragment a = availability(v);
        ((Spinner) a.getView().findViewById(R.id.fragment_check_availability_spinner)).setSelection(1);
        pass(500);
        ListView list = (ListView) a.getView().findViewById(R.id.fragment_check_availability_listview);
        // Choosing spinner entry 1 leaves one branch.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Palladium Mall, Tehran", text(row, R.id.branches_adapter_address));
        row.findViewById(R.id.branches_adapter_phone).performClick();
        Intent call = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The phone button starts ACTION_DIAL with a tel: URI.
        assertTrue(call.getData().toString().startsWith("tel:02122001133"));
        row.findViewById(R.id.branches_adapter_get_direction).performClick();
        // The directions button starts an intent whose geo: URI holds the branch's coordinates.
        assertEquals("geo:35.797300,51.427500", nextStarted(main).getData().toString());
    }

    @Test
    public void noSizeChosenNoSizesLeftAndBranchesWithoutSizes() {
        ProductPageFragment f = loaded(open(9));
        View v = f.getView();
        v.findViewById(R.id.fragment_product_page_add_to_cart).performClick();
        sizes(f);
        // Add with no size chosen shows a prompt and keeps the dialog.
        f.addtocart.findViewById(R.id.fragment_add_to_cart_add).performClick();
        assertEquals("Please select a Size", dialogText());
        f.addtocart.findViewById(R.id.fragment_add_to_cart_back).performClick();

        // open(9) matches products.get(8), as open(1) matches get(0); zeroing every stock row
        // leaves no size.
        for (Db.Stock s : server.db.products.get(8).stock)
            s.qty = 0;
        v.findViewById(R.id.fragment_product_page_add_to_cart).performClick();
        sizes(f);
        // With no stock the size dialog closes and a message dialog is shown instead.
        assertFalse(f.addtocart.isShowing());
        assertTrue(dialogText().startsWith("\u0645\u0648\u062c\u0648\u062f\u06cc"));

        View p = loaded(open(1)).getView();
        assertEquals("Where is Nova?", text(p, R.id.fragment_product_page_availability));
        CheckAvailabilityFragment a = availability(p);
        // Product 1 shows the not-imported view and still lists two branches.
        assertTrue(shown(main, R.id.fragment_check_availability_not_imported));
        assertEquals(2, ((ListView) a.getView().findViewById(R.id.fragment_check_availability_listview)).getAdapter().getCount());
    }

    @Test
    public void signedOutReadsEveryCommentPageButCannotLikeOrComment() {
        int before = server.db.comments.size();
        // One comment goes on product 2 and twelve on product 4, all by the same client.
        comment(2, client("nima").id, "first");
        for (int i = 0; i < 12; i++)
            comment(4, client("nima").id, "c" + i);
        ProductPageFragment f = loaded(open(2));
        View v = f.getView();
        v.findViewById(R.id.fragment_product_page_like_button_layout).performClick();
        // Signed out, like only shows the sign-in message.
        assertEquals(main.getString(R.string.need_sign_in), dialogText());
        v.findViewById(R.id.fragment_product_page_comment_button_layout).performClick();
        // The comment list still loads and holds the single comment seeded for product 2.
        waitUntil(() -> f.commentAdapter.getCount() == 1);
        ((TextView) f.commentdialog.findViewById(R.id.fragment_comment_content)).setText("hello");
        f.commentdialog.findViewById(R.id.fragment_commment_send).performClick();
        assertEquals(main.getString(R.string.need_sign_in), dialogText());
        f.commentdialog.findViewById(R.id.fragment_comment_back).performClick();
        pass(500);
        // Only the 13 seeded comments exist, so nothing was posted, and no client liked product 2.
        assertEquals(before + 13, server.db.comments.size());
        assertTrue(server.db.clients.stream().noneMatch(c -> c.liked.contains(2)));

        // a product read before must not stop the next one's second page
        ProductPageFragment g = loaded(open(4));
        g.getView().findViewById(R.id.fragment_product_page_comment_button_layout).performClick();
        // The first page holds at least ten comments; selecting row 10 scrolls to its end, which
        // must load the rest, for twelve in all.
        waitUntil(() -> g.commentAdapter.getCount() >= 10);
        ((ListView) g.commentdialog.findViewById(R.id.fragment_comment_listview)).setSelection(10);
        waitUntil(() -> g.commentAdapter.getCount() == 12);
    }

    /** A one-photo product's photo area takes a swipe; a page rebuilt from its arguments loads the same product. */
    @Test
    public void onePhotoTakesASwipeAndARebuiltPageKeepsItsProduct() {
        ProductPageFragment f = loaded(open(3));
        View photo = f.getView().findViewById(R.id.fragment_product_page_slider);
        long t = SystemClock.uptimeMillis();
        // A 300 px swipe to the left on a one-photo slider; the test checks it is handled without
        // an exception.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));

        // A new fragment given the first one's arguments, as when a page is rebuilt, must load
        // product 3 again.
        ProductPageFragment g = new ProductPageFragment();
        g.setArguments(f.getArguments());
        pass(750);
        main.getNavigationHandler().changeFragment(g);
        assertEquals("Pocket Tee", text(loaded(g).getView(), R.id.fragment_product_page_name));
    }

    @Test
    public void failedLoadsOfferReloads() throws Exception {
        // finally restarts the server even when an assertion fails, so later tests still find one
        // running.
        try {
            reloads();
        } finally {
            server.stop();
            server = BackendServer.start(Paths.get("src/test/resources/backend-data.json"));
        }
    }

    void reloads() throws Exception {
        server.stop();
        // With the server stopped, the page's first load fails and shows reloadMain.
        ProductPageFragment f = open(3);
        waitUntil(() -> f.reloadMain != null && f.reloadMain.isShown());
        server = BackendServer.start(Paths.get("src/test/resources/backend-data.json"));
        f.reloadMain.performClick();
        View v = loaded(f).getView();

        server.stop();
        // Each part repeats the pattern: stop the server, check the reload control, restart the
        // server, then tap reload and check the content loads.
        v.findViewById(R.id.fragment_product_page_add_to_cart).performClick();
        sizes(f);
        View reload = f.addtocart.findViewById(R.id.fragment_add_to_cart_reload);
        assertTrue(reload.isShown());
        server = BackendServer.start(Paths.get("src/test/resources/backend-data.json"));
        reload.performClick();
        GridView grid = sizes(f);
        assertEquals(5, grid.getAdapter().getCount());
        f.addtocart.dismiss();

        server.stop();
        CheckAvailabilityFragment a = availability(v);
        assertTrue(shown(main, R.id.fragment_check_availability_reload));
        server = BackendServer.start(Paths.get("src/test/resources/backend-data.json"));
        a.getView().findViewById(R.id.fragment_check_availability_reload).performClick();
        // Reload refills the fragment's data field, and the spinner layout is shown again.
        waitUntil(() -> a.data != null);
        assertTrue(shown(main, R.id.fragment_check_availability_spinner_layout));
    }
}
