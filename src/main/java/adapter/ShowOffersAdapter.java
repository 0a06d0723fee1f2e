/*
 * Binds a list of Discount objects to list rows, each showing a banner image, the poster's logo
 * and name, a title, a relative start time, a description and like and comment counts. getView
 * inflates a row once, caches its children in a ViewHolder stored as the row's tag, and on every
 * call rebinds the data and reattaches listeners so that recycled rows act on the current
 * position. A like toggle, from the like icon or a double tap on the banner, updates the Discount
 * and the counter at once, then sends a request whose callback reverts the count when the server's
 * status is false. Taps on the poster name or logo, the comment icon, the share icon and a single
 * banner tap hand off to MainActivity's navigation handler, the owning ShowOffersFragment or
 * Helper.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.IonicTextView;

import fragment.CollagePageFragment;
import fragment.NewProfileFragment;
import fragment.ShowOffersFragment;

import helper.DataPresenter;
import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.ArrayList;

import model.Discount;

public class ShowOffersAdapter extends BaseAdapter {
    /**
     * Discounts shown in list order. The adapter changes like counts and liked flags directly on
     * these objects, so each position must keep pointing at the discount its row shows.
     */
    ArrayList<Discount> discounts;
    Activity context;
    /**
     * Screen width is divided by this value to size the banner. On a 1080 px wide screen, 1 gives
     * 1080 px and 1.4 gives 771 px, because the int cast truncates 771.43. The value also decides
     * whether a single tap on the banner navigates.
     */
    double divider =1;
    /**
     * Receives comment taps with the row position, and is handed on to CollagePageFragment when a
     * single tap opens that page.
     */
    ShowOffersFragment showOffersFragment;
    public ShowOffersAdapter(Activity context, ArrayList<Discount> discounts, double divider, ShowOffersFragment fragment) {
        this.discounts = discounts;
        this.context = context;
        this.divider = divider;
        this.showOffersFragment = fragment;
    }

    @Override
    public int getCount() {
        // Rows map one to one onto the list, so an empty list shows no rows.
        return discounts.size();
    }

    @Override
    public Object getItem(int position) {
        return discounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the discount ids rather than the positions.
        return discounts.get(position).getId();
    }
    /**
     * Holds the holder of whichever row getView handled last. Every value a listener needs later
     * is captured in a final local instead.
     */
    ViewHolder viewHolder;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its children looked up once. A recycled row takes its holder
        // from the tag, which skips the findViewById calls and the typeface setup.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.show_offers_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.banner = (ImageView) convertView.findViewById(R.id.show_offers_adapter_banner);
            ViewGroup.LayoutParams layoutParam = viewHolder.banner.getLayoutParams();


            // Height and width use the same quotient, so the banner is square. Both are set here
            // only when the row is inflated; the height is set again on every bind further down.
            layoutParam.height = (int) (Helper.getScreenWidth(context) / divider);
            layoutParam.width = (int) (Helper.getScreenWidth(context) / divider);
            viewHolder.banner.setLayoutParams(layoutParam);


            viewHolder.logo = (RoundedImageView) convertView.findViewById(R.id.show_offers_adapter_logo);
            viewHolder.poster_name = (TextView)convertView.findViewById(R.id.show_offers_adapter_store_name);
            viewHolder.poster_name.setTypeface(DataPresenter.getHelvetica(context));
            viewHolder.title = (TextView) convertView.findViewById(R.id.show_offers_adapter_discount_title);
            viewHolder.title.setTypeface(DataPresenter.getTypeFace(context));
            viewHolder.date = (RelativeTimeTextView) convertView.findViewById(R.id.show_offers_adapter_date);
            viewHolder.likes = (TextView) convertView.findViewById(R.id.show_offers_adapter_likes);
            viewHolder.description = (TextView)convertView.findViewById(R.id.show_offers_adapter_description);
            viewHolder.description.setTypeface(DataPresenter.getTypeFace(context));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Kept so the banner height can be recomputed after the data is bound, for recycled rows
        // as well as new ones.
        final ViewGroup.LayoutParams layoutParams = viewHolder.banner.getLayoutParams();

        // The comment counter has no holder field, so it is looked up on every bind. Both counters
        // are final so the like listeners and network callbacks below can update them.
        final TextView likes = (TextView) convertView.findViewById(R.id.show_offers_adapter_likes);
        final TextView comments = (TextView) convertView.findViewById(R.id.show_offers_adapter_comments);

        // Poster id 1 is drawn in black; every other poster gets the light blue app colour.
        if (discounts.get(position).getPoster_id() != 1) {
            viewHolder.poster_name.setTextColor(context.getResources().getColor(R.color.app_blue_light));
        } else {
            viewHolder.poster_name.setTextColor(Color.BLACK);
        }

        // Listeners are reattached on every bind so a recycled row never keeps the click target of
        // the position it showed before. Only posters whose type is exactly "Client" open a
        // profile.
        viewHolder.poster_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discounts.get(position).getPoster_type().equals("Client"))
                    ((MainActivity) context).getNavigationHandler().changeFragment(NewProfileFragment.newInstance(discounts.get(position).getPoster_id(), true));
            }
        });

        viewHolder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discounts.get(position).getPoster_type().equals("Client"))
                    ((MainActivity) context).getNavigationHandler().changeFragment(NewProfileFragment.newInstance(discounts.get(position).getPoster_id(), true));
            }
        });

        // Counts are read from the Discount, so values changed by earlier like toggles survive
        // scrolling and recycling.
        show_like_count(discounts.get(position).getLike_count(), likes);
        show_comments_count(discounts.get(position).getComment_count(), comments);

        IonicTextView comment = (IonicTextView) convertView.findViewById(R.id.show_offers_adapter_item_comment);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Comment taps pass only the row position to the fragment.
             showOffersFragment.commentHandler(  position);
            }
        });

        final ImageView banner = (ImageView) convertView.findViewById(R.id.show_offers_adapter_banner);
        // The banner URL is the website_addr string resource followed by the discount's photo
        // path. fit and centerCrop scale the image into the banner bounds, and empty_post shows
        // until it loads.
        Picasso.with(context).load(context.getResources().getString(R.string.website_addr) + discounts.get(position).getPhoto()).fit().centerCrop().noFade().placeholder(R.drawable.empty_post).into(banner);

        RoundedImageView logo = (RoundedImageView) convertView.findViewById(R.id.show_offers_adapter_logo);


        if (logo != null) {
            // The logo URL uses the same address prefix followed by the discount's logo path.
            Picasso.with(context).load(context.getResources().getString(R.string.website_addr) + discounts.get(position).getLogo()).fit().into(viewHolder.logo);
        } else {
            Picasso.with(context).load(R.drawable.empty_img).fit().into(viewHolder.logo);
        }

        viewHolder.poster_name.setText(discounts.get(position).getPoster_name());

        // A null or empty title is set to an empty string, so no text from a recycled row remains.
        if (discounts.get(position).getTitle() == null || discounts.get(position).getTitle().isEmpty()) {
            viewHolder.title.setText("");
        }else{
            viewHolder.title.setText(discounts.get(position).getTitle());
        }

        if(discounts.get(position).getStart_time() != null)
            viewHolder.date.setReferenceTime(Helper.convertToDatenew(discounts.get(position).getStart_time()).getTime());
        viewHolder.description.setText(discounts.get(position).getDescription());
        layoutParams.height = (int) (Helper.getScreenWidth(context) / divider);

        // Latin-only descriptions are left-aligned, everything else right-aligned
        if(discounts.get(position).getDescription()==null || discounts.get(position).getDescription().isEmpty()) {
            viewHolder.description.setGravity(Gravity.RIGHT);
        }else{
            // Left alignment requires every character to fall in the class: letters, digits,
            // space, newline, carriage return and the listed symbols. The &-_ in the class is a
            // range covering every ASCII character from & to _, so ( ) + , . / : ; = also pass.
            // For example, "Sale 50% off!" is left-aligned, while a single Arabic letter or an
            // accented Latin letter makes it right-aligned.
            if(discounts.get(position).getDescription().replace("/[\u2190-\u21ff]|[\u2600-\u26ff]|[\u2700-\u27bf]|[\u3000-\u303f]|[\u1f300-\u1f64F]|[\u1f680-\u1f6fF]", "").matches("^[a-zA-Z 0-9?<>{}\\[\\]@#%^&-_'\"*!\n\r]+$")){
                viewHolder.description.setGravity(Gravity.LEFT);
            }else{
                viewHolder.description.setGravity(Gravity.RIGHT);
            }
        }

        // Sharing captures the banner as it is currently drawn: buildDrawingCache renders it, and
        // getDrawingCache hands that bitmap to Helper.shareToSocial.
        View share = convertView.findViewById(R.id.show_offers_adapter_item_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                banner.buildDrawingCache();
                Helper.shareToSocial(banner.getDrawingCache(),context);
            }
        });





        // The liked and unliked states each pair a glyph with a colour, and both toggles below
        // switch between the same two pairs.
        final IonicTextView like = (IonicTextView)convertView.findViewById(R.id.show_offers_adapter_item_like);

        if (discounts.get(position).isLiked()) {
            like.setTextColor(Color.parseColor("#C3282C"));
            like.setText("\uf443");
        } else {
            like.setText("\uf442");
            like.setTextColor(context.getResources().getColor(R.color.app_444));
        }


        // onTouch always returns true, so the banner consumes all of its touch events. The
        // detector alone tells a double tap from a single tap, and it reports a single tap only
        // once the double-tap window has passed.
        viewHolder.banner.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    // A double tap toggles the like optimistically: the count and icon change at
                    // once and the request follows. For example, a count of 4 while unliked
                    // becomes 5 and a POST is sent; if the reply's status is false, the callback
                    // lowers the count back to 4.
                    if (discounts.get(position).isLiked()) {
                        discounts.get(position).setLike_count(discounts.get(position).getLike_count() - 1);

                        show_like_count(discounts.get(position).getLike_count(), likes);
                        like.setText("\uf442");
                        like.setTextColor(context.getResources().getColor(R.color.app_444));
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                        jsonObject.addProperty("post_id", discounts.get(position).getId());
                        // Unlike is a DELETE request carrying post_id and the auth token in the
                        // query string.
                        Ion.with(context)
                                .load("DELETE", "https://likes-service.example/api/v1/likes/unlike?post_id=" + discounts.get(position).getId() + "&auth_token=" + SharedPreferencesManager.getAuthToken())
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        if (e != null)
                                            e.printStackTrace();

                                        // Only a reply whose status is false reverts the count. A
                                        // request that ends with a null result keeps the
                                        // optimistic count, and in neither case are the liked flag
                                        // or the icon changed back.
                                        if (result != null) {
                                            System.out.println(result);
                                            if (!result.get("status").getAsBoolean()) {
                                                discounts.get(position).setLike_count(discounts.get(position).getLike_count() + 1);

                                                show_like_count(discounts.get(position).getLike_count(), likes);
                                            }
                                        }
                                    }
                                });
                    } else {
                        discounts.get(position).setLike_count(discounts.get(position).getLike_count() + 1);
                        show_like_count(discounts.get(position).getLike_count(), likes);
                        like.setTextColor(Color.parseColor("#C3282C"));
                        like.setText("\uf443");

                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                        jsonObject.addProperty("likeable_id", discounts.get(position).getId());
                        // Like is a POST request carrying likeable_id and the auth token in the
                        // query string.
                        Ion.with(context)
                                .load("POST", "https://likes-service.example/api/v1/likes/post?likeable_id=" + discounts.get(position).getId() + "&auth_token=" + SharedPreferencesManager.getAuthToken())
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        if (e != null)
                                            e.printStackTrace();
                                        if (result == null) {
                                            System.out.println("result null");
                                        } else {
                                            System.out.println(result);
                                            if (!result.get("status").getAsBoolean()) {
                                                discounts.get(position).setLike_count(discounts.get(position).getLike_count() - 1);

                                                show_like_count(discounts.get(position).getLike_count(), likes);
                                            }
                                        }
                                    }
                                });
                    }

                    // The flag flips only after the branch, because the branch must read the old
                    // state. The callbacks run later and neither read nor change it.
                    discounts.get(position).setIsLiked(!discounts.get(position).isLiked());

                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Only an adapter built with a divider of 1.4 opens the collage page on a
                    // single tap, after logging a STYLE_SELECT event with the discount's id and
                    // poster name. With any other divider the tap is consumed and nothing happens.
                    if(divider == 1.4){
                        Bundle bundle = new Bundle();
                        bundle.putInt("item_id", discounts.get(position).getId());
                        bundle.putString("item_name", discounts.get(position).getPoster_name());
                        bundle.putString("content_type", "STYLE");
                        ((MainActivity)context).logEvents(bundle, "STYLE_SELECT");
                        ((MainActivity)context).getNavigationHandler().changeFragment(CollagePageFragment.newInstance(discounts.get(position), showOffersFragment));
                    }
                    return true;
                }


            });
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }

        });

        // Tapping the like icon runs the same toggle as a double tap on the banner: it changes the
        // count and icon, sends a DELETE or POST, reverts the count on a false status, then flips
        // isLiked.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discounts.get(position).isLiked()) {
                    discounts.get(position).setLike_count(discounts.get(position).getLike_count() - 1);

                    show_like_count(discounts.get(position).getLike_count(), likes);
                    like.setText("\uf442");
                    like.setTextColor(context.getResources().getColor(R.color.app_444));
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                    jsonObject.addProperty("post_id", discounts.get(position).getId());
                    Ion.with(context)
                            .load("DELETE", "https://likes-service.example/api/v1/likes/unlike?post_id=" + discounts.get(position).getId() + "&auth_token=" + SharedPreferencesManager.getAuthToken())
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    if (e != null)
                                        e.printStackTrace();

                                    if (result != null) {
                                        System.out.println(result);
                                        if (!result.get("status").getAsBoolean()) {
                                            discounts.get(position).setLike_count(discounts.get(position).getLike_count() + 1);

                                            show_like_count(discounts.get(position).getLike_count(), likes);
                                        }
                                    }
                                }
                            });
                } else {
                    discounts.get(position).setLike_count(discounts.get(position).getLike_count() + 1);
                    show_like_count(discounts.get(position).getLike_count(), likes);
                    like.setTextColor(Color.parseColor("#C3282C"));
                    like.setText("\uf443");

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                    jsonObject.addProperty("likeable_id", discounts.get(position).getId());
                    Ion.with(context)
                            .load("POST", "https://likes-service.example/api/v1/likes/post?likeable_id=" + discounts.get(position).getId() + "&auth_token=" + SharedPreferencesManager.getAuthToken())
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    if (e != null)
                                        e.printStackTrace();
                                    if (result == null) {
                                        System.out.println("result null");
                                    } else {
                                        System.out.println(result);
                                        if (!result.get("status").getAsBoolean()) {
                                            discounts.get(position).setLike_count(discounts.get(position).getLike_count() - 1);

                                            show_like_count(discounts.get(position).getLike_count(), likes);
                                        }
                                    }
                                }
                            });
                }

                discounts.get(position).setIsLiked(!discounts.get(position).isLiked());

            }
        });


        return convertView;
    }

    /**
     * Zero and one both use the singular, so 0 gives "0 Comment", 1 gives "1 Comment" and 2 gives
     * "2 Comments".
     */
    private void show_comments_count(int comment_count, TextView comments) {
        if (comment_count == 0) {
            comments.setText(comment_count + " Comment");

        } else if (comment_count == 1) {
            comments.setText(comment_count + " Comment");
        } else {
            comments.setText(comment_count + " Comments");
        }
    }

    /**
     * A zero count hides the view with GONE rather than showing "0 Likes"; 1 gives "1 Like", 3
     * gives "3 Likes", and a negative count falls into the plural branch. The like toggles and
     * their callbacks call this to refresh the counter after each change.
     */
    public void show_like_count(int like_count, TextView likes) {
        if (like_count == 0) {
            likes.setVisibility(View.GONE);
        } else if (like_count == 1) {
            likes.setVisibility(View.VISIBLE);
            likes.setText(like_count + " Like");
        } else {
            likes.setVisibility(View.VISIBLE);
            likes.setText(like_count + " Likes");
        }
    }

    /**
     * Caches a row's child views. One instance is created for each inflated row and stored as that
     * row's tag.
     */
    class ViewHolder {

        ImageView banner;
        ImageView logo;
        TextView poster_name;
        TextView title;
        RelativeTimeTextView date;
        TextView likes;
        TextView tag;
        TextView description;

    }}
