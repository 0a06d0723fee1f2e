/*
 * Feeds a list or grid one thumbnail per photo path. Each path is appended to the website address
 * resource, and Picasso loads the result into a newly inflated ImageView. The image is fitted and
 * centred inside the view, and a placeholder shows until it arrives.
 */
package adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdatra.ixdatra.ixdatra_native_android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Thumbnails of a product's other photos (relative paths) for GenerateSet's strip.
 */
public class GenerateSetShowOtherPhotosAdapter extends BaseAdapter {

    AppCompatActivity activity;
    ArrayList<String> photos;

    public GenerateSetShowOtherPhotosAdapter(AppCompatActivity activity, ArrayList<String> photos) {
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public String getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only names the same photo while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated on every call and convertView is not reused, so nothing from an
        // earlier row carries over.
        ImageView imageView = (ImageView) activity.getLayoutInflater().inflate(R.layout.generate_set_show_other_photos_adapter_item, parent, false);
        Picasso.with(activity).load(activity.getResources().getString(R.string.website_addr) + getItem(position)).placeholder(R.drawable.empty_img).fit().centerInside().into(imageView);
        return imageView;
    }
}
