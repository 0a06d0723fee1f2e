/*
 * Lists profiles with a name, an avatar and a follow toggle, and can also count profiles by their
 * store flag. The toggle flips the Profile's isFollowing flag, icon and label at once. It then
 * sends a POST to the follows endpoint, or a DELETE to its unfollow endpoint, through Ion with the
 * saved auth token, and only prints the reply. Tapping a row that is not a store hides the
 * keyboard and opens that profile through MainActivity's navigation handler. The toggle is hidden
 * on the signed-in profile's own row.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;
import fonts.IonicTextView;

import fragment.NewProfileFragment;

import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Profile;

public class ProfileFollowAdapter extends BaseAdapter {

    ArrayList<Profile> profiles = new ArrayList<>();
    Activity activity;

    public ProfileFollowAdapter(Activity activity, ArrayList<Profile> profiles) {
        this.activity = activity;
        this.profiles = profiles;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }


    /**
     * Counts the profiles whose isStore flag equals the argument. For example, two stores and
     * three clients give 2 for true and 3 for false, and an empty list gives 0.
     */
    public int getCount(boolean isStore) {

        int counter = 0;

        for(int i = 0; i < profiles.size(); i++)
            if(profiles.get(i).isStore() == isStore)
                counter ++;

        return counter;
    }

    @Override
    public Object getItem(int i) {
        return profiles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {

        ViewHolder viewHolder;

        // Rows are recycled, and a new one is inflated only when the list view has none to reuse.
        // The holder's tag is set to 1 for a store profile at inflation time and is not reset when
        // the row is rebound.
        if (view == null) {

            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.profile_follow_adapter, viewGroup, false);
            viewHolder.tag = 0;
            if (((Profile)getItem(position)).isStore())
                viewHolder.tag = 1;

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Listeners are attached on every bind, not only on inflation, so a recycled row acts on
        // its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.hideSoftKeyboard(activity);
                if(!profiles.get(position).isStore()) {
                    Fragment fragment = NewProfileFragment.newInstance(profiles.get(position).getId(), true);
                    ((MainActivity)activity).getNavigationHandler().changeFragment(fragment);
                }
            }
        });

        TextView username = (TextView) view.findViewById(R.id.profile_follow_adapter_name);
        username.setText(profiles.get(position).getUsername());

        final RelativeLayout follow = (RelativeLayout) view.findViewById(R.id.profile_follow_layout);

        final IonicTextView icon = (IonicTextView) view.findViewById(R.id.profile_follow_icon);
        final HelveticaTextView textView = (HelveticaTextView) view.findViewById(R.id.profile_follow_text);

        // Icon and label are set from the model on every bind, so a recycled row drops the
        // previous profile's follow state.
        if(profiles.get(position).isFollowing()) {
            icon.setText("\uf3fe");
            textView.setText("Following");
        } else {
            icon.setText("\uf47f");
            textView.setText("Follow");
        }

        // The own-profile check compares against the id stored by SharedPreferencesManager.
        if(profiles.get(position).getId() == SharedPreferencesManager.getProfileID()) {
            follow.setVisibility(View.GONE);
        } else {
            follow.setVisibility(View.VISIBLE);
        }

        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String method = "POST";

                // The flag is flipped before the URL is built from it. Following therefore uses
                // the plain follows path and unfollowing uses /unfollow. For example, an
                // unfollowed store with id 7 sends POST …/api/v1/follows?auth_token=…&store_id=7.
                if(profiles.get(position).isFollowing()) {
                    method = "DELETE";
                    icon.setText("\uf47f");
                    textView.setText("Follow");
                    profiles.get(position).setIsFollowing(false);
                } else {
                    icon.setText("\uf3fe");
                    textView.setText("Following");
                    profiles.get(position).setIsFollowing(true);
                }

                System.out.println(activity.getResources().getString(R.string.website_addr) + "/api/v1/follows" + (profiles.get(position).isFollowing() ? "" : "/unfollow"));

                // The query names store_id or client_id according to isStore. The callback only
                // prints errors or results, so a failed request does not revert the toggled row or
                // model.
                Ion.with(activity).load(method, activity.getResources().getString(R.string.website_addr) + "/api/v1/follows" + (profiles.get(position).isFollowing() ? "" : "/unfollow") + "?auth_token=" + SharedPreferencesManager.getAuthToken()
                        +"&"+ (profiles.get(position).isStore() ? "store_id=" : "client_id=") + profiles.get(position).getId()
                ).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            e.printStackTrace();
                        }

                        if (result != null) {
                            System.out.println(result.toString());
                        }

                    }
                });
            }
        });

        ImageView imageView = (ImageView) view.findViewById(R.id.profile_follow_adapter_imageview);

        // A null profile image shows the bundled gray placeholder; any other value is appended to
        // the media host.
        if(profiles.get(position).getProfileImage() == null)
            Picasso.with(activity).load(R.drawable.gray_profile).into(imageView);
        else
            Picasso.with(activity).load("http://media-host.example" + profiles.get(position).getProfileImage()).into(imageView);

        return view;
    }


}
