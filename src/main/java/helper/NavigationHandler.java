/*
 * Runs a five-tab bottom-bar navigation in which each tab has its own fragment back stack, held in
 * a list, and its own container view. tabID picks the current tab, and getFragmentArrayList and
 * getTabLayoutID map it to that tab's list and container; pushes and pops work at the end of the
 * list, whose last element is the tab's top fragment. init must run first. tabHandler then wires
 * the bar clicks, which hide the outgoing tab's top, set tabID and call changeTab.
 */
package helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.IonicTextView;

import fragment.ElasticSearchFragment;
import fragment.NewDesignFragment;
import fragment.NewOffersFragment;
import fragment.NewProfileFragment;
import fragment.ShoppingCartFragment;

import java.util.ArrayList;

public class NavigationHandler {

    /**
     * Current tab, 0 to 4; getFragmentArrayList and getTabLayoutID treat any other value as tab 4.
     */
    int tabID=0;
    FragmentManager fragmentManager;
    Activity activity;
    /**
     * One back stack per tab, root at index 0 and top at the end; a tab's list stays empty until
     * that tab is first opened, except tab 0, which init seeds.
     */
    ArrayList<Fragment> fragmentTab0;
    ArrayList<Fragment> fragmentTab1;
    ArrayList<Fragment> fragmentTab2;
    ArrayList<Fragment> fragmentTab3;
    ArrayList<Fragment> fragmentTab4;
    /**
     * Time of the last accepted navigation. Pushes by changeFragment and changeFragmentwithoutAnim,
     * back and backAndFinish ignore calls that come within 710 ms of it; a tab's first fragment,
     * added by changeFragment(null), is neither held back nor counted.
     */
    long lastNavigationTime;

    /**
     * Container ids in tab order, so index i holds tab i's container; changeTab's delayed pass
     * walks them to hide the inactive ones.
     */
    ArrayList<Integer> tabLayoutIDs;

