/*
 * Drives the app's offers feed, notification page, home list, hashtag post lists, post page and
 * comment dialogs through Robolectric, against the stub backend that the AppTest base class keeps
 * in `server`. Each test seeds `server.db` with helper-made posts, notes and comments, starts
 * MainActivity, and navigates by clicks or by `changeFragment`. It then reads the navigation
 * stack's top fragment, or the backend data, to check the outcome. Helpers idle the main looper
 * between steps so that layouts and posted work settle before views are looked up. `resetData`
 * undoes each test's seeding so the next test starts from the backend file's data.
 */
package fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import model.Discount;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import recyclerAdapter.HomeSlidersAdapter;

import stubs.backend.BackendServer;
import stubs.backend.Db;
import support.AppTest;

/** Offers, notifications, home, posts by hashtag, the post page and comments (J9-J14), then their branches. */
public class SocialJobsTest extends AppTest {
    /**
     * One counter hands out ids for the posts, notes and comments made here; it is static and
     * never reset, so ids stay distinct across every test in a run, starting at 9001.
     */
    static int seq = 9000;
    MainActivity main;
    ShowOffersFragment feed;

    /**
     * Runs after each test: it removes the seeded rows and puts the store limit back to 4, the
     * value the offers test lowers to 3.
     */
    @After
    public void resetData() {
        // Keeps only posts with the store flag set; `post()` never sets it, so every post a test
        // adds is dropped here.
        server.db.posts.removeIf(p -> !p.store);
        server.db.comments.clear();
        server.db.notes.clear();
        server.db.store_limit = 4;
    }

