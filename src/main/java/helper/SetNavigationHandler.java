/*
 * Keeps one static back stack of fragments shown in a single frame layout, with push, pop,
 * pop-to-root and a back action that hands off to the GenerateSet activity once one fragment or
 * none is left. All fields are static and stay null until init runs, so every caller shares one
 * stack. Only backAndFinish stamps lastBackTime, so only its calls hold back later navigation for
 * 710 ms.
 */
package helper;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdatra.ixdatra.ixdatra_native_android.GenerateSet;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import java.util.ArrayList;

public class SetNavigationHandler {

    static FragmentManager fragmentManager;
    static Activity activity;
    static long lastBackTime;
    static ArrayList<Fragment> fragments;



    /**
     * lastBackTime starts at 0, so nothing is held back right after init.
     */
    public static void init(FragmentManager fm, Activity a){
        fragmentManager = fm;
        activity = a;
        lastBackTime = 0;
        fragments = new ArrayList<>();

    }

    public static void changeFragment(Fragment fragment){
        long now = System.currentTimeMillis();
        // Only backAndFinish updates lastBackTime, so this check only blocks calls within 710 ms
        // after it.
        if (now - lastBackTime < 710)
            return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A push onto an empty stack works, since the hide is skipped then; a null call needs a
        // non-empty list.
        if (fragment != null){
            ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
            if (getFragmentArrayList().size() != 0)
                ft.hide(getFragmentArrayList().get(getFragmentArrayList().size() - 1));
            ft.add(R.id.activity_generate_set_framelayout,fragment);
            getFragmentArrayList().add(fragment);
        }
        else {
            ft.add(R.id.activity_generate_set_framelayout,getFragmentArrayList().get(getFragmentArrayList().size() - 1));
        }
        // commit() throws IllegalStateException if it is called after the activity has saved its
        // state.
        ft.commit();
    }

    /**
     * Pops the top fragment when at least two are stacked; it checks the throttle but never stamps
     * it, so rapid repeated calls all go through.
     */
    public static void back(){
        long now = System.currentTimeMillis();
        if (now - lastBackTime < 710)
            return;
        ArrayList<Fragment> f = getFragmentArrayList();
        if (f.size() >= 2){
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            ft.remove(f.get(f.size() - 1));
            ft.show(f.get(f.size() - 2));
            f.remove(f.size() - 1);
            ft.commit();
        }
    }
    public static void backAndFinish(GenerateSet activity){
        long now = System.currentTimeMillis();
        if (now - lastBackTime < 710)
            return;
        lastBackTime = now;
        ArrayList<Fragment> f = getFragmentArrayList();
        // With an empty stack, exit is requested. With one fragment, hideSearch is called unless
        // isSearchHidden() is true, in which case exit is requested. With more, the top is popped.
        if (f.size() < 1){
            activity.requestExit();
        }
        else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (f.size() < 2){
                if(activity.isSearchHidden()){
                    activity.requestExit();
                }
                else {
                    activity.hideSearch();
                }

            } else {
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                ft.remove(f.get(f.size() - 1));
                ft.show(f.get(f.size() - 2));
                f.remove(f.size() - 1);
                ft.commit();
            }
        }
    }

    /**
     * Pops down to the first fragment in one unthrottled transaction, keeping and showing the
     * fragment at index 0.
     */
    public static void backall(){
        ArrayList<Fragment> f = getFragmentArrayList();
        int i;
        if (f.size() >= 2){
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            for (i = f.size()-1; i > 0; i--){
                ft.remove(f.get(i));
            }

            for (i = f.size()-1; i > 0; i--){
                f.remove(i);
            }
            ft.show(f.get(0));
            ft.commit();
        }
    }
    public static ArrayList<Fragment> getFragmentArrayList(){

       return fragments;
    }
}
