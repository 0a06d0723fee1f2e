/*
 * Robolectric tests that drive the set designer screen against a stub backend. Each test signs in,
 * opens the set tab, launches GenerateSet through the tab's generate button, and works on its
 * RelativeLayout canvas. It adds products, text and shapes through simulated clicks, dialogs,
 * palette rows and multi-touch events. The helpers share the main and tab fields, so openTab must
 * run before designer. Virtual time moves either by idling the main looper (later) or through
 * AppTest's pass and waitUntil. Drafts are checked by leaving with the save or discard action and
 * opening the designer again. The description screen and the post stored in the backend's database
 * are checked the same way.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fonts.BYekanTextView;

import helper.SetNavigationHandler;
import helper.SharedPreferencesManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import model.Discount;
import model.Product;
import model.SetProduct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import stubs.backend.Db;
import support.AppTest;

public class SetDesignerTest extends AppTest {

    /**
     * Built by openTab and used by designer to read the activity its generate button starts.
     */
    MainActivity main;
    Fragment tab;

    /** Opens tab 4 and waits for the popular tags, which the generate button passes on. */
    void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> SharedPreferencesManager.getNewSearch() != null);
        pass(750);
        main.findViewById(R.id.navbar_bottom_set_relative).performClick();
        // tab is reassigned on every poll, so when the wait ends it holds the fragment whose view
        // exists and whose progress indicator has gone.
        waitUntil(() -> (tab = main.getNavigationHandler().getFragmentArrayList().get(0)).getView() != null
                && tab.getView().findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    /**
     * Needs openTab first. It can be called again after leave to reopen the designer and see what
     * the saved draft restores.
     */
    GenerateSet designer() {
        tab.getView().findViewById(R.id.fragment_new_design_generate_set).performClick();
        // Robolectric does not launch started activities, so the intent the main activity sent is
        // read back and built by hand.
        GenerateSet gs = Robolectric.buildActivity(GenerateSet.class, nextStarted(main)).setup().get();
        // Idles 1100 ms of looper time so work the designer posts after setup has run before the
        // test touches the canvas.
        later(1100);
        return gs;
    }

    /**
     * Runs every task posted to the paused main looper that falls due within ms of virtual time.
     */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Runs a text search in the designer's search panel; its first hit is then tapped if pick. */
    static View search(GenerateSet gs, String query, boolean pick) {
        click(gs, R.id.activity_generate_set_add_product);
        // Index 0 of SetNavigationHandler's static fragment list is the search panel opened by the
        // add-product click; after the search, index 1 holds the results.
        EditText q = SetNavigationHandler.getFragmentArrayList().get(0).getView().findViewById(R.id.fragment_elastic_search_edit_text);
        q.setText(query);
        // Sending the search action is the same path the keyboard's search key takes.
        q.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        later(50);
        GridView grid = SetNavigationHandler.getFragmentArrayList().get(1).getView().findViewById(R.id.fragment_search_product_grid);
        // The grid's adapter is a wrapper, so the hit count is read from the adapter it wraps.
        waitUntil(() -> ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount() > 0);
        // Row 0 is built straight from the adapter rather than taken from the grid's children;
        // callers use it to read its check mark.
        View hit = grid.getAdapter().getView(0, null, grid);
        if (pick)
            hit.performClick();
        // Closing the panel and idling 400 ms gives the canvas time to show the picked product
        // before the caller looks at it.
        click(gs, R.id.activity_generate_set_all_items_done);
        later(400);
        return hit;
    }

    /** Writes text in the text dialog opened by button (add, or edit the selected text). */
    static void text(GenerateSet gs, int button, String text) {
        click(gs, button);
        // The click just made is what opened this dialog, so it is the latest one.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.add_text_content)).setText(text);
        d.findViewById(R.id.add_text_align_center).performClick();
        d.findViewById(R.id.add_text_submit).performClick();
    }

    /** Dispatches one event with a pointer at each (x, y) pair; a new gesture starts past the double-tap time. */
    static void touch(View v, int action, float... xy) {
        if (action == MotionEvent.ACTION_DOWN)
            later(400);
        // xy holds x, y pairs, so n is the number of pointers; e.g. (20, 20, 120, 20) gives two
        // pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int k = 0; k < n; k++) {
            pp[k] = new MotionEvent.PointerProperties();
            // Ids run 0..n-1, so each pointer's id equals its index, which the pointer-index bits
            // in twoFingers rely on.
            pp[k].id = k;
            pc[k] = new MotionEvent.PointerCoords();
            pc[k].x = xy[2 * k];
            pc[k].y = xy[2 * k + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; the trailing arguments are meta state 0, button
        // state 0, x and y precision 1, device 0, edge flags 0, source 0 and flags 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Down at (100, 100), one move by (dx, dy) and up there; drag(v, 0, 0) is a plain tap, which
     * the tests use to select an item.
     */
    static void drag(View v, int dx, int dy) {
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(v, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    /** One finger stays at (20, 20) while the second goes down at the first point and moves through the rest. */
    static void twoFingers(View v, float... second) {
        // ORing in index 1 makes the pointer-down and pointer-up events belong to the second
        // finger, while the first stays down until the final ACTION_UP. second needs an even
        // length of at least 2.
        int up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(v, MotionEvent.ACTION_DOWN, 20, 20);
        touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 20, second[0], second[1]);
        // E.g. twoFingers(v, 120, 20, 110, 50, 20, 120): relative to the still finger at (20, 20),
        // the second goes from (100, 0) to (0, 100), a quarter turn, which is why the first test
        // expects rotation 90.
        for (int k = 2; k < second.length; k += 2)
            touch(v, MotionEvent.ACTION_MOVE, 20, 20, second[k], second[k + 1]);
        touch(v, up, 20, 20, second[second.length - 2], second[second.length - 1]);
        touch(v, MotionEvent.ACTION_UP, 20, 20);
    }

    /** Pinch by factor f: fingers 2000 px apart (2040 once the pinch has begun), then 2040 * f. */
    static void pinch(View v, float f) {
        // E.g. f = 0.5 ends the second finger at x = 1040, 1020 px from the first, half the 2040
        // px span.
        twoFingers(v, 2020, 20, 2060, 20, 20 + 2040 * f, 20);
    }

    /** Binds row i of a palette (colours or fonts) and taps it. */
    static void pick(Activity a, int recycler, int item, int i) {
        RecyclerView rv = a.findViewById(recycler);
        // The holder is made and bound directly through the adapter with view type 0, so row i can
        // be tapped without the RecyclerView laying it out.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, i);
        h.itemView.findViewById(item).performClick();
    }

    static RelativeLayout.LayoutParams lp(View v) {
        // Canvas items sit in a RelativeLayout: their position is kept in the left and top margins
        // and their size in the width.
        return (RelativeLayout.LayoutParams) v.getLayoutParams();
    }

    static String dialogText() {
        // Throws ClassCastException if the latest dialog is not a MaterialDialog.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    static void leave(GenerateSet gs, DialogAction save) {
        // The remove button asks by dialog whether to keep the draft. The tests show that POSITIVE
        // keeps it and NEGATIVE drops it, and the designer finishes either way.
        click(gs, R.id.activity_generate_set_remove);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(save).performClick();
        assertTrue(gs.isFinishing());
    }

    /** Done on the designer, then the description screen it starts. */
    static GenerateSetDescription describe(GenerateSet gs) {
        click(gs, R.id.activity_generate_set_done);
        // 500 ms lets the done handler start the description screen, whose intent nextStarted then
        // returns.
        later(500);
        return Robolectric.buildActivity(GenerateSetDescription.class, nextStarted(gs)).setup().get();
    }

    @Test
    public void designsASetAndKeepsTheDraft() {
        signIn("sara");
        openTab();
        GenerateSet gs = designer();
        RelativeLayout canvas = gs.findViewById(R.id.activity_generate_set_container);
        search(gs, "shirt", true);
        // Index 0 is a child the canvas has before any item, so the first item placed sits at
        // index 1.
        ImageView product = (ImageView) canvas.getChildAt(1);
        int left = lp(product).leftMargin, top = lp(product).topMargin;
        drag(product, -10, -5);
        assertEquals(left - 10, lp(product).leftMargin);
        assertEquals(top - 5, lp(product).topMargin);
        LinearLayout strip = gs.findViewById(R.id.activity_generate_set_other_photo);
        // Selecting the product fills the strip of its other photos; tapping entry 1 shows another
        // photo of it.
        waitUntil(() -> strip.getChildCount() == 2);
        strip.getChildAt(1).performClick();
        twoFingers(product, 120, 20, 110, 50, 20, 120);
        assertEquals(90, product.getRotation(), 0.01);
        click(gs, R.id.activity_generate_set_add_item_product_option_flip);
        // Flip mirrors the item horizontally by setting scaleX to -1.
        assertEquals(-1, product.getScaleX(), 0);

        text(gs, R.id.activity_generate_set_add_text, "Hello there");
        BYekanTextView text = (BYekanTextView) canvas.getChildAt(2);
        assertEquals("Hello there", text.getText().toString());
        click(gs, R.id.activity_generate_set_add_item_text_option_color);
        pick(gs, R.id.activity_generate_set_add_item_colors_recycler, R.id.text_colors_item_main, 2);
        // Palette row 2 gives this colour, and paletteColoursTheShapeJustAddedAndNotTheText
        // expects the same value.
        assertEquals(0xFFB3F655, text.getCurrentTextColor());
        click(gs, R.id.activity_generate_set_add_item_text_option_font);
        pick(gs, R.id.activity_generate_set_add_item_fonts_recycler, R.id.text_font_item_image, 0);
        assertNotNull(text.getTypeface());
        // Back moves the text one layer down, from index 2 to 1, under the product.
        click(gs, R.id.activity_generate_set_add_item_text_option_back);
        assertEquals(text, canvas.getChildAt(1));

        click(gs, R.id.activity_generate_set_add_shape);
        // The shape goes on top at index 3; back and forward move it one layer each way.
        View shape = canvas.getChildAt(3);
        click(gs, R.id.activity_generate_set_add_item_shape_option_back);
        assertEquals(shape, canvas.getChildAt(2));
        click(gs, R.id.activity_generate_set_add_item_shape_option_forward);
        assertEquals(shape, canvas.getChildAt(3));
        text(gs, R.id.activity_generate_set_add_text, "gone");
        click(gs, R.id.activity_generate_set_add_item_text_option_remove);
        // Five children are the product, the text and the shape, plus the two children an empty
        // canvas has (see the discard check at the end of draftRestoresWhatWasLeftOnTheCanvas).
        assertEquals(5, canvas.getChildCount());

        leave(gs, DialogAction.POSITIVE);
        GenerateSet again = designer();
        RelativeLayout restored = again.findViewById(R.id.activity_generate_set_container);
        assertEquals(5, restored.getChildCount());
        // After reopening, the product is at index 1 and the text at 2, the reverse of their
        // stacking when the draft was saved; its margin and rotation are kept.
        assertEquals(left - 10, lp(restored.getChildAt(1)).leftMargin);
        assertEquals(90, restored.getChildAt(1).getRotation(), 0.01);
        BYekanTextView restoredText = (BYekanTextView) restored.getChildAt(2);
        assertEquals(0xFFB3F655, restoredText.getCurrentTextColor());
        // 18 is the size a new text has; pinchKeepsItemsWithinTheirScaleBounds finds it is also
        // the lower limit.
        assertEquals(18, restoredText.getTextSize(), 0.01);
        click(again, R.id.activity_generate_set_done);
        later(500);
        // Only the product goes into the products extra; the text and shape are not counted.
        assertEquals(1, nextStarted(again).getParcelableArrayListExtra("products").size());
    }

    @Test
    public void publishesTheSetToTheProfileAndItsHashtag() {
        signIn("sara");
        openTab();
        GenerateSet gs = designer();
        search(gs, "Basic Tee", true);
        GenerateSetDescription d = describe(gs);
        // The collage made by done is shown as the description image's background.
        assertNotNull(((ImageView) d.findViewById(R.id.activity_generate_set_description_collage)).getBackground());
        EditText desc = d.findViewById(R.id.activity_generate_set_description_description);
        // The description starts with this prefilled hashtag, followed by a space.
        assertEquals("#mystyle ", desc.getText().toString());
        desc.append("beach day");
        ViewGroup chips = d.findViewById(R.id.activity_generate_set_description_tag_layout);
        // Tapping the #summer chip appends that tag to the description.
        for (int k = 0; k < chips.getChildCount(); k++)
            if (((TextView) chips.getChildAt(k)).getText().toString().equals("#summer"))
                chips.getChildAt(k).performClick();
        click(d, R.id.activity_generate_set_description_share);
        // Share first asks for an ID in a dialog; the post is sent once it is confirmed.
        Dialog insta = ShadowDialog.getLatestDialog();
        ((EditText) insta.findViewById(R.id.get_refid_layout_refid)).setText("@sara.style");
        insta.findViewById(R.id.get_refid_layout_ok).performClick();
        // Result code 102 is what the description screen sets once the post is stored.
        waitUntil(() -> shadowOf(d).getResultCode() == 102);
        Db.Post post = server.db.posts.get(server.db.posts.size() - 1);
        assertEquals(client("sara").id, post.poster);
        assertEquals("#mystyle beach day #summer", post.desc);
        // Stored tags lose their leading '#', and they keep the order in which they appear in the
        // description.
        assertEquals(Arrays.asList("mystyle", "summer"), post.tags);
        // Passing the 102 result back to the designer makes it finish.
        shadowOf(gs).receiveResult(shadowOf(gs).getNextStartedActivityForResult().intent, 102, null);
        assertTrue(gs.isFinishing());

        openTab();
        // ViewPager pages are found by the tag pattern FragmentPagerAdapter gives them:
        // "android:switcher:" plus the pager id and the page position, here 2.
        Fragment summer = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.fragment_new_design_viewpager + ":2");
        ListView posts = summer.getView().findViewById(R.id.fragment_show_offers_list);
        // Waits until the new post is first in that page's list.
        waitUntil(() -> posts.getAdapter().getCount() > 0 && ((Discount) posts.getAdapter().getItem(0)).getId() == post.id);
        pass(750);
        main.findViewById(R.id.navbar_bottom_profile_relative).performClick();
        waitUntil(() -> {
            Fragment profile = main.getNavigationHandler().getFragmentArrayList().get(0);
            // The profile tab's child fragments are only searched once it is added. The wait ends
            // when one of them shows a sets list holding exactly one set.
            if (profile.isAdded())
                for (Fragment f : profile.getChildFragmentManager().getFragments()) {
                    RecyclerView sets = f.getView() == null ? null : f.getView().findViewById(R.id.fragment_show_sets_in_profile_recycler_view);
                    if (sets != null && sets.getAdapter() != null && sets.getAdapter().getItemCount() == 1)
                        return true;
                }
            return false;
        });
    }

    @Test
    public void pinchKeepsItemsWithinTheirScaleBounds() {
        signIn("sara");
        openTab();
        GenerateSet gs = designer();
        RelativeLayout canvas = gs.findViewById(R.id.activity_generate_set_container);
        search(gs, "Basic Tee", true);
        ImageView product = (ImageView) canvas.getChildAt(1);
        // The small photo's answer asks for the medium one; the first pinch measures what is shown then
        pass(750);
        later(50);
        int width = product.getWidth();
        // A tenfold pinch leaves the layout width equal to the width shown before it, so the
        // product does not grow past that.
        pinch(product, 10);
        assertEquals(width, lp(product).width);
        pinch(product, 0.1f);
        // A tenth-size pinch stops at the lower scale bound, 0.3.
        assertEquals(0.3f, model.SetProduct.findSetProduct(product).getProduct().getScale(), 0.001);

        text(gs, R.id.activity_generate_set_add_text, "Big");
        BYekanTextView text = (BYekanTextView) canvas.getChildAt(2);
        pinch(text, 0.5f);
        // Half-size leaves the text at 18, so it cannot shrink below that.
        assertEquals(18, text.getTextSize(), 0.01);
        pinch(text, 10);
        // Tenfold growth stops at 18 + 4 * 25 = 118.
        assertEquals(18 + 4 * 25, text.getTextSize(), 0.01);

        click(gs, R.id.activity_generate_set_add_shape);
        View shape = canvas.getChildAt(3);
        int left = lp(shape).leftMargin;
        pinch(shape, 1.5f);
        assertEquals(200, lp(shape).width);
        // After a 1.5x pinch the shape is 200 wide and its left margin has moved 50 to the left.
        assertEquals(left - 50, lp(shape).leftMargin);
    }

    @Test
    public void paletteColoursTheShapeJustAddedAndNotTheText() {
        signIn("nima");
        openTab();
        GenerateSet gs = designer();
        RelativeLayout canvas = gs.findViewById(R.id.activity_generate_set_container);
        text(gs, R.id.activity_generate_set_add_text, "Weekend look");
        BYekanTextView text = (BYekanTextView) canvas.getChildAt(1);
        int textColor = text.getCurrentTextColor();
        click(gs, R.id.activity_generate_set_add_shape);
        click(gs, R.id.activity_generate_set_add_item_shape_option_color);
        pick(gs, R.id.activity_generate_set_add_item_colors_recycler, R.id.text_colors_item_main, 2);
        // With the shape just added still selected, palette row 2 sets the shape's background
        // colour and leaves the text alone.
        assertEquals(0xFFB3F655, ((ColorDrawable) canvas.getChildAt(2).getBackground()).getColor());
        assertEquals(textColor, text.getCurrentTextColor());
    }

    @Test
    public void draftRestoresWhatWasLeftOnTheCanvas() {
        signIn("sara");
        openTab();
        GenerateSet gs = designer();
        RelativeLayout canvas = gs.findViewById(R.id.activity_generate_set_container);
        click(gs, R.id.activity_generate_set_add_shape);
        // This first shape is removed later, so at restore time the product is the first item.
        View removed = canvas.getChildAt(1);
        search(gs, "Basic Tee", true);
        View product = canvas.getChildAt(2);
        drag(product, -10, -5);
        text(gs, R.id.activity_generate_set_add_text, "Hi");
        // With the new text still selected, edit replaces "Hi" with "Hey".
        text(gs, R.id.activity_generate_set_add_item_text_option_edit, "Hey");
        BYekanTextView text = (BYekanTextView) canvas.getChildAt(3);
        pinch(text, 2);
        click(gs, R.id.activity_generate_set_add_shape);
        View shape = canvas.getChildAt(4);
        pinch(shape, 1.5f);
        // A drag of (0, 0) only selects this shape, so remove deletes it and not the newer shape.
        drag(removed, 0, 0);
        click(gs, R.id.activity_generate_set_add_item_shape_option_remove);
        leave(gs, DialogAction.POSITIVE);

        gs = designer();
        canvas = gs.findViewById(R.id.activity_generate_set_container);
        // Product, text and the second shape are restored, plus the two base children.
        assertEquals(5, canvas.getChildCount());
        assertEquals(lp(product).leftMargin, lp(canvas.getChildAt(1)).leftMargin);
        assertEquals(lp(product).topMargin, lp(canvas.getChildAt(1)).topMargin);
        assertEquals("Hey", ((TextView) canvas.getChildAt(2)).getText().toString());
        // The text restores to size 43 after the 2x pinch made before saving.
        assertEquals(43, ((TextView) canvas.getChildAt(2)).getTextSize(), 0.01);
        View restoredShape = canvas.getChildAt(3);
        assertEquals(200, lp(restoredShape).width);
        assertEquals(lp(shape).leftMargin, lp(restoredShape).leftMargin);
        assertEquals(((ColorDrawable) shape.getBackground()).getColor(), ((ColorDrawable) restoredShape.getBackground()).getColor());
        // A fresh search hit that is not tapped already shows the check glyph for a product that
        // is on the canvas.
        assertEquals("\uf3ff", ((TextView) search(gs, "Basic Tee", false).findViewById(R.id.show_searched_products_adapter_check)).getText().toString());
        View movedText = canvas.getChildAt(2);
        drag(movedText, 10, 10);
        leave(gs, DialogAction.POSITIVE);

        gs = designer();
        canvas = gs.findViewById(R.id.activity_generate_set_container);
        // A move made after reopening is saved too when the designer is left with POSITIVE again.
        assertEquals(lp(movedText).leftMargin, lp(canvas.getChildAt(2)).leftMargin);
        leave(gs, DialogAction.NEGATIVE);
        gs = designer();
        // Discarding drops the draft, so reopening shows only the two base children.
        assertEquals(2, ((ViewGroup) gs.findViewById(R.id.activity_generate_set_container)).getChildCount());
        // On an empty canvas, remove finishes the designer without a dialog to confirm.
        click(gs, R.id.activity_generate_set_remove);
        assertTrue(gs.isFinishing());
    }

    /** The seventh Farsi preview pictures B Yekan, and B Yekan is the font the text gets. */
    @Test
    public void farsiFontTappedIsTheOnePictured() {
        signIn("nima");
        openTab();
        GenerateSet gs = designer();
        text(gs, R.id.activity_generate_set_add_text, "\u0633\u0644\u0627\u0645");
        BYekanTextView text = (BYekanTextView) ((RelativeLayout) gs.findViewById(R.id.activity_generate_set_container)).getChildAt(1);
        click(gs, R.id.activity_generate_set_add_item_text_option_font);
        // Row 0 is tapped before row 6, so the assertion also shows that a later tap replaces an
        // earlier typeface.
        pick(gs, R.id.activity_generate_set_add_item_fonts_recycler, R.id.text_font_item_image, 0);
        pick(gs, R.id.activity_generate_set_add_item_fonts_recycler, R.id.text_font_item_image, 6);
        assertEquals("fonts/BYekan.ttf", ((ShadowLegacyTypeface) Shadow.extract(text.getTypeface())).getFontDescription().getFamilyName());
    }

    /** Opens the first category of the designer's search panel; returns its list once its first product is shown. */
    static RecyclerView category(GenerateSet gs) {
        click(gs, R.id.activity_generate_set_add_product);
        Fragment search = SetNavigationHandler.getFragmentArrayList().get(0);
        RecyclerView categories = search.getView().findViewById(R.id.fragment_elastic_search_categories_recycler_view);
        // Waits for categories to load, then idles 50 ms so row 0's holder is laid out before it
        // is tapped.
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
        later(50);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        later(400);
        Fragment sub = SetNavigationHandler.getFragmentArrayList().get(1);
        RecyclerView products = sub.getView().findViewById(R.id.fragment_elastic_search_sub_categories_recycler_view);
        // Each poll idles 50 ms. The wait ends when position 2 holds a view of type 2, the product
        // row that callers tap; positions 0 and 1 are not taken as products.
        waitUntil(() -> {
            later(50);
            RecyclerView.ViewHolder h = products.findViewHolderForAdapterPosition(2);
            return h != null && h.getItemViewType() == 2;
        });
        return products;
    }

    /** A product put on the canvas from a category shows checked there on a later visit, and tapping it then takes it off. */
    @Test
    public void productCheckedOnAnEarlierVisitComesOffWhenTapped() {
        signIn("sara");
        openTab();
        GenerateSet gs = designer();
        RelativeLayout canvas = gs.findViewById(R.id.activity_generate_set_container);
        // An empty canvas already has children, so counts are taken relative to this.
        int empty = canvas.getChildCount();
        category(gs).findViewHolderForAdapterPosition(2).itemView.performClick();
        click(gs, R.id.activity_generate_set_all_items_done);
        later(400);
        assertEquals(empty + 1, canvas.getChildCount());
        View again = category(gs).findViewHolderForAdapterPosition(2).itemView;
        TextView check = again.findViewById(R.id.show_searched_products_adapter_check);
        assertEquals("\uf3ff", check.getText().toString());
        // Tapping a checked product changes the glyph and takes the product back off the canvas.
        again.performClick();
        assertEquals("\uf48a", check.getText().toString());
        assertEquals(empty, canvas.getChildCount());
    }

    @Test
    public void otherPhotosStayWithTheProductTheyWereAskedFor() {
        signIn("nima");
        openTab();
        GenerateSet gs = designer();
        RelativeLayout canvas = gs.findViewById(R.id.activity_generate_set_container);
        LinearLayout strip = gs.findViewById(R.id.activity_generate_set_other_photo);
        search(gs, "Striped Tee", true);
        View striped = canvas.getChildAt(1);
        // Tapping the striped product requests its other photos, which fill the strip with three
        // children.
        drag(striped, 0, 0);
        waitUntil(() -> strip.getChildCount() == 3);
        search(gs, "Basic Tee", true);
        View basic = canvas.getChildAt(2);
        Product basicTee = SetProduct.findSetProduct((ImageView) basic).getProduct();
        // Taps the new product, whose photos are then asked for, and the first one before they arrive.
        for (View v : new View[]{basic, striped}) {
            // Each tap starts 400 ms later, so it is not read as the second tap of a double tap;
            // down and up share one time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(400));
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        waitUntil(() -> basicTee.getPhotos() != null || strip.getChildCount() != 3);
        // The strip still holds the striped product's photos, and Basic Tee's two photos are kept
        // on its own Product object.
        assertEquals(3, strip.getChildCount());
        assertEquals(2, basicTee.getPhotos().size());
    }

    @Test
    public void aDraftProductTappedInANewSearchLeavesTheSet() {
        signIn("sara");
        openTab();
        GenerateSet gs = designer();
        search(gs, "Basic Tee", true);
        leave(gs, DialogAction.POSITIVE);
        gs = designer();
        RelativeLayout canvas = gs.findViewById(R.id.activity_generate_set_container);
        // One draft product plus the two base children.
        assertEquals(3, canvas.getChildCount());
        View hit = search(gs, "Basic Tee", true);
        // The draft product shows checked in a new search, so tapping it unchecks it and removes
        // it from the canvas.
        assertEquals("\uf48a", ((TextView) hit.findViewById(R.id.show_searched_products_adapter_check)).getText().toString());
        assertEquals(2, canvas.getChildCount());
    }

    @Test
    public void descriptionWithNoStoredCollageLoadsNothing() {
        signIn("sara");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GenerateSetDescription.class)
                .putParcelableArrayListExtra("products", new ArrayList<Product>());
        GenerateSetDescription d = Robolectric.buildActivity(GenerateSetDescription.class, i).setup().get();
        // With an empty products list, and with no collage stored, the image gets no background.
        assertNull(((ImageView) d.findViewById(R.id.activity_generate_set_description_collage)).getBackground());
    }

    @Test
    public void doneAndShareRefuseIncompleteSets() {
        signIn("nima");
        openTab();
        GenerateSet gs = designer();
        text(gs, R.id.activity_generate_set_add_text, "only words");
        click(gs, R.id.activity_generate_set_done);
        // Done with only text and no product shows the no-product message and starts nothing.
        assertEquals(gs.getString(R.string.generate_set_no_product), dialogText());
        later(500);
        assertNull(nextStarted(gs));

        search(gs, "Slim Jeans", true);
        GenerateSetDescription d = describe(gs);
        EditText desc = d.findViewById(R.id.activity_generate_set_description_description);
        // This time the description opens empty, with no prefilled tag.
        assertEquals("", desc.getText().toString());
        int posts = server.db.posts.size();
        click(d, R.id.activity_generate_set_description_share);
        // Sharing an empty description sets result 101 and shows a dialog instead of posting.
        assertEquals(101, shadowOf(d).getResultCode());
        assertTrue(dialogText().startsWith("No description?"));
        desc.setText("#mystyle jeans");
        click(d, R.id.activity_generate_set_description_share);
        // The second share, with a description, shows another dialog, and after 2 s the post count
        // is still unchanged.
        assertTrue(dialogText().contains("Nova"));
        later(2000);
        assertEquals(posts, server.db.posts.size());
        click(d, R.id.activity_generate_set_description_back);
        assertTrue(d.isFinishing());
    }
}
