// Stand-in for AndroidImageSlider's SliderLayout (1.1.5 lacks getViewpager()); it leans on the library's pager, adapter and indicator.
package com.daimajia.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.InfiniteViewPager;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

public class SliderLayout extends RelativeLayout {
    private final InfiniteViewPager viewPager;
    private final SliderAdapter sliderAdapter;
    private PagerIndicator indicator;
    private long duration = 4000;
    private boolean cycling = true;
    /**
     * Keeps cycling while the user touches the slider, unlike the library, which pauses its auto
     * cycle on touch and resumes it afterwards.
     */
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            moveNextPosition();
            postDelayed(this, duration);
        }
    };

    /**
     * Unlike the library's constructor, this one reads none of the slider's layout attributes,
     * such as auto_cycle or the pager animation, so auto-cycling always starts.
     */
    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.slider_layout, this, true);
        viewPager = (InfiniteViewPager) findViewById(R.id.daimajia_slider_viewpager);
        sliderAdapter = new SliderAdapter(context);
        viewPager.setAdapter(new InfinitePagerAdapter(sliderAdapter));
        setCustomIndicator((PagerIndicator) findViewById(R.id.default_center_bottom_indicator));
        postDelayed(cycle, duration);
    }

    public ViewPagerEx getViewpager() {
        return viewPager;
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        sliderAdapter.addSlider(slider);
        viewPager.setAdapter(viewPager.getAdapter());
    }

    public void removeAllSliders() {
        sliderAdapter.removeAllSliders();
        viewPager.setAdapter(viewPager.getAdapter());
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        if (this.indicator != null) {
            this.indicator.destroySelf();
        }
        this.indicator = indicator;
        indicator.setViewPager(viewPager);
        indicator.redraw();
    }

    public PagerIndicator getPagerIndicator() {
        return indicator;
    }

    public void setIndicatorVisibility(PagerIndicator.IndicatorVisibility visibility) {
        indicator.setIndicatorVisibility(visibility);
    }

    // A period under half a second would make the slides unreadable, so it is ignored.
    public void setDuration(long duration) {
        if (duration >= 500) {
            this.duration = duration;
            if (cycling) {
                removeCallbacks(cycle);
                postDelayed(cycle, duration);
            }
        }
    }

    public void stopAutoCycle() {
        cycling = false;
        removeCallbacks(cycle);
    }

    public void moveNextPosition() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    public void movePrevPosition() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }
}