    public void init(FragmentManager fm,Activity a){
        fragmentManager = fm;
        activity = a;
        // Because this starts from now, pushes and pops in the first 710 ms after init are
        // ignored.
        lastNavigationTime = System.currentTimeMillis();
        fragmentTab0 = new ArrayList<>();
        fragmentTab1 = new ArrayList<>();
        fragmentTab2 = new ArrayList<>();
        fragmentTab3 = new ArrayList<>();
        fragmentTab4 = new ArrayList<>();
        clear();
        fragmentTab0.add(NewOffersFragment.newInstance());
        tabLayoutIDs = new ArrayList<>();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.activity_main_fragment0 , fragmentTab0.get(0));
        // commitAllowingStateLoss commits even after the activity has saved its state, at the cost
        // of the change possibly being lost on restore; every transaction in this class commits
        // this way.
        ft.commitAllowingStateLoss();
        tabLayoutIDs.add(R.id.activity_main_fragment0);
        tabLayoutIDs.add(R.id.activity_main_fragment1);
        tabLayoutIDs.add(R.id.activity_main_fragment2);
        tabLayoutIDs.add(R.id.activity_main_fragment3);
        tabLayoutIDs.add(R.id.activity_main_fragment4);
    }
    /**
     * Returns the root of tab 3, or null while that tab has never been opened.
     */
    public Fragment getProfileFragment(){
        if(fragmentTab3.size() != 0)
            return fragmentTab3.get(0);
        else
            return null;
    }

    /**
     * With a fragment, pushes it onto the current tab by hiding the old top and sliding the new
     * one into the tab's container; with null, attaches the top already in the list, which is how
     * changeTab puts a new tab's root on screen.
     */
    public void changeFragment(Fragment fragment){
        long now = System.currentTimeMillis();
        // A null call is never throttled and leaves lastNavigationTime alone, so a tab's root can
        // be attached right after a push.
        if (fragment != null && now - lastNavigationTime<710){
            return ;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment != null){
            lastNavigationTime = now;
            ft.setCustomAnimations(R.anim.slide_in_right,R.anim.no_anim);
            ft.hide(getFragmentArrayList().get(getFragmentArrayList().size() - 1));
            ft.add(getTabLayoutID(),fragment);
            getFragmentArrayList().add(fragment);
        }
        else {
            ft.add(getTabLayoutID(),getFragmentArrayList().get(getFragmentArrayList().size() - 1));
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Same as changeFragment without the animation, except that here the 710 ms check and the time
     * stamp also apply to null calls.
     */
    public void changeFragmentwithoutAnim(Fragment fragment){

        long now = System.currentTimeMillis();
        if (now - lastNavigationTime<710){
            return ;
        }
        lastNavigationTime = now;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment != null){
            ft.hide(getFragmentArrayList().get(getFragmentArrayList().size() - 1));
            ft.add(getTabLayoutID(),fragment);
            getFragmentArrayList().add(fragment);
        }
        else {
            ft.add(getTabLayoutID(),getFragmentArrayList().get(getFragmentArrayList().size() - 1));
        }
        ft.commitAllowingStateLoss();
    }

    public void back(){
        long now = System.currentTimeMillis();
        if (now - lastNavigationTime<710){
            return ;
        }
        // The stamp is taken before the size check, so even a call that finds only the root starts
        // a new 710 ms wait.
        lastNavigationTime = now;
        ArrayList<Fragment> f = getFragmentArrayList();
        if (f.size() >= 2){
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.no_anim, R.anim.slide_out_right);
            ft.remove(f.get(f.size() - 1));
            ft.show(f.get(f.size() - 2));
            f.remove(f.size() - 1);
            ft.commitAllowingStateLoss();
        }
    }
    /**
     * Like back, but when the tab holds only its root or nothing, the activity passed in, not the
     * field, is finished; otherwise the top is popped with the slide_in_left animation.
     */
    public void backAndFinish(Activity activity){
        long now = System.currentTimeMillis();
        if (now - lastNavigationTime<710){
            return ;
        }
        lastNavigationTime = now;
        ArrayList<Fragment> f = getFragmentArrayList();
        if (f.size() < 2){
            activity.finish();
        }
        else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.no_anim);
            ft.remove(f.get(f.size() - 1));
            ft.show(f.get(f.size() - 2));
            f.remove(f.size() - 1);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Pops the current tab down to its root in a single transaction; it is not throttled and does
     * not touch lastNavigationTime.
     */
    public void backall(){
        ArrayList<Fragment> f = getFragmentArrayList();
        int i;
        if (f.size() >= 2){
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.no_anim);
            // Index 0 is excluded, so the root survives; with 4 entries, indices 3, 2 and 1 are
            // removed.
            for (i = f.size()-1; i > 0; i--) {
                ft.remove(f.get(i));
            }

            for (i = f.size()-1; i > 0; i--){
                f.remove(i);
            }
            ft.show(f.get(0));
            ft.commitAllowingStateLoss();
        }
    }
    /**
     * Shows the current tab once tabID is set: its container becomes visible at once, then either
     * its top fragment is shown or, on a first visit, its root is created and attached through
     * changeFragment(null).
     */
    public void changeTab(){
        activity.findViewById(getTabLayoutID()).setVisibility(View.VISIBLE);
        // The runnable reads tabID when it runs 200 ms later, so after a quick second switch only
        // the newest tab's container stays visible; new Handler() binds to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tabLayoutIDs.size(); i++) {
                    if(tabLayoutIDs.get(i) != getTabLayoutID()){
                        activity.findViewById(tabLayoutIDs.get(i)).setVisibility(View.GONE);
                    }
                }
            }
        }, 200);
        if (tabID == 1 && fragmentTab1.size() == 0) {
            fragmentTab1.add(new ShoppingCartFragment());
            changeFragment(null);
        }
        else if (tabID == 2 && fragmentTab2.size() == 0){
            fragmentTab2.add(new ElasticSearchFragment());
            changeFragment(null);
        }
        else if (tabID == 3 && fragmentTab3.size() == 0){
            fragmentTab3.add(new NewProfileFragment());
            changeFragment(null);
        }
        else if (tabID == 4 && fragmentTab4.size() == 0){
            fragmentTab4.add(new NewDesignFragment());
            changeFragment(null);
        }
        else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.show(getFragmentArrayList().get(getFragmentArrayList().size() - 1));
            ft.commitAllowingStateLoss();
        }
    }
    public ArrayList<Fragment> getFragmentArrayList(){

        return ((tabID == 0)?fragmentTab0:(tabID == 1)?fragmentTab1:(tabID == 2)?fragmentTab2:(tabID == 3)?fragmentTab3:fragmentTab4);
    }

    public int getTabLayoutID(){
        return tabID==0?R.id.activity_main_fragment0:tabID==1?R.id.activity_main_fragment1:tabID==2?R.id.activity_main_fragment2:tabID==3?R.id.activity_main_fragment3:R.id.activity_main_fragment4;
    }

    /**
     * Wires the five bar entries: a click greys every label, swaps icon glyphs, highlights the
     * clicked entry, hides the outgoing tab's top, then pops to root on a repeat click or switches
     * tabID, and ends with changeTab.
     */
    public void tabHandler(){

        final LinearLayout homeRelative=(LinearLayout)activity.findViewById(R.id.navbar_bottom_home_relative);
        LinearLayout storeRelative=(LinearLayout)activity.findViewById(R.id.navbar_bottom_store_relative);
        final LinearLayout collageRelative=(LinearLayout)activity.findViewById(R.id.navbar_bottom_set_relative);
        LinearLayout searchRelative=(LinearLayout)activity.findViewById(R.id.navbar_bottom_search_relative);
        LinearLayout profileRelative=(LinearLayout)activity.findViewById(R.id.navbar_bottom_profile_relative);

        // This order matches the tabID each view id maps to below, so tabIndex equals the target
        // tab; tabIndex only picks icons.
        final ArrayList<LinearLayout> linearLayouts=new ArrayList<>();
        linearLayouts.add(homeRelative);
        linearLayouts.add(storeRelative);
        linearLayouts.add(searchRelative);
        linearLayouts.add(profileRelative);
        linearLayouts.add(collageRelative);

        for (int i = 0; i < linearLayouts.size(); i++) {
            final int tabIndex = i;
            linearLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.hideSoftKeyboard(activity);
                    for (int j = 0; j < linearLayouts.size(); j++) {

                        for (int k = 0; k < linearLayouts.get(j).getChildCount(); k++) {
                            if(linearLayouts.get(j).getChildAt(k) instanceof IonicTextView){
                                ((IonicTextView)linearLayouts.get(j).getChildAt(k)).setTextColor(Color.parseColor("#777777"));
                            }
                            else if (linearLayouts.get(j).getChildAt(k) instanceof TextView){
                                ((TextView)linearLayouts.get(j).getChildAt(k)).setTextColor(Color.parseColor("#777777"));
                            }
                        }
                    }
                    // Each entry must hold an IonicTextView at child 0 and a TextView at child 1,
                    // as the casts below require.
                    LinearLayout r = (LinearLayout)v;
                    if (tabIndex==0) {
                        ((IonicTextView) r.getChildAt(0)).setText("\uf4B3");
                        ((IonicTextView)collageRelative.getChildAt(0)).setText("\uf432");
                        ((IonicTextView)storeRelative.getChildAt(0)).setText("\uf3f7");
                    } else if (tabIndex==4) {
                        ((IonicTextView) r.getChildAt(0)).setText("\uf433");
                        ((IonicTextView)homeRelative.getChildAt(0)).setText("\uf4b2");
                        ((IonicTextView)storeRelative.getChildAt(0)).setText("\uf3f7");
                    } else if(tabIndex == 1) {
                        ((IonicTextView) r.getChildAt(0)).setText("\uf3f8");
                        ((IonicTextView) homeRelative.getChildAt(0)).setText("\uf4b2");
                        ((IonicTextView) collageRelative.getChildAt(0)).setText("\uf432");
                    } else {
                        ((IonicTextView)homeRelative.getChildAt(0)).setText("\uf4b2");
                        ((IonicTextView)collageRelative.getChildAt(0)).setText("\uf432");
                        ((IonicTextView)storeRelative.getChildAt(0)).setText("\uf3f7");
                    }
                    ((IonicTextView) r.getChildAt(0)).setTextColor(Color.parseColor("#387EF5"));
                    ((TextView) r.getChildAt(1)).setTextColor(Color.parseColor("#387EF5"));
                    System.out.println("tabid" + tabID);
                    System.out.println("size" + getFragmentArrayList().size());
                    // tabID still names the outgoing tab here, so this hides that tab's top;
                    // changeTab later shows the new tab's top.
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.hide(getFragmentArrayList().get(getFragmentArrayList().size()-1));
                    ft.commitAllowingStateLoss();
                    if (r.getId() == R.id.navbar_bottom_home_relative && tabID == 0 ||
                        r.getId() == R.id.navbar_bottom_store_relative && tabID == 1 ||
                        r.getId() == R.id.navbar_bottom_search_relative && tabID == 2 ||
                        r.getId() == R.id.navbar_bottom_profile_relative && tabID == 3 ||
                        r.getId() == R.id.navbar_bottom_set_relative && tabID == 4){
                        // A click on the tab already open pops it to its root while tabID stays
                        // the same; with a single fragment backall does nothing, and changeTab
                        // re-shows the fragment just hidden.
                        backall();
                    }
                    else if (r.getId() == R.id.navbar_bottom_home_relative) {
                        tabID = 0;
                    }
                    else if (r.getId() == R.id.navbar_bottom_store_relative) {
                        tabID = 1;
                    }
                    else if (r.getId() == R.id.navbar_bottom_search_relative) {
                        tabID = 2;
                    }
                    else if (r.getId() == R.id.navbar_bottom_profile_relative) {
                        tabID = 3;
                    }
                    else{
                        tabID = 4;
                    }
                    changeTab();
                }
            });
        }
    }
    /**
     * Empties all five stacks and returns to tab 0 without any transaction, so fragments already
     * added stay in the manager.
     */
    public void clear(){
        fragmentTab0.clear();
        fragmentTab1.clear();
        fragmentTab2.clear();
        fragmentTab3.clear();
        fragmentTab4.clear();
        tabID = 0;
    }
}
