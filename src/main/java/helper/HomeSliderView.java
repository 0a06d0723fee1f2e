/*
 * Supplies a slide view for an image slider whose picture spans the full screen width at a 2.5:1
 * aspect ratio, with the loading bar pushed down by 40% of the screen width.
 */
package helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

public class HomeSliderView extends BaseSliderView {

    Activity activity;
    public HomeSliderView(Activity context) {
        super(context);
        activity = context;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.slider_custom_view,null);
        ImageView target = (ImageView)v.findViewById(R.id.Slider_custom_view_image);
        target.getLayoutParams().width = Helper.getScreenWidth(activity);
        // Height is width / 2.5, truncated; a 1080-pixel-wide screen gives a 432-pixel-high image.
        target.getLayoutParams().height = (int) (target.getLayoutParams().width / 2.5);
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.loading_bar);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
        // Only the top margin changes; the other three keep their layout values.
        p.setMargins(p.leftMargin,(int)(Helper.getScreenWidth(activity)*0.4), p.rightMargin, p.bottomMargin);
        progressBar.setLayoutParams(p);
        bindEventAndShow(v,target);
        return  v;
    }
}
