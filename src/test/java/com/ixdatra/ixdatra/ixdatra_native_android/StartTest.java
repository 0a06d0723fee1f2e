/*
 * Robolectric tests of app start and bottom-tab navigation. They cover the intro screen when
 * signed out, the forward to MainActivity when signed in, each tab's root fragment, and how back
 * and repeat taps move within a tab. The navigation handler's fragment list is the tab's page
 * stack, with the root at index 0. Helpers come from AppTest and AccountJobsTest.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import fragment.ElasticSearchFragment;
import fragment.NewDesignFragment;
import fragment.NewOffersFragment;
import fragment.NewProfileFragment;
import fragment.ShoppingCartFragment;

import helper.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;

public class StartTest extends AppTest {

    @Test
    public void signedOutShowsIntroAndPhoneForm() {
        SliderIntroduceUs intro = Robolectric.buildActivity(SliderIntroduceUs.class).setup().get();
        // Without a sign-in the intro shows both its slider and its phone-number field.
        assertTrue(shown(intro, R.id.activity_slider_introducer_us_phone_number));
        assertTrue(shown(intro, R.id.activity_slider_introducer_us_slider));
    }

    @Test
    public void signedInOpensMainActivityWithOffers() {
        signIn("sara");
        SliderIntroduceUs intro = Robolectric.buildActivity(SliderIntroduceUs.class).setup().get();
        // Once signed in, the intro starts MainActivity at once; Robolectric does not launch it,
        // so it is built next.
        assertEquals(MainActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment offers = main.getNavigationHandler().getFragmentArrayList().get(0);
        assertTrue(offers instanceof NewOffersFragment);
        RecyclerView list = (RecyclerView) offers.getView().findViewById(R.id.fragment_new_offers_recycler_view);
        // The offers tab is the root at start, and its list must grow past two items.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
    }

    @Test
    public void tabsShowTheirRootsAndTheCurrentTabPopsToItsRoot() {
        signIn("sara");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for new-search and city data before any tab is tapped.
        waitUntil(() -> SharedPreferencesManager.getNewSearch() != null && SharedPreferencesManager.getCities() != null);
        int[] items = {R.id.navbar_bottom_store_relative, R.id.navbar_bottom_search_relative,
                R.id.navbar_bottom_set_relative, R.id.navbar_bottom_profile_relative};
        // Parallel to items: tapping items[i] must put roots[i] at index 0 and show the tab
        // layout.
        Class<?>[] roots = {ShoppingCartFragment.class, ElasticSearchFragment.class, NewDesignFragment.class, NewProfileFragment.class};
        for (int i = 0; i < items.length; i++) {
            pass(750);
            main.findViewById(items[i]).performClick();
            pass(300);
            assertTrue(roots[i].isInstance(main.getNavigationHandler().getFragmentArrayList().get(0)));
            assertTrue(shown(main, main.getNavigationHandler().getTabLayoutID()));
        }
        AccountJobsTest.settingsMenu(main, R.id.three);
        // The settings menu item pushes one page onto the profile tab's stack.
        assertEquals(2, main.getNavigationHandler().getFragmentArrayList().size());
        main.findViewById(R.id.navbar_bottom_profile_relative).performClick();
        // Tapping the current tab again pops it back to its root.
        assertEquals(1, main.getNavigationHandler().getFragmentArrayList().size());
    }

    @Test
    public void tabsTappedRightAfterStartAndEachOtherShowTheirRoots() {
        signIn("sara");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tabs are tapped at once after start and one after the other, with no wait between them.
        main.findViewById(R.id.navbar_bottom_store_relative).performClick();
        Fragment cart = main.getNavigationHandler().getFragmentArrayList().get(0);
        main.findViewById(R.id.navbar_bottom_search_relative).performClick();
        pass(50);
        // The cart fragment stays added after the switch, and the new tab's root is visible.
        assertTrue(cart.isAdded());
        assertTrue(main.getNavigationHandler().getFragmentArrayList().get(0).isVisible());
    }

    @Test
    public void backGoesBackAPageInTheTabAndClosesTheAppAtItsRoot() {
        MainActivity main = AccountJobsTest.profileMenu("sara", R.id.three);
        Fragment profile = main.getNavigationHandler().getFragmentArrayList().get(0);
        pass(750);
        main.onBackPressed();
        pass(300);
        // The first back pops the pushed page and shows the profile root without finishing.
        assertEquals(1, main.getNavigationHandler().getFragmentArrayList().size());
        assertTrue(profile.isVisible());
        assertFalse(main.isFinishing());
        pass(750);
        main.onBackPressed();
        // Back at the tab's root finishes the activity.
        assertTrue(main.isFinishing());
    }
}
