/*
 * Shows a paged feed of posts for an optional tag, with pull-to-refresh and endless scrolling,
 * plus a full-screen dialog where the comments of one chosen post are read, written, deleted and
 * answered with @mentions. loadMoreHandler fetches pages of ten posts into the discounts list
 * behind showOffersAdapter and swaps the list footer between a spinner and a reload row; a 401
 * reply starts a background sign-in with the stored credentials. commentHandler points the dialog
 * at an index into discounts, loadMore pages that post's comments into the comments list, and
 * submitComment posts a new comment at once with the ids gathered in mentionedProfile. Mention
 * suggestions go from the tokenizer to onQueryReceived, then onReceiveSuggestionsResult, then the
 * mention list. The dialog and its mention widgets are built in onCreateView, so that must run
 * before commentHandler.
 */
package fragment;

import adapter.CommentAdapter;
import adapter.MentionsAdapter;
import adapter.ShowOffersAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.koushikdutta.ion.Response;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;
import com.ixdatra.ixdatra.ixdatra_native_android.SliderIntroduceUs;

import helper.DataPresenter;
import helper.Helper;
import helper.SharedPreferencesManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import model.Comment;
import model.Discount;
import model.Profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowOffersFragment extends Fragment implements QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager {
    /**
     * Bucket name returned by onQueryReceived and passed again with the async result, so both ends
     * of the suggestion exchange use the same bucket.
     */
    private static final String BUCKET = "people-network";
    View view;
    Activity activity;
    ShowOffersAdapter showOffersAdapter;
    /**
     * Blocks the scroll listener from asking for another feed page while a request is running;
     * loadMoreHandler sets it and each handled response clears it.
     */
    boolean isLoading = false;
    /**
     * Becomes true once a feed page holds fewer than ten posts, which stops further paging; a
     * request for page 1 sets it back to false.
     */
    boolean discount_end = false;
    /**
     * Being static, this flag and the next are shared by every instance of this fragment, not kept
     * per post or per instance.
     */
    static boolean comment_end = false;
    static boolean commentsLoading = false;
    /**
     * True during a swipe refresh and cleared after a successful parse; onCreateView checks it so
     * it does not add the spinner footer while a refresh is still running.
     */
    boolean pulltorefresh = false;
    /**
     * progressView and reloadLayout are the feed footers; progress and reload are the comment list
     * footers and are inflated again each time commentHandler runs.
     */
    View progressView, reload, progress, reloadLayout;
    ListView listView, mentionlist;
    SwipeRefreshLayout swipecontainer;
    CommentAdapter commentAdapter;
    MentionsAdapter mentionAdaptor;
    MentionsEditText content;
    Button send;
    Dialog commentdialog;
    SwipeMenuListView CommentlistView;

    /**
     * Set in onStart and when the fragment is shown again; onHiddenChanged subtracts it from the
     * current time to get timeSpent.
     */
    long enteringTime;
    int unread;
    String type;
    long timeSpent = 0;

    /**
     * Backing list of showOffersAdapter; the next page number is taken from its size, so it must
     * only grow in whole pages of ten.
     */
    ArrayList<Discount> discounts = new ArrayList<>();
    /**
     * Comments of the post at pos; it backs commentAdapter and is cleared when the dialog opens or
     * closes through the back row.
     */
    ArrayList<model.Comment> comments = new ArrayList<>();
    /**
     * Current mention suggestions, shared with mentionAdaptor; it is cleared before each query and
     * after a pick.
     */
    ArrayList<Profile> suggProfs = new ArrayList<>();
    /**
     * Profiles picked as mentions while a comment is typed; send reads it to build mentioned_ids
     * and then empties it.
     */
    ArrayList<Profile> mentionedProfile = new ArrayList<>();

    boolean flag = false;

    /**
     * Empties the feed and loads page 1 again; loadMoreHandler(1) resets discount_end, and the
     * spinner footer is taken off first so it is not attached twice.
     */
    public void refresh() {
        discounts.clear();
        showOffersAdapter.notifyDataSetChanged();
        listView.removeFooterView(progressView);
        loadMoreHandler(1);
    }

    /**
     * Type is stored in the field and in the arguments Bundle; only the arguments survive when the
     * system recreates the fragment, and onCreateView reads them back.
     */
    public static ShowOffersFragment newInstance(String type) {
        ShowOffersFragment fragment = new ShowOffersFragment();
        fragment.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments win over the field, so a recreated fragment gets its tag back.
        if (getArguments() != null)
            type = getArguments().getString("type");

        view = inflater.inflate(R.layout.fragment_show_offers, container, false);

        swipecontainer = ((SwipeRefreshLayout) view.findViewById(R.id.fragment_show_offers_swipeContainer));

        TextView titleTag = (TextView) view.findViewById(R.id.fragment_show_offers_title_tag);
        // Uses the activity stored in onAttach, which runs before onCreateView.
        titleTag.setTypeface(DataPresenter.getMyriadProLight(activity));
        TextView titleMond = (TextView) view.findViewById(R.id.fragment_show_offers_title_mond);
        titleMond.setTypeface(DataPresenter.getMyriadProRegular(activity));

        listView = (ListView) view.findViewById(R.id.fragment_show_offers_list);
        // Footer views are inflated with no parent and are added and removed as loading state
        // changes.
        progressView = inflater.inflate(R.layout.load_more_spinner, null);
        reloadLayout = inflater.inflate(R.layout.reload_layout_more, null);

        // Opening notifications hides the unread badge before switching fragments through
        // MainActivity's navigation handler.
        view.findViewById(R.id.fragment_show_offers_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.fragment_show_offers_notif_count).setVisibility(View.GONE);
                ((MainActivity) activity).getNavigationHandler().changeFragment(new NotificationPageFragment());
            }
        });
        // The action bar is shown only for the untagged feed, where type is null or empty.
        if (type == null || type.isEmpty()) {
            view.findViewById(R.id.fragment_show_offers_actionbar).setVisibility(View.VISIBLE);
        }
        // The spinner footer goes on before setAdapter below unless every page is already loaded
        // or a refresh is running.
        if (!discount_end && !pulltorefresh) {
            listView.addFooterView(progressView);
        }
        // Does the same work as refresh, but also raises pulltorefresh so a recreated view skips
        // the spinner footer until the reload finishes.
        swipecontainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pulltorefresh = true;
                discounts.clear();
                showOffersAdapter.notifyDataSetChanged();
                listView.removeFooterView(progressView);
                loadMoreHandler(1);
            }
        });
        swipecontainer.setColorSchemeResources(android.R.color.holo_blue_dark);
        // Sets the value passed to the adapter: 1.0 only when type is non-null and empty, so ""
        // gives 1.0 while null or "/following" gives 1.4.
        double div;
        if (type != null && type.isEmpty())
            div = 1.0;
        else
            div = 1.4;
        showOffersAdapter = new ShowOffersAdapter(activity, discounts, div, ShowOffersFragment.this);
        listView.setAdapter(showOffersAdapter);
        // Fetches only when nothing is loaded yet; when the view is recreated and posts are still
        // in discounts, they are reused without a new request.
        if (discounts.size() == 0)
            loadMoreHandler(1);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row index reaches the post count. Example: 20 posts,
                // first visible 15, 5 visible, so 15 + 5 = 20 and page 20 / 10 + 1 = 3 is
                // requested. The size >= 10 check skips paging after a short first page.
                if (firstVisibleItem + visibleItemCount == discounts.size() && discounts.size() >= 10 && !isLoading && !discount_end) {
                    // Removing before adding keeps a single spinner footer at the end of the list.
                    listView.removeFooterView(progressView);
                    listView.addFooterView(progressView);
                    loadMoreHandler((discounts.size() / 10) + 1);
                }
            }
        });
        // Tapping the reload row swaps it for the spinner and asks again for the page that failed,
        // worked out from the current post count the same way as the scroll listener.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.removeFooterView(reloadLayout);
                listView.addFooterView(progressView);
                loadMoreHandler((discounts.size() / 10) + 1);
            }
        });

        // The comment dialog is built once per view and reused for every post; commentHandler
        // wires it for the chosen post each time.
        commentdialog = new Dialog(activity, R.style.full_screen_dialog);
        commentdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentdialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.fragment_comment, null, false));

        Helper.SetupUI(commentdialog.findViewById(R.id.fragment_comment_linear_parent), activity, false);
        mentionlist = (ListView) commentdialog.findViewById(R.id.fragment_comment_mention_listview);
        mentionAdaptor = new MentionsAdapter(activity, suggProfs);
        mentionlist.setAdapter(mentionAdaptor);
        // A picked suggestion is recorded for mentioned_ids, inserted as a mention span, and the
        // list is hidden and emptied so it does not show for the next word.
        mentionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
        // Query tokens are limited to one keyword; the tokenizer hands them to onQueryReceived,
        // and list visibility goes through this fragment's SuggestionsVisibilityManager methods.
        WordTokenizerConfig.Builder config = new WordTokenizerConfig.Builder();
        config.setThreshold(40);
        config.setMaxNumKeywords(1);
        content.setTokenizer(new WordTokenizer(config.build()));
        content.setQueryTokenReceiver(this);
        content.setSuggestionsVisibilityManager(this);

        return view;
    }

    /**
     * Requests one feed page and appends its posts to discounts. isLoading is raised first so
     * scrolling cannot start a second request for the same page.
     */
    void loadMoreHandler(final int pageNum) {
        isLoading = true;
        if (pageNum == 1)
            discount_end = false;
        // Hides the empty-state view while loading; the callback shows it again if the result is
        // still empty.
        view.findViewById(R.id.fragment_show_offers_not_yet).setVisibility(View.GONE);
        String url = null;
        try {
            // The tag is URL-encoded as UTF-8, and a null type sends an empty tag, which gives the
            // untagged feed.
            url = activity.getResources().getString(R.string.website_addr) + "/api/v4/posts?page=" + pageNum + "&auth_token=" + SharedPreferencesManager.getAuthToken() + "&tag=" + (type == null ? "" : URLEncoder.encode(type, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An 8 second timeout; the body is read as a string together with the response so the HTTP
        // status code can be checked.
        Ion.with(activity).load(url).
                setTimeout(8000).
                asString().
                withResponse().
                setCallback(new FutureCallback<Response<String>>() {
                    public void onCompleted(Exception e, Response<String> response) {
                        // On a network error or timeout the spinner is replaced by the reload row
                        // and isLoading is cleared, so a tap can retry.
                        if (e != null) {
                            e.printStackTrace();
                            Helper.reportError("ShowOffersTimeOut");
                            isLoading = false;
                            listView.removeFooterView(progressView);
                            listView.addFooterView(reloadLayout);
                            swipecontainer.setRefreshing(false);
                        } else {
                            // A 401 starts a background sign-in that stores a new token for later
                            // requests; the body of this reply is still parsed below and this page
                            // is not requested again here.
                            if (response.getHeaders().code() == 401) {
                                System.out.println("Login Failed");
                                login();
                            }
                            try {
                                JSONArray posts = new JSONArray(response.getResult());
                                // A page of fewer than ten posts marks the end. Example: 7 posts
                                // sets discount_end and removes the spinner; exactly 10 allows one
                                // more request, which may come back empty.
                                if (posts.length() < 10) {
                                    discount_end = true;
                                    listView.removeFooterView(progressView);
                                }
                                for (int i = 0; i < posts.length(); i++) {
                                    JSONObject jsonObject = posts.getJSONObject(i);
                                    // Optional fields stay null, or "" for tag and poster_type,
                                    // when the JSON value is missing or null; the server's
                                    // published_at fills start_time while published_at itself
                                    // stays null.
                                    Integer percentage = null, poster_id = null;
                                    String description = null, title = null, published_at = null, start_time = null, expire_time = null, tag = "", poster_type = "";
                                    if (!jsonObject.isNull("poster_id")) {
                                        poster_id = jsonObject.getInt("poster_id");
                                    }
                                    if (!jsonObject.isNull("desc")) {
                                        description = jsonObject.getString("desc");
                                    }
                                    if (!jsonObject.isNull("title")) {
                                        title = jsonObject.getString("title");
                                    }
                                    if (!jsonObject.isNull("tag")) {
                                        tag = jsonObject.getString("tag");
                                    }
                                    if (!jsonObject.isNull("percentage")) {
                                        percentage = jsonObject.getInt("percentage");
                                    }
                                    if (!jsonObject.isNull("published_at")) {
                                        start_time = jsonObject.getString("published_at");
                                    }
                                    if (!jsonObject.isNull("expire_time")) {
                                        expire_time = jsonObject.getString("expire_time");
                                    }
                                    if (!jsonObject.isNull("poster_type")) {
                                        poster_type = jsonObject.getString("poster_type");
                                    }
                                    // id, poster_name, logo, photo, liked and likes are read
                                    // without null checks; if one is missing a JSONException goes
                                    // to the catch below, and posts already added from this page
                                    // stay in the list.
                                    discounts.add(new Discount(jsonObject.getInt("id"),
                                            poster_id,
                                            percentage,
                                            description,
                                            jsonObject.getString("poster_name"),
                                            jsonObject.getString("logo"),
                                            jsonObject.getString("photo"),
                                            title,
                                            published_at,
                                            start_time,
                                            expire_time,
                                            tag,
                                            poster_type,
                                            jsonObject.getBoolean("liked"),
                                            jsonObject.getInt("likes")
                                    ));

                                    // The comment count goes on the post just appended, which is
                                    // the last item in discounts.
                                    if (!jsonObject.isNull("comments_count"))
                                        discounts.get(discounts.size() -1).setComment_count(jsonObject.getInt("comments_count"));

                                }
                                // isLoading is cleared only after the adapter is notified, so a
                                // scroll event during the notify cannot request the next page
                                // early.
                                showOffersAdapter.notifyDataSetChanged();
                                isLoading = false;
                                swipecontainer.setRefreshing(false);
                                pulltorefresh = false;
                            } catch (JSONException e1) {
                                // A parse failure is handled like a network failure, showing the
                                // reload row so the same page can be tried again.
                                e1.printStackTrace();
                                isLoading = false;
                                listView.removeFooterView(progressView);
                                listView.addFooterView(reloadLayout);
                                swipecontainer.setRefreshing(false);
                            }
                            // Runs after both success and parse failure, showing the empty-state
                            // view only for the "/following" tag when no post is loaded.
                            if (discounts.isEmpty() && type != null && type.equals("/following")) {
                                view.findViewById(R.id.fragment_show_offers_not_yet).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });


    }

    /**
     * Signs in again with the stored email and password while a progress dialog blocks the screen;
     * on success the new token, email and profile id are saved for later requests.
     */
    private void login() {

        final MaterialDialog materialDialogProgress = Helper.showProgressDialog(activity);

        JsonObject json = new JsonObject();
        json.addProperty("email", SharedPreferencesManager.getEmail());
        json.addProperty("password", SharedPreferencesManager.getPassword());

        Ion.with(activity).load(activity.getResources().getString(R.string.website_addr) + "/api/v2/clients/sign_in").
                setJsonObjectBody(json).
                asJsonObject().
                setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        materialDialogProgress.dismiss();
                        // The error is only logged; the null check on result below decides what
                        // happens next.
                        if (e != null) {
                            e.printStackTrace();
                        }
                        if (result == null) {
                            System.out.println("result null");
                        } else {
                            // A reply with success false shows a message and ends the session
                            // through logout; this expects the success key to be present.
                            if (!result.get("success").getAsBoolean()) {
                                Helper.ShowDialog("Something went wrong, Please Sign in again!", activity);
                                logout();
                            } else {
                                SharedPreferencesManager.setAuthToken(result.get("auth_token").getAsString());
                                SharedPreferencesManager.setEmail(result.get("email").getAsString());
                                SharedPreferencesManager.setProfileID(result.get("id").getAsInt());
                            }
                        }
                    }
                });
    }

    /**
     * Clears the stored token, password, email and profile id (-1 means none), empties the
     * navigation stack, then opens the intro screen and finishes the host activity.
     */
    private void logout() {
        SharedPreferencesManager.setAuthToken("");
        SharedPreferencesManager.setPassword("");
        SharedPreferencesManager.setEmail("");
        SharedPreferencesManager.setProfileID(-1);
        ((MainActivity) activity).getNavigationHandler().clear();
        startActivity(new Intent(activity, SliderIntroduceUs.class));
        activity.finish();
    }

    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
        // Spyglass expects the buckets to be returned at once; the suggestions for this bucket
        // arrive later through the callback, which calls onReceiveSuggestionsResult.
        List<String> buckets = Arrays.asList(BUCKET);
        // Old suggestions are dropped right away so the list does not show stale names while the
        // search runs.
        suggProfs.clear();
        mentionAdaptor.notifyDataSetChanged();
        String url = "https://backend.example/api/v2/clients/search_mention" + "?q=" + queryToken.getKeywords().toLowerCase() +
                "&auth_token=" + SharedPreferencesManager.getAuthToken();
        Ion.with(activity)
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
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
                                suggProfs.clear();
                                // The loop condition checks that the clients array exists, so a
                                // reply without it adds nothing and hides the list.
                                JsonArray suggestions = result.getAsJsonArray("clients");

                                for (int i = 0; suggestions != null && i < suggestions.size(); i++) {
                                    JsonObject suggestion = suggestions.get(i).getAsJsonObject();
                                    String avatar = null;
                                    // A JSON null avatar stays null and is passed to Profile as
                                    // such.
                                    if (!suggestion.get("avatar").isJsonNull()) {
                                        avatar = suggestion.get("avatar").getAsString();
                                    }

                                    // Skips duplicate ids among non-store profiles. Example: a
                                    // reply listing id 7 twice adds one profile for 7.
                                    if (isNotListed(suggProfs, suggestion.get("id").getAsInt(), false)) {
                                        Profile p = new Profile(suggestion.get("username").getAsString(),
                                                suggestion.get("id").getAsInt(), false, avatar, true);
                                        suggProfs.add(p);
                                    }
                                }
                                flag = true;
                                mentionAdaptor.notifyDataSetChanged();
                                // The filled list is wrapped with the query it answers and handed
                                // on directly, on the same path a Spyglass result takes.
                                SuggestionsResult res = new SuggestionsResult(queryToken, suggProfs);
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
        displaySuggestions(suggestions != null && suggestions.size() > 0 && content.getText().toString().contains("@"));
    }

    @Override
    public boolean isDisplayingSuggestions() {
        // Visibility of the mention list is the only state kept for whether suggestions are
        // displayed.
        return mentionlist.getVisibility() == View.VISIBLE;
    }

    @Override
    public void displaySuggestions(boolean display) {
        // GONE rather than INVISIBLE, so the hidden list takes no layout space.
        if (display)
            mentionlist.setVisibility(View.VISIBLE);
        else
            mentionlist.setVisibility(View.GONE);
    }

    /**
     * Index into discounts of the post whose comments are open; loadMore and submitComment read it
     * to get the post id.
     */
    int pos = 0;

    /**
     * Opens the shared comment dialog for discounts.get(position), rewiring its listeners, footers
     * and adapter each time, since each setter replaces the listener set for the previous post.
     */
    public void commentHandler(int position) {

        pos = position;
        System.out.println("pos = " + pos);

        Helper.SetupUI(commentdialog.findViewById(R.id.fragment_comment_linear_parent), activity, false);

        content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // -4 is the action code that triggers sending
                if (actionId == -4) {
                    send.performClick();
                }
                // Text gravity follows the device language on each editor action: English display
                // language aligns left, any other aligns right.
                if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("English")) {
                    content.setGravity(Gravity.LEFT);
                } else {
                    content.setGravity(Gravity.RIGHT);
                }
                return false;
            }
        });
        TextView titleMond = (TextView) commentdialog.findViewById(R.id.fragment_comment_title_mond);
        titleMond.setTypeface(DataPresenter.getMyriadProRegular(activity));

        LinearLayout back = (LinearLayout) commentdialog.findViewById(R.id.fragment_comment_back);
        // The back row empties the comments so the next post's dialog does not start with old
        // rows.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comments.clear();
                System.out.println("Close Pressed");
                commentdialog.dismiss();
            }
        });
        CommentlistView = (SwipeMenuListView) commentdialog.findViewById(R.id.fragment_comment_listview);
        Helper.SetupUI(CommentlistView, activity, false);
        // The dialog can also be closed with the system back key, so the last post's comments
        // and footers are dropped here.
        comments.clear();
        // Footers from the previous open are removed before new ones are inflated; the reload
        // listener below is bound to the new reload view.
        CommentlistView.removeFooterView(progress);
        CommentlistView.removeFooterView(reload);
        progress = LayoutInflater.from(activity).inflate(R.layout.load_more_spinner, null);
        reload = LayoutInflater.from(activity).inflate(R.layout.reload_layout_more, null);
        CommentlistView.addFooterView(progress);
        // A new adapter is built for each opening over the shared comments list and this dialog.
        commentAdapter = new CommentAdapter(activity, comments, commentdialog);
        CommentlistView.setAdapter(commentAdapter);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentlistView.removeFooterView(reload);
                CommentlistView.addFooterView(progress);
                // Retries the page after the last full one. Example: 20 comments loaded gives page
                // 3.
                loadMore((comments.size() / 10) + 1);
            }
        });

        // comment_end is reset before page 1 so the new post can page even if the last post
        // reached its end; page 1 does not raise commentsLoading.
        comment_end = false;
        loadMore(1);
        listViewOptionCreator();

        CommentlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same trigger and page math as the feed listener; commentsLoading is raised here
                // and cleared in loadMore's callback, which prevents duplicate page requests while
                // scrolling.
                if (firstVisibleItem + visibleItemCount == comments.size() && comments.size() >= 10 && !commentsLoading && !comment_end) {
                    commentsLoading = true;
                    loadMore((comments.size() / 10) + 1);
                }
            }
        });

        // Listeners are wired before show, and the window is sized to match the parent only after
        // show.
        submitComment();
        SwipeMenuHandler();
        commentdialog.show();
        commentdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    /**
     * Installs the swipe menu on the comment list: rows with adapter view type 1 get a red Delete
     * item, all other rows get a blue Reply item, each 80dp wide.
     */
    public void listViewOptionCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                System.out.println(menu.getViewType());
                if (menu.getViewType() == 1) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                    // 80dp is converted to pixels for the current screen density, since setWidth
                    // takes pixels.
                    deleteItem.setWidth((int) Helper.convertDpToPixel(80, activity));
                    deleteItem.setTitle("Delete");
                    deleteItem.setTitleSize(12);
                    deleteItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(deleteItem);
                } else {
                    SwipeMenuItem replyItem = new SwipeMenuItem(activity);
                    replyItem.setBackground(new ColorDrawable(Color.rgb(28, 132, 247)));
                    replyItem.setWidth((int) Helper.convertDpToPixel(80, activity));
                    replyItem.setTitle("Reply");
                    replyItem.setTitleSize(12);
                    replyItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(replyItem);
                }
            }
        };
        // set creator
        CommentlistView.setMenuCreator(creator);
        // The bounce interpolator animates a swiped row back as its menu closes.
        CommentlistView.setCloseInterpolator(new BounceInterpolator());
    }

    /**
     * Requests comment page pageNum for the post at pos and appends the results to comments; pos
     * must be a valid index in discounts.
     */
    public void loadMore(final int pageNum) {
        System.out.println(activity.getResources().getString(R.string.website_addr) + "/api/v3/posts/" + discounts.get(pos).getId() + "/comments?page=" + pageNum);
        Ion.with(activity).load(activity.getResources().getString(R.string.website_addr) + "/api/v3/posts/" + discounts.get(pos).getId() + "/comments?page=" + pageNum + "&auth_token=" + SharedPreferencesManager.getAuthToken()).
                asJsonObject().
                setCallback(new FutureCallback<JsonObject>() {
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null)
                            System.out.println(result.toString());
                        // On failure the reload row takes the place of the spinner and
                        // commentsLoading is cleared so scrolling or a tap can retry.
                        if (e != null) {
                            e.printStackTrace();
                            commentsLoading = false;
                            CommentlistView.addFooterView(reload);
                            CommentlistView.removeFooterView(progress);
                        } else {
                            commentsLoading = false;
                            try {
                                // The Gson result is turned back into text and parsed with
                                // org.json to read the comments array.
                                JSONObject jsonObject = new JSONObject(result.toString());

                                System.out.println(jsonObject.toString());
                                JSONArray commentJsonArray = jsonObject.getJSONArray("comments");
                                // A page of fewer than ten comments ends paging and removes the
                                // spinner. Example: 4 comments sets comment_end.
                                if (commentJsonArray.length() < 10) {
                                    comment_end = true;
                                    CommentlistView.removeFooterView(progress);
                                }
                                for (int i = 0; i < commentJsonArray.length(); i++) {
                                    JSONObject j = commentJsonArray.getJSONObject(i);
                                    Integer id = null;

                                    // id is optional and stays null when missing; commenter_id,
                                    // content, commenter, commenter_u and date are required, or
                                    // parsing stops at the catch.
                                    if (j.has("id"))
                                        id = j.getInt("id");
                                    comments.add(new model.Comment(id,
                                            j.getInt("commenter_id"),
                                            j.getString("content"),
                                            j.getString("commenter"),
                                            j.getString("commenter_u"),
                                            j.getString("date")));
                                }
                                // Only rows parsed before any error are shown; a parse failure is
                                // only logged, and commentsLoading was already cleared above.
                                commentAdapter.notifyDataSetChanged();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Wires the send button and the key path that triggers it; a comment is added to the list at
     * once and sent in the background, and its server id is filled in when the reply arrives.
     */
    public void submitComment() {
        send = (Button) commentdialog.findViewById(R.id.fragment_commment_send);
        Helper.SetupUI(send, activity, false);
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Uses the same -4 code as the editor-action listener, but for key events.
                if (keyCode == -4) {
                    send.performClick();
                }
                return false;
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text does nothing; a signed-out user sees the sign-in message instead of
                // posting.
                if (content.getText().length() != 0) {
                    if (!Helper.isLogin()) {
                        Helper.ShowDialog(activity.getResources().getString(R.string.need_sign_in), activity);
                    } else {
                        System.out.println("adapter size" + mentionAdaptor.getCount());

                        String mentionedIds = "";
                        // Keeps only mentions whose "@username" still appears in the text,
                        // ignoring case. Example: ali (5) and sara (9) picked, text "@Ali hi"
                        // gives "5," before trimming.
                        for (int i = 0; i < mentionedProfile.size(); i++) {
                            System.out.println("@" + mentionedProfile.get(i).getUsername() + "***");
                            System.out.println(content.getText().toString().toLowerCase().contains("@" + mentionedProfile.get(i).getUsername()));
                            System.out.println(content.getText().toString());
                            if (content.getText().toString().toLowerCase().contains("@" + mentionedProfile.get(i).getUsername().toLowerCase())) {
                                mentionedIds += String.valueOf(mentionedProfile.get(i).getId()) + ",";
                            }
                        }
                        // The trailing comma is cut off, so "5," becomes "5"; with no mentions the
                        // field is sent empty.
                        if (!mentionedIds.isEmpty())
                            mentionedIds = mentionedIds.substring(0, mentionedIds.length() - 1);
                        System.out.println(mentionedIds);
                        // Cleared once the ids are collected, so the next comment starts with no
                        // mentions.
                        mentionedProfile.clear();

                        // UTC time with a numeric zone offset, for example an offset of "+0000".
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String cDateTime = dateFormat.format(new Date());

                        // The local copy has id 0 and commenter "me" and goes first in the list;
                        // id 0 tells the delete path to remove the row without calling the server.
                        final model.Comment comment = new model.Comment(0, SharedPreferencesManager.getProfileID(), content.getText().toString(), "me", "me", cDateTime);
                        comments.add(0, comment);
                        // The menu creator is reinstalled so the new top row gets its swipe menu.
                        listViewOptionCreator();
                        commentAdapter.notifyDataSetChanged();
                        String cont = content.getText().toString();
                        // The body carries the text, token, post id at pos and the comma-separated
                        // mention ids.
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("content", cont);
                        jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                        jsonObject.addProperty("commentable_id", discounts.get(pos).getId());
                        jsonObject.addProperty("mentioned_ids", mentionedIds);

                        System.out.println("https://backend.example/api/v1/comments/post?commentable_id=" + discounts.get(pos).getId() + "&content=" + cont + "&mentioned_ids=" + mentionedIds);
                        Ion.with(activity).
                                load("https://backend.example/api/v1/comments/post").
                                setTimeout(8000).
                                setJsonObjectBody(jsonObject).
                                asJsonObject().
                                setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {

                                        if (e != null) {
                                            e.printStackTrace();
                                            System.out.println("Inja error shod");
                                        }
                                        // When status is true the server id is written into the
                                        // local comment, so a later delete reaches the server;
                                        // otherwise the row keeps id 0.
                                        if (result != null) {
                                            System.out.println(result.toString());
                                            if (result.get("status").getAsBoolean())
                                                comment.setId(result.get("id").getAsInt());
                                        }
                                    }
                                });
                        // The field is cleared as soon as the request starts, without waiting for
                        // the reply.
                        content.setText("");
                    }
                }
            }
        });
    }

    /**
     * Handles swipe menu taps on comments; each row has one item, index 0, so the row's view type
     * decides between delete and reply.
     */
    public void SwipeMenuHandler() {
        CommentlistView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        if (menu.getViewType() == 1) {
                            /*Delete*/

                            new MaterialDialog.Builder(activity)
                                    .content(activity.getResources().getString(R.string.delete_comment_question))
                                    .theme(Theme.LIGHT)
                                    .cancelable(false)
                                    .positiveText(R.string.yes)
                                    .negativeText(R.string.no)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);

                                            // A row with a server id is removed only after the
                                            // DELETE call returns a non-null body; a row still at
                                            // id 0 was never confirmed by the server and is
                                            // removed at once.
                                            if (comments.get(position).getId() != 0) {
                                                Ion.with(activity).load("DELETE", activity.getResources().getString(R.string.website_addr) + "/api/v1/comments/" + comments.get(position).getId() + "?auth_token=" + SharedPreferencesManager.getAuthToken()).
                                                        asJsonObject().
                                                        setCallback(new FutureCallback<JsonObject>() {
                                                            @Override
                                                            public void onCompleted(Exception e, JsonObject result) {

                                                                System.out.println("call back");
                                                                if (e != null) {
                                                                    e.printStackTrace();
                                                                }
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
                            /*Reply*/
                            System.out.println("Hello!");

                            // Replying adds the commenter as a mention unless a non-store profile
                            // with that id is already in mentionedProfile, so one reply cannot add
                            // the same person twice.
                            if (isNotListed(mentionedProfile, comments.get(position).getCommenterId(), false)) {
                                Profile profile = new Profile(comments.get(position).getCommenter_u(),
                                        comments.get(position).getCommenterId(),
                                        false);
                                // Text is appended and the caret moved to the end so insertMention
                                // places the mention after the existing text.
                                content.append(" t");
                                content.setSelection(content.getText().length());
                                content.insertMention(profile);
                                mentionedProfile.add(profile);
                                // Forces the soft keyboard open so the user can type the reply
                                // right away.
                                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInputFromWindow(
                                        commentdialog.findViewById(R.id.fragment_comment_linear_parent).getApplicationWindowToken(),
                                        InputMethodManager.SHOW_FORCED, 0);
                            }
                        }
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    // Returns true when no profile with this id and store flag is in the list
    public boolean isNotListed(ArrayList<Profile> profiles, int id, boolean isStore) {
        // A linear scan where both id and store flag must match. Example: a list holding (7,
        // false) gives false for (7, false) and true for (7, true).
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getId() == id && profiles.get(i).isStore() == isStore) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The context is kept as an Activity for every request, dialog and navigation call in this
        // fragment, so the host must be an Activity.
        this.activity = (Activity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is dropped so the detached fragment does not hold on to the activity.
        activity = null;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println("hidden" + hidden);
        // Hiding stores how long the fragment was shown; showing starts a new period. Example:
        // shown at 1000 ms and hidden at 6000 ms gives timeSpent 5000.
        if (hidden) {
            timeSpent = System.currentTimeMillis() - enteringTime;
        } else {
            enteringTime = System.currentTimeMillis();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start begins a new visible period, since onHiddenChanged is not called when the
        // fragment simply becomes visible.
        enteringTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping only logs; timeSpent is not updated here.
        System.out.println("on stop");
    }

}
