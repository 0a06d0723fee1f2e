/*
 * Supplies a slide view for an image slider in portrait proportions: the picture is 70% of the
 * screen height tall and 1.52 times narrower than that, with the loading bar lowered by 40% of the
 * screen width.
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

public class ImageSliderView extends BaseSliderView {

    Activity activity;
    public ImageSliderView(Activity context) {
        super(context);
        activity = context;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.slider_custom_view,null);
        ImageView target = (ImageView)v.findViewById(R.id.Slider_custom_view_image);
        target.getLayoutParams().height = (int)(Helper.getScreenHeight(activity)*0.7);
        // Width is derived from the height set just above, so the height must be assigned first; a
        // 2000-pixel-high screen gives height 1400 and width 921.
        target.getLayoutParams().width = (int)(target.getLayoutParams().height / 1.52);
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.loading_bar);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
        p.setMargins(p.leftMargin, (int)(Helper.getScreenWidth(activity)*0.4), p.rightMargin, p.bottomMargin);
        progressBar.setLayoutParams(p);
        bindEventAndShow(v,target);
        return  v;
    }
}
