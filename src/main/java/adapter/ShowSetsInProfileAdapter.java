/*
 * Lists a profile's sets as cards, each showing an image, title, relative time, like state, share
 * button and a remove button. getView binds each card and installs the listeners. A single tap on
 * the image opens the collage page, while a double tap, like the like button, toggles the like.
 * The toggle updates the icon at once, sends a like or unlike request through Ion, and flips the
 * set's isLiked flag without waiting for the reply. The remove button appears only on the
 * signed-in user's own profile; it asks for confirmation and sends a delete request. Only a
 * non-null reply removes the set from the shared list and refreshes the list.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.IonicTextView;

import fragment.CollagePageFragment;

import helper.DataPresenter;
import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Profile;
import model.Set;

public class ShowSetsInProfileAdapter extends BaseAdapter {

    Activity activity;
    /**
     * The constructor replaces this initial list with the caller's list reference, so the removal
     * after a delete also changes the caller's list.
     */
    ArrayList<Set> sets = new ArrayList<>();
    Profile profile;

    public ShowSetsInProfileAdapter(Activity activity,
                                    ArrayList<Set> sets,
                                    Profile profile) {
        this.activity = activity;
        this.sets = sets;
        this.profile = profile;
    }

    @Override
    public int getCount() {
        return sets.size();
    }

    @Override
    public Object getItem(int position) {
        return sets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.show_sets_in_profile_adapter_item, parent, false);

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.show_sets_in_profile_adapter_item_imageview);
            holder.removeButton = (IonicTextView) convertView.findViewById(R.id.show_sets_in_profile_adapter_item_remove);

            // The height is set only when a row is inflated. It is the screen width minus 36
            // density-scaled units; for example, a width of 1080 at density 3 gives 1080 − 108 =
            // 972.
            holder.imageView.getLayoutParams().height = (int)(Helper.getScreenWidth(activity) - 36*Helper.getScreenDensity(activity));
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image URL is the site host followed by the set's image path.
        Picasso.with(activity)
                .load("http://collage-shop.example" + sets.get(position).getImageSrc())
                .into(holder.imageView);
        System.out.println(sets.get(position).getImageSrc());
        // Title, time and like views are looked up again on every bind because they are not kept
        // in the ViewHolder.
        TextView title = (TextView) convertView.findViewById(R.id.show_sets_in_profile_adapter_item_title);
        title.setText(sets.get(position).getTitle());

        RelativeTimeTextView timeView = (RelativeTimeTextView) convertView.findViewById(R.id.show_sets_in_profile_adapter_item_time);
        timeView.setTypeface(DataPresenter.getHelvetica(activity));

        // The relative-time view renders its text against the time value of the date that
        // Helper.convertToDatenew returns for the set's time string.
        timeView.setReferenceTime(Helper.convertToDatenew(sets.get(position).getTime()).getTime());
        final IonicTextView like = (IonicTextView) convertView.findViewById(R.id.show_sets_in_profile_adapter_item_like);
        // The icon and colour are set from isLiked on each bind, so a recycled row shows the state
        // of its current set.
        if (sets.get(position).isLiked()) {
            like.setTextColor(Color.parseColor("#C3282C"));
            like.setText("\uf443");
        } else {
            like.setText("\uf442");
            like.setTextColor(activity.getResources().getColor(R.color.app_444));
        }

        // A new GestureDetector is made for each bind's listener, and it captures that bind's
        // position and like view.
        holder.imageView.setOnTouchListener(new View.OnTouchListener() {
            // Define a custom gesture detector member variable

            GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    ((MainActivity) activity).getNavigationHandler().changeFragment(
                            CollagePageFragment.newInstance(sets.get(position).toDiscount(), null));
                    System.out.println("Single TAP");
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // The icon switches before the request is sent. An unlike sends post_id by
                    // DELETE, and a like sends likeable_id by POST, each with the stored auth
                    // token.
                    if (sets.get(position).isLiked()) {
                        like.setText("\uf442");
                        like.setTextColor(activity.getResources().getColor(R.color.app_444));
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                        jsonObject.addProperty("post_id", sets.get(position).getId());
                        Ion.with(activity)
                                .load("DELETE", "https://collage-shop.example/api/v1/likes/unlike")
                                .setJsonObjectBody(jsonObject)
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        if (e != null)
                                            e.printStackTrace();
                                        if (result != null)
                                            System.out.println(result);
                                    }
                                });
                    } else {
                        like.setTextColor(Color.parseColor("#C3282C"));
                        like.setText("\uf443");
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                        jsonObject.addProperty("likeable_id", sets.get(position).getId());
                        Ion.with(activity)
                                .load("POST", "https://collage-shop.example/api/v1/likes/post")
                                .setJsonObjectBody(jsonObject)
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        if (e != null)
                                            e.printStackTrace();
                                        if (result != null)
                                            System.out.println(result);
                                    }
                                });
                    }
                    // The flag flips as soon as the request is sent. A failed request is only
                    // printed, so the local state and icon keep the new value either way.
                    sets.get(position).setIsLiked(!sets.get(position).isLiked());
                    return true;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every event, which lets the detector see the whole touch
                // sequence it needs to recognise single and double taps.
                return true;
            }
        });
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle runs here as for a double tap, so both paths read and flip the
                // same isLiked flag and stay consistent.
                if (sets.get(position).isLiked()) {
                    like.setText("\uf442");
                    like.setTextColor(activity.getResources().getColor(R.color.app_444));
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                    jsonObject.addProperty("post_id", sets.get(position).getId());
                    Ion.with(activity)
                            .load("DELETE", "https://collage-shop.example/api/v1/likes/unlike")
                            .setJsonObjectBody(jsonObject)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    if (e != null)
                                        e.printStackTrace();
                                    if (result != null)
                                        System.out.println(result);
                                }
                            });
                } else {
                    like.setTextColor(Color.parseColor("#C3282C"));
                    like.setText("\uf443");
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                    jsonObject.addProperty("likeable_id", sets.get(position).getId());
                    Ion.with(activity)
                            .load("POST", "https://collage-shop.example/api/v1/likes/post")
                            .setJsonObjectBody(jsonObject)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    if (e != null)
                                        e.printStackTrace();
                                    if (result != null)
                                        System.out.println(result);
                                }
                            });
                }
                sets.get(position).setIsLiked(!sets.get(position).isLiked());
            }
        });

        // The remove button shows only when the viewed profile's id equals the signed-in profile
        // id kept in SharedPreferencesManager.
        if (profile.getId() == SharedPreferencesManager.getProfileID()) {
            holder.removeButton.setVisibility(View.VISIBLE);
        } else {
            holder.removeButton.setVisibility(View.GONE);
        }

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only after the user confirms; the negative button just closes the
                // dialog.
                new MaterialDialog.Builder(activity)
                        .content("Delete collage?")
                        .theme(Theme.LIGHT)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // The list may have shrunk since this row was bound, so the
                                // captured position is checked before use.
                                if (sets.size() > position) {
                                    // The Set object is captured now so that the asynchronous
                                    // callback removes that object, even if the indexes have
                                    // shifted by the time the reply arrives.
                                    final Set set = sets.get(position);
                                    Ion.with(activity)
                                            .load("DELETE", "https://collage-shop.example/api/v2/posts/" + set.getId()
                                                    + "?auth_token=" + SharedPreferencesManager.getAuthToken())
                                            .asJsonObject()
                                            .setCallback(new FutureCallback<JsonObject>() {
                                                @Override
                                                public void onCompleted(Exception e, JsonObject result) {
                                                    if (e != null)
                                                        e.printStackTrace();
                                                    // Only a non-null reply removes the set and calls
                                                    // notifyDataSetChanged. After an error the card
                                                    // stays.
                                                    if (result != null) {
                                                        System.out.println(result.toString());
                                                        sets.remove(set);
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }
                        }).show();
            }
        });
        View shareBtn = convertView.findViewById(R.id.show_sets_in_profile_adapter_item_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image view's drawing cache is built first so that getDrawingCache has a
                // bitmap to pass to Helper.shareToSocial.
                holder.imageView.buildDrawingCache();
                Helper.shareToSocial(holder.imageView.getDrawingCache(), activity);
            }
        });
        return convertView;
    }

    /**
     * Caches the two views that every bind uses. The other views are looked up again on each bind.
     */
    class ViewHolder {
        ImageView imageView;
        IonicTextView removeButton;
    }

}
