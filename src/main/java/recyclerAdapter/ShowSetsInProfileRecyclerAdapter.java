/*
 * Shows the collages of one profile as cards with a title, a relative time, an image, a like
 * toggle, a share button, a delete button that only the owner sees, and a comment button. Pressing
 * comment opens one full-screen dialog held by the adapter. onBindViewHolder builds that dialog
 * with its mention list and mention text field, and commentHandler stores the tapped position in
 * pos, wires the dialog's comment list, paging and send button, then shows it. Comments load in
 * pages of ten through loadMoreHandler into a shared list, and submitComment adds a new comment at
 * the top before posting it. Mention search runs from onQueryReceived through
 * onReceiveSuggestionsResult to displaySuggestions, and commentHandler needs at least one earlier
 * bind because the bind creates the dialog, content, mentionlist and mentionAdaptor.
 */
package recyclerAdapter;

import adapter.CommentAdapter;
import adapter.MentionsAdapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fragment.CollagePageFragment;

import helper.DataPresenter;
import helper.Helper;
import helper.SharedPreferencesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import model.Comment;
import model.Profile;
import model.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viewholder.ShowSetsInProfileViewHolder;

/**
 * Implements the three Spyglass interfaces so that the mention field set up in onBindViewHolder
 * calls back into this adapter for queries, for results and for showing or hiding the suggestion
 * list.
 */
public class ShowSetsInProfileRecyclerAdapter extends RecyclerView.Adapter<ShowSetsInProfileViewHolder> implements QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager {

    /**
     * The only bucket name, returned by onQueryReceived and passed again with the results it
     * produces.
     */
    private static final String BUCKET = "people-network";
    AppCompatActivity activity;
    /**
     * The constructor stores the caller's list reference, so a deleted card is also removed from
     * the list the caller holds.
     */
    ArrayList<Set> sets = new ArrayList<>();
    /**
     * The owner of the shown collages, compared with the logged-in profile to decide whether
     * delete buttons appear.
     */
    int profileID;
    MentionsAdapter mentionAdaptor;
    LayoutInflater inflaterr;
    ListView mentionlist;
    /**
     * One comment list shared by every card, since only one comment dialog is open at a time. It
     * is cleared when the dialog opens and when it closes.
     */
    ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Replaced on every bind, so commentHandler works on the dialog from the most recent bind,
     * whichever card was tapped.
     */
    Dialog commentdialog;
    CommentAdapter commentAdapter;
    SwipeMenuListView listView;
    View reloadLayout, progressView;
    /**
     * Static, so all instances of this adapter share them. isLoading stops the scroll listener
     * from asking for the same page twice, and comment_end is set once a page returns fewer than
     * ten comments.
     */
    static boolean isLoading = false, comment_end = false;
    /**
     * Filled by the mention search and handed to MentionsAdapter as its backing data. It is
     * cleared before each search and after each pick.
     */
    ArrayList<Profile> suggProfs = new ArrayList<>();
    /**
     * Profiles picked for a mention, turned into an id list when the comment is sent and then
     * emptied.
     */
    ArrayList<Profile> mentionedProfile = new ArrayList<>();
    MentionsEditText content;
    boolean flag = false;
    Button send;
    /**
     * Adapter position of the collage whose comments are open. loadMoreHandler and submitComment
     * use it to pick the post id from sets.
     */
    int pos = 0;

    public ShowSetsInProfileRecyclerAdapter(AppCompatActivity activity, ArrayList<Set> sets, int profileID) {
        this.activity = activity;
        this.sets = sets;
        this.profileID = profileID;
    }

