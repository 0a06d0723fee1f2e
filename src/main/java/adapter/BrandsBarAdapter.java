/*
 * Fills a horizontal brand bar in which each cell shows a brand logo and a shortened, upper-cased
 * name, and tapping a brand with a real id opens a store search for it. Each getView inflates a
 * new cell and ignores convertView. The click path casts the activity to MainActivity, so this
 * adapter must be hosted there.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;

import fragment.ElasticSearchStoreFragment;

import java.util.ArrayList;

import model.Brand;

public class BrandsBarAdapter extends BaseAdapter {

    ArrayList<Brand> brands;
    Activity activity;

    public BrandsBarAdapter(ArrayList<Brand> brands, Activity activity) {
        this.brands = brands;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inf.inflate(R.layout.brands_bar_adapter, parent, false);
        ImageView logo = (ImageView) view.findViewById(R.id.brands_bar_adapter_imageview);
        // Logos are stored as relative paths and are prefixed with the shop host; a null logo
        // falls back to a bundled placeholder image.
        if (brands.get(position).getLogo() != null) {
            Picasso.with(activity)
                    .load("http://shop.example" + brands.get(position).getLogo())
                    .fit()
                    .into(logo);
        } else {
            Picasso.with(activity)
                    .load(R.drawable.empty_img)
                    .fit()
                    .into(logo);
        }

        HelveticaTextView name = (HelveticaTextView) view.findViewById(R.id.brands_bar_adapter_name);
        // Persian locales use the Farsi name and an IRANSans font loaded from assets on each bind;
        // other locales use the Latin name with the view's own font.
        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
            name.setTypeface(tf);
            // Names under 13 characters show whole. Longer ones keep their first 9 characters plus
            // "...", so a 15-character name becomes 12 characters on screen.
            if (brands.get(position).getFarsi_name().length() < 13) {
                name.setText(brands.get(position).getFarsi_name().toUpperCase());
            } else {
                name.setText(brands.get(position).getFarsi_name().substring(0, 9).toUpperCase() + "...");
            }
        } else {
            if (brands.get(position).getName().length() < 13) {
                name.setText(brands.get(position).getName().toUpperCase());
            } else {
                name.setText(brands.get(position).getName().substring(0, 9).toUpperCase() + "...");
            }
        }

        // An id of -1 gets no click listener, so that cell does nothing when tapped.
        if (brands.get(position).getId() != -1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).getNavigationHandler().changeFragment(ElasticSearchStoreFragment.newInstance(brands.get(position), null));
                }
            });
        }

        return view;
    }
}
