/*
 * Shows popular tags as tabs over a pager, plus a button that opens GenerateSet and is shaken a
 * few times to draw the eye. onCreateView wires the button and the reload control, starts the
 * shake chain and calls loadData. loadData fetches the tags and campaign data into tags and
 * bundle, then setTabs builds the pager over tags once per view. The button passes bundle on, so
 * it carries data only after a successful load. A failed load shows the reload control, which
 * calls loadData again.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nineoldandroids.animation.Animator;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ixdatra.ixdatra.ixdatra_native_android.GenerateSet;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Tag;

import pager.NewDesignPagerAdapter;

public class NewDesignFragment extends Fragment {
    SmartTabLayout smartTabLayout;
    ViewPager viewPager;
    NewDesignPagerAdapter pagerAdapter;
    /**
     * Set in onAttach, which the lifecycle runs before onCreateView, so the click handler and the
     * request below have a context.
     */
    Activity activity;
    /**
     * Only a successful loadData fills this. Until then it is null, and the button sends a null
     * extra.
     */
    Bundle bundle;
    int shakeRepeats = 0;
    /**
     * The current root view. The shake runnables and the load callback find their widgets through
     * this field, so they act on whichever view is current when they run.
     */
    View view;
    int count = 0;
    /**
     * loadData refills this list in place rather than replacing it.
     */
    ArrayList<Tag> tags = new ArrayList<>();

    public NewDesignFragment() {

    }

    public static NewDesignFragment newInstance() {
        return new NewDesignFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_design, container, false);
        view.findViewById(R.id.fragment_new_design_generate_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GenerateSet.class);
                intent.putExtra("campaign", bundle);
                // Opens GenerateSet for a result under request code 438.
                startActivityForResult(intent, 438);
            }
        });
        // Reset so that each new view gets the full run of shakes, and its own pager and tabs.
        shakeRepeats = 0;
        viewPager = null;
        // Shake the generate button a few times to draw attention to it
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.Tada).duration(700).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // shakeRepeats counts replays: the first play plus five more, six in all. Each lasts
                        // 700 ms with 800 ms pauses between them, about 8.2 s of shaking after the
                        // initial 500 ms delay.
                        if (shakeRepeats != 5) {
                            shakeRepeats++;
                            // The listener passes itself to every replay, so each replay runs this
                            // same end handler and the count keeps rising.
                            Animator.AnimatorListener animatorListener = this;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Each replay looks the button up again through the view field
                                    // as it stands at that moment.
                                    YoYo.with(Techniques.Tada).duration(700).withListener(animatorListener).playOn(view.findViewById(R.id.fragment_new_design_generate_set));
                                }
                            }, 800);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(view.findViewById(R.id.fragment_new_design_generate_set));
            }
        }, 500);

        // The reload control is shown only after a failed load, and tapping it retries.
        view.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        loadData();
        return view;
    }

    void loadData() {
        // While the request runs, progress is shown and reload hidden. The callback sets both
        // back.
        view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        view.findViewById(R.id.reload).setVisibility(View.GONE);
        // Sends a GET with the stored auth token and an 8000 ms timeout. The callback gets either
        // an exception or a result.
        Ion.with(activity).load("https://tagmond.com/api/v4/posts/popular_tags?auth_token=" + SharedPreferencesManager.getAuthToken()).setTimeout(8000).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    e.printStackTrace();
                    view.findViewById(R.id.progress).setVisibility(View.GONE);
                    view.findViewById(R.id.reload).setVisibility(View.VISIBLE);
                } else if (result != null) {
                    JsonArray jsonArray = result.get("popular_tags").getAsJsonArray();
                    // Every entry needs a name and an id. tags is emptied first, so a new view's
                    // load does not repeat the tabs.
                    tags.clear();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        Tag tag = new Tag(jsonArray.get(i).getAsJsonObject().get("name").getAsString(), jsonArray.get(i).getAsJsonObject().get("id").getAsInt());
                        tags.add(tag);
                    }
                    bundle = new Bundle();
                    // Besides popular_tags, the response must hold is_campaign, campaign_tag,
                    // store_name and store_id. The bundle collects them for GenerateSet.
                    bundle.putBoolean("is_campaign", result.get("is_campaign").getAsBoolean());
                    bundle.putString("campaign_tag", result.get("campaign_tag").getAsString());
                    bundle.putString("store_name", result.get("store_name").getAsString());
                    bundle.putInt("store_id", result.get("store_id").getAsInt());
                    // putParcelableArrayList only accepts this list because Tag is Parcelable.
                    bundle.putParcelableArrayList("tags", tags);
                    view.findViewById(R.id.progress).setVisibility(View.GONE);
                    view.findViewById(R.id.reload).setVisibility(View.GONE);
                    // Tabs are set only after tags has been filled, so the pager starts from the
                    // loaded list.
                    setTabs();
                }
            }
        });
    }

    void setTabs() {
        // The tab strip is looked up on every call. On a reload within the same view, this lookup
        // is all that happens.
        smartTabLayout = (SmartTabLayout) view.findViewById(R.id.fragment_new_design_main_tab);
        // The pager and its adapter are built once per view.
        if (viewPager == null) {
            viewPager = (ViewPager) view.findViewById(R.id.fragment_new_design_viewpager);
            pagerAdapter = new NewDesignPagerAdapter(getChildFragmentManager(), activity, tags);
            // Keeps four pages alive on each side of the current one, so switching between nearby
            // tags does not rebuild them.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setAdapter(pagerAdapter);
            smartTabLayout.setViewPager(viewPager);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (Activity) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts a fixed string entry into outState before the superclass call, so the bundle always
        // holds at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