    /**
     * Pass null to open the app signed out; signing in has to happen before the activity is built.
     */
    void start(String user) {
        if (user != null)
            signIn(user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The newest fragment the navigation handler pushed, which is the page on screen after a
     * navigation.
     */
    Fragment top() {
        ArrayList<Fragment> l = main.getNavigationHandler().getFragmentArrayList();
        return l.get(l.size() - 1);
    }

    /**
     * A 100 ms idle of the main looper, enough for scroll, layout and posted callbacks to run
     * before a view is looked up.
     */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Scrolls first because `findViewHolderForAdapterPosition` only finds holders that are laid
     * out; an unlaid row would give null and throw here.
     */
    static View row(RecyclerView r, int pos) {
        r.scrollToPosition(pos);
        frame();
        return r.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * ListView children exist only for visible rows, so the child index is the adapter position
     * minus the first visible one; for example, position 12 with row 3 first visible is child 9.
     */
    static View row(ListView l, int pos) {
        l.setSelection(pos);
        frame();
        return l.getChildAt(pos - l.getFirstVisiblePosition());
    }

    /** The pull gesture's end: SwipeRefreshLayout calls its listener only after an animation that Robolectric does not draw. */
    static void pull(SwipeRefreshLayout s) throws Exception {
        // Reads the listener by reflection from the field that holds it in the support
        // SwipeRefreshLayout, then calls it directly.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }

    /**
     * Seeds a post by `user` tagged `tag` with the given product ids and returns it so a test can
     * watch its likes or delete it.
     */
    static Db.Post post(String user, String tag, Integer... products) {
        Db.Post p = new Db.Post();
        p.id = ++seq;
        p.poster = client(user).id;
        p.desc = "My look";
        p.photo = "/uploads/posts/" + p.id + ".png";
        // Every seeded post, note and comment shares this one fixed timestamp string.
        p.created_at = "2017-06-01T10:00:00+0000";
        p.tags.add(tag);
        p.products.addAll(List.of(products));
        server.db.posts.add(p);
        return p;
    }

    /**
     * A note to `to` from `from`; a null `type` makes a plain note with no related photo, while
     * "Post" or "Product" with an id gives a note whose photo opens that item.
     */
    static Db.Note note(String to, String from, String type, Integer id) {
        Db.Note n = new Db.Note();
        n.id = ++seq;
        n.to = client(to).id;
        n.from = client(from).id;
        n.relatedType = type;
        n.relatedId = id;
        n.relatedPhoto = type == null ? null : "/images/" + id + ".png";
        n.content = "liked your post";
        n.farsi = "x";
        n.date = "2017-06-01T10:00:00+0000";
        server.db.notes.add(n);
        return n;
    }

    /**
     * Each navigating tap goes through this: `pass(750)` comes before the tap, and one frame
     * follows it so the pushed fragment is in place when `top()` is read.
     */
    void go(Runnable tap) {
        pass(750);
        tap.run();
        frame();
    }

    /**
     * Adds `n` comments by `user` to post `p`, with contents "c0" to "c(n-1)".
     */
    static void comments(Db.Post p, String user, int n) {
        for (int i = 0; i < n; i++) {
            Db.Comment c = new Db.Comment();
            c.id = ++seq;
            c.client = client(user).id;
            c.target = p.id;
            c.content = "c" + i;
            c.date = "2017-06-01T10:00:00+0000";
            server.db.comments.add(c);
        }
    }

    /** Opens tab 4 and the tab of the given tag; returns that tag's post list. */
    ListView tag(String name) {
        go(() -> main.findViewById(R.id.navbar_bottom_set_relative).performClick());
        // `top()` is only this page once the bottom tab's click has been handled by the preceding
        // `go`.
        NewDesignFragment d = (NewDesignFragment) top();
        waitUntil(() -> d.pagerAdapter != null);
        int i = 0;
        // Finds the tab's index by name; a name not among the tags runs past the end and throws
        // IndexOutOfBoundsException.
        while (!d.tags.get(i).getName().equals(name))
            i++;
        ((ViewGroup) d.smartTabLayout.getChildAt(0)).getChildAt(i).performClick();
        frame();
        // `instantiateItem` hands back the page the pager already made at that index; keeping it
        // in `feed` lets the tests read its `discounts` and `isLoading`.
        ShowOffersFragment f = feed = (ShowOffersFragment) d.pagerAdapter.instantiateItem(d.viewPager, i);
        ListView list = f.getView().findViewById(R.id.fragment_show_offers_list);
        // Waits for the first page to finish and fill at least one row, so callers can read rows
        // straight away.
        waitUntil(() -> !f.isLoading && list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Reduces a list of offers to their ids so that two lists can be compared in order with a
     * single assertEquals.
     */
    static List<Integer> ids(List<Discount> l) {
        List<Integer> r = new ArrayList<>();
        for (Discount d : l)
            r.add(d.getId());
        return r;
    }

    /** Scrolls a row at a time, as a finger does. */
    static void scrollDown(ListView l) {
        // Uses `getCount()` again on each pass, so rows added by paging during the walk are
        // visited too.
        for (int i = 0; i < l.getCount(); i++) {
            l.setSelection(i);
            frame();
        }
    }

    /**
     * Sends a down and an up at (5, 5) through `dispatchTouchEvent`, so touch listeners see the
     * tap, not only click listeners.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The 400 ms idle lets the work posted by the touch run, including opening the page it
        // leads to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Opens the comment dialog from the post at `row` and returns it; the dialog shown last is
     * taken as the one the click opened.
     */
    Dialog comments(ListView posts, int row) {
        row(posts, row).findViewById(R.id.show_offers_adapter_item_comment).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void offersFeedShowsBrandsBadgeAndOpensStoresAndOffers() throws Exception {
        // With three stores allowed, the brand bar below starts with four items, and tapping the
        // fourth (index 3) grows it to five.
        server.db.store_limit = 3;
        note("sara", "nima", null, null);
        start("sara");
        NewOffersFragment f = (NewOffersFragment) top();
        RecyclerView list = f.getView().findViewById(R.id.fragment_new_offers_recycler_view);
        // Five rows come from the three offers of the backend data; the assertions in
        // `offersPullDuringALoadAndAfterAFailure` pair an item count of 5 with exactly 3 offers.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        TextView badge = f.getView().findViewById(R.id.fragment_new_offers_notif_count);
        // The badge counts the one note seeded for sara before start.
        assertEquals("1", badge.getText().toString());
        RecyclerView bar = row(list, 0).findViewById(R.id.elastic_search_inner_recycler_view_recycler_view);
        assertEquals(4, bar.getAdapter().getItemCount());
        row(bar, 3).findViewById(R.id.elastic_search_sub_category_item_recycler_adapter).performClick();
        frame();
        assertEquals(5, bar.getAdapter().getItemCount());
        // The fifth item only exists after the expansion above, and it opens a brand's store page.
        go(() -> row(bar, 4).findViewById(R.id.elastic_search_sub_category_item_recycler_adapter).performClick());
        assertEquals("Linen House", ((ElasticSearchStoreFragment) top()).brand.getName());
        go(() -> main.getNavigationHandler().back());
        // Row 3 of the feed leads to a store page for the offer with id 2.
        go(() -> row(list, 3).findViewById(R.id.new_offers_adapter_layout).performClick());
        assertEquals(Integer.valueOf(2), ((ElasticSearchStoreFragment) top()).discount_id);
        go(() -> main.getNavigationHandler().back());
        // With the notes gone, a pull must hide the badge while the feed keeps its five rows.
        server.db.notes.clear();
        pull((SwipeRefreshLayout) f.getView().findViewById(R.id.fragment_new_offers_swipeContainer));
        waitUntil(() -> badge.getVisibility() == View.GONE && list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void bellShowsNotificationsThatOpenProfilePostAndProduct() {
        Db.Post p = post("sara", "summer", 1, 2);
        // Notes are made in this order, so the Product note has the higher id; the list shows it
        // in row 0 and the Post note in row 1.
        note("sara", "nima", "Post", p.id);
        note("sara", "nima", "Product", 3);
        start("sara");
        go(() -> top().getView().findViewById(R.id.fragment_new_offers_activity).performClick());
        NotificationPageFragment f = (NotificationPageFragment) top();
        ListView list = f.getView().findViewById(R.id.fragment_notification_page_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        go(() -> row(list, 1).findViewById(R.id.notification_adapter_photo).performClick());
        CollagePageFragment post = (CollagePageFragment) top();
        RecyclerView grid = post.getView().findViewById(R.id.fragment_collage_page_grid);
        // The post was seeded with two products, and the page's grid shows one item per product.
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("sara", ((TextView) post.getView().findViewById(R.id.fragment_collage_page_store_name)).getText().toString());
        go(() -> main.getNavigationHandler().back());
        go(() -> row(list, 0).findViewById(R.id.notification_adapter_photo).performClick());
        assertEquals(3, ((ProductPageFragment) top()).product.getId());
        go(() -> main.getNavigationHandler().back());
        // The sender's picture in a note opens the sender's profile, while the photo opens the
        // related item.
        go(() -> row(list, 0).findViewById(R.id.notification_adapter_pic).performClick());
        assertEquals(client("nima").id, ((NewProfileFragment) top()).profileID);
    }

    @Test
    public void homeShowsBannersRowsAndStylesAndOpensProducts() {
        post("nima", "casual", 1);
        start("sara");
        go(() -> main.getNavigationHandler().changeFragment(HomeFragment.newInstance()));
        RecyclerView list = top().getView().findViewById(R.id.fragment_home_recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() > 2);
        SliderLayout slider = row(list, 0).findViewById(R.id.inner_slider_layout);
        // Three banners come from the backend data; `getRealCount` skips the infinite adapter's
        // repeated pages.
        assertEquals(3, ((InfinitePagerAdapter) slider.getViewpager().getAdapter()).getRealCount());
        RecyclerView styles = row(list, 1).findViewById(R.id.inner_horizontal_listview);
        // One style row item, from the single post seeded above.
        assertEquals(1, styles.getAdapter().getItemCount());
        View products = row(list, 2);
        assertEquals("MOST LIKED", ((TextView) products.findViewById(R.id.inner_horizontal_listview_title)).getText().toString());
        assertEquals("ON SALE", ((TextView) row(list, 3).findViewById(R.id.inner_horizontal_listview_title)).getText().toString());
        RecyclerView items = products.findViewById(R.id.inner_horizontal_listview);
        go(() -> row(items, 0).performClick());
        assertTrue(top() instanceof ProductPageFragment);
    }

    /** The home list's slider row, bound while the styles have come and the banners not yet, stays empty. */
    @Test
    public void homeSliderRowBindsBeforeTheBannersCome() {
        start(null);
        HomeSlidersAdapter home = new HomeSlidersAdapter(main);
        // Styles are set and the banners never are, so binding row 0 must not fail and must give
        // an empty slider.
        home.setStyles(new ArrayList<>());
        RecyclerView.ViewHolder h = home.createViewHolder(new FrameLayout(main), 0);
        // View type 0 is the slider row, and a FrameLayout serves as the parent since no
        // RecyclerView is involved.
        home.bindViewHolder(h, 0);
        assertEquals(0, ((InfinitePagerAdapter) ((SliderLayout) h.itemView.findViewById(R.id.inner_slider_layout)).getViewpager().getAdapter()).getRealCount());
    }

    @Test
    public void postsByHashtagLikeShareAndOpen() {
        Db.Post p = post("sara", "summer");
        start("nima");
        ListView list = tag("summer");
        assertEquals(2, list.getAdapter().getCount());
        View r = row(list, 0);
        TextView like = r.findViewById(R.id.show_offers_adapter_item_like);
        like.performClick();
        // The like goes to the backend and the test waits until nima's id is in the post's likes;
        // the second tap below must clear them again.
        waitUntil(() -> p.likes.contains(client("nima").id));
        assertEquals("1 Like", ((TextView) r.findViewById(R.id.show_offers_adapter_likes)).getText().toString());
        like.performClick();
        waitUntil(() -> p.likes.isEmpty());
        r.findViewById(R.id.show_offers_adapter_item_share).performClick();
        // Sharing starts a chooser intent instead of a fragment, so it is read from the activity's
        // started intents.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(main).getAction());
        pass(750);
        // The banner is tapped with a touch pair instead of `performClick`, and it opens the post
        // page for this post.
        tap(r.findViewById(R.id.show_offers_adapter_banner));
        assertEquals(p.id, ((CollagePageFragment) top()).discount.getId());
        go(() -> main.getNavigationHandler().back());
        go(() -> r.findViewById(R.id.show_offers_adapter_store_name).performClick());
        assertEquals(client("sara").id, ((NewProfileFragment) top()).profileID);
    }

    @Test
    public void ownPostPageShowsProductsLikesAndDeletes() {
        Db.Post p = post("sara", "summer", 1, 2, 3);
        start("sara");
        ListView list = tag("summer");
        pass(750);
        tap(row(list, 0).findViewById(R.id.show_offers_adapter_banner));
        View page = top().getView();
        RecyclerView grid = page.findViewById(R.id.fragment_collage_page_grid);
        // Three items, one for each product id the post was seeded with.
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);
        page.findViewById(R.id.fragment_collage_page_item_like).performClick();
        waitUntil(() -> p.likes.contains(client("sara").id));
        assertEquals("1 Like", ((TextView) page.findViewById(R.id.fragment_collage_page_likes)).getText().toString());
        pass(750);
        page.findViewById(R.id.fragment_collage_page_item_delete).performClick();
        // Delete asks for confirmation first; only the positive button removes the post on the
        // server.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // After the delete, the app returns to the tag page and its list has one row fewer, with
        // the seeded post gone.
        waitUntil(() -> top() instanceof NewDesignFragment && list.getAdapter().getCount() == 1);
        assertFalse(server.db.posts.contains(p));
    }

    @Test
    public void commentsPageSendWithMentionDeleteAndReply() {
        Db.Post p = post("sara", "casual");
        // Twelve comments make more than one page: the dialog first shows at least ten, and
        // scrolling loads the rest.
        comments(p, "nima", 12);
        start("sara");
        ListView posts = tag("casual");
        Dialog d = comments(posts, 0);
        ListView list = d.findViewById(R.id.fragment_comment_listview);
        waitUntil(() -> list.getAdapter().getCount() >= 10);
        scrollDown(list);
        waitUntil(() -> list.getAdapter().getCount() == 12);
        EditText content = d.findViewById(R.id.fragment_comment_content);
        // The cursor at 8 is the end of "nice @ni", which is what brings up the mention list for
        // "ni".
        content.setText("nice @ni");
        content.setSelection(8);
        ListView mentions = d.findViewById(R.id.fragment_comment_mention_listview);
        waitUntil(() -> mentions.getVisibility() == View.VISIBLE);
        mentions.performItemClick(row(mentions, 0), 0, 0);
        // Picking the mention swaps "@ni" for "@nima" and adds a space after it.
        assertEquals("nice @nima ", content.getText().toString());
        d.findViewById(R.id.fragment_commment_send).performClick();
        // Sending stores one comment, making 13, and adds one note.
        waitUntil(() -> server.db.comments.size() == 13 && server.db.notes.size() == 1);
        // The stored text lacks the trailing space that the picked mention added; it is the 13th
        // comment, at index 12.
        assertEquals("nice @nima", server.db.comments.get(12).content);
        ((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(0).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> server.db.comments.size() == 12 && list.getAdapter().getCount() == 12);
        // The same child slot in the first row now reads "Reply", and tapping it puts a mention of
        // the comment's author into the text box.
        TextView reply = (TextView) ((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(0);
        assertEquals("Reply", reply.getText().toString());
        reply.performClick();
        assertTrue(content.getText().toString().contains("@nima"));
    }

    /** Empty text sends nothing; text while signed out asks to sign in and sends nothing. */
    @Test
    public void commentNeedsTextThenSignIn() {
        start(null);
        Dialog d = comments(tag("casual"), 0);
        Button send = d.findViewById(R.id.fragment_commment_send);
        send.performClick();
        // An empty send opens no dialog, so the comment dialog is still the latest one.
        assertSame(d, ShadowDialog.getLatestDialog());
        ((EditText) d.findViewById(R.id.fragment_comment_content)).setText("hi");
        send.performClick();
        // With text but no user, a dialog asks the user to sign in.
        assertEquals(main.getString(R.string.need_sign_in), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ListView list = d.findViewById(R.id.fragment_comment_listview);
        // The list wraps its adapter with header or footer rows, so emptiness is checked on the
        // wrapped adapter.
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertTrue(server.db.comments.isEmpty());
    }

    /** A post whose comments ended must not stop the next post's dialog after page 1. */
    @Test
    public void commentPagesStartOverForEachPost() {
        // The three-comment post is made first, so it sits below the twelve-comment post, at row
        // 1.
        comments(post("nima", "casual"), "sara", 3);
        comments(post("nima", "casual"), "sara", 12);
        start("sara");
        ListView posts = tag("casual");
        // The `list` taken from this dialog is also read after the second post's comments open, so
        // the test expects both posts to use this list view.
        Dialog d = comments(posts, 1);
        ListView list = d.findViewById(R.id.fragment_comment_listview);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        d.findViewById(R.id.fragment_comment_back).performClick();
        comments(posts, 0);
        // Eleven list rows are the first ten comments plus one more row; if the page count had
        // carried over from the short post, this would never reach eleven.
        waitUntil(() -> list.getAdapter().getCount() == 11);
        scrollDown(list);
        waitUntil(() -> list.getAdapter().getCount() == 12);
    }

    /**
     * The post page: comments read to their end, closed with the back key and opened again show once;
     * the next post's comments page on; a page rebuilt from its arguments loads its post again.
     */
    @Test
    public void postPageCommentsAndARebuiltPostPage() {
        Db.Post a = post("nima", "casual", 1, 2);
        comments(a, "sara", 3);
        Db.Post b = post("nima", "casual");
        comments(b, "sara", 12);
        start("sara");
        // The post page is pushed straight by id, without passing through a tag list.
        go(() -> main.getNavigationHandler().changeFragment(CollagePageFragment.newInstance(a.id)));
        CollagePageFragment first = (CollagePageFragment) top();
        RecyclerView grid = first.getView().findViewById(R.id.fragment_collage_page_grid);
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        first.getView().findViewById(R.id.fragment_collage_page_item_comment).performClick();
        // `comment_end` is static and shared, so it is set once the comments of whichever post is
        // open have all loaded.
        waitUntil(() -> CollagePageFragment.comment_end);
        assertEquals(3, first.commentAdapter.getCount());
        // Closing with the back key and opening again must still give three comments, without a
        // second copy of the list.
        first.commentdialog.onBackPressed();
        first.getView().findViewById(R.id.fragment_collage_page_item_comment).performClick();
        waitUntil(() -> CollagePageFragment.comment_end);
        assertEquals(3, first.commentAdapter.getCount());
        first.commentdialog.findViewById(R.id.fragment_comment_back).performClick();

        go(() -> main.getNavigationHandler().changeFragment(CollagePageFragment.newInstance(b.id)));
        CollagePageFragment next = (CollagePageFragment) top();
        waitUntil(() -> next.discount != null);
        next.getView().findViewById(R.id.fragment_collage_page_item_comment).performClick();
        ListView list = next.commentdialog.findViewById(R.id.fragment_comment_listview);
        // Page 1 of the twelve-comment post gives ten comments, even though the post before it ran
        // out of comments.
        waitUntil(() -> next.commentAdapter.getCount() == 10);
        scrollDown(list);
        waitUntil(() -> next.commentAdapter.getCount() == 12);
        next.commentdialog.findViewById(R.id.fragment_comment_back).performClick();

        // Built only from the first page's arguments, so the post and its two products must be
        // fetched again instead of taken from the earlier instance.
        CollagePageFragment again = new CollagePageFragment();
        again.setArguments(first.getArguments());
        go(() -> main.getNavigationHandler().changeFragment(again));
        RecyclerView products = again.getView().findViewById(R.id.fragment_collage_page_grid);
        waitUntil(() -> products.getAdapter().getItemCount() == 2);
        assertEquals("nima", ((TextView) again.getView().findViewById(R.id.fragment_collage_page_store_name)).getText().toString());
    }

    /** A comment dialog closed with the back key leaves neither its comments nor its spinner to the next post's. */
    @Test
    public void commentsClosedWithTheBackKeyStartOverForTheNextPost() {
        comments(post("nima", "casual"), "sara", 3);
        comments(post("nima", "casual"), "sara", 12);
        start("sara");
        ListView posts = tag("casual");
        Dialog d = comments(posts, 0);
        ListView list = d.findViewById(R.id.fragment_comment_listview);
        // Eleven rows here are the first page of ten comments plus one more row.
        waitUntil(() -> list.getAdapter().getCount() == 11);
        // The back key has to close the dialog as well as clear its state.
        d.onBackPressed();
        assertFalse(d.isShowing());
        comments(posts, 1);
        // Once the three comments are in, the shared list must hold exactly those three and no
        // rows left from the first post.
        waitUntil(() -> ShowOffersFragment.comment_end);
        assertEquals(3, list.getAdapter().getCount());
    }

    /** After the last page, a pull starts the hashtag's paging again. */
    @Test
    public void hashtagPostsPageAgainAfterAPull() throws Exception {
        // Twelve posts give one full page of ten and a second page of two.
        for (int i = 0; i < 12; i++)
            post("nima", "winter");
        start("sara");
        ListView list = tag("winter");
        for (int round = 0; round < 2; round++) {
            assertEquals(10, feed.discounts.size());
            scrollDown(list);
            waitUntil(() -> !feed.isLoading);
            assertEquals(12, feed.discounts.size());
            // After the pull, the next round checks that paging starts over at ten posts and can
            // reach twelve again.
            pull((SwipeRefreshLayout) feed.getView().findViewById(R.id.fragment_show_offers_swipeContainer));
            waitUntil(() -> !feed.isLoading);
        }
    }

    /** The hashtag tabs come back, once each, when the tab's view is built again; a hashtag page the system recreates keeps its hashtag. */
    @Test
    public void hashtagTabsComeBackWhenTheViewIsBuiltAgain() {
        post("nima", "casual");
        post("nima", "summer");
        start("sara");
        tag("casual");
        // A fresh page built from the arguments of the feed already shown, as the system would
        // rebuild it; it must load the same posts in the same order.
        ShowOffersFragment again = new ShowOffersFragment();
        again.setArguments(feed.getArguments());
        go(() -> main.getNavigationHandler().changeFragment(again));
        waitUntil(() -> again.getView() != null && !again.isLoading && !again.discounts.isEmpty());
        assertEquals(ids(feed.discounts), ids(again.discounts));
        go(() -> main.getNavigationHandler().back());
        NewDesignFragment d = (NewDesignFragment) top();
        int n = d.tags.size();
        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and attaching rebuilds the fragment's view while keeping the instance, so
        // `tags` and `n` stay from before.
        fm.beginTransaction().detach(d).commitNow();
        fm.beginTransaction().attach(d).commitNow();
        waitUntil(() -> d.getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        frame();
        ViewPager pager = d.getView().findViewById(R.id.fragment_new_design_viewpager);
        assertNotNull(pager.getAdapter());
        // The pager and the tab strip must each hold `n` tabs, not `n` added again on top of the
        // old ones.
        assertEquals(n, pager.getAdapter().getCount());
        assertEquals(n, ((ViewGroup) d.smartTabLayout.getChildAt(0)).getChildCount());
    }

    /** A short page ends paging; the retry row after a failed page 2 goes (not the offer above it) and loads page 2, not page 1 again. */
    @Test
    public void offersLastPageAndFailedPageReloadsThatPage() {
        List<Db.Discount> old = server.db.discounts;
        // Works on a copy so the `finally` block can restore the original list; the loop adds nine
        // offers with ids 104 to 112.
        server.db.discounts = new ArrayList<>(old);
        for (int i = 4; i <= 12; i++) {
            Db.Discount o = new Db.Discount();
            o.id = 100 + i;
            o.photo = "/images/discounts/" + i + ".png";
            server.db.discounts.add(o);
        }
        try {
            start("sara");
            RecyclerView list = top().getView().findViewById(R.id.fragment_new_offers_recycler_view);
            waitUntil(() -> list.getAdapter().getItemCount() == 12);
            // The page-2 request is made while the test holds `server.db`'s monitor, and the wait
            // runs until the retry row shows at position 12 after the twelve rows.
            synchronized (server.db) {
                row(list, 11);
                waitUntil(() -> list.getAdapter().getItemCount() == 13 && row(list, 12).findViewById(R.id.reload).isShown());
            }
            View reload = row(list, 12).findViewById(R.id.reload);
            RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(11), footer = list.findViewHolderForAdapterPosition(12);
            reload.performClick();
            // The click removes only the retry row: the offer above it keeps position 11, and the
            // footer's holder loses its position.
            assertEquals(11, last.getAdapterPosition());
            assertEquals(RecyclerView.NO_POSITION, footer.getAdapterPosition());
            // Fourteen rows after the retry mean page 2 arrived, not page 1 again.
            waitUntil(() -> list.getAdapter().getItemCount() == 14);
            assertEquals(11, last.getAdapterPosition());
            // Scrolling to the end of the short page must start no further load, so the count
            // stays at 14.
            row(list, 13);
            pass(500);
            assertEquals(14, list.getAdapter().getItemCount());
        } finally {
            server.db.discounts = old;
        }
    }

    /** A pull while the first page loads shows that page once; a failed pull stops its spinner and a scroll after a failed page drops the error row. */
    @Test
    public void offersPullDuringALoadAndAfterAFailure() throws Exception {
        NewOffersFragment f;
        // The start and the pull both happen while the test holds `server.db`'s monitor, so the
        // pull lands while the first page is still loading.
        synchronized (server.db) {
            start("sara");
            f = (NewOffersFragment) top();
            pull((SwipeRefreshLayout) f.getView().findViewById(R.id.fragment_new_offers_swipeContainer));
        }
        SwipeRefreshLayout swipe = f.getView().findViewById(R.id.fragment_new_offers_swipeContainer);
        RecyclerView list = f.getView().findViewById(R.id.fragment_new_offers_recycler_view);
        waitUntil(() -> !f.isLoading);
        frame();
        assertEquals(3, f.offers.size());
        // Three distinct ids show that the first page was added once, not once for the load and
        // again for the pull.
        assertEquals(3, f.offers.stream().mapToInt(o -> o.getId()).distinct().count());
        assertEquals(5, list.getAdapter().getItemCount());

        // With the server stopped, the pull's request fails.
        server.stop();
        try {
            swipe.setRefreshing(true);
            pull(swipe);
            waitUntil(() -> !f.isLoading);
            frame();
            assertFalse(swipe.isRefreshing());
            // A failed load puts an entry with id -2 first, and three rows remain on screen.
            assertEquals(-2, f.offers.get(0).getId());
            assertEquals(3, list.getAdapter().getItemCount());
        } finally {
            // A new server is started from the same data file and stored back into `server` for
            // the remaining steps and later tests.
            server = BackendServer.start(Paths.get("src/test/resources/backend-data.json"));
        }
        // `offers.size() / 10 + 1` is the page after the full pages of ten held, so with fewer
        // than ten entries it asks for page 1; the loaded page then replaces the error entry.
        f.LoadItems(f.offers.size() / 10 + 1);
        waitUntil(() -> !f.isLoading);
        frame();
        assertEquals(3, f.offers.size());
        assertTrue(f.offers.stream().allMatch(o -> o.getId() > 0));
    }

    /** A bad posts answer and a notifications timeout each show a reload control that loads again. */
    @Test
    public void notificationsAndPostsReloadAfterFailure() throws Exception {
        note("sara", "nima", null, null);
        start("sara");
        tag("casual");
        List<Db.Post> all = server.db.posts;
        // With `posts` set to null, the server gives a bad answer to the pull below; `finally`
        // restores the list.
        server.db.posts = null;
        try {
            pull((SwipeRefreshLayout) feed.getView().findViewById(R.id.fragment_show_offers_swipeContainer));
            waitUntil(() -> feed.reloadLayout.isShown());
        } finally {
            server.db.posts = all;
        }
        // Once the data is back, the reload control must load the one casual post and hide itself.
        feed.reloadLayout.performClick();
        waitUntil(() -> feed.discounts.size() == 1 && !feed.reloadLayout.isShown());
        go(() -> main.findViewById(R.id.navbar_bottom_home_relative).performClick());
        View bell = top().getView().findViewById(R.id.fragment_new_offers_activity);
        NotificationPageFragment f;
        // The bell's request is made while the test holds `server.db`'s monitor, which ends in the
        // reload control the Javadoc calls a timeout.
        synchronized (server.db) {
            go(() -> bell.performClick());
            f = (NotificationPageFragment) top();
            waitUntil(() -> f.reload.isShown());
        }
        ListView list = f.getView().findViewById(R.id.fragment_notification_page_list);
        // After the monitor is released, reloading must fill the list with the single note seeded
        // at the start.
        f.reload.performClick();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }
}
