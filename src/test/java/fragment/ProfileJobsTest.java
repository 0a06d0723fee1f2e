/*
 * Robolectric tests that drive the profile screens of MainActivity against a backend stub whose
 * state they edit directly. data() runs before each test: it trims the shared server state back to
 * its base records and seeds posts, follows and likes for sara and nima, so the counts the tests
 * assert follow from it. Small helpers open the user's own profile, read the top fragment of the
 * navigation stack, read views, fire pull-to-refresh through reflection, make tiny PNGs, and play
 * the avatar dialog and crop screen. Loads run asynchronously, so most checks poll with waitUntil.
 * Tests that stop the server call restart() afterwards, both to go on and to leave a running
 * server for the tests that follow.
 */
package fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.Db;
import support.AppTest;

public class ProfileJobsTest extends AppTest {

    /**
     * Looked up again by username in each data() call, so after restart() they point at the new
     * server's records, and lambdas that read these fields see those records.
     */
    Db.Client sara, nima;
    /**
     * Sara's two seeded posts; second gets the higher id, and the tests expect it in row 0 of the
     * sets list.
     */
    Db.Post first, second;

    @Before
    public void data() {
        sara = client("sara");
        nima = client("nima");
        // Keeps only posts whose store flag is set, so posts that earlier tests added do not carry
        // over.
        server.db.posts.removeIf(p -> !p.store);
        // Ids from 200 up are the fan clients that pagingStopsAfterAShortPage adds.
        server.db.clients.removeIf(c -> c.id >= 200);
        server.db.comments.clear();
        // Clears follows, likes and avatar on every remaining client so that every count starts
        // from the seeds below.
        for (Db.Client c : server.db.clients) {
            c.following.clear();
            c.followingStores.clear();
            c.liked.clear();
            c.avatar = null;
        }
        first = post(sara, "first set");
        second = post(sara, "second set");
        post(nima, "nima set");
        // With these seeds, sara's profile reads Sets 2, Wishes 2 (products 3 and 5), Followers 1
        // (nima) and Following 1 (store 2).
        nima.following.add(sara.id);
        sara.followingStores.add(2);
        sara.liked.add(3);
        sara.liked.add(5);
    }

    static Db.Post post(Db.Client by, String desc) {
        Db.Post p = new Db.Post();
        // The next id is the highest existing id plus one, or 1 on an empty list; with ids 4 and 9
        // present, the new post gets 10. The photo path is then built from that id.
        p.id = server.db.posts.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        p.poster = by.id;
        p.desc = desc;
        p.photo = "/images/posts/" + p.id + ".png";
        p.created_at = "2016-05-01T10:00:00+0000";
        server.db.posts.add(p);
        return p;
    }

    /**
     * Starts a fresh server from the JSON resource and then reseeds it; data() must run after the
     * assignment because it edits whichever server the static field holds. The records are new, so
     * a test that had added likes or posts before must add them again.
     */
    void restart() throws Exception {
        server = BackendServer.start(Paths.get("src/test/resources/backend-data.json"));
        data();
        signIn("sara");
    }

    static MainActivity main() {
        // setup() takes the activity through create, start and resume; pass(750) then gives its
        // first loads time before any clicks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pass(750);
        return main;
    }

    /**
     * Opens the profile from the bottom bar and returns the fragment that is then on top, once its
     * profile has loaded.
     */
    static NewProfileFragment own(MainActivity main) {
        main.findViewById(R.id.navbar_bottom_profile_relative).performClick();
        NewProfileFragment p = (NewProfileFragment) top(main);
        waitUntil(() -> p.profile != null);
        return p;
    }

    /**
     * The last entry of the navigation handler's fragment list is the visible one. An empty list
     * throws IndexOutOfBoundsException.
     */
    static Fragment top(MainActivity main) {
        ArrayList<Fragment> l = main.getNavigationHandler().getFragmentArrayList();
        return l.get(l.size() - 1);
    }

