/*
 * Drives the shop's cart and checkout screens end to end against the test backend held in
 * `server`, whose `db` lists and `down` flag the tests edit to shape each reply. Helpers chain
 * into one path: `start` signs in and opens the main screen, `add` places a sized product in the
 * cart, `checkout` and `proceed` pass through address selection, and `next` builds each screen
 * from the intent the previous one started. Results travel back by hand through `result`, and
 * `mc.resume()` then brings the cart screen forward again. Each test starts with no addresses or
 * orders; tests that change products, stock or cities restore them.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

import fragment.PaymentHistoryFragment;
import fragment.ProductPageFragment;

import helper.SharedPreferencesManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import model.Product;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Db;
import support.AppTest;

public class CartJobsTest extends AppTest {

    /**
     * Field ids of the add-address form in the order the form validates them; `GOOD` holds a
     * passing value at the same index for each field, so the two arrays are always walked
     * together.
     */
    static final int[] FIELDS = {R.id.activity_add_address_receiver_name, R.id.activity_add_address_number, R.id.activity_add_address_phone,
            R.id.activity_add_address_area_code, R.id.activity_add_address_address, R.id.activity_add_address_postal};
    static final String[] GOOD = {"Sara", "+98 912 111 1111", "22334455", "021", "No 1", "1234567890"};
    /**
     * The error text shown both when the server is down and when an order confirmation is refused;
     * tests wait for a dialog with exactly this content.
     */
    static final String WRONG = "Something went wrong , Please try again";

    ActivityController<MainActivity> mc;
    MainActivity main;

    /**
     * Clears only server-side addresses, orders and the outage flag; product prices, stock and
     * cities are not reset here, so tests that change them restore them themselves.
     */
    @Before
    public void noAddressesOrOrders() {
        server.db.addresses.clear();
        server.db.orders.clear();
        server.down = false;
    }

    /**
     * Advances the main looper's clock by the given time and runs what falls due; `idle(0)` runs
     * only tasks already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Casts the most recent dialog, so it throws if the latest dialog is not a MaterialDialog.
     */
    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Runs the tasks posted by the click so its effects are visible before the next assertion.
     */
    static void click(View v) {
        v.performClick();
        idle(0);
    }

    static void tap(Activity a, int id) {
        pass(750);
        click(a.findViewById(id));
    }

    /**
     * Waits until `from` has started an activity, checks it is of class `c`, then builds and sets
     * up that activity from the same intent so it sees the extras the app put there.
     */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle(0);
        return a;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void result(Activity to, Activity done) {
        // Asserts that `done` has finished before delivering its result code and result intent to
        // `to`, as if `to` had started it with `done`'s own intent.
        assertTrue(done.isFinishing());
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * Waits until the cities list has been saved to shared preferences, because the address
     * screens build their state and city pickers from that list.
     */
    void start() {
        signIn("sara");
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        main = mc.get();
        waitUntil(() -> SharedPreferencesManager.getCities() != null);
    }

    /** Opens the product page as a product tile does, then its add-to-cart dialog; returns the size grid. */
    GridView sizes(int id) {
        pass(750);
        ProductPageFragment f = ProductPageFragment.newInstance(new Product(id));
        main.getNavigationHandler().changeFragment(f);
        // The add-to-cart button is clicked only once it is shown, which requires the fragment's
        // view to have loaded the product.
        waitUntil(() -> f.getView() != null && f.getView().findViewById(R.id.fragment_product_page_add_to_cart).isShown());
        f.getView().findViewById(R.id.fragment_product_page_add_to_cart).performClick();
        idle(300);
        GridView g = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.fragment_add_to_cart_gridview);
        // The grid's size cells arrive asynchronously, so callers get it only after it has at
        // least one child.
        waitUntil(() -> g.getChildCount() > 0);
        return g;
    }

    /**
     * `cell` indexes the size grid: `add(2, 0)` picks the only size of the product with id 2, and
     * `add(12, 1)` picks the second size of product 12.
     */
    void add(int id, int cell) {
        GridView g = sizes(id);
        g.getChildAt(cell).performClick();
        pass(750);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.fragment_add_to_cart_add));
    }

    ListView cart() {
        return (ListView) main.findViewById(R.id.fragment_shopping_cart_listview);
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so it shows the adapter's current
     * data without depending on the list having been laid out.
     */
    View row(int i) {
        return cart().getAdapter().getView(i, null, cart());
    }

    /**
     * Every seeded address belongs to user `sara` and sits in city 109, named Tehran, which `pay`
     * relies on for its 15,000 shipping; the id 900 lets a test seed a second copy and give it
     * another id.
     */
    void seedAddress() {
        Db.Address a = new Db.Address();
        a.id = 900;
        a.client = client("sara").id;
        a.city = 109;
        a.cityName = a.state = "Tehran";
        a.reciever_name = "Sara";
        a.mobile = "09121111111";
        a.area_code = "021";
        a.phone = "22334455";
        a.address = "No 1";
        a.postal_code = "1234567890";
        server.db.addresses.add(a);
    }

    AddressSelection checkout() {
        tap(main, R.id.fragment_shopping_cart_finalize);
        // The main screen is paused as it would be when the next screen covers it, so the tests'
        // later `mc.resume()` replays the return to the cart.
        mc.pause();
        return next(main, AddressSelection.class);
    }

    /** Continues with the address that is preselected once the list has loaded. */
    static void proceed(AddressSelection as) {
        ListView l = (ListView) as.findViewById(R.id.activity_address_selection_listview);
        // Waits for exactly one address, because proceeding continues with the first one, which is
        // preselected.
        waitUntil(() -> l.getAdapter().getCount() == 1);
        click(as.findViewById(R.id.activity_address_selection_continue));
    }

    /** Striped Tee (224,000, one size) in the cart, an address in Tehran (shipping 15,000), then the payment screen. */
    ChoosePayment pay() {
        seedAddress();
        start();
        add(2, 0);
        AddressSelection as = checkout();
        proceed(as);
        return next(as, ChoosePayment.class);
    }

    @Test
    public void addToCartFromTheProductPageThenRemoveIt() {
        start();
        tap(main, R.id.navbar_bottom_store_relative);
        assertTrue(shown(main, R.id.fragment_shopping_cart_empty_layout));
        assertFalse(shown(main, R.id.fragment_shopping_cart_finalize_layout));
        GridView g = sizes(6);
        Dialog d = ShadowDialog.getLatestDialog();
        // Pressing add before any size is chosen shows a size warning instead of adding.
        d.findViewById(R.id.fragment_add_to_cart_add).performClick();
        assertEquals("Please select a Size", dialog().getContentView().getText().toString());
        g.getChildAt(1).performClick();
        pass(750);
        click(d.findViewById(R.id.fragment_add_to_cart_add));
        // The fragment list holds a single entry after the add, so the add-to-cart flow returns to
        // the cart rather than leaving the product page stacked on top of it.
        assertEquals(1, main.getNavigationHandler().getFragmentArrayList().size());
        assertEquals(1, cart().getAdapter().getCount());
        assertEquals("Kiko - Henley Tee", text(row(0), R.id.shopping_cart_products_adapter_model));
        // The price line joins price, size and colour; with one item the total equals that price,
        // 372,000.
        assertEquals("372,000 T | M | Black", text(row(0), R.id.shopping_cart_products_adapter_price));
        assertEquals("372,000", text(main, R.id.fragment_shopping_cart_total_price));
        assertTrue(shown(main, R.id.fragment_shopping_cart_finalize_layout));
        row(0).findViewById(R.id.shopping_cart_products_adapter_remove).performClick();
        assertEquals("0", text(main, R.id.fragment_shopping_cart_total_price));
        assertTrue(shown(main, R.id.fragment_shopping_cart_empty_layout));
        // Removing the last item clears the stored cart entirely rather than leaving an empty
        // list.
        assertNull(SharedPreferencesManager.getCartProducts());
    }

    @Test
    public void checkoutWithANewAddressAndCash() {
        start();
        add(2, 0);
        // With no saved address, address selection opens the add-address screen on its own, which
        // `next` picks up.
        AddressSelection as = checkout();
        AddAddress aa = next(as, AddAddress.class);
        for (int i = 0; i < FIELDS.length; i++)
            ((TextView) aa.findViewById(FIELDS[i])).setText(GOOD[i]);
        aa.findViewById(R.id.activity_add_address_done).performClick();
        waitUntil(aa::isFinishing);
        // The form was submitted without touching the pickers, so the saved address carries the
        // default state and city.
        assertEquals("Tehran Ferdowsiyeh", server.db.addresses.get(0).state + " " + server.db.addresses.get(0).cityName);
        result(as, aa);
        proceed(as);
        ChoosePayment cp = next(as, ChoosePayment.class);
        // 234,000 is the 224,000 tee plus 10,000 shipping for the default city, the same shipping
        // value the defaults test restores.
        assertEquals("234,000 تومان ", text(cp, R.id.activity_choose_payment_total));
        cp.findViewById(R.id.radio_cash).performClick();
        cp.findViewById(R.id.activity_choose_payment_continue).performClick();
        PaymentCompleteActivity done = next(cp, PaymentCompleteActivity.class);
        assertTrue(text(done, R.id.activity_payment_complete_total_price).contains("234,000"));
        // The cash order is recorded with the method value asserted here; the card test later
        // expects a different one.
        assertEquals("false", server.db.orders.get(0).method);
        // Results are returned in reverse order of opening, payment to address selection and then
        // address selection to main, before the cart is checked for being emptied.
        result(as, cp);
        result(main, as);
        mc.resume();
        assertTrue(shown(main, R.id.fragment_shopping_cart_empty_layout));
    }

    @Test
    public void addressesNeedOneAndAddAddressChecksEachField() {
        start();
        add(2, 0);
        AddressSelection as = checkout();
        AddAddress aa = next(as, AddAddress.class);
        Spinner state = (Spinner) aa.findViewById(R.id.activity_add_address_state), city = (Spinner) aa.findViewById(R.id.activity_add_address_city);
        // Eight states are offered; the default pair matches what the cash checkout saves.
        assertEquals(8, state.getCount());
        assertEquals("Tehran Ferdowsiyeh", state.getSelectedItem() + " " + city.getSelectedItem());
        // After selecting the fifth state, the city picker holds that state's cities, with Kashan
        // at index 1.
        state.setSelection(4);
        assertEquals("Isfahan Kashan", state.getSelectedItem() + " " + city.getAdapter().getItem(1));
        click(aa.findViewById(R.id.activity_add_address_back));
        result(as, aa);
        ListView l = (ListView) as.findViewById(R.id.activity_address_selection_listview);
        waitUntil(() -> l.getAdapter().getCount() == 0 && !shown(as, R.id.activity_address_selection_progress));
        // Coming back from the add-address screen with no address does not reopen it; only the
        // first empty load does.
        assertNull(shadowOf(as).peekNextStartedActivity());
        assertTrue(shown(as, R.id.activity_address_selection_no_address));
        click(as.findViewById(R.id.activity_address_selection_continue));
        assertEquals(as.getString(R.string.no_address), dialog().getContentView().getText().toString());
        click(as.findViewById(R.id.activity_address_selection_add));
        aa = next(as, AddAddress.class);
        // One failing value per field, in `FIELDS` order: empty name, a ten-digit mobile, a
        // seven-digit phone, a two-digit area code, an empty address and a nine-digit postal code,
        // against the passing values in `GOOD`.
        String[] bad = {"", "0912111111", "1234567", "21", "", "123456789"};
        for (int i = 0; i < FIELDS.length; i++)
            ((TextView) aa.findViewById(FIELDS[i])).setText(bad[i]);
        // Each pass submits, expects an error on field `i` alone, meaning validation stops at the
        // first failing field, then fixes field `i` and clears its error so the next pass sees
        // only the next failure.
        for (int i = 0; i < FIELDS.length; i++) {
            click(aa.findViewById(R.id.activity_add_address_done));
            for (int j = 0; j < FIELDS.length; j++)
                assertEquals(i + " " + j, i == j, ((TextView) aa.findViewById(FIELDS[j])).getError() != null);
            ((TextView) aa.findViewById(FIELDS[i])).setText(GOOD[i]);
            ((TextView) aa.findViewById(FIELDS[i])).setError(null);
        }
        // The last submit happened before the postal code was fixed, so nothing has been saved
        // yet.
        assertTrue(server.db.addresses.isEmpty());
        ((TextView) aa.findViewById(R.id.activity_add_address_address)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(aa::isFinishing);
        // The mobile number is stored exactly as typed, spaces and plus sign included.
        assertEquals(GOOD[1], server.db.addresses.get(0).mobile);
        result(as, aa);
        waitUntil(() -> l.getAdapter().getCount() == 1);
        assertFalse(shown(as, R.id.activity_address_selection_no_address));
    }

    @Test
    public void addAddressDefaultsStayWithinTheCitiesServed() {
        // Index 8 of the states and index 28 of its cities give the city whose shipping is removed
        // below; a city with no shipping is not offered.
        Db.City ferdowsiyeh = server.db.cities.get(8).cities.get(28);
        ferdowsiyeh.shipping = null;
        try {
            start();
            add(2, 0);
            AddAddress aa = next(checkout(), AddAddress.class);
            Spinner state = (Spinner) aa.findViewById(R.id.activity_add_address_state), city = (Spinner) aa.findViewById(R.id.activity_add_address_city);
            // With that city removed, the form defaults to Tehran and the city picker holds 28
            // entries.
            assertEquals("Tehran Tehran 28", state.getSelectedItem() + " " + city.getSelectedItem() + " " + city.getCount());
        } finally {
            // Restores the 10,000 shipping that the cash checkout's 234,000 total depends on, even
            // when an assertion fails.
            ferdowsiyeh.shipping = 10000;
        }
    }

    static Db.City city(int id, String name) {
        Db.City c = new Db.City();
        c.id = id;
        c.name = name;
        return c;
    }

    @Test
    public void addAddressWhenTheShopServesNoCityThenOneState() {
        Db.State khuzestan = new Db.State();
        khuzestan.id = 10;
        khuzestan.name = "Khuzestan";
        // The two cities are built without shipping, so at first the shop serves none of them.
        khuzestan.cities = List.of(city(141, "Shushtar"), city(142, "Shush"));
        List<Db.State> all = server.db.cities;
        // Swaps in a list with only this state and keeps the real one in `all` so the `finally`
        // block can put it back.
        server.db.cities = List.of(khuzestan);
        try {
            start();
            add(2, 0);
            AddressSelection as = checkout();
            AddAddress aa = next(as, AddAddress.class);
            // No state has a served city, so the state picker is empty and submitting shows a
            // dialog asking for a city instead of saving.
            assertEquals(0, ((Spinner) aa.findViewById(R.id.activity_add_address_state)).getCount());
            for (int i = 0; i < FIELDS.length; i++)
                ((TextView) aa.findViewById(FIELDS[i])).setText(GOOD[i]);
            click(aa.findViewById(R.id.activity_add_address_done));
            assertEquals("شهر را انتخاب نمایید", dialog().getContentView().getText().toString());
            // Giving both cities shipping makes the state served; the next add-address screen
            // reloads the pickers and shows it.
            khuzestan.cities.forEach(c -> c.shipping = 30000);
            click(aa.findViewById(R.id.activity_add_address_back));
            result(as, aa);
            waitUntil(() -> !shown(as, R.id.activity_address_selection_progress));
            click(as.findViewById(R.id.activity_address_selection_add));
            AddAddress again = next(as, AddAddress.class);
            Spinner state = (Spinner) again.findViewById(R.id.activity_add_address_state), city = (Spinner) again.findViewById(R.id.activity_add_address_city);
            assertEquals("1 Khuzestan 2", state.getCount() + " " + state.getSelectedItem() + " " + city.getCount());
            // Index 1 picks the second city; `idle(0)` lets the selection settle before the form
            // is submitted.
            city.setSelection(1);
            idle(0);
            for (int i = 0; i < FIELDS.length; i++)
                ((TextView) again.findViewById(FIELDS[i])).setText(GOOD[i]);
            click(again.findViewById(R.id.activity_add_address_done));
            waitUntil(again::isFinishing);
            assertEquals("Khuzestan Shush", server.db.addresses.get(0).state + " " + server.db.addresses.get(0).cityName);
        } finally {
            server.db.cities = all;
        }
    }

    @Test
    public void aRecycledAddressRowsCheckboxFollowsItsNewAddress() {
        seedAddress();
        seedAddress();
        // The two seeded addresses share one object layout, so the second is given id 901 to tell
        // them apart.
        server.db.addresses.get(1).id = 901;
        start();
        add(2, 0);
        AddressSelection as = checkout();
        ListView l = (ListView) as.findViewById(R.id.activity_address_selection_listview);
        waitUntil(() -> l.getAdapter().getCount() == 2);
        // Row 0 is built for the preselected first address and then reused for position 1, as a
        // list recycles rows; its checkbox must show position 1's state, not the state the view
        // held before.
        View row = l.getAdapter().getView(0, null, l);
        l.getAdapter().getView(1, row, l);
        AnimCheckBox box = (AnimCheckBox) row.findViewById(R.id.address_selection_adapter_checked);
        assertFalse(box.isChecked());
        // The test expects the recycled row's box to stay unchecked after a click.
        click(box);
        assertFalse(box.isChecked());
    }

    @Test
    public void changedPriceOrStockIsHandedBackToTheCart() {
        seedAddress();
        start();
        add(4, 0);
        add(12, 1);
        // Server products are indexed one below their id: product 4 is at index 3 and product 12
        // at index 11.
        Db.Product graphic = server.db.products.get(3), crew = server.db.products.get(11);
        graphic.price = 310000;
        // One product gets a new price and the other's chosen size loses its stock, both after
        // they were added, so the address step's check sees the cart as out of date.
        crew.stock.get(1).qty = 0;
        AddressSelection as = checkout();
        proceed(as);
        waitUntil(() -> dialog().getActionButton(DialogAction.POSITIVE).isShown());
        // Accepting the dialog sends the updated cart back to the main screen, where the new price
        // shows and only the out-of-stock row is marked not available.
        click(dialog().getActionButton(DialogAction.POSITIVE));
        result(main, as);
        mc.resume();
        assertTrue(text(row(0), R.id.shopping_cart_products_adapter_price).startsWith("310,000 T | One Size"));
        assertNotEquals(View.VISIBLE, row(0).findViewById(R.id.shopping_cart_products_adapter_not_available).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.shopping_cart_products_adapter_not_available).getVisibility());
        assertEquals("904,000", text(main, R.id.fragment_shopping_cart_total_price));
        click(row(1).findViewById(R.id.shopping_cart_products_adapter_remove));
        as = checkout();
        proceed(as);
        ChoosePayment cp = next(as, ChoosePayment.class);
        // The price changes once more after the payment screen has opened, so confirming the cash
        // order is refused and the cart picks up 320,000 as its only item's total.
        graphic.price = 320000;
        click(cp.findViewById(R.id.radio_cash));
        click(cp.findViewById(R.id.activity_choose_payment_continue));
        waitUntil(() -> dialog().getActionButton(DialogAction.POSITIVE).isShown());
        click(dialog().getActionButton(DialogAction.POSITIVE));
        result(as, cp);
        result(main, as);
        mc.resume();
        assertEquals("320,000", text(main, R.id.fragment_shopping_cart_total_price));
        // Sets the server product's price to 298,000 after the last assertion.
        graphic.price = 298000;
    }

    /** An order that goes through clears the marks of an earlier failed confirmation. */
    @Test
    public void aCheckoutThatGoesThroughClearsAnEarlierFailure() {
        Db.Product crew = server.db.products.get(11);
        // Saves the stock value so it can be restored in the `finally` block whatever happens.
        int qty = crew.stock.get(1).qty;
        try {
            crew.stock.get(1).qty = 2;
            seedAddress();
            start();
            add(12, 1);
            // Stock is raised so the size can be added, then set to zero so the first confirmation
            // fails and marks the row.
            crew.stock.get(1).qty = 0;
            AddressSelection as = checkout();
            proceed(as);
            waitUntil(() -> dialog().getActionButton(DialogAction.POSITIVE).isShown());
            click(dialog().getActionButton(DialogAction.POSITIVE));
            result(main, as);
            mc.resume();
            assertEquals(View.VISIBLE, row(0).findViewById(R.id.shopping_cart_products_adapter_not_available).getVisibility());
            crew.stock.get(1).qty = 2;
            as = checkout();
            proceed(as);
            ChoosePayment cp = next(as, ChoosePayment.class);
            click(cp.findViewById(R.id.radio_cash));
            click(cp.findViewById(R.id.activity_choose_payment_continue));
            next(cp, PaymentCompleteActivity.class);
            result(as, cp);
            result(main, as);
            mc.resume();
            // After a successful order empties the cart, the same size is added again and must
            // appear without the earlier not-available mark.
            add(12, 1);
            // The model text reads brand, a spaced dash, then the product name, so the name is the
            // second part of the split.
            assertEquals("Crew Tee", text(row(0), R.id.shopping_cart_products_adapter_model).split(" - ")[1]);
            assertNotEquals(View.VISIBLE, row(0).findViewById(R.id.shopping_cart_products_adapter_not_available).getVisibility());
        } finally {
            crew.stock.get(1).qty = qty;
        }
    }

    @Test
    public void badAndGoodCouponThenCardToCard() {
        ChoosePayment cp = pay();
        TextView code = (TextView) cp.findViewById(R.id.activity_choose_payment_coupon_value);
        code.setText("NOPE");
        click(cp.findViewById(R.id.activity_choose_payment_coupon_submit));
        waitUntil(() -> dialog().getContentView().getText().toString().equals("This coupon is not valid"));
        code.setText("WELCOME10");
        click(cp.findViewById(R.id.activity_choose_payment_coupon_submit));
        // The coupon takes 10% of the 224,000 subtotal, 22,400, leaving 239,000 minus 22,400,
        // which is 216,600.
        waitUntil(() -> text(cp, R.id.activity_choose_payment_total).startsWith("216,600"));
        assertTrue(text(cp, R.id.activity_choose_payment_discount).startsWith("22,400"));
        click(cp.findViewById(R.id.radio_card));
        assertEquals("6037-9911-2233-4455", text(cp, R.id.activity_choose_payment_card_number));
        click(cp.findViewById(R.id.activity_choose_payment_continue));
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirming with an empty reference id leaves the dialog open; only once a reference is
        // entered does the order go through.
        click(d.findViewById(R.id.get_refid_layout_ok));
        assertTrue(d.isShowing());
        ((TextView) d.findViewById(R.id.get_refid_layout_refid)).setText("RF123");
        click(d.findViewById(R.id.get_refid_layout_ok));
        PaymentCompleteActivity done = next(cp, PaymentCompleteActivity.class);
        assertTrue(text(done, R.id.activity_payment_complete_total_price).contains("216,600"));
        // The card order is stored with the method value asserted here and the reference id typed
        // into the dialog.
        assertEquals("2 RF123", server.db.orders.get(0).method + " " + server.db.orders.get(0).refid);
        assertNull(SharedPreferencesManager.getCartProducts());
    }

    @Test
    public void couponAndCheckoutFailuresAreShown() {
        ChoosePayment cp = pay();
        // With the server down, applying a coupon shows the general error message.
        server.down = true;
        ((TextView) cp.findViewById(R.id.activity_choose_payment_coupon_value)).setText("WELCOME10");
        click(cp.findViewById(R.id.activity_choose_payment_coupon_submit));
        waitUntil(() -> dialog().getContentView().getText().toString().equals(WRONG));
        server.down = false;
        // Changing the stored order's status makes the cash confirmation fail; the cart is kept.
        server.db.orders.get(0).status = 1;
        click(cp.findViewById(R.id.radio_cash));
        click(cp.findViewById(R.id.activity_choose_payment_continue));
        waitUntil(() -> dialog().getContentView().getText().toString().equals(WRONG));
        assertNotNull(SharedPreferencesManager.getCartProducts());
    }

    /** The test plays the browser: it opens the gateway link and follows its redirect back into the app. */
    static SliderIntroduceUs gateway(Uri link) throws Exception {
        // Redirects are turned off so the gateway's `Location` header can be read and handed to
        // the app as a view intent, as a browser would on its return link.
        HttpURLConnection c = (HttpURLConnection) new URL(link.toString()).openConnection();
        c.setInstanceFollowRedirects(false);
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")));
        return Robolectric.buildActivity(SliderIntroduceUs.class, back).setup().get();
    }

    @Test
    public void onlinePaymentReturnsUnpaidThenPaid() throws Exception {
        ChoosePayment cp = pay();
        click(cp.findViewById(R.id.radio_internet));
        click(cp.findViewById(R.id.activity_choose_payment_continue));
        waitUntil(() -> shadowOf(cp).peekNextStartedActivity() != null);
        Uri link = nextStarted(cp).getData();
        // The 239,000 total is saved before the app leaves for the gateway, so the completion
        // screen can show it after the round trip.
        assertEquals(239000, SharedPreferencesManager.getTotalPrice());
        OnlinePayment op = Robolectric.buildActivity(OnlinePayment.class, new Intent().putExtra("link", link.toString())).setup().get();
        assertEquals(link.toString(), shadowOf((WebView) op.findViewById(R.id.activity_online_payment_webview)).getLastLoadedUrl());
        // An unpaid order leads to the failure screen and keeps the cart; marking it paid and
        // following the same link again completes it and clears the cart.
        next(gateway(link), PaymentFailedActivity.class);
        assertNotNull(SharedPreferencesManager.getCartProducts());
        server.db.orders.get(0).paid = true;
        PaymentCompleteActivity done = next(gateway(link), PaymentCompleteActivity.class);
        assertTrue(text(done, R.id.activity_payment_complete_total_price).contains("239,000"));
        assertTrue(text(done, R.id.activity_payment_complete_ref_id).endsWith(server.db.orders.get(0).refid));
        assertNull(SharedPreferencesManager.getCartProducts());
    }

    @Test
    public void tejaratPayReturnsUnpaidThenPaid() {
        ChoosePayment cp = pay();
        PackageInfo app = new PackageInfo();
        app.packageName = "ir.tejaratpay.customer";
        // The package is installed so the payment screen can offer this payment option.
        shadowOf(cp.getPackageManager()).installPackage(app);
        click(cp.findViewById(R.id.radio_tejarat));
        click(cp.findViewById(R.id.activity_choose_payment_continue));
        waitUntil(() -> shadowOf(cp).peekNextStartedActivity() != null);
        // The app starts a chooser that wraps the real payment intent, which is aimed at that
        // package and ends its link with the order's authority.
        Intent chooser = nextStarted(cp), pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.packageName + " " + server.db.orders.get(0).authority, pay.getPackage() + " " + pay.getData().getLastPathSegment());
        // Results are delivered for the chooser: a cancel opens the failure screen, an OK while
        // the server is down shows the error dialog, and an OK for a paid order completes it.
        shadowOf(cp).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        next(cp, PaymentFailedActivity.class);
        server.down = true;
        shadowOf(cp).receiveResult(chooser, Activity.RESULT_OK, null);
        waitUntil(() -> dialog().getContentView().getText().toString().equals(WRONG));
        server.down = false;
        server.db.orders.get(0).paid = true;
        shadowOf(cp).receiveResult(chooser, Activity.RESULT_OK, null);
        PaymentCompleteActivity done = next(cp, PaymentCompleteActivity.class);
        assertTrue(text(done, R.id.activity_payment_complete_total_price).contains("239,000"));
        assertNull(SharedPreferencesManager.getCartProducts());
    }

    @Test
    public void historyFromTheCartListsOrdersWithTheirProducts() {
        Db.Item item = new Db.Item();
        item.product = 2;
        item.unit_price = 224000;
        item.size = "one size";
        Db.Order o = new Db.Order();
        o.id = 77;
        o.client = client("sara").id;
        o.status = 1;
        o.subtotal = 224000;
        o.shipping = 15000;
        // The creation timestamp is shown in the history as year/month/day.
        o.created_at = "2017-05-01T10:00:00+0000";
        o.card = true;
        o.refid = "RF9";
        o.items.add(item);
        // This order belongs to `sara` and exists before start, so the history only has to load
        // it.
        server.db.orders.add(o);
        start();
        tap(main, R.id.navbar_bottom_store_relative);
        tap(main, R.id.fragment_shopping_cart_empty_history);
        // The history fragment is second in the list, after the cart it was opened from.
        PaymentHistoryFragment f = (PaymentHistoryFragment) main.getNavigationHandler().getFragmentArrayList().get(1);
        ListView l = (ListView) f.getView().findViewById(R.id.fragment_payment_history_listview);
        waitUntil(() -> l.getAdapter().getCount() == 1);
        View row = l.getAdapter().getView(0, null, l);
        assertEquals("SO-77 2017/05/01 RF9", text(row, R.id.payment_history_adapter_show_id) + " " + text(row, R.id.payment_history_adapter_date) + " " + text(row, R.id.payment_history_adapter_ref));
        // The shown total adds shipping to the subtotal: 224,000 plus 15,000 is 239,000.
        assertTrue(text(row, R.id.payment_history_adapter_total).startsWith("239,000"));
        // Each ordered product gets its own child view inside the row's inner layout; the first
        // child is the only item.
        View product = ((LinearLayout) row.findViewById(R.id.payment_history_adapter_inner_linear)).getChildAt(0);
        assertEquals("Striped Tee one size", text(product, R.id.history_products_adapter_item_name) + " " + text(product, R.id.history_products_adapter_item_size));
    }

    @Test
    public void externalShopShowsTheLinkItIsGiven() {
        String link = "https://shop.example/outside/27";
        // The link is passed as the `link` extra, the same key the online payment screen reads.
        ExternalShop e = Robolectric.buildActivity(ExternalShop.class, new Intent().putExtra("link", link)).setup().get();
        assertEquals(link, shadowOf((WebView) e.findViewById(R.id.activity_external_shop_webview)).getLastLoadedUrl());
        click(e.findViewById(R.id.activity_external_shop_navbar_close));
        assertTrue(e.isFinishing());
    }
}
