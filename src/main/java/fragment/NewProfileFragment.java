/*
 * Shows one user's profile page. onCreateView reads the profile id and back flag from the
 * arguments and wires the reload, back, follow and settings controls, then loadProfile fetches the
 * client JSON, builds a Profile, sets the avatar and a blurred header, and builds a four-tab pager
 * whose child fragments receive that Profile. Changing the avatar runs through onActivityResult in
 * stages: a camera capture or gallery pick leads to a square crop, and the crop result is uploaded
 * with PUT while a scheduled task moves a progress wheel toward the reported percentage. The
 * activity field is set in onAttach and used by nearly every method, and profile stays null until
 * the first successful load, yet the follow button and tab titles read it.
 */
package fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.ChangeBio;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;
import com.ixdatra.ixdatra.ixdatra_native_android.SliderIntroduceUs;

import fonts.HelveticaTextView;
import fonts.IonicTextView;

import helper.BlurBuilder;
import helper.DataPresenter;
import helper.Helper;
import helper.SharedPreferencesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import model.MenuTypefaceSpan;
import model.Profile;
import model.ProgressWheel;

public class NewProfileFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; loadProfile, updateProfileInfo and the async callbacks
     * find their child views through it.
     */
    View view;
    /**
     * Assigned in onAttach from the host context and used for resources, requests and fonts; the
     * back button, settings and logout code also cast it to MainActivity to reach its navigation
     * handler.
     */
    AppCompatActivity activity;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private AppBarLayout appbar;
    private ImageView imageView, tabBg;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Request code for the camera intent started in takePicture and matched in onActivityResult.
     */
    int TAKE_PHOTO_CODE = 123;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Built from the server JSON in loadProfile; stays null until a response arrives, and then
     * feeds the follow toggle, updateProfileInfo and the tab adapter.
     */
    Profile profile;
    /**
     * Optional dialog passed in by the three-argument factory; the back button shows it again
     * before navigating back.
     */
    Dialog commentdialog;

    /**
     * Static, so it is shared by every instance and the latest takePicture call sets it;
     * onActivityResult reads its path to correct the image orientation.
     */
    static File photo;
    /**
     * Static suffix for cache file names, incremented on each crop start so every destination gets
     * a new name, e.g. "uncropped10" and then "cropped11".
     */
    static int counter = 10;
    /**
     * File Uri of photo, handed to the camera as EXTRA_OUTPUT and read back when the capture
     * returns.
     */
    static Uri mImageUri;

    /**
     * Uri that Helper.getImageUri returns for the rotated camera bitmap; it becomes the source of
     * the square crop.
     */
    Uri outputUri;

    RoundedImageView profilePicture;
    /**
     * enteringTime is set in onStart and whenever the fragment is shown; timeSpent is the
     * difference measured when it is hidden.
     */
    long timeSpent , enteringTime ;

    /**
     * Tab fragments created lazily by TabPagerAdapter.getItem and reused once set, including
     * across later calls of loadProfile.
     */
    ShowSetsInProfileFragment showSetsInProfileFragment;
    ProfileFragmentWished profileFragmentWished;
    ProfileFragmentFollower profileFragmentFollowing;
    ProfileFragmentFollower profileFragmentFollower;

    /**
     * True while a profile request is outstanding; the reload button ignores clicks while it is
     * set.
     */
    boolean isLoading = false;
    View progress , reload, backButton;

    /**
     * Looked up only when the shown profile is not the logged-in user's, so for the own profile
     * these stay null.
     */
    RelativeLayout follow_layout ;
    HelveticaTextView follow ;
    IonicTextView follow_icon ;

    /**
     * Whether the back button is shown; restored from the arguments in onCreateView.
     */
    boolean back = false;

    /**
     * The id and back go into the arguments too, so a fragment the system recreates shows the
     * same profile. The comment dialog is not kept.
     */
    public static NewProfileFragment newInstance(int id, boolean back) {
        NewProfileFragment fragment = new NewProfileFragment();
        fragment.profileID = id;
        fragment.back = back;
        Bundle args = new Bundle();
        args.putInt("profileID", id);
        args.putBoolean("back", back);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used when the profile is opened from a comment dialog: the back button shows that dialog
     * again before navigating back, then drops it.
     */
    public static NewProfileFragment newInstance(int id, Dialog commentDialog, boolean back) {
        NewProfileFragment fragment = new NewProfileFragment();
        fragment.profileID = id;
        fragment.commentdialog = commentDialog;
        fragment.back = back;
        Bundle args = new Bundle();
        args.putInt("profileID", id);
        args.putBoolean("back", back);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onCreateView when the current locale language is "fa"; it selects which font asset
     * the settings menu and the tab labels use.
     */
    boolean isPersian = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments take precedence over the fields newInstance set, so a fragment the system
        // recreates without the factory still gets the same id and back flag.
        if (getArguments() != null) {
            profileID = getArguments().getInt("profileID");
            back = getArguments().getBoolean("back");
        }
        view = inflater.inflate(R.layout.fragment_new_profile, container, false);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        appbar = (AppBarLayout) view.findViewById(R.id.appbar);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The pager always has four pages, so a limit of 4 keeps every tab's fragment alive while
        // the user swipes between them.
        mViewPager.setOffscreenPageLimit(4);
        mTabLayout = (TabLayout) view.findViewById(R.id.detail_tabs);
        profilePicture = (RoundedImageView) view.findViewById(R.id.fragment_new_profile_picture);
        progress = view.findViewById(R.id.fragment_new_profile_progress);
        reload = view.findViewById(R.id.fragment_new_profile_reload);
        // activity is not null here because onAttach runs before onCreateView.
        isPersian = activity.getResources().getConfiguration().locale.getLanguage().equals("fa");

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("refresh");
                // Skipping the call while a request is outstanding prevents two overlapping loads
                // from both rebuilding the tabs.
                if (!isLoading) {
                    loadProfile();
                }
            }
        });

        backButton = view.findViewById(R.id.fragment_new_profile_back);

        // For another user's profile this choice is overridden further down, where the back button
        // is made visible regardless of the flag.
        if (!back) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before navigating back and then cleared, so a later back
                // press does not show it a second time.
                if (commentdialog != null) commentdialog.show();
                ((MainActivity) activity).getNavigationHandler().back();
                commentdialog = null;
            }
        });

        // profilePicture only attaches the avatar click handler, loadProfile starts the request,
        // and setPopUp configures the settings icon; none of them waits for the response.
        profilePicture();
        loadProfile();
        setPopUp();


        // Another user's profile: the follow control appears and avatar clicks are disabled.
        // setClickable(false) must come after profilePicture(), because setting a click listener
        // makes the view clickable again.
        if (profileID != SharedPreferencesManager.getProfileID()) {
            follow = (HelveticaTextView) view.findViewById(R.id.fragment_new_profile_follow_text);
            follow_layout = (RelativeLayout) view.findViewById(R.id.fragment_new_profile_follow_layout);
            follow_icon = (IonicTextView) view.findViewById(R.id.fragment_new_profile_follow_icon);

            follow_layout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            profilePicture.setClickable(false);
            follow_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The toggle flips the label, icon and profile flag before the request, and
                    // the HTTP method and path are then chosen from the new state. Example: when
                    // currently following, the method becomes DELETE, the flag becomes false, and
                    // the URL ends in "/follows/unfollow" with store_id or client_id depending on
                    // isStore. This listener reads profile, so it depends on a completed
                    // loadProfile.
                    String method = "POST";
                    if (profile.isFollowing()) {
                        method = "DELETE";
                        follow.setText("Follow");
                        follow_icon.setText("\uf47f");
                        profile.setIsFollowing(false);
                    } else {
                        follow.setText("Following");
                        follow_icon.setText("\uf3fe");
                        profile.setIsFollowing(true);
                    }

                    Ion.with(activity)
                            .load(method, activity.getResources().getString(R.string.website_addr) + "/api/v1/follows" + (profile.isFollowing() ? "" : "/unfollow") +
                                    "?auth_token=" + SharedPreferencesManager.getAuthToken()
                                    + "&" + (profile.isStore() ? "store_id=" : "client_id=") + profile.getId()
                            ).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {

                            // The response and any error are only logged; the label and flag set
                            // above stay as they are either way.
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
        }

        return view;

    }

    /**
     * -1 means no id was given; loadProfile then replaces it with the logged-in user's id.
     */
    int profileID = -1;

    /**
     * Hides the content, shows the spinner and requests the client record with an 8-second
     * timeout. The callback either shows the reload button or fills profile, sets the avatar and
     * header, and rebuilds the tabs. Called from onCreateView and from the reload button.
     */
    public void loadProfile() {

        view.findViewById(R.id.fragment_new_profile_content).setVisibility(View.GONE);
        view.findViewById(R.id.fragment_profile_blur_background).setVisibility(View.GONE);

        progress.setVisibility(View.VISIBLE);
        reload.setVisibility(View.GONE);
        isLoading = true;

        // The -1 sentinel resolves to the logged-in user, so a fragment created without an id
        // shows the own profile.
        if (profileID == -1) {
            profileID = SharedPreferencesManager.getProfileID();
        }

        System.out.println(activity.getResources().getString(R.string.website_addr) +
                "/api/v2/clients/" + profileID);

        Ion.with(activity).load(activity.getResources().getString(R.string.website_addr) +
                "/api/v2/clients/" + profileID +
                "?auth_token=" + SharedPreferencesManager.getAuthToken()).setTimeout(8000).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {

                // On an error the result is normally null as well, so the branch below sets the
                // same spinner, reload and isLoading state again.
                if (e != null) {
                    progress.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                    isLoading = false;
                    e.printStackTrace();
                }

                if (result == null) {
                    progress.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                    isLoading = false;
                } else {

                    view.findViewById(R.id.fragment_new_profile_content).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.fragment_profile_blur_background).setVisibility(View.VISIBLE);

                    progress.setVisibility(View.GONE);
                    reload.setVisibility(View.GONE);
                    isLoading = false;

                    String avatar = null;
                    String bio = null;

                    int age = 0;

                    // age, email and wished_num may be absent or JSON null and fall back to 0, an
                    // empty string and 0. avatar and bio are read without a presence check and
                    // only tested for JSON null.
                    if (!result.get("avatar").isJsonNull()) {
                        avatar = result.get("avatar").getAsString();
                        System.out.println("Got avatar: " + avatar);
                    } else {
                        System.out.println("avatar failed to load");
                    }

                    if (!result.get("bio").isJsonNull()) {
                        bio = result.get("bio").getAsString();
                    }

                    if (result.has("age") && result.get("age") != null && !result.get("age").isJsonNull()) {
                        age = result.get("age").getAsInt();
                    }
                    String email = "";

                    if (result.get("email") != null && !result.get("email").isJsonNull()) {
                        email = result.get("email").getAsString();
                    }

                    profile = new Profile(avatar, bio, result.get("username").getAsString(), email, result.get("id").getAsInt(), 0);

                    profile.setFollowerNum(result.get("follower_num").getAsInt());
                    profile.setFollowingNum(result.get("following_num").getAsInt());
                    if (result.get("wished_num") != null && !result.get("wished_num").isJsonNull()) {
                        profile.setWishedNum(result.get("wished_num").getAsInt());
                    } else {
                        profile.setWishedNum(0);
                    }
                    profile.setPostNum(result.get("post_num").getAsInt());
                    profile.setProfileImage(avatar);
                    profile.setBio(bio);
                    profile.setAge(age);
                    profile.setIsFollowing(result.get("followed").getAsBoolean());

                    // The follow views exist only for another user's profile. When not following,
                    // the layout's default label and icon stay in place.
                    if (profileID != SharedPreferencesManager.getProfileID() && profile.isFollowing()) {
                        follow.setText("Following");
                        follow_icon.setText("\uf3fe");
                    }

                    if (activity != null) {

                        // One-element arrays let the local BlurTask class and its callbacks write
                        // values through variables that must be effectively final.
                        final Drawable[] background = new Drawable[1];

                        if (avatar != null) {

                            System.out.println("avatar = " + avatar);

                            // The avatar is displayed right away through ImageLoader, while
                            // BlurTask downloads the same path again on its own to build the
                            // header background.
                            ImageLoader.getInstance().displayImage("https://media-host.example" + avatar, profilePicture);

                            final URL[] url = {null};
                            final Bitmap[] image = {null};

                            final String finalAvatar = avatar;
                            // Downloads the avatar, crops it to a centered square and blurs it for the header background
                            class BlurTask extends AsyncTask<Void, Void, Drawable> {

                                @Override
                                protected Drawable doInBackground(Void... params) {

                                    try {

                                        try {

                                            url[0] = new URL("https://media-host.example" + finalAvatar);
                                            image[0] = BitmapFactory.decodeStream(url[0].openConnection().getInputStream());

                                            Bitmap bitmap;

                                            // Crops the largest centered square. Example: a
                                            // 800x600 image gives x = 400 - 300 = 100 and a
                                            // 600x600 square; a 600x800 image gives y = 100
                                            // instead.
                                            if (image[0].getWidth() >= image[0].getHeight()) {

                                                bitmap = Bitmap.createBitmap(
                                                        image[0],
                                                        image[0].getWidth() / 2 - image[0].getHeight() / 2,
                                                        0,
                                                        image[0].getHeight(),
                                                        image[0].getHeight()
                                                );

                                            } else {

                                                bitmap = Bitmap.createBitmap(
                                                        image[0],
                                                        0,
                                                        image[0].getHeight() / 2 - image[0].getWidth() / 2,
                                                        image[0].getWidth(),
                                                        image[0].getWidth()
                                                );
                                            }

                                            // The blurred square is wrapped as a drawable using
                                            // the activity's resources so it is scaled for the
                                            // screen density.
                                            background[0] = new BitmapDrawable(activity.getResources(), BlurBuilder.fastblur(bitmap, 1.1f, 20));

                                        } catch (IOException ee) {
                                            ee.printStackTrace();
                                        }

                                    } catch (Exception eee) {
                                        eee.printStackTrace();
                                    }

                                    return background[0];
                                }

                                @SuppressWarnings("deprecation")
                                @Override
                                protected void onPostExecute(final Drawable result) {

                                    (view.findViewById(R.id.fragment_profile_blur_background)).getLayoutParams().height = Helper.getScreenWidth(activity);

                                    // setBackground exists only from API 16, the level just above
                                    // ICE_CREAM_SANDWICH_MR1, so older devices use the deprecated
                                    // setter.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        view.findViewById(R.id.fragment_profile_blur_background).setBackground(result);
                                    } else {
                                        view.findViewById(R.id.fragment_profile_blur_background).setBackgroundDrawable(result);
                                    }

                                    // After 200 ms the background is darkened with a
                                    // semi-transparent black filter; the null check covers the
                                    // case where the blur produced no drawable.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            View v = view.findViewById(R.id.fragment_profile_blur_background);
                                            if (v.getBackground() != null) {
                                                v.getBackground().setColorFilter(0x7f000000, PorterDuff.Mode.DARKEN);
                                            }
                                        }
                                    }, 200L);

                                }
                            }

                            new BlurTask().execute();

                        } else {

                            // Without an avatar, the placeholder picture differs for the own
                            // profile and for others, but both use the same empty header
                            // background.
                            if (profileID == SharedPreferencesManager.getProfileID()) {

                                Picasso.with(activity).load(R.drawable.empty_profile_pic_self).into(profilePicture);
                                background[0] = activity.getResources().getDrawable(R.drawable.empty_profile_back);
                                view.findViewById(R.id.fragment_profile_blur_background).setBackgroundDrawable(background[0]);

                            } else {

                                Picasso.with(activity).load(R.drawable.empty_profile_pic).into(profilePicture);
                                background[0] = activity.getResources().getDrawable(R.drawable.empty_profile_back);
                                view.findViewById(R.id.fragment_profile_blur_background).setBackgroundDrawable(background[0]);
                            }
                        }

                        // updateProfileInfo needs profile, which was just built. A new adapter is
                        // created on each load, but getItem reuses tab fragments stored in fields,
                        // so those keep the Profile they were first created with.
                        updateProfileInfo();
                        tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
                        mViewPager.setAdapter(tabPagerAdapter);
                        // Fonts are changed only after setupWithViewPager, because the tab views
                        // that changeTabsFont walks exist only once the tabs are populated.
                        mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
                        mTabLayout.setupWithViewPager(mViewPager);
                        changeTabsFont();
                        isLoading = false;
                    }
                }
            }
        });

    }

    /**
     * The settings icon is shown only on the own profile. Each click builds a new popup whose item
     * titles are set in the locale's font.
     */
    public void setPopUp() {

        if (activity != null) {

            final View settingIcon = view.findViewById(R.id.fragment_new_profile_setting);

            if (profileID != SharedPreferencesManager.getProfileID()) {
                settingIcon.setVisibility(View.GONE);
            } else {
                settingIcon.setVisibility(View.VISIBLE);
            }

            settingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("salam");
                    PopupMenu popup = new PopupMenu(activity, settingIcon);
                    popup.getMenuInflater().inflate(R.menu.setting_popup, popup.getMenu());
                    Menu menu = popup.getMenu();
                    // Each title is wrapped in a SpannableString with a MenuTypefaceSpan over its
                    // whole length; the typeface is loaded from assets again for every item.
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem mi = menu.getItem(i);
                        Typeface typeface;
                        if (isPersian) {
                            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
                        } else {
                            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Helvetica.otf");
                        }
                        SpannableString mNewTitle = new SpannableString(mi.getTitle());
                        mNewTitle.setSpan(new MenuTypefaceSpan("", typeface), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        mi.setTitle(mNewTitle);
                    }
                    PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // zero opens the bio editor, and request 987 is handled in
                            // onActivityResult. one shares an invite text. two logs out. three
                            // opens the password change.
                            if (item.getItemId() == R.id.zero) {
                                startActivityForResult(new Intent(activity, ChangeBio.class), 987);
                            } else if (item.getItemId() == R.id.one) {
                                Helper.shareToSocial(activity.getResources().getString(R.string.invite_friends), activity);
                            } else if (item.getItemId() == R.id.two) {
                                logoutHandler();
                            } else if (item.getItemId() == R.id.three) {
                                ((MainActivity) activity).getNavigationHandler().changeFragment(new ChangePasswordFragment());
                            }
                            return true;
                        }
                    };
                    popup.setOnMenuItemClickListener(onMenuItemClickListener);
                    popup.show();
                }
            });
        }
    }

    /**
     * Clears the auth token and the stored cart and collage lists, empties the navigation stack,
     * opens the intro screen, and finishes the current activity so back cannot return to it.
     */
    private void logoutHandler() {

        SharedPreferencesManager.setAuthToken("");
        SharedPreferencesManager.setCartProducts(new ArrayList<>());
        SharedPreferencesManager.setCollageProducts(new ArrayList<>());

        ((MainActivity) activity).getNavigationHandler().clear();
        startActivity(new Intent(activity, SliderIntroduceUs.class));
        activity.finish();
    }

    /**
     * Attaches a two-item dialog to the avatar: index 0 starts the camera through takePicture, and
     * 1 opens the gallery through Crop.pickImage, whose result arrives as REQUEST_PICK.
     */
    public void profilePicture() {

        final ArrayList<String> profilePictureMenu = new ArrayList<>();

        profilePictureMenu.add("Take photo");
        profilePictureMenu.add("Choose from gallery");

        final CharSequence[] profilePictureMenuCharSequences = profilePictureMenu.toArray(new CharSequence[profilePictureMenu.size()]);

        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MaterialDialog.Builder(activity)
                        .typeface(DataPresenter.getTypeFace(activity), DataPresenter.getTypeFace(activity))
                        .title("Category")
                        .items(profilePictureMenuCharSequences)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                // The list starts with no selection (-1), so pressing Choose
                                // without picking an item starts nothing.
                                if (which < 0) {
                                    return false;
                                }

                                if (which == 0) {
                                    takePicture();
                                } else {
                                    Crop.pickImage(activity);
                                }

                                return true;
                            }
                        })
                        .positiveText("Choose")
                        .show();
            }
        });
    }

    public void takePicture() {

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // If the temporary file cannot be created, the method returns without launching the
            // camera.
            photo = Helper.createTemporaryFile("picture", ".jpg");
        } catch (Exception e) {
            return;
        }
        mImageUri = Uri.fromFile(photo);
        System.out.println(mImageUri.toString());
        System.out.println("null?? " + (photo == null));
        System.out.println(photo.getPath());
        // With EXTRA_OUTPUT the camera writes the full image to this file instead of returning a
        // thumbnail, which is why the result branch reads mImageUri rather than the intent data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, TAKE_PHOTO_CODE);
    }

    /**
     * Handles four results: a camera capture, a finished crop, a gallery pick and the bio editor
     * (request 987). Capture and pick both lead to a crop that reports back here, and the crop
     * branch uploads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A camera capture is loaded as a bitmap, rotated according to the photo file's metadata,
        // stored through Helper.getImageUri, and sent to a square crop that returns as
        // REQUEST_CROP to this fragment.
        if (requestCode == TAKE_PHOTO_CODE && resultCode == Activity.RESULT_OK) {

            activity.getContentResolver().notifyChange(mImageUri, null);
            ContentResolver cr = activity.getContentResolver();
            Bitmap bitmap;

            try {

                bitmap = MediaStore.Images.Media.getBitmap(cr, mImageUri);
                bitmap = Helper.imageOrientationValidator(bitmap, photo.getPath());

                outputUri = Helper.getImageUri(activity, bitmap);

                // Removes earlier capture and crop files from the cache directory before a new
                // destination is named inside it.
                deleteDir(activity.getCacheDir());
                Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "uncropped" + counter++));
                Crop.of(outputUri, destination).asSquare().start(activity, this);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {

            final Date date = new Date();
            File filepic = new File(Crop.getOutput(data).getPath());

            System.out.println("filepath = " + Crop.getOutput(data).getPath());

            if (filepic.exists()) {
                System.out.println("file hast");
            } else {

                System.out.println("file nist");

                try {
                    filepic.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (filepic.exists()) {
                    System.out.println("in dafe hast dg :D");
                }
                byte[] imageData = new byte[1024];
                try {
                    final InputStream in = activity.getContentResolver().openInputStream(Crop.getOutput(data));
                    OutputStream out = new FileOutputStream(filepic);
                    int bytesRead = 0;
                    // Copies in 1024-byte chunks, writing only the bytes read. Example: a
                    // 2500-byte image is written as 1024, 1024 and 452 bytes.
                    while ((bytesRead = in.read(imageData)) > 0) {
                        out.write(Arrays.copyOfRange(imageData, 0, Math.max(0, bytesRead)));
                    }
                    in.close();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Names the file "profile_photo" followed by the current epoch milliseconds and
            // ".jpg", so every upload has a distinct file name.
            final File newFile = new File(filepic.getParent(), "profile_photo" + Long.toString(date.getTime()) + ".jpg");
            filepic.renameTo(newFile);
            Picasso.with(activity).load(newFile).into(profilePicture);

            final Dialog uploadDialog = Helper.createUploadProgressDialog(activity);
            uploadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            uploadDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            uploadDialog.show();

            // Both counters are reset so the wheel starts at 0 for this upload.
            uploadedPercentage = 0;
            fakeUploadedPercentage = 0;

            pw = (ProgressWheel) uploadDialog.findViewById(R.id.pw_spinner);
            pw.setProgress(0);
            pw.startSpinning();

            final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();

            // Every 50 ms the shown percentage moves at most one step toward the reported one. The
            // wheel takes degrees, 3.6 per percent, so 50% gives 180 and 100% gives the 360 set on
            // success.
            exec.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {

                    if (fakeUploadedPercentage < uploadedPercentage) {
                        fakeUploadedPercentage++;
                        pw.setProgress((int) (fakeUploadedPercentage * 3.6));
                        pw.setText(fakeUploadedPercentage + "%");
                    }
                }
            }, 0, 50, TimeUnit.MILLISECONDS);

            Ion.with(activity)
                    .load("PUT", activity.getResources().getString(R.string.website_addr) +
                            "/api/v2/clients/" + SharedPreferencesManager.getProfileID() +
                            "/avatar" + "?auth_token=" + SharedPreferencesManager.getAuthToken()).setTimeout(40 * 1000)
                    .uploadProgressHandler(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            // The reported percentage is reduced by 10 and floored at 0. Example:
                            // 300 of 1000 bytes gives 30 - 10 = 20, so a fully sent file shows 90%
                            // until the server answers and the success branch sets 100%.
                            uploadedPercentage = ((int) ((100 * downloaded) / (total))) - 10;
                            if (uploadedPercentage < 0) uploadedPercentage = 0;

                            System.out.println(downloaded + " / " + total);
                        }
                    }).setMultipartFile("file", newFile)
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {

                    // The ticker is stopped on every outcome, before the wheel is set to its final
                    // value.
                    exec.shutdown();

                    if (result != null) {

                        // The 600 ms delay keeps the full wheel and "100%" visible before the
                        // dialog closes and the success message appears.
                        pw.setProgress(360);
                        pw.setText("100%");

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uploadDialog.dismiss();
                                Helper.ShowDialog(activity.getResources().getString(R.string.successful), activity);

                                System.out.println("end sending file successfully");
                            }
                        }, 600);
                    }

                    // On an error the dialog closes immediately and a connection message is shown;
                    // the wheel keeps its last value.
                    if (e != null) {
                        uploadDialog.dismiss();
                        e.printStackTrace();
                        Helper.ShowDialog("Connection error , try again later!", activity);
                        System.out.println("end sending file with error");
                    }
                }
            });

        } else if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {

            // A gallery pick clears the cache the same way and crops the picked Uri into a new
            // "cropped" file, which comes back as REQUEST_CROP.
            deleteDir(activity.getCacheDir());

            Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "cropped" + counter++));
            Crop.of(data.getData(), destination).asSquare().start(activity, this);

        } else if (requestCode == 987 && data != null) {

            profile.setBio(data.getStringExtra("Bio"));
            profile.setUsername(data.getStringExtra("Username"));
            profile.setEmail(data.getStringExtra("Email"));

            if (data.getBooleanExtra("isLangChanged", false)) {
                Intent intent = activity.getIntent();
                activity.finish();
                startActivity(intent);
            } else {
                updateProfileInfo();
            }
        }

    }

    /**
     * Deletes depth-first and stops at the first child that cannot be removed, returning false;
     * otherwise it returns the result of deleting dir itself. An empty directory or a plain file
     * is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    public void updateProfileInfo() {
        String username;

        TextView usernameView = (TextView) view.findViewById(R.id.fragment_profile_username);

        username = "@" + profile.getUsername().toLowerCase();
        usernameView.setText(username);

        TextView bio = (TextView) view.findViewById(R.id.fragment_profile_bio);
        if (profile.getBio() != null) {
            String s = profile.getBio();
            StringBuilder str = new StringBuilder();
            str.append("Bio : " + s);
            bio.setText(str);
            bio.setVisibility(View.VISIBLE);
        }

        if (profile.getAge() != 0) {
            TextView age = (TextView) view.findViewById(R.id.fragment_profile_age);
            age.setText(profile.getAge() + " Years Old");
            SharedPreferencesManager.setProfileAge(profile.getAge());
            age.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Treats the TabLayout's first child as the strip that holds one view group per tab, and sets
     * the locale font on every TextView inside each tab.
     */
    private void changeTabsFont() {

        ViewGroup vg = (ViewGroup)  mTabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    if (isPersian) {
                        ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf"));
                    } else {
                        ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Helvetica.otf"));
                    }
                }
            }
        }
    }

    /**
     * Serves four pages in order: sets, wished items, followers and following. Each page title is
     * the tab label, a line break and the matching count from profile.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment f;

            // Positions 2 and 3 use the same fragment class; the boolean passed is true for
            // followers and false for following.
            if (position == 0) {

                if (showSetsInProfileFragment == null) {
                    showSetsInProfileFragment = ShowSetsInProfileFragment.newInstance(profile, profileID);
                }

                f = showSetsInProfileFragment;

            } else if (position == 1) {

                if (profileFragmentWished == null) {
                    profileFragmentWished = ProfileFragmentWished.newInstance(profile, profileID);
                }

                f = profileFragmentWished;

            } else if (position == 2) {

                if (profileFragmentFollower == null) {
                    profileFragmentFollower = ProfileFragmentFollower.newInstance(true, profile, profileID);
                }

                f = profileFragmentFollower;

            } else {

                if (profileFragmentFollowing == null) {
                    profileFragmentFollowing = ProfileFragmentFollower.newInstance(false, profile, profileID);
                }

                f = profileFragmentFollowing;
            }

            return f;
        }

        @Override
        public int getCount() {
            // Fixed at 4 to match the branches in getItem and getPageTitle; any other position
            // falls into the following tab.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            CharSequence charSequence;

            // Example: a label of "Sets" with 12 posts gives the two-line title "Sets\n12".
            if (position == 0) {

                charSequence = activity.getResources().getString(R.string.profile_page_tab_set) + "\n" + profile.getPostNum();

            } else if (position == 1) {

                charSequence = activity.getResources().getString(R.string.profile_page_tab_wish) + "\n" + profile.getWishedNum();

            } else if (position == 2) {

                charSequence = activity.getResources().getString(R.string.profile_page_tab_follower) + "\n" + profile.getFollowerNum();

            } else {

                charSequence = activity.getResources().getString(R.string.profile_page_tab_following) + "\n" + profile.getFollowingNum();
            }

            return charSequence;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity; this reference is reused until
        // the fragment is attached to another activity.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Example: shown at 10000 ms and hidden at 25000 ms gives timeSpent = 15000.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            timeSpent = System.currentTimeMillis() - enteringTime;
        } else {
            enteringTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the timer each time the fragment starts, so time spent before a stop is not
        // counted.
        enteringTime = System.currentTimeMillis();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes one fixed key and value into the saved state before the superclass stores its
        // own; nothing in this class reads it back.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Set for each upload from the upload dialog; the ticker task and the upload callback both
     * update it.
     */
    ProgressWheel pw;
    int uploadedPercentage;
    int fakeUploadedPercentage;
}