    /**
     * isShown is true only when the view and every ancestor are visible and attached, so a child
     * inside a hidden parent counts as not shown.
     */
    static boolean on(Fragment f, int id) {
        return f.getView().findViewById(id).isShown();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Tab text holds the label and the count on two lines, as in "Sets\n2".
     */
    static String tab(NewProfileFragment p, int i) {
        return tabs(p).getTabAt(i).getText().toString();
    }

    static TabLayout tabs(NewProfileFragment p) {
        return (TabLayout) p.getView().findViewById(R.id.detail_tabs);
    }

    static RecyclerView list(Fragment f, int id) {
        return (RecyclerView) f.getView().findViewById(id);
    }

    /** Row i once bound, waiting for it. */
    static View row(RecyclerView l, int i) {
        // findViewHolderForAdapterPosition stays null until layout has bound that position, so the
        // loop waits for binding.
        waitUntil(() -> l.findViewHolderForAdapterPosition(i) != null);
        return l.findViewHolderForAdapterPosition(i).itemView;
    }

    static void pull(Fragment f, int id) throws Exception {
        // Reads SwipeRefreshLayout's private listener field and calls onRefresh directly. This
        // starts the fragment's refresh without a drag gesture. If the support library names the
        // field differently, this throws NoSuchFieldException.
        Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
        l.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) l.get(f.getView().findViewById(id))).onRefresh();
    }

    static byte[] png(int rgb) throws Exception {
        // An 8x8 image with only pixel (0,0) set to rgb. Different colours give different bytes,
        // so an upload can be matched to the image it came from.
        BufferedImage im = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        im.setRGB(0, 0, rgb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }

    /** Picks "Take photo" (0) or "Choose from gallery" (1) in the avatar dialog. */
    static void choose(NewProfileFragment p, int which) {
        // The click opens the avatar choice dialog; selecting an index and pressing positive
        // starts either the camera or the gallery intent.
        p.getView().findViewById(R.id.fragment_new_profile_picture).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.setSelectedIndex(which);
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Plays the crop screen: writes the cropped image where asked and returns it; then waits for the upload. */
    void cropAndUpload(MainActivity main, byte[] image) throws Exception {
        Intent crop = nextStarted(main);
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop intent's data must point at the file the camera or gallery step wrote; the crop
        // step runs only on a file that exists.
        assertTrue(new File(crop.getData().getPath()).exists());
        Files.write(Paths.get(out.getPath()), image);
        String before = sara.avatar;
        // The result carries the same output URI that the crop intent asked for, and the new image
        // has already been written there.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // Waits until the server's avatar path changes. Comparing with the value read before the
        // upload keeps a second upload from passing on the first one's path.
        waitUntil(() -> sara.avatar != null && !sara.avatar.equals(before));
        // Fetches the stored avatar and compares bytes, proving that the cropped file, not the
        // source photo, was sent.
        assertArrayEquals(image, new URL("http://shop.example" + sara.avatar).openStream().readAllBytes());
    }

    @Test
    public void ownProfileOnTabThreeWithAvatarFromCameraAndGallery() throws Exception {
        signIn("sara");
        MainActivity main = main();
        NewProfileFragment p = own(main);
        View v = p.getView();
        assertEquals("@sara", text(v, R.id.fragment_profile_username));
        assertEquals("Bio : Loves colours", text(v, R.id.fragment_profile_bio));
        // These counts and the "Loves colours" bio come from data() and the JSON resource. Only
        // the user's own profile shows the settings button instead of follow and back.
        assertEquals("Sets\n2", tab(p, 0));
        assertEquals("Wishes\n2", tab(p, 1));
        assertEquals("Followers\n1", tab(p, 2));
        assertEquals("Following\n1", tab(p, 3));
        assertTrue(on(p, R.id.fragment_new_profile_setting));
        assertFalse(on(p, R.id.fragment_new_profile_follow_layout));
        assertFalse(on(p, R.id.fragment_new_profile_back));

        choose(p, 0);
        Intent camera = nextStarted(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the URI given in EXTRA_OUTPUT, so the test writes a red image there
        // and returns an empty result intent.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(Paths.get(shot.getPath()), png(0xff0000));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        cropAndUpload(main, png(0x00ff00));

        choose(p, 1);
        Intent pick = nextStarted(main);
        File picked = new File(main.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), png(0x0000ff));
        // The gallery result carries the picked file as its data URI instead of an output extra.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // 0x0000fe differs from the picked 0x0000ff by one unit, so the byte comparison tells the
        // cropped file from the picked one.
        cropAndUpload(main, png(0x0000fe));
        // A second of main-looper time lets the success dialog appear before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.successful), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void otherProfileFromFollowersFollowAndUnfollow() {
        signIn("sara");
        MainActivity main = main();
        NewProfileFragment mine = own(main);
        tabs(mine).getTabAt(2).select();
        // nima is sara's only follower, so row 0 of this list is his.
        RecyclerView followers = list(mine.profileFragmentFollower, R.id.fragment_profile_follower_recycler_view);
        pass(750);
        row(followers, 0).findViewById(R.id.profile_follow_adapter_name).performClick();
        NewProfileFragment p = (NewProfileFragment) top(main);
        waitUntil(() -> p.profile != null);
        assertEquals("@nima", text(p.getView(), R.id.fragment_profile_username));
        // Nobody follows nima in the seeds, so his profile starts at Followers 0 and Following 1
        // (sara).
        assertEquals("Followers\n0", tab(p, 2));
        assertEquals("Following\n1", tab(p, 3));
        assertTrue(on(p, R.id.fragment_new_profile_follow_layout));
        assertTrue(on(p, R.id.fragment_new_profile_back));
        assertFalse(on(p, R.id.fragment_new_profile_setting));
        View set = row(list(p.showSetsInProfileFragment, R.id.fragment_show_sets_in_profile_recycler_view), 0);
        assertEquals("nima set", text(set, R.id.show_sets_in_profile_adapter_item_title));
        // Sets on another user's profile show no remove button.
        assertEquals(View.GONE, set.findViewById(R.id.show_sets_in_profile_adapter_item_remove).getVisibility());

        p.getView().findViewById(R.id.fragment_new_profile_follow_layout).performClick();
        // The button text flips before the server is asked, so it is checked at once, and the
        // server's follow list is then polled.
        assertEquals("Following", text(p.getView(), R.id.fragment_new_profile_follow_text));
        waitUntil(() -> sara.following.contains(nima.id));

        pass(750);
        // Going back uses sara's followers list again, and a tap on the row's image opens the same
        // profile as a tap on its name.
        p.getView().findViewById(R.id.fragment_new_profile_back).performClick();
        pass(750);
        row(followers, 0).findViewById(R.id.profile_follow_adapter_imageview).performClick();
        NewProfileFragment again = (NewProfileFragment) top(main);
        waitUntil(() -> again.profile != null);
        // Now that sara follows nima, his follower count has risen to 1 and the button reads
        // Following.
        assertEquals("Followers\n1", tab(again, 2));
        assertEquals("Following", text(again.getView(), R.id.fragment_new_profile_follow_text));
        tabs(again).getTabAt(2).select();
        View me = row(list(again.profileFragmentFollower, R.id.fragment_profile_follower_recycler_view), 0);
        assertEquals("sara", text(me, R.id.profile_follow_adapter_name));
        // In nima's followers, sara's own row hides its follow button, since a user cannot follow
        // themself.
        assertEquals(View.GONE, me.findViewById(R.id.profile_follow_layout).getVisibility());

        // The same button unfollows; its text flips back at once and the server's list is then
        // polled.
        again.getView().findViewById(R.id.fragment_new_profile_follow_layout).performClick();
        assertEquals("Follow", text(again.getView(), R.id.fragment_new_profile_follow_text));
        waitUntil(() -> !sara.following.contains(nima.id));
    }

    @Test
    public void profileTabsSetsWishesAndFollowers() {
        // One comment by nima on second, so the comment dialog opens with exactly one entry.
        Db.Comment c = new Db.Comment();
        c.id = 900;
        c.client = nima.id;
        c.target = second.id;
        c.content = "nice";
        c.date = "2016-05-02T10:00:00+0000";
        server.db.comments.add(c);
        signIn("sara");
        MainActivity main = main();
        NewProfileFragment p = own(main);
        RecyclerView sets = list(p.showSetsInProfileFragment, R.id.fragment_show_sets_in_profile_recycler_view);
        View set = row(sets, 0);
        assertEquals("second set", text(set, R.id.show_sets_in_profile_adapter_item_title));
        TextView like = (TextView) set.findViewById(R.id.show_sets_in_profile_adapter_item_like);
        // The like text toggles between two glyphs before the server answers; each click is then
        // confirmed against the post's likes on the server.
        like.performClick();
        assertEquals("\uf443", like.getText().toString());
        waitUntil(() -> second.likes.contains(sara.id));
        like.performClick();
        assertEquals("\uf442", like.getText().toString());
        waitUntil(() -> second.likes.isEmpty());

        set.findViewById(R.id.show_sets_in_profile_adapter_item_comment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView comments = (ListView) d.findViewById(R.id.fragment_comment_listview);
        // The footer views are subtracted so that only comment rows are counted.
        waitUntil(() -> comments.getCount() - comments.getFooterViewsCount() == 1);
        ((EditText) d.findViewById(R.id.fragment_comment_content)).setText("lovely");
        d.findViewById(R.id.fragment_commment_send).performClick();
        // The sent comment is shown at once as the second entry, before the server has stored it.
        assertEquals(2, comments.getCount() - comments.getFooterViewsCount());
        waitUntil(() -> server.db.comments.stream().anyMatch(x -> x.content.equals("lovely") && x.target == second.id && x.client == sara.id));
        d.findViewById(R.id.fragment_comment_back).performClick();

        // Remove asks for confirmation; after positive the list drops to one row and the post is
        // gone from the server.
        set.findViewById(R.id.show_sets_in_profile_adapter_item_remove).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> sets.getAdapter().getItemCount() == 1);
        assertFalse(server.db.posts.contains(second));

        tabs(p).getTabAt(2).select();
        View fan = row(list(p.profileFragmentFollower, R.id.fragment_profile_follower_recycler_view), 0);
        assertEquals("nima", text(fan, R.id.profile_follow_adapter_name));
        // nima follows sara but she does not yet follow him back, so his row offers Follow.
        assertEquals("Follow", text(fan, R.id.profile_follow_text));
        fan.findViewById(R.id.profile_follow_layout).performClick();
        assertEquals("Following", text(fan, R.id.profile_follow_text));
        waitUntil(() -> sara.following.contains(nima.id));
        tabs(p).getTabAt(3).select();
        // The following tab reuses the follower list's view id inside its own fragment. Its only
        // row is store 2, the one sara follows.
        View store = row(list(p.profileFragmentFollowing, R.id.fragment_profile_follower_recycler_view), 0);
        assertEquals("Urban Line", text(store, R.id.profile_follow_adapter_name));
        assertEquals("Following", text(store, R.id.profile_follow_text));

        tabs(p).getTabAt(0).select();
        View image = row(sets, 0).findViewById(R.id.show_sets_in_profile_adapter_item_imageview);
        pass(750);
        // A raw down and up pair 50 ms apart, followed by 400 ms of looper time, is how the test
        // taps the set image before it checks which fragment is on top.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Fragment collage = top(main);
        assertTrue(collage instanceof CollagePageFragment);
        pass(750);
        collage.getView().findViewById(R.id.fragment_collage_page_back).performClick();
        // Back from the collage page must leave the same profile fragment on top.
        assertEquals(p, top(main));

        tabs(p).getTabAt(1).select();
        RecyclerView wishes = list(p.profileFragmentWished, R.id.fragment_profile_wished_recycler_view);
        assertEquals(2, wishes.getAdapter().getItemCount());
        pass(750);
        row(wishes, 0).findViewById(R.id.wishlit_adapter_imageview).performClick();
        // The wish list has two products, 3 and 5, and row 0 opens product 5.
        assertEquals(5, ((ProductPageFragment) top(main)).product.getId());
    }

    /** A set deleted while its row scrolls away is the one that leaves the list. */
    @Test
    public void deletedSetLeavesTheListThoughItsRowScrolledAway() {
        // Six more posts give eight sets. "set 5" has the highest id, so it is in row 0.
        for (int i = 0; i < 6; i++)
            post(sara, "set " + i);
        signIn("sara");
        MainActivity main = main();
        NewProfileFragment p = own(main);
        RecyclerView sets = list(p.showSetsInProfileFragment, R.id.fragment_show_sets_in_profile_recycler_view);
        View top = row(sets, 0);
        assertEquals("set 5", text(top, R.id.show_sets_in_profile_adapter_item_title));
        top.findViewById(R.id.show_sets_in_profile_adapter_item_remove).performClick();
        // The confirm, the scroll and the idle all run while this thread holds server.db's lock,
        // so any server code that locks on it waits until the removed set's row has scrolled out
        // of view.
        synchronized (server.db) {
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            sets.scrollBy(0, 100000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Eight sets less the removed one leave seven, and none of them may be "set 5".
        waitUntil(() -> sets.getAdapter().getItemCount() == 7);
        for (model.Set s : p.showSetsInProfileFragment.sets)
            assertNotEquals("set 5", s.getTitle());
    }

    static void comments(Db.Post on, int n) {
        for (int i = 0; i < n; i++) {
            Db.Comment c = new Db.Comment();
            // Ids start at 1000 plus the current list size, so they grow with each comment added
            // in the loop. Every comment is by nima, with content "c0", "c1" and so on.
            c.id = 1000 + server.db.comments.size();
            c.client = client("nima").id;
            c.target = on.id;
            c.content = "c" + i;
            c.date = "2016-05-02T10:00:00+0000";
            server.db.comments.add(c);
        }
    }

    static int shown(ListView l) {
        // Counts comment rows only, without the list's footer views.
        return l.getCount() - l.getFooterViewsCount();
    }

    /** Each set's comments start over, however the last dialog was closed; a comment that fails to send is taken back. */
    @Test
    public void commentsStartOverForEachSetAndAFailedSendIsTakenBack() throws Exception {
        // second (row 0) gets 3 comments; first gets 12, more than the first batch the dialog
        // shows.
        comments(second, 3);
        comments(first, 12);
        signIn("sara");
        MainActivity main = main();
        NewProfileFragment p = own(main);
        RecyclerView sets = list(p.showSetsInProfileFragment, R.id.fragment_show_sets_in_profile_recycler_view);
        row(sets, 0).findViewById(R.id.show_sets_in_profile_adapter_item_comment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView few = (ListView) d.findViewById(R.id.fragment_comment_listview);
        waitUntil(() -> shown(few) == 3);
        // Closing by back press, not by the dialog's back button, must still leave the next dialog
        // empty at the start.
        d.onBackPressed();
        sets.scrollBy(0, 100000);
        // After scrolling to the end, row 1 is first, the older of sara's two sets.
        row(sets, 1).findViewById(R.id.show_sets_in_profile_adapter_item_comment).performClick();
        d = ShadowDialog.getLatestDialog();
        ListView many = (ListView) d.findViewById(R.id.fragment_comment_listview);
        waitUntil(() -> shown(many) >= 10);
        for (int i = 0; i < 12; i++) {
            // Selecting each position in turn, with looper time after each, brings the list's end
            // into view so the remaining comments load.
            many.setSelection(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        waitUntil(() -> shown(many) == 12);

        // With the server stopped, the send shows the comment at once (13 rows) and then removes
        // it again when the request fails.
        server.stop();
        ((EditText) d.findViewById(R.id.fragment_comment_content)).setText("lovely");
        d.findViewById(R.id.fragment_commment_send).performClick();
        assertEquals(13, shown(many));
        waitUntil(() -> shown(many) == 12);
        // Leaves a running server and fresh data for the tests that follow.
        restart();
    }

    @Test
    public void signedOutSeesAProfileFromAPushButNoWishesAndCannotComment() {
        // nima has one wish. The count still shows on the tab when no one is signed in, but the
        // list itself stays empty.
        nima.liked.add(7);
        int before = server.db.comments.size();
        // No sign-in: the activity is started with a client extra, and nima's profile ends up on
        // top, which the test then reads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("client", nima.id)).setup().get();
        pass(750);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NewProfileFragment p = (NewProfileFragment) top(main);
        waitUntil(() -> p.profile != null);
        assertEquals("Wishes\n1", tab(p, 1));
        assertTrue(on(p, R.id.fragment_new_profile_follow_layout));
        assertFalse(on(p, R.id.fragment_new_profile_setting));
        View set = row(list(p.showSetsInProfileFragment, R.id.fragment_show_sets_in_profile_recycler_view), 0);
        assertEquals(0, list(p.profileFragmentWished, R.id.fragment_profile_wished_recycler_view).getAdapter().getItemCount());

        set.findViewById(R.id.show_sets_in_profile_adapter_item_comment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView comments = (ListView) d.findViewById(R.id.fragment_comment_listview);
        ((EditText) d.findViewById(R.id.fragment_comment_content)).setText("hello");
        d.findViewById(R.id.fragment_commment_send).performClick();
        // Sending while signed out shows the sign-in dialog; nothing is added to the list, and
        // after 300 ms the server still has the same number of comments.
        assertEquals(main.getString(R.string.need_sign_in), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals(0, comments.getCount() - comments.getFooterViewsCount());
        pass(300);
        assertEquals(before, server.db.comments.size());
    }

    @Test
    public void failedLoadsShowReloadAndReloadRecovers() throws Exception {
        signIn("sara");
        MainActivity main = main();
        // The server is stopped before the profile opens, so its first load fails and the reload
        // view replaces the content.
        server.stop();
        main.findViewById(R.id.navbar_bottom_profile_relative).performClick();
        NewProfileFragment p = (NewProfileFragment) top(main);
        waitUntil(() -> p.getView() != null && on(p, R.id.fragment_new_profile_reload));
        assertFalse(on(p, R.id.fragment_new_profile_content));
        restart();
        p.getView().findViewById(R.id.fragment_new_profile_reload).performClick();
        waitUntil(() -> p.profile != null);
        RecyclerView sets = list(p.showSetsInProfileFragment, R.id.fragment_show_sets_in_profile_recycler_view);
        RecyclerView wishes = list(p.profileFragmentWished, R.id.fragment_profile_wished_recycler_view);
        RecyclerView followers = list(p.profileFragmentFollower, R.id.fragment_profile_follower_recycler_view);
        // Sara's seeded data gives 2 sets, 2 wishes and 1 follower once every child list has
        // loaded.
        Runnable loaded = () -> waitUntil(() -> sets.getAdapter().getItemCount() == 2
                && wishes.getAdapter().getItemCount() == 2 && followers.getAdapter().getItemCount() == 1);
        loaded.run();

        server.stop();
        // Each child list's pull fails on its own while the server is down, and each must show its
        // own reload view.
        pull(p.showSetsInProfileFragment, R.id.fragment_show_sets_in_profile_refresh);
        pull(p.profileFragmentWished, R.id.fragment_profile_wished_refresh);
        pull(p.profileFragmentFollower, R.id.fragment_profile_follower_refresh);
        View[] reloads = {p.showSetsInProfileFragment.reloadLayout, p.profileFragmentWished.reloadLayout, p.profileFragmentFollower.reloadLayout};
        for (View r : reloads)
            waitUntil(() -> r.getVisibility() == View.VISIBLE);
        restart();
        // One click on each child list's reload view must bring that list back.
        for (View r : reloads)
            r.performClick();
        loaded.run();
        assertEquals("second set", text(row(sets, 0), R.id.show_sets_in_profile_adapter_item_title));
        // Waits for the second wish to be bound as well.
        row(wishes, 1);
        assertEquals("nima", text(row(followers, 0), R.id.profile_follow_adapter_name));
    }

    /** Another user's profile, and its sets tab, made again from their arguments as the system does show that user. */
    @Test
    public void otherProfileMadeAgainFromItsArgumentsShowsThatUser() {
        signIn("sara");
        MainActivity main = main();
        // The second argument is passed as the test gives it; only the arguments that newInstance
        // stores are used below.
        NewProfileFragment p = NewProfileFragment.newInstance(nima.id, true);
        main.getNavigationHandler().changeFragment(p);
        waitUntil(() -> p.profile != null && p.showSetsInProfileFragment != null);
        // A new fragment that gets only the old one's arguments, without its fields, must still
        // load nima and show the back button.
        NewProfileFragment again = new NewProfileFragment();
        again.setArguments(p.getArguments());
        pass(750);
        main.getNavigationHandler().changeFragment(again);
        waitUntil(() -> again.profile != null);
        assertEquals("@nima", text(again.getView(), R.id.fragment_profile_username));
        assertTrue(on(again, R.id.fragment_new_profile_back));
        // The sets tab's own arguments must also name nima, so a rebuilt sets list shows his set
        // and not sara's.
        ShowSetsInProfileFragment sets = new ShowSetsInProfileFragment();
        sets.setArguments(p.showSetsInProfileFragment.getArguments());
        pass(750);
        main.getNavigationHandler().changeFragment(sets);
        waitUntil(() -> sets.getView() != null);
        assertEquals("nima set", text(row(list(sets, R.id.fragment_show_sets_in_profile_recycler_view), 0), R.id.show_sets_in_profile_adapter_item_title));
    }

    /** A pull starts the sets' paging again without breaking the grid, a new page keeps the grid's place, and a reload that brings a full page hides itself. */
    @Test
    public void setsPullPagesAgainAndReloadHidesAfterAFullPage() throws Exception {
        // Ten more posts give sara 12 sets: a first page of 10 and a second page of 2.
        for (int i = 0; i < 10; i++)
            post(sara, "set " + i);
        signIn("sara");
        MainActivity main = main();
        ShowSetsInProfileFragment f = own(main).showSetsInProfileFragment;
        RecyclerView sets = list(f, R.id.fragment_show_sets_in_profile_recycler_view);
        waitUntil(() -> sets.getAdapter().getItemCount() == 10 && !f.isLoading);
        for (int round = 0; round < 2; round++) {
            // Keeps scrolling until the next page request starts, then waits until it ends.
            waitUntil(() -> {
                sets.scrollBy(0, 10000);
                return f.isLoading;
            });
            waitUntil(() -> !f.isLoading);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(12, sets.getAdapter().getItemCount());
            // A first visible position above 0 after the page arrives shows the grid kept its
            // place instead of jumping back to the top.
            assertTrue(((LinearLayoutManager) sets.getLayoutManager()).findFirstVisibleItemPosition() > 0);
            // A pull must start paging over at the first page of 10, and the second round checks
            // that paging then works again.
            pull(f, R.id.fragment_show_sets_in_profile_refresh);
            sets.scrollBy(0, -100000);
            waitUntil(() -> !f.isLoading && sets.getAdapter().getItemCount() == 10);
        }
        server.stop();
        pull(f, R.id.fragment_show_sets_in_profile_refresh);
        waitUntil(() -> f.reloadLayout.getVisibility() == View.VISIBLE);
        // The new server has only the seeded sets, so ten posts are added again to make the reload
        // bring back a full page of 10.
        restart();
        for (int i = 0; i < 10; i++)
            post(sara, "set " + i);
        f.reloadLayout.performClick();
        waitUntil(() -> !f.isLoading && sets.getAdapter().getItemCount() == 10);
        // A reload that brings a full page hides its view.
        assertEquals(View.GONE, f.reloadLayout.getVisibility());
    }

    /** After the last page, and after a failed pull, a pull starts the wish list over and it pages to the end again. */
    @Test
    public void wishListPagesAgainAfterAPull() throws Exception {
        // 17 more liked ids plus the seeded 3 and 5 give 19 wishes: a first page of 18 and a last
        // page of 1.
        for (int i = 10; i < 27; i++)
            sara.liked.add(i);
        signIn("sara");
        NewProfileFragment p = own(main());
        ProfileFragmentWished w = p.profileFragmentWished;
        RecyclerView wishes = list(w, R.id.fragment_profile_wished_recycler_view);
        Runnable toTheEnd = () -> {
            // The wish list must be back at the first page of 18 with no load running before
            // scrolling brings in the 19th.
            waitUntil(() -> wishes.getAdapter().getItemCount() == 18 && !w.isLoading);
            waitUntil(() -> {
                wishes.scrollBy(0, 10000);
                return wishes.getAdapter().getItemCount() == 19;
            });
        };
        toTheEnd.run();
        pull(w, R.id.fragment_profile_wished_refresh);
        toTheEnd.run();

        server.stop();
        pull(w, R.id.fragment_profile_wished_refresh);
        waitUntil(() -> w.reloadLayout.getVisibility() == View.VISIBLE);
        restart();
        // restart() leaves only the seeded likes, so these are added again; a pull, not the reload
        // view, must start the list over.
        for (int i = 10; i < 27; i++)
            sara.liked.add(i);
        pull(w, R.id.fragment_profile_wished_refresh);
        toTheEnd.run();
    }

    /** A wish list rebuilt from its arguments shows the wishes of the profile it was made for, not the user's own. */
    @Test
    public void rebuiltWishListKeepsItsProfile() {
        // sara is signed in, but the pushed profile is nima's. His single wish, product 7, must be
        // the one shown, not sara's 3 and 5.
        nima.liked.add(7);
        signIn("sara");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("client", nima.id)).setup().get();
        pass(750);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NewProfileFragment p = (NewProfileFragment) top(main);
        waitUntil(() -> p.profile != null);
        ProfileFragmentWished w = new ProfileFragmentWished();
        w.setArguments(p.profileFragmentWished.getArguments());
        pass(750);
        main.getNavigationHandler().changeFragment(w);
        waitUntil(() -> w.getView() != null && !w.isLoading);
        RecyclerView wishes = list(w, R.id.fragment_profile_wished_recycler_view);
        assertEquals(1, wishes.getAdapter().getItemCount());
        assertEquals(7, w.products.get(0).getId());
    }

    @Test
    public void pagingStopsAfterAShortPage() throws Exception {
        for (int i = 0; i < 10; i++)
            post(sara, "set " + i).likes.add(i % 3 == 0 ? sara.id : nima.id);
        for (int i = 10; i < 27; i++)
            sara.liked.add(i);
        // Twenty fans plus nima make 21 followers: a first page of 20 and a last page of 1.
        for (int i = 0; i < 20; i++) {
            Db.Client fan = new Db.Client();
            fan.id = 200 + i;
            fan.username = "fan" + i;
            fan.following.add(sara.id);
            server.db.clients.add(fan);
        }
        signIn("sara");
        MainActivity main = main();
        NewProfileFragment p = own(main);
        RecyclerView sets = list(p.showSetsInProfileFragment, R.id.fragment_show_sets_in_profile_recycler_view);
        RecyclerView wishes = list(p.profileFragmentWished, R.id.fragment_profile_wished_recycler_view);
        RecyclerView followers = list(p.profileFragmentFollower, R.id.fragment_profile_follower_recycler_view);
        // First pages: 10 of 12 sets, 18 of 19 wishes and 20 of 21 followers.
        waitUntil(() -> sets.getAdapter().getItemCount() == 10 && wishes.getAdapter().getItemCount() == 18 && followers.getAdapter().getItemCount() == 20);
        for (RecyclerView l : new RecyclerView[] {sets, wishes, followers}) {
            int n = l.getAdapter().getItemCount();
            // Scrolls each list until its second page has arrived.
            waitUntil(() -> {
                l.scrollBy(0, 10000);
                return l.getAdapter().getItemCount() > n;
            });
        }
        // Scrolls in 300 px steps and checks every bound row against the model, so a recycled row
        // that kept another set's like glyph would fail here.
        for (int i = 0; i < 16; i++) {
            sets.scrollBy(0, 300);
            for (int k = 0; k < sets.getChildCount(); k++) {
                RecyclerView.ViewHolder h = sets.getChildViewHolder(sets.getChildAt(k));
                assertEquals(p.showSetsInProfileFragment.sets.get(h.getAdapterPosition()).isLiked() ? "\uf443" : "\uf442",
                        text(h.itemView, R.id.show_sets_in_profile_adapter_item_like));
            }
        }
        wishes.scrollBy(0, 10000);
        followers.scrollBy(0, 10000);
        // The second page was short, so further scrolling must not start another load, and the
        // totals stay at 12, 19 and 21.
        assertFalse(p.showSetsInProfileFragment.isLoading || p.profileFragmentWished.isLoading || p.profileFragmentFollower.isLoading);
        assertEquals(12, sets.getAdapter().getItemCount());
        assertEquals(19, wishes.getAdapter().getItemCount());
        assertEquals(21, followers.getAdapter().getItemCount());
        // A pull resets followers to the first page of 20, and scrolling then reaches 21 again.
        pull(p.profileFragmentFollower, R.id.fragment_profile_follower_refresh);
        waitUntil(() -> followers.getAdapter().getItemCount() == 20);
        waitUntil(() -> {
            followers.scrollBy(0, 10000);
            return followers.getAdapter().getItemCount() == 21;
        });
    }
}
