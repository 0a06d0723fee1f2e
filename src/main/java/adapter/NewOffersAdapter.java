/*
 * Builds one full-width banner row per Offer for a list view. Each getView call inflates a fresh
 * row and sizes it to two thirds of the screen width. It fills the title and subtitle from the
 * Farsi or default fields according to the device language, and loads the offer photo with Picasso
 * from a fixed media host plus the offer's photo path. Tapping a row asks MainActivity's
 * navigation handler to show an ElasticSearchStoreFragment for that offer, so the activity passed
 * in must be a MainActivity.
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
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;

import fragment.ElasticSearchStoreFragment;

import helper.DataPresenter;
import helper.Helper;

import java.util.ArrayList;

import model.Offer;

public class NewOffersAdapter extends BaseAdapter{

    Activity activity;

    /**
     * Held by reference, so the adapter reads whatever the caller later adds to or removes from
     * this list.
     */
    ArrayList<Offer> offers;

    public NewOffersAdapter(ArrayList<Offer> offers, Activity activity) {
        this.offers = offers;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The recycled view is ignored and a new row is inflated on every call. Each row therefore
        // starts from the layout's default rules before the single alignment rule below is added.
        View rowView = layoutInflater.inflate(R.layout.new_offers_adapter, viewGroup, false);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.new_offers_adapter_imageview);
        // Row height is derived from screen width. For example, a 1080-pixel-wide screen gives
        // 1080 * 2 / 3 = 720 pixels, and integer division truncates any remainder.
        rowView.getLayoutParams().height = Helper.getScreenWidth(activity) * 2 / 3;

        HelveticaTextView title = (HelveticaTextView) rowView.findViewById(R.id.new_offers_adapter_title);
        // The Farsi branch replaces this bold Helvetica with an asset font, so it only remains for
        // other languages.
        title.setTypeface(DataPresenter.getHelvetica(activity), Typeface.BOLD);

        // Only the language code is checked, so any regional Farsi variant takes this branch.
        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            title.setText(offers.get(position).getFarsi_title().toUpperCase());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            // Right-to-left titles are pinned to the parent's right edge; the else branch pins
            // them to the left edge instead.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            title.setLayoutParams(params);
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Medium.ttf");
            title.setTypeface(tf);
        } else {
            title.setText(offers.get(position).getTitle().toUpperCase());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            title.setLayoutParams(params);
        }

        HelveticaTextView subtitle = (HelveticaTextView) rowView.findViewById(R.id.new_offers_adapter_subtitle);

        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            subtitle.setText(offers.get(position).getFarsi_subtitle());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitle.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            subtitle.setLayoutParams(params);
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
            subtitle.setTypeface(tf);
        } else {
            subtitle.setText(offers.get(position).getSubtitle());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitle.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            subtitle.setLayoutParams(params);

        }

        // The URL is the host string joined directly to the offer's photo path with no separator
        // added. fit() scales the image to the ImageView's measured size.
        Picasso.with(activity).load("http://media-host.example" + offers.get(position).getPhoto()).fit().into(imageView);


        // position is final and captured, so the click opens the store for the offer at that index
        // when the row was built. newInstance gets null first and the offer id second.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)activity).getNavigationHandler().changeFragment(ElasticSearchStoreFragment.newInstance(null, offers.get(position).getId()));
            }
        });

        return rowView;
    }
}