    @Override
    public ShowSetsInProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.show_sets_in_profile_adapter_item, parent, false);
        return new ShowSetsInProfileViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ShowSetsInProfileViewHolder holder, int position) {

        // Captured as final by every listener below, which read its liked flag when they fire
        // rather than when the card was bound.
        final Set set = sets.get(position);

        holder.title.setText(set.getTitle());

        holder.date.setTypeface(DataPresenter.getHelvetica(activity));
        // The date view counts relative time from the collage's time, converted to epoch
        // milliseconds.
        holder.date.setReferenceTime(Helper.convertToDatenew(set.getTime()).getTime());
        // Liked and not-liked each have their own glyph and colour. The two toggles below set the
        // same pairs, so this block must stay in step with them.
        if (set.isLiked()) {
            holder.like.setTextColor(Color.parseColor("#C3282C"));
            holder.like.setText("\uf443");
        } else {
            holder.like.setTextColor(activity.getResources().getColor(R.color.app_444));
            holder.like.setText("\uf442");
        }
        // On tablets the image is a square two thirds of the screen width, less 36 density units
        // scaled by the same factor. On phones it is the full width less 36 density units. For
        // example, a phone 1080 px wide at density 3 gets 1080 - 108 = 972 px, and a tablet 1536
        // px wide at density 2 gets 1024 - 48 = 976 px.
        if (activity.getResources().getBoolean(R.bool.isTab))
            holder.imageView.getLayoutParams().height = (int) ((Helper.getScreenWidth(activity) / (1.5)) - (Helper.getScreenDensity(activity) * 36 / (1.5)));
        else
            holder.imageView.getLayoutParams().height = (int) ((Helper.getScreenWidth(activity)) - (Helper.getScreenDensity(activity) * 36));

        // The set holds a relative image path, which is appended to a fixed host prefix before
        // Picasso loads it into the view.
        Picasso.with(activity).load("http://api.example" + set.getImageSrc()).into(holder.imageView);

        // onTouch always returns true, so the image view gets the full touch sequence and feeds it
        // to the GestureDetector, which needs this to tell a double tap from a confirmed single
        // tap.
        holder.imageView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // The icon changes before the request is sent. The response is only printed,
                    // so the card stays toggled whether or not the server accepted it.
                    if (set.isLiked()) {
                        holder.like.setText("\uf442");
                        holder.like.setTextColor(activity.getResources().getColor(R.color.app_444));
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                        // Unlike sends the id under post_id, while like sends it under
                        // likeable_id.
                        jsonObject.addProperty("post_id", set.getId());
                        Ion.with(activity).load("DELETE", "https://api.example/api/v1/likes/unlike").setJsonObjectBody(jsonObject).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e != null) {
                                    e.printStackTrace();
                                }
                                if (result != null) {
                                    System.out.println(result);
                                }
                            }
                        });
                    } else {
                        holder.like.setTextColor(Color.parseColor("#C3282C"));
                        holder.like.setText("\uf443");
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                        jsonObject.addProperty("likeable_id", set.getId());
                        Ion.with(activity).load("POST", "https://api.example/api/v1/likes/post").setJsonObjectBody(jsonObject).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e != null) {
                                    e.printStackTrace();
                                }
                                if (result != null) {
                                    System.out.println(result);
                                }
                            }
                        });
                    }
                    // Flipping the model flag makes the next tap take the other branch, and
                    // because the flag lives on the Set, a rebind shows the same state.
                    set.setIsLiked(!set.isLiked());
                    return true;
                }

                // Fires only once the double-tap window has passed without a second tap. The
                // activity is cast to MainActivity, so this adapter must be used inside that
                // activity for navigation to work.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    ((MainActivity) activity).getNavigationHandler().changeFragment(CollagePageFragment.newInstance(set.toDiscount(), null));
                    System.out.println("Single TAP");
                    return true;
                }

            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // Same toggle as the double tap above, with the same request bodies, the same icon changes
        // and the same local flag flip.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (set.isLiked()) {
                    holder.like.setText("\uf442");
                    holder.like.setTextColor(activity.getResources().getColor(R.color.app_444));
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                    jsonObject.addProperty("post_id", set.getId());
                    Ion.with(activity).load("DELETE", "https://api.example/api/v1/likes/unlike").setJsonObjectBody(jsonObject).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            if (result != null) {
                                System.out.println(result);
                            }
                        }
                    });
                } else {
                    holder.like.setTextColor(Color.parseColor("#C3282C"));
                    holder.like.setText("\uf443");
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                    jsonObject.addProperty("likeable_id", set.getId());
                    Ion.with(activity).load("POST", "https://api.example/api/v1/likes/post").setJsonObjectBody(jsonObject).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            if (result != null) {
                                System.out.println(result);
                            }
                        }
                    });
                }
                set.setIsLiked(!set.isLiked());
            }
        });

        // The delete button shows only when the profile being viewed belongs to the logged-in
        // user.
        if (profileID == SharedPreferencesManager.getProfileID())
            holder.remove.setVisibility(View.VISIBLE);
        else
            holder.remove.setVisibility(View.GONE);

        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(activity).content("Delete collage?").theme(Theme.LIGHT).positiveText(R.string.yes).negativeText(R.string.no).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Checks the holder's current adapter position against the list size. The
                        // request itself uses the captured set's id, not the position.
                        if (sets.size() > holder.getAdapterPosition()) {
                            Ion.with(activity).load("DELETE", "https://api.example/api/v2/posts/" + set.getId() + "?auth_token=" + SharedPreferencesManager.getAuthToken()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    if (e != null)
                                        e.printStackTrace();
                                    if (result != null) {
                                        System.out.println(result.toString());
                                        // Removal is by object and happens only when a response
                                        // body arrives, so a failed request leaves the card in
                                        // place.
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

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image view's drawing cache is built so that its current bitmap can be handed
                // to the share helper.
                holder.imageView.buildDrawingCache();
                Helper.shareToSocial(holder.imageView.getDrawingCache(), activity);
            }
        });

        // A new dialog is built and inflated on every bind. The fields below are all looked up
        // from this latest instance.
        commentdialog = new Dialog(activity, R.style.full_screen_dialog);
        commentdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentdialog.setContentView(R.layout.fragment_comment);

        Helper.SetupUI(commentdialog.findViewById(R.id.fragment_comment_linear_parent), activity, false);

        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the holder's current adapter position at click time, so the index still
                // matches sets after earlier removals.
                commentHandler(holder.getAdapterPosition());
            }
        });

        mentionlist = (ListView) commentdialog.findViewById(R.id.fragment_comment_mention_listview);
        mentionAdaptor = new MentionsAdapter(activity, suggProfs);
        mentionlist.setAdapter(mentionAdaptor);

        mentionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the picked profile so its id can be sent with the comment, inserts it
                // into the field, then hides and empties the suggestions.
                mentionedProfile.add(suggProfs.get(position));
                content.insertMention(suggProfs.get(position));
                mentionAdaptor.set_suggestion(suggProfs);
                displaySuggestions(false);
                content.requestFocus();
                suggProfs.clear();
                mentionAdaptor.notifyDataSetChanged();
            }
        });

        content = (MentionsEditText) commentdialog.findViewById(R.id.fragment_comment_content);
        WordTokenizerConfig.Builder config = new WordTokenizerConfig.Builder();
        // The tokenizer gets a threshold of 40 and is limited to one keyword per query token.
        config.setThreshold(40);
        config.setMaxNumKeywords(1);
        content.setTokenizer(new WordTokenizer(config.build()));

        // Registering this adapter sends tokens typed in the field to onQueryReceived, and
        // visibility changes to displaySuggestions.
        content.setQueryTokenReceiver(this);
        content.setSuggestionsVisibilityManager(this);
    }

    @Override
    public int getItemCount() {
        // An adapter built with a null list shows no rows instead of failing.
        return sets != null ? sets.size() : 0;
    }

    @Override
    public List<String> onQueryReceived(@NonNull final QueryToken queryToken) {

        List<String> buckets = Arrays.asList(BUCKET);
        suggProfs.clear();
        mentionAdaptor.notifyDataSetChanged();
        // The keyword is lowercased and appended to the query string as is, together with the auth
        // token.
        String url = "https://api.example/api/v2/clients/search_mention?q=" + queryToken.getKeywords().toLowerCase() + "&auth_token=" + SharedPreferencesManager.getAuthToken();
        Ion.with(activity).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    e.printStackTrace();
                    System.out.println("failed to load suggestion list");
                }
                if (result == null) {
                    System.out.println("failed to load suggestion list");
                } else {
                    if (result != null) {
                        System.out.println(result);

                        // Cleared again inside the callback, so if searches overlap the list holds
                        // only the entries of the response being handled.
                        suggProfs.clear();
                        JsonArray suggestions = result.getAsJsonArray("clients");
                        // A response without a clients array leaves the list empty, because the
                        // loop condition checks for null before reading the size.
                        for (int i = 0; suggestions != null && i < suggestions.size(); i++) {
                            JsonObject suggestion = suggestions.get(i).getAsJsonObject();
                            String avatar = null;
                            // A JSON null avatar leaves avatar as Java null for the Profile.
                            if (!suggestion.get("avatar").isJsonNull())
                                avatar = suggestion.get("avatar").getAsString();
                            // Skips a client whose id is already listed with store flag false, so
                            // a duplicate in one response is added only once.
                            if (isNotListed(suggProfs, suggestion.get("id").getAsInt(), false)) {
                                Profile p = new Profile(suggestion.get("username").getAsString(), suggestion.get("id").getAsInt(), false,
                                        avatar, true);
                                suggProfs.add(p);
                            }
                        }
                        flag = true;
                        mentionAdaptor.notifyDataSetChanged();
                        SuggestionsResult res = new SuggestionsResult(queryToken, suggProfs);
                        // Feeds its own results straight into the SuggestionsResultListener
                        // method, tagged with the single bucket.
                        onReceiveSuggestionsResult(res, BUCKET);
                    }
                }
            }
        });

        return buckets;
    }

    @Override
    public void onReceiveSuggestionsResult(@NonNull SuggestionsResult result, @NonNull String bucket) {
        List<? extends Suggestible> suggestions = result.getSuggestions();
        mentionAdaptor.set_suggestion(result.getSuggestions());
        mentionAdaptor.notifyDataSetChanged();
        // The list shows only when there is at least one suggestion and the field contains an @
        // somewhere. For example, "hi @jo" with two matches shows the list, but once the @ is
        // deleted the same matches stay hidden.
        boolean display = suggestions != null && suggestions.size() > 0 && content.getText().toString().contains("@");
        displaySuggestions(display);
    }

    @Override
    public boolean isDisplayingSuggestions() {
        // Visibility of the list view is the only record of whether suggestions are showing.
        return mentionlist.getVisibility() == View.VISIBLE;
    }

    @Override
    public void displaySuggestions(boolean display) {
        if (display) {
            mentionlist.setVisibility(View.VISIBLE);
        } else {
            mentionlist.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after at least one onBindViewHolder, which creates commentdialog, content,
     * mentionlist and mentionAdaptor. Each call rewires the dialog and starts again from page one
     * for the collage at the given position.
     */
    public void commentHandler(int position) {

        pos = position;
        System.out.println("pos = " + pos);

        Helper.SetupUI(commentdialog.findViewById(R.id.fragment_comment_linear_parent), activity, false);

        content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == -4) {
                    send.performClick();
                }
                // Aligns the field left when the device's display language name is English and
                // right otherwise. Returning false lets the editor's default handling go on.
                if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("English"))
                    content.setGravity(Gravity.LEFT);
                else
                    content.setGravity(Gravity.RIGHT);
                return false;
            }
        });

        TextView titleMond = (TextView) commentdialog.findViewById(R.id.fragment_comment_title_mond);
        titleMond.setTypeface(DataPresenter.getMyriadProRegular(activity));

        LinearLayout back = (LinearLayout) commentdialog.findViewById(R.id.fragment_comment_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the shared list on close means the next dialog never shows comments
                // from another collage.
                comments.clear();
                System.out.println("Close Pressed");
                commentdialog.dismiss();
            }
        });

        listView = (SwipeMenuListView) commentdialog.findViewById(R.id.fragment_comment_listview);
        Helper.SetupUI(listView, activity, false);


        // The spinner footer stays while more pages may exist, and the reload footer takes its
        // place when a page fails to load.
        progressView = LayoutInflater.from(activity).inflate(R.layout.load_more_spinner, null);
        reloadLayout = LayoutInflater.from(activity).inflate(R.layout.reload_layout_more, null);

        listView.addFooterView(progressView);

        // A new CommentAdapter is built over the same shared list, so later adds appear once
        // notifyDataSetChanged is called.
        comments.clear();
        commentAdapter = new CommentAdapter(activity, comments, commentdialog);
        listView.setAdapter(commentAdapter);

        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the reload footer back to the spinner and asks again for the next page,
                // counting pages of ten. With 20 comments loaded it asks for page 3, and with 25
                // it also asks for page 3 because of integer division.
                listView.removeFooterView(reloadLayout);
                listView.addFooterView(progressView);
                loadMoreHandler(comments.size() / 10 + 1);
            }
        });

        // Reset before the first page so the scroll listener can page again after an earlier
        // collage reached its end.
        comment_end = false;
        // Loads the first page of comments for sets.get(pos).
        loadMoreHandler(1);

        listViewOptionCreator();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the visible rows end exactly at the number of loaded comments. It
                // fetches only when at least one full page of ten is loaded, no load is running
                // and the end has not been reached. isLoading is set here and cleared in
                // loadMoreHandler's callback.
                if (firstVisibleItem + visibleItemCount == comments.size()) {
                    if (comments.size() >= 10 && !isLoading && !comment_end) {
                        isLoading = true;
                        loadMoreHandler(comments.size() / 10 + 1);
                    }
                }
            }
        });

        // submitComment assigns send, which the editor listener set above calls. That listener
        // only runs after this line, so send is set by then.
        submitComment();
        SwipeMenuHandler();
        commentdialog.show();
        // The full-screen layout is applied to the window after show.
        commentdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Rows whose view type is 1 get a red Delete item, and all others get a blue Reply item, each
     * 80 dp wide. SwipeMenuHandler relies on each menu holding one item at index 0.
     */
    public void listViewOptionCreator() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                System.out.println(menu.getViewType());
                if (menu.getViewType() == 1) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    deleteItem.setWidth((int) Helper.convertDpToPixel(80f, activity));
                    deleteItem.setTitle("Delete");
                    deleteItem.setTitleSize(12);
                    deleteItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(deleteItem);
                } else {
                    SwipeMenuItem replyItem = new SwipeMenuItem(activity);
                    replyItem.setBackground(new ColorDrawable(Color.rgb(0x1C, 0x84, 0xF7)));
                    replyItem.setWidth((int) Helper.convertDpToPixel(80f, activity));
                    replyItem.setTitle("Reply");
                    replyItem.setTitleSize(12);
                    replyItem.setTitleColor(Color.WHITE);

                    // add to menu
                    menu.addMenuItem(replyItem);
                }
            }
        };


        listView.setMenuCreator(creator);
        listView.setCloseInterpolator(new BounceInterpolator());
    }

    public void loadMoreHandler(int pageNum) {
        // The request path is built from the website_addr string resource, the post id at pos and
        // the page number, with the auth token added to the real request.
        System.out.println(activity.getResources().getString(R.string.website_addr) + "/api/v3/posts/" + sets.get(pos).getId() + "/comments?page=" + pageNum);
        Ion.with(activity).load(activity.getResources().getString(R.string.website_addr) + "/api/v3/posts/" + sets.get(pos).getId() + "/comments?page=" + pageNum + "&auth_token=" + SharedPreferencesManager.getAuthToken()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {

                if (result != null) {
                    System.out.println(result.toString());
                }
                if (e != null) {
                    e.printStackTrace();
                    // isLoading is cleared on failure as well as success. Otherwise the scroll
                    // listener would never request again.
                    isLoading = false;
                    // On failure the spinner is swapped for the reload footer, whose click retries
                    // the same page.
                    listView.addFooterView(reloadLayout);
                    listView.removeFooterView(progressView);
                } else {
                    isLoading = false;
                    try {
                        // Gson's result is turned back into a string and parsed again with
                        // org.json before reading the comments array.
                        JSONObject jobj = new JSONObject(result.toString());
                        System.out.println(jobj.toString());
                        JSONArray commentJsonArray = jobj.getJSONArray("comments");
                        // A page with fewer than ten comments marks the end and drops the spinner.
                        // A full page leaves both in place for the next scroll.
                        if (commentJsonArray.length() < 10) {
                            comment_end = true;
                            listView.removeFooterView(progressView);
                        }
                        for (int i = 0; i < commentJsonArray.length(); i++) {
                            jobj = commentJsonArray.getJSONObject(i);
                            // A comment without an id key is stored with a null id. The other
                            // fields are read with getInt and getString, which throw if missing
                            // and send control to the catch below.
                            Integer id = null;
                            if (jobj.has("id")) {
                                id = jobj.getInt("id");
                            }
                            comments.add(new Comment(id, jobj.getInt("commenter_id"), jobj.getString("content"), jobj.getString("commenter"), jobj.getString("commenter_u"), jobj.getString("date")));
                        }
                        commentAdapter.notifyDataSetChanged();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Wires the send button of the current dialog. Sending adds the comment locally at once, then
     * posts it, and the callback confirms or withdraws it.
     */
    public void submitComment() {
        send = (Button) commentdialog.findViewById(R.id.fragment_commment_send);
        Helper.SetupUI(send, activity, false);
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == -4) {
                    send.performClick();
                }
                return false;
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing, and a logged-out user gets a sign-in prompt instead
                // of a post.
                if (content.getText().length() != 0) {

                    if (!Helper.isLogin()) {
                        Helper.ShowDialog(activity.getResources().getString(R.string.need_sign_in), activity);
                    } else {

                        System.out.println("adapter size" + mentionAdaptor.getCount());

                        // A picked profile's id is sent only if "@username" still appears in the
                        // text, compared in lower case. For example, with picks ann (7) and bob
                        // (9) and the text "hi @Ann", the list becomes "7," and then "7". The same
                        // profile picked twice is listed twice.
                        String mentionedIds = "";
                        for (int i = 0; i < mentionedProfile.size(); i++) {
                            System.out.println("@" + mentionedProfile.get(i).getUsername() + "***");
                            System.out.println(content.getText().toString().toLowerCase().contains("@" + mentionedProfile.get(i).getUsername()));
                            System.out.println(content.getText().toString());
                            if (content.getText().toString().toLowerCase().contains("@" + mentionedProfile.get(i).getUsername().toLowerCase()))
                                mentionedIds += (mentionedProfile.get(i).getId() + ",");
                        }
                        // Drops the trailing comma. When nothing matched, the string stays empty.
                        if (!mentionedIds.isEmpty())
                            mentionedIds = mentionedIds.substring(0, mentionedIds.length() - 1);

                        System.out.println(mentionedIds);
                        // Cleared whether or not any id matched, so mentions never carry over to
                        // the next comment.
                        mentionedProfile.clear();

                        // The local timestamp is in GMT with a numeric zone offset, written as
                        // +0000.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String cDateTime = dateFormat.format(new Date(System.currentTimeMillis()));

                        // Id 0 marks a comment the server has not yet confirmed. The callback
                        // below and the swipe delete both check for it. The commenter names are
                        // placeholders for the current user.
                        final Comment comment = new Comment(0, SharedPreferencesManager.getProfileID(), content.getText().toString(), "me", "me", cDateTime);
                        // Inserted at index 0 so the new comment appears at the top of the list.
                        comments.add(0, comment);
                        listViewOptionCreator();
                        commentAdapter.notifyDataSetChanged();
                        // The text is taken before the field is cleared at the end of this block,
                        // and the request is still pending when the field is cleared.
                        String cont = content.getText().toString();
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("content", cont);
                        jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                        jsonObject.addProperty("commentable_id", sets.get(pos).getId());
                        jsonObject.addProperty("mentioned_ids", mentionedIds);

                        // Only prints the values being posted. The real request below sends them
                        // in a JSON body.
                        System.out.println("https://api.example/api/v1/comments/post?commentable_id=" + sets.get(pos).getId() + "&content=" + cont + "&mentioned_ids=" + mentionedIds);
                        // The post waits up to 8000 ms before the callback receives an exception.
                        Ion.with(activity).load("https://api.example/api/v1/comments/post").setTimeout(8000).setJsonObjectBody(jsonObject).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e != null) {
                                    e.printStackTrace();
                                    System.out.println("Inja error shod");
                                }
                                if (result != null) {
                                    System.out.println(result.toString());
                                    // The server id replaces 0 only when the response reports
                                    // status true. Any other outcome leaves 0 for the check below.
                                    if (result.get("status").getAsBoolean())
                                        comment.setId(result.get("id").getAsInt());
                                }
                                // Not stored by the server: the comment shown as sent is taken back.
                                if (comment.getId() == 0) {
                                    comments.remove(comment);
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        content.setText("");
                    }
                }
            }
        });
    }

    /**
     * Handles the single swipe item at index 0. On rows of view type 1 it deletes the comment
     * after confirmation, and on other rows it starts a reply that mentions the commenter.
     */
    public void SwipeMenuHandler() {

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        if (menu.getViewType() == 1) {
                            new MaterialDialog.Builder(activity).content(activity.getResources().getString(R.string.delete_comment_question)).theme(Theme.LIGHT)
                                    .cancelable(false).positiveText(R.string.yes).negativeText(R.string.no).callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);

                                    // A comment with a server id is removed only after the DELETE
                                    // request returns a body. A comment still at id 0 was never
                                    // stored, so it is removed locally with no request.
                                    if (comments.get(position).getId() != 0) {
                                        Ion.with(activity).load("DELETE", activity.getResources().getString(R.string.website_addr) + "/api/v1/comments/" + comments.get(position).getId() + "?auth_token=" + SharedPreferencesManager.getAuthToken()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                                            @Override
                                            public void onCompleted(Exception e, JsonObject result) {
                                                System.out.println("call back");
                                                if (e != null)
                                                    e.printStackTrace();
                                                if (result != null) {
                                                    System.out.println(result.toString());
                                                    comments.remove(position);
                                                    commentAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    } else {
                                        comments.remove(position);
                                        commentAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }
                            }).show();
                        } else {
                            System.out.println("Hello!");
                            // Replies only if the commenter is not already among the picked
                            // mentions, so swiping Reply twice on the same author does not add
                            // them twice.
                            if (isNotListed(mentionedProfile, comments.get(position).getCommenterId(), false)) {
                                Profile profile = new Profile(comments.get(position).getCommenter_u(), comments.get(position).getCommenterId(), false);
                                // Appends text and moves the cursor to the end so that
                                // insertMention acts at the end of the draft.
                                content.append(" t");
                                content.setSelection(content.getText().length());
                                content.insertMention(profile);
                                // Added to the picked mentions so its id is sent when the
                                // comment's text still contains the mention.
                                mentionedProfile.add(profile);
                                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Forces the soft keyboard open so the user can type the reply at
                                // once.
                                inputMethodManager.toggleSoftInputFromWindow(commentdialog.findViewById(R.id.fragment_comment_linear_parent).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            }
                        }
                        break;
                }
                return false;
            }
        });

    }

    // true when no profile with this id and store flag is in the list
    public boolean isNotListed(ArrayList<Profile> profiles, int id, boolean isStore) {
        // A profile matches only if both its id and its store flag are equal to the arguments.
        // With a list holding id 5 and store false, the call (5, false) returns false and the call
        // (5, true) returns true. An empty list always returns true.
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getId() == id && profiles.get(i).isStore() == isStore)
                return false;
        }
        return true;
    }
}
