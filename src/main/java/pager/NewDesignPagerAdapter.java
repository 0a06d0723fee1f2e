/*
 * Serves one ViewPager page per tag: the tag list's size is the page count, each title is the tag
 * name after a "#", and each page is a ShowOffersFragment built from that tag's name.
 */
package pager;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragment.ShowOffersFragment;

import java.util.ArrayList;

import model.Tag;

public class NewDesignPagerAdapter extends FragmentPagerAdapter {

    Activity activity;
    ArrayList<Tag> tags;

    public NewDesignPagerAdapter(FragmentManager fm, Activity activity, ArrayList<Tag> tags) {
        super(fm);
        this.activity = activity;
        this.tags = tags;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "#" + tags.get(position).getName();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    /**
     * A new fragment is built on each call, but FragmentPagerAdapter only calls this when its
     * manager holds no fragment for the position.
     */
    @Override
    public Fragment getItem(int position) {
        return ShowOffersFragment.newInstance(tags.get(position).getName());
    }

}
