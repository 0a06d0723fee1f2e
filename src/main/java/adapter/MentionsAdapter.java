/*
 * Feeds the mention suggestion dropdown, showing each suggested profile's username and picture.
 * Suggestions arrive as Suggestible items, but each bind casts them to Profile, so only Profile
 * instances may be passed. set_suggestion swaps the list without notifying observers, so callers
 * must call notifyDataSetChanged themselves for the dropdown to refresh.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import helper.DataPresenter;

import java.util.ArrayList;
import java.util.List;

import model.Profile;

public class MentionsAdapter extends BaseAdapter {

    Context context;

    /**
     * Starts empty so getCount returns 0 before any list is supplied; the constructor replaces it.
     */
    private List<? extends Suggestible> suggestions = new ArrayList<>();

    public MentionsAdapter(Context context, List<? extends Suggestible> suggestions) {
        this.context = context;
        this.suggestions = suggestions;
    }

    public void set_suggestion(List<? extends Suggestible> sugg) {
        suggestions = sugg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows skip inflation, but their text and image views are looked up and
            // rebound on each call.
            convertView = layoutInflater.inflate(R.layout.mention_adaptor, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.mention_adaptor_textview);
        textView.setText(((Profile) suggestions.get(position)).getUsername());
        textView.setTypeface(DataPresenter.getTypeFace(context));

        RoundedImageView pic = (RoundedImageView) convertView.findViewById(R.id.mention_adaptor_picture);
        // A null image path falls back to the bundled empty-profile picture; otherwise the
        // relative path is prefixed with the shop host.
        if (((Profile) suggestions.get(position)).getProfileImage() != null) {
            System.out.println("URL : " + "http://shop.example" + ((Profile) suggestions.get(position)).getProfileImage());
            Picasso.with(context)
                    .load("http://shop.example" + ((Profile) suggestions.get(position)).getProfileImage())
                    .into(pic);
        } else {
            Picasso.with(context)
                    .load(R.drawable.empty_profile_pic)
                    .into(pic);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Profiles with id 0 use view type 0 and all others type 1, so a recycled row is only reused
     * for a row of the same kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((Profile) suggestions.get(position)).getId() == 0 ? 0 : 1;
    }
}
