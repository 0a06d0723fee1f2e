/*
 * Supplies pages for a full-screen image pager that seems endless, because it reports 200 pages
 * and maps each page onto the image list by remainder. Each page loads the full-size image. While
 * the image is zoomed, paging on the hosting pager is switched off, so a pan is not taken as a
 * swipe.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import helper.CustomViewPager;
import helper.TouchImageView;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

public class FullScreenImageAdapter extends PagerAdapter {

    ScheduledExecutorService exec;
    private Activity _activity;
    private ArrayList<String> _imagePaths;
    private LayoutInflater inflater;

    // constructor
    public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
        this._activity = activity;
        this._imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        // A fixed 200 pages lets the user swipe past the last image; instantiateItem wraps
        // positions back onto the list.
        return 200;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.full_screen_image_layout,
                container, false);

        final TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.full_screen_image_view_image);
        imgDisplay.setOnZoomListener(new TouchImageView.OnZoomListener() {
            @Override
            public void OnZoom() {
                // The container must be a CustomViewPager; paging resumes once the image is no
                // longer zoomed.
                if (imgDisplay.isZoom()) {
                    ((CustomViewPager) container).setPagingEnabled(false);
                } else {
                    ((CustomViewPager) container).setPagingEnabled(true);
                }
            }
        });

        // Page 7 with 3 images loads image 7 % 3 = 1, and an empty list throws
        // ArithmeticException. Thumbnail paths are rewritten to their /original/ form and prefixed
        // with the shop host.
        Picasso.with(_activity)
                .load("http://shop.example"
                        + _imagePaths.get(position % _imagePaths.size()).replace("/thumb/", "/original/"))
                .placeholder(R.drawable.empty_product)
                .into(imgDisplay);

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page root inflated above must be a RelativeLayout, because the returned object is
        // cast back to one here.
        container.removeView((RelativeLayout) object);
    }
}
