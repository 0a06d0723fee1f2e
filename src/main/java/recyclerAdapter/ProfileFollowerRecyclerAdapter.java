/*
 * Lists profiles, each with a username, an avatar and a follow toggle. Tapping the toggle flips
 * the profile's isFollowing flag and the button right away, then sends a follow or unfollow
 * request to the server, whose reply is only printed. The follow button is hidden on the signed-in
 * user's own profile. Tapping the name or the avatar opens that profile's screen.
 */
package recyclerAdapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fragment.NewProfileFragment;
import fragment.ProfileFragmentFollower;

import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Profile;

import viewholder.ProfileFollowerViewHolder;

public class ProfileFollowerRecyclerAdapter extends RecyclerView.Adapter<ProfileFollowerViewHolder> {

    ArrayList<Profile> profiles = new ArrayList<>();
    AppCompatActivity activity;
    private ProfileFragmentFollower followerFragment;
    private NewProfileFragment profileFragment;

    public ProfileFollowerRecyclerAdapter(AppCompatActivity act, ArrayList<Profile> profiles) {
        activity = act;
        this.profiles = profiles;
    }

    @Override
    public ProfileFollowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.profile_follow_adapter, parent, false);
        return new ProfileFollowerViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ProfileFollowerViewHolder holder, final int position) {

        // The profile is captured as final so the click listeners change this exact object,
        // whichever position it later ends up at.
        final Profile profile = profiles.get(position);

        holder.name.setText(profile.getUsername());


        // The icon glyph and the label both come from the stored isFollowing flag, so a recycled
        // row shows the current state.
        if (profile.isFollowing()) {
            holder.follow_icon.setText("\uf3fe");
            holder.follow_text.setText("Following");
        } else {
            holder.follow_icon.setText("\uf47f");
            holder.follow_text.setText("Follow");
        }

        // The signed-in user's own row has no follow button. Other rows make it visible again, in
        // case the view was recycled.
        if (profile.getId() == SharedPreferencesManager.getProfileID()) {
            holder.follow.setVisibility(View.GONE);
        } else {
            holder.follow.setVisibility(View.VISIBLE);
        }

        // Profiles without an image get a local gray placeholder. Others load their image path
        // appended to the server base address.
        if (profile.getProfileImage() == null) {
            Picasso.with(activity).load(R.drawable.gray_profile).into(holder.imageView);
        } else {
            Picasso.with(activity)
                    .load("http://app-server.example" + profiles.get(position).getProfileImage())
                    .into(holder.imageView);
        }

        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String method = "POST";

                // The flag is flipped before the request is built, so !isFollowing below reflects
                // the new state. A followed profile becomes unfollowed and gets DELETE on
                // /follows/unfollow; an unfollowed one gets POST on /follows.
                if (profile.isFollowing()) {
                    method = "DELETE";
                    holder.follow_icon.setText("\uf47f");
                    holder.follow_text.setText("Follow");
                    profile.setIsFollowing(false);
                } else {
                    holder.follow_icon.setText("\uf3fe");
                    holder.follow_text.setText("Following");
                    profile.setIsFollowing(true);
                }

                System.out.println(activity.getResources().getString(R.string.website_addr) + "/api/v1/follows" + (!profile.isFollowing() ? "/unfollow" : ""));
                // The query carries the auth token plus store_id or client_id, depending on
                // isStore. For example, a client with id 42 ends in client_id=42.
                Ion.with(activity)
                        .load(method, activity.getResources().getString(R.string.website_addr) + "/api/v1/follows" + (!profile.isFollowing() ? "/unfollow" : "") + "?auth_token=" + SharedPreferencesManager.getAuthToken() + "&" +
                                (profile.isStore() ? "store_id=" : "client_id=") + profile.getId()
                        )
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                // Errors and replies are only printed. The flag and the button
                                // stay as toggled whatever the server answers.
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

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) activity).getNavigationHandler().changeFragment(NewProfileFragment.newInstance(profile.getId(), true));
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar reuses the name's listener, so both open the same profile
                // screen.
                holder.name.performClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return profiles != null ? profiles.size() : 0;
    }


}
