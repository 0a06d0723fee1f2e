/*
 * Shows one product's detail page and lets the user like it, comment on it with @mentions and add
 * it to the cart. newInstance puts the product into the arguments, and onCreateView reads it back,
 * builds the comment and add-to-cart dialogs, wires the mention tokenizer and starts
 * loadDataHandler. That load fetches the product JSON, overwrites the shared product in place,
 * fills the four similar-product tiles and then calls updateView to render everything. The like,
 * comment, mention and cart handlers all read that same product object. The comments list,
 * suggProfs and mentionedProfile are shared between the adapters and the network callbacks, and
 * all of them run on the main thread. onAttach must store the activity before onCreateView runs,
 * because almost every method uses it as the context.
 */
package fragment;

import adapter.CommentAdapter;
import adapter.MentionsAdapter;
import adapter.SizeSelectAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.ProductPreviewActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;
import fonts.IonicTextView;
import fonts.MyriadLightTextView;

import helper.DataPresenter;
import helper.Helper;
import helper.SemiCircleDrawable;
import helper.SharedPreferencesManager;
import helper.SimpleGestureFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import model.Brand;
import model.Color;
import model.Comment;
import model.Product;
import model.ProductNews;
import model.Profile;
import model.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Spyglass mention interfaces so the comment box sends typed tokens to
 * onQueryReceived and shows or hides the suggestion list through displaySuggestions. It also
 * implements the gesture listener so swipes and double taps on the photo area are routed back
 * here.
 */
public class ProductPageFragment extends Fragment implements QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager, SimpleGestureFilter.SimpleGestureListener {

    /**
     * The bucket which we search results in and listen for
     */
    private static final String BUCKET = "people-network";

    /**
     * Comments shown in the comment dialog, newest at index 0. The same list instance is handed to
     * CommentAdapter and is then changed in place by paging, local posting and swipe deletion, so
     * it must never be reassigned. It is cleared each time the dialog opens or is closed with
     * back.
     */
    ArrayList<Comment> comments = new ArrayList<>();

    /**
     * Set by newInstance or by restored state, possibly holding only an id, as when a
     * similar-product tile is clicked. loadDataHandler's callback then overwrites its fields from
     * the server, so every handler that runs later reads server values.
     */
    Product product;
    /**
     * Host activity assigned in onAttach; it is null until then, and nearly every method uses it
     * as the Context.
     */
    Activity activity;

    /**
     * Root of the page; the loading spinner or the reload view is added to and removed from it
     * while the product loads.
     */
    LinearLayout mainLayout;

    /**
     * Comment list inside the comment dialog, looked up again each time commentHandler runs.
     */
    SwipeMenuListView listView;

    /**
     * Both dialogs are created once in onCreateView and reused; their listeners are registered
     * again each time they are opened.
     */
    Dialog addtocart;
    Dialog commentdialog;
    /**
     * Mention suggestion list in the comment dialog; its visibility is the only state that
     * isDisplayingSuggestions reports.
     */
    ListView mentionlist;

    /**
     * like is looked up in onCreateView and again in likeHandler; onDoubleTap and updateView
     * trigger it with performClick.
     */
    LinearLayout wishlist, like, comment;

    /**
     * Only assigned when the product has more than one photo, so onSwipe must check it for null.
     */
    SliderLayout sliderLayout;
    /**
     * wishState is not read or written anywhere in this class.
     */
    boolean wishState = false;
    /**
     * Local heart state, flipped by each like click before the server answers. updateView compares
     * it with product.isLiked() so that a reload never clicks the heart off again.
     */
    boolean likeState = false;
    /**
     * progressView and reloadLayout are footers of the comment list; progressMain and reloadMain
     * are swapped inside mainLayout while the product loads.
     */
    View progressView, reloadLayout, progressMain, reloadMain;

    /**
     * Static, so every instance of this fragment in the process shares this value. It blocks the
     * scroll listener from asking for a new page while one is in flight, and the page callback
     * resets it.
     */
    static boolean isLoading = false;
    /**
     * Static and shared like isLoading. It is set once a comment page returns fewer than 10 items,
     * which stops scroll paging, and commentHandler resets it.
     */
    static boolean comment_end = false;
    CommentAdapter commentAdapter;

    /**
     * Corner badge text, such as Soon, New or Sale; updateView shows or hides its parent view.
     */
    MyriadLightTextView tag;

    /**
     * Kept from onCreateView so commentHandler can inflate its footer views later.
     */
    LayoutInflater inflater;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Milliseconds between enteringTime and the last hide, as computed in onHiddenChanged, and
     * reported in onStop.
     */
    long timeSpent;

    View view;

    /**
     * hour and minute are taken from the wall clock in onStart.
     */
    int hour;
    int minute;

    /**
     * Start of the current visible period, reset in onStart and whenever the fragment is shown
     * again.
     */
    long enteringTime;

    /**
     * Turns raw touches on the photo area into onSwipe and onDoubleTap calls on this fragment.
     */
    private SimpleGestureFilter detector;

    /**
     * Current mention suggestions. MentionsAdapter is built over this list, and the query callback
     * clears and refills it for every response.
     */
    ArrayList<Profile> suggProfs = new ArrayList<>();
    ArrayList<Profile> mentionedProfile = new ArrayList<>();
    MentionsAdapter mentionAdaptor;
    MentionsEditText content;

    /**
     * Set to true once a suggestion response has been parsed.
     */
    boolean flag = false;

    /**
     * Puts the product into the argument bundle, because onCreateView reads it from there and not
     * from the field. Passing null leaves the field null and stores null under "product".
     */
    public static ProductPageFragment newInstance(Product product) {
        ProductPageFragment fragment = new ProductPageFragment();
        if (product != null) {
            fragment.product = product;
        }
        Bundle args = new Bundle();
        args.putParcelable("product", fragment.product);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, required because Android recreates fragments by reflection.
     */
    public ProductPageFragment() {
    }

    /**
     * Assigned in submitComment; the editor-action and Enter-key listeners press it with
     * performClick.
     */
    Button send;

    /**
     * Builds the page and starts the asynchronous product load. likeHandler runs right after
     * loadDataHandler has started its request but before the callback can arrive, so the like
     * listener is always registered before updateView might click it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Replaces the field set by newInstance with the copy stored in the arguments.
        product = getArguments().getParcelable("product");
        view = inflater.inflate(R.layout.fragment_product_page, container, false);

        // Needs activity, which onAttach has already set, because onAttach runs before
        // onCreateView.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mainLayout = (LinearLayout) view.findViewById(R.id.fragment_product_page_linear_main);

        // The spinner and reload views are inflated once and swapped in mainLayout; the spinner
        // stays until the first response arrives.
        progressMain = inflater.inflate(R.layout.load_more_spinner, container, false);
        reloadMain = inflater.inflate(R.layout.reload_layout_more, container, false);
        tag = (MyriadLightTextView) view.findViewById(R.id.fragment_product_page_tag);

        mainLayout.addView(progressMain);

        // Retry path after a failed load: the reload view is replaced by the spinner and the whole
        // product request runs again.
        reloadMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainLayout.removeView(reloadMain);
                mainLayout.addView(progressMain);
                loadDataHandler();
            }
        });

        detector = new SimpleGestureFilter(activity, this);
        // Swipe thresholds passed to SimpleGestureFilter: minimum distance 30, minimum velocity
        // 100 and maximum distance 3000.
        detector.setSwipeMinDistance(30);
        detector.setSwipeMinVelocity(100);
        detector.setSwipeMaxDistance(3000);

        Helper.SetupUI(mainLayout, activity);

        // Full-screen comment dialog, reused for every open through commentHandler.
        commentdialog = new Dialog(activity, R.style.full_screen_dialog);
        commentdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentdialog.setContentView(R.layout.fragment_comment);

        // Add-to-cart dialog holding the size grid, reused by addtocartHandler.
        addtocart = new Dialog(activity, R.style.customDialog);
        addtocart.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addtocart.setContentView(R.layout.fragment_add_to_cart);
    //mentions
        mentionlist = (ListView) commentdialog.findViewById(R.id.fragment_comment_mention_listview);

        mentionAdaptor = new MentionsAdapter(activity, suggProfs);
        mentionlist.setAdapter(mentionAdaptor);

        // Choosing a suggestion records the profile for mentioned_ids, inserts the mention token
        // into the text, hides the list and clears the suggestions. suggProfs.get(position) is
        // read before clear(), because clearing first would make the index invalid.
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
        // Tokenizer set to a threshold of 40 and at most one keyword per query. The fragment is
        // both the query receiver and the visibility manager, so typing calls onQueryReceived and
        // the library toggles mentionlist through displaySuggestions.
        WordTokenizerConfig.Builder config = new WordTokenizerConfig.Builder();
        config.setThreshold(40);
        config.setMaxNumKeywords(1);
        content.setTokenizer(new WordTokenizer(config.build()));
        content.setQueryTokenReceiver(this);
        content.setSuggestionsVisibilityManager(this);

        // On a Persian locale, text views are switched to the IRANSans font loaded from assets;
        // the same check repeats throughout the class.
        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
            HelveticaTextView text = (HelveticaTextView) view.findViewById(R.id.fragment_product_page_availability);
            text.setTypeface(tf);
        }


        View backButton = view.findViewById(R.id.fragment_product_page_back);
        // Assumes the host is MainActivity, whose navigation handler pops this page.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).getNavigationHandler().back();
            }
        });

        // Starts the product request; the page is filled later in the callback.
        loadDataHandler();
        likeHandler();

        comment = (LinearLayout) view.findViewById(R.id.fragment_product_page_comment_button_layout);
        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
            TextView text = (TextView) view.findViewById(R.id.fragment_product_page_comment_button_text);
            text.setTypeface(tf);
        }
        // Every tap rebuilds the comment dialog's state and fetches page 1 again.
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentHandler();
            }
        });

        View photo = view.findViewById(R.id.fragment_product_page_slider);
        like = (LinearLayout) view.findViewById(R.id.fragment_product_page_like_button_layout);
        final IonicTextView likeHeartView = (IonicTextView) view.findViewById(R.id.fragment_product_page_like_button_heart);
        final TextView likeTextView = (TextView) view.findViewById(R.id.fragment_product_page_like_button_text);
        // Every touch on the slider area goes to the gesture detector, and the listener returns
        // true so each touch is reported as handled. Swipes come back through onSwipe and double
        // taps through onDoubleTap.
        photo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });

        return view;
    }

    /**
     * Registers the dialog's buttons, shows the dialog, and starts loading sizes 300 ms later.
     * Back clears the size selection, if the grid was built, so the dialog opens next time with
     * nothing chosen.
     */
    private void addtocartHandler() {
        addtocart.findViewById(R.id.fragment_add_to_cart_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sizeSelectAdapter != null )
                sizeSelectAdapter.setSelected(-1);
                addtocart.dismiss();
            }
        });

        addtocart.findViewById(R.id.fragment_add_to_cart_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addtocartLoad();
            }
        });
        // Adds the product to the cart kept in SharedPreferences, but only when a size has been
        // set on the product. For example, with the cart [A(id 5), B(id 7)] and this product's id
        // 7, B is removed and the product is appended, giving [A, product 7], so a product appears
        // at most once. The loop breaks right after remove, because continuing a for-each loop
        // after removing an item would throw ConcurrentModificationException.
        addtocart.findViewById(R.id.fragment_add_to_cart_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Product> products = SharedPreferencesManager.getCartProducts();
                // A missing cart is treated as empty.
                if (products == null) {
                    products = new ArrayList<>();
                    products.clear();
                }
                if (product.getSize() != null && !product.getSize().isEmpty()) {
                    for (Product j : products) {
                        if (j.getId() == product.getId()) {
                            products.remove(j);
                            break;
                        }
                    }
                    products.add(product);
                    SharedPreferencesManager.setCartProducts(products);
                    addtocart.dismiss();
                    // After saving, the bottom bar's store tab is clicked and the navigation stack
                    // is cleared back to its root.
                    activity.findViewById(R.id.navbar_bottom_store_relative).performClick();

                    ((MainActivity) activity).getNavigationHandler().backall();
                } else {
                    Helper.ShowDialogwithCancel("Please select a Size", activity);
                }
            }

        });
        // The delayed Runnable is posted on the main thread's Handler, so addtocartLoad runs there
        // 300 ms after the dialog is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addtocartLoad();
            }
        }, 300);
        addtocart.show();
        // The window size is set after show(), so the dialog fills the screen.
        addtocart.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    SizeSelectAdapter sizeSelectAdapter;

    /**
     * Hides the grid, labels and button, shows the progress bar, and fetches the available sizes
     * with an 8000 ms timeout. A failure shows the reload button, which calls this method again.
     */
    private void addtocartLoad() {
        addtocart.findViewById(R.id.fragment_add_to_cart_reload).setVisibility(View.GONE);
        addtocart.findViewById(R.id.fragment_add_to_cart_sub).setVisibility(View.GONE);
        addtocart.findViewById(R.id.fragment_add_to_cart_gridview).setVisibility(View.GONE);
        addtocart.findViewById(R.id.fragment_add_to_cart_add).setVisibility(View.GONE);
        addtocart.findViewById(R.id.fragment_add_to_cart_progress).setVisibility(View.VISIBLE);
        System.out.println("https://shop.example/api/v4/products/" + product.getId() + "/available_sizes");
        Ion.with(activity).load("https://shop.example/api/v4/products/" + product.getId() + "/available_sizes").setTimeout(8000).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    e.printStackTrace();
                    addtocart.findViewById(R.id.fragment_add_to_cart_reload).setVisibility(View.VISIBLE);
                    addtocart.findViewById(R.id.fragment_add_to_cart_progress).setVisibility(View.GONE);
                } else if (result != null) {
                    addtocart.findViewById(R.id.fragment_add_to_cart_progress).setVisibility(View.GONE);
                    // An empty "availables" array closes the dialog and shows a message instead of
                    // an empty grid.
                    if (result.get("availables").getAsJsonArray().size() == 0) {
                        addtocart.dismiss();
                        Helper.ShowDialogwithCancel("\u0645\u0648\u062c\u0648\u062f\u06cc \u062f\u0631 \u062d\u0627\u0644 \u0628\u0631\u0648\u0632 \u0631\u0633\u0627\u0646\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f. \u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f.", activity);
                    } else {
                        // The adapter receives the product and the whole response.
                        sizeSelectAdapter = new SizeSelectAdapter(activity, product, result);

                        ((GridView) addtocart.findViewById(R.id.fragment_add_to_cart_gridview)).setAdapter(sizeSelectAdapter);
                        // Fewer than 7 sizes gives one column per size; for example, 3 sizes make
                        // 3 columns in a single row. With 7 or more, the column count from the
                        // layout stays in place.
                        if (sizeSelectAdapter.getCount() < 7)
                            ((GridView) addtocart.findViewById(R.id.fragment_add_to_cart_gridview)).setNumColumns(sizeSelectAdapter.getCount());
                        addtocart.findViewById(R.id.fragment_add_to_cart_gridview).setVisibility(View.VISIBLE);
                        addtocart.findViewById(R.id.fragment_add_to_cart_sub).setVisibility(View.VISIBLE);
                        addtocart.findViewById(R.id.fragment_add_to_cart_add).setVisibility(View.VISIBLE);
                        // On a Persian locale, the sub label is aligned to the parent's right and
                        // both texts get the Persian font.
                        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
                            RelativeLayout.LayoutParams subParams = (RelativeLayout.LayoutParams) addtocart.findViewById(R.id.fragment_add_to_cart_sub).getLayoutParams();
                            subParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            addtocart.findViewById(R.id.fragment_add_to_cart_sub).setLayoutParams(subParams);
                            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
                            ((HelveticaTextView) addtocart.findViewById(R.id.fragment_add_to_cart_sub)).setTypeface(tf);
                            ((HelveticaTextView) addtocart.findViewById(R.id.fragment_add_to_cart_add)).setTypeface(tf);
                        }
                    }
                }
            }
        });
    }

    /**
     * Searches the server for profiles matching the typed token and publishes them as suggestions.
     * The request runs asynchronously; the results are delivered to {@link #onReceiveSuggestionsResult}.
     *
     * @param queryToken the token to be expanded
     * @return the buckets the suggestions are published to
     */
    @NonNull
    @Override
    public List<String> onQueryReceived(@NonNull final QueryToken queryToken) {

        // The library receives the bucket list at once; the matching profiles arrive later in the
        // asynchronous callback.
        List<String> buckets = Arrays.asList(BUCKET);
        // Old suggestions are cleared before the new request, so stale names never show beside the
        // new query.
        suggProfs.clear();
        mentionAdaptor.notifyDataSetChanged();

        // The typed keywords are lowercased and sent with the user's auth token.
        String url = "https://shop.example/api/v2/clients/search_mention?q=" + queryToken.getKeywords().toLowerCase() + "&auth_token=" + SharedPreferencesManager.getAuthToken();

        Ion.with(activity).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On failure, or when there is no result, the cleared list stays empty and nothing
                // is shown.
                if (e != null) {
                    e.printStackTrace();
                    System.out.println("failed to load suggestion list");
                }
                if (result == null) {
                    System.out.println("failed to load suggestion list");
                } else {
                    if (result != null) {
                        System.out.println(result);

                        // Cleared again inside the callback, so each response replaces the list
                        // rather than adding to one that arrived in between.
                        suggProfs.clear();
                        JsonArray suggestions = result.getAsJsonArray("clients");
                        // A missing "clients" array gives null, which ends the loop before its
                        // first pass.
                        for (int i = 0; suggestions != null && i < suggestions.size(); i++) {
                            JsonObject suggestion = suggestions.get(i).getAsJsonObject();
                            String avatar = null;
                            // A JSON null avatar leaves avatar as null rather than calling
                            // getAsString on it.
                            if (!suggestion.get("avatar").isJsonNull())
                                avatar = suggestion.get("avatar").getAsString();
                            // Duplicate ids in one response are kept once; for example, two
                            // entries with id 12 add only the first.
                            if (isNotListed(suggProfs, suggestion.get("id").getAsInt(), false)) {
                                Profile p = new Profile(suggestion.get("username").getAsString(), suggestion.get("id").getAsInt(), false, avatar, true);
                                suggProfs.add(p);
                            }
                        }

                        flag = true;
                        mentionAdaptor.notifyDataSetChanged();
                        // The filled list is wrapped with the original token and passed straight
                        // to onReceiveSuggestionsResult.
                        SuggestionsResult res = new SuggestionsResult(queryToken, suggProfs);
                        onReceiveSuggestionsResult(res, BUCKET);
                    }
                }
            }
        });

        return buckets;
    }

    /**
     * Called when SuggestionsResult results are published. We'll display the suggestions list accordingly.
     *
     * @param result the {@link SuggestionsResult} object to be examined
     * @param bucket the bucket
     */
    @Override
    public void onReceiveSuggestionsResult(@NonNull SuggestionsResult result, @NonNull String bucket) {
        // The list is shown only when there is at least one suggestion and the text contains '@'.
        // For example, "hi @al" with results shows it, while "nice shoes" with results keeps it
        // hidden.
        List<? extends Suggestible> suggestions = result.getSuggestions();
        mentionAdaptor.set_suggestion(result.getSuggestions());
        mentionAdaptor.notifyDataSetChanged();
        displaySuggestions(suggestions != null && suggestions.size() > 0 && content.getText().toString().contains("@"));
    }

    @Override
    public boolean isDisplayingSuggestions() {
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
     * Collects the four similar-product tiles into parallel lists indexed 0 to 3 (top-left,
     * top-right, bottom-left, bottom-right), sizes their photos, then fetches the product. It also
     * runs again after a comment is posted or deleted, which refreshes the whole page.
     */
    public void loadDataHandler() {
        final ArrayList<LinearLayout> sugg_lay = new ArrayList<>();
        sugg_lay.add((LinearLayout) view.findViewById(R.id.suggestion_layer_top_left));
        sugg_lay.add((LinearLayout) view.findViewById(R.id.suggestion_layer_top_right));
        sugg_lay.add((LinearLayout) view.findViewById(R.id.suggestion_layer_bottom_left));
        sugg_lay.add((LinearLayout) view.findViewById(R.id.suggestion_layer_bottom_right));
        final ArrayList<TextView> sugg_price = new ArrayList<>();
        sugg_price.add((TextView) view.findViewById(R.id.price1));
        sugg_price.add((TextView) view.findViewById(R.id.price2));
        sugg_price.add((TextView) view.findViewById(R.id.price3));
        sugg_price.add((TextView) view.findViewById(R.id.price4));
        final ArrayList<TextView> sugg_brand = new ArrayList<>();
        sugg_brand.add((TextView) view.findViewById(R.id.brand1));
        sugg_brand.add((TextView) view.findViewById(R.id.brand2));
        sugg_brand.add((TextView) view.findViewById(R.id.brand3));
        sugg_brand.add((TextView) view.findViewById(R.id.brand4));
        final ArrayList<TextView> sugg_discount_price = new ArrayList<>();
        sugg_discount_price.add((TextView) view.findViewById(R.id.price1_discount));
        sugg_discount_price.add((TextView) view.findViewById(R.id.price2_discount));
        sugg_discount_price.add((TextView) view.findViewById(R.id.price3_discount));
        sugg_discount_price.add((TextView) view.findViewById(R.id.price4_discount));
        final ArrayList<ImageView> sugg_photo = new ArrayList<>();
        sugg_photo.add((ImageView) view.findViewById(R.id.photo1));
        sugg_photo.add((ImageView) view.findViewById(R.id.photo2));
        sugg_photo.add((ImageView) view.findViewById(R.id.photo3));
        sugg_photo.add((ImageView) view.findViewById(R.id.photo4));

        // Each tile photo is given a height of 60% of the screen width; for example, a width of
        // 1080 px gives 648 px.
        ViewGroup.LayoutParams laypar1 = sugg_photo.get(0).getLayoutParams();
        ViewGroup.LayoutParams laypar2 = sugg_photo.get(1).getLayoutParams();
        ViewGroup.LayoutParams laypar3 = sugg_photo.get(2).getLayoutParams();
        ViewGroup.LayoutParams laypar4 = sugg_photo.get(3).getLayoutParams();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        laypar1.height = (int) (width * 0.6);
        laypar2.height = (int) (width * 0.6);
        laypar3.height = (int) (width * 0.6);
        laypar4.height = (int) (width * 0.6);

        // Holds the same four layouts as sugg_lay; this list is used for the click listeners.
        final ArrayList<LinearLayout> lin = new ArrayList<>();
        lin.add((LinearLayout) view.findViewById(R.id.suggestion_layer_top_left));
        lin.add((LinearLayout) view.findViewById(R.id.suggestion_layer_top_right));
        lin.add((LinearLayout) view.findViewById(R.id.suggestion_layer_bottom_left));
        lin.add((LinearLayout) view.findViewById(R.id.suggestion_layer_bottom_right));

        Ion.with(activity).load("https://shop.example/api/v4/products/" + product.getId() + "?auth_token=" + SharedPreferencesManager.getAuthToken()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // The spinner is removed whatever the outcome. A failure reports "ProductTimeOut"
                // and shows reloadMain, whose click retries.
                mainLayout.removeView(progressMain);
                if (e != null) {
                    Helper.reportError("ProductTimeOut");
                    mainLayout.addView(reloadMain);
                } else {
                    view.findViewById(R.id.fragment_product_page_scrollview).setVisibility(View.VISIBLE);
                    try {
                        // The Gson result is re-serialized into org.json for most fields, while
                        // the suggestions further down are read from the Gson object directly.
                        JSONObject jsonObject = new JSONObject(result.toString());

                        ArrayList<Color> colors = new ArrayList<>();
                        // "color" must be present, because getJSONObject throws otherwise and the
                        // catch below skips the rest of the parsing. A color is added only when
                        // its name is not null, and "color_2" is optional, so the list holds 0 to
                        // 2 colors.
                        JSONObject colorJsonObject = jsonObject.getJSONObject("color");
                        if (!colorJsonObject.isNull("name")) {
                            colors.add(new Color(colorJsonObject.getString("hex"), colorJsonObject.getString("name"), colorJsonObject.getString("farsi_name")));
                        }
                        if (!jsonObject.isNull("color_2")) {
                            colorJsonObject = jsonObject.getJSONObject("color_2");
                            if (!colorJsonObject.isNull("name")) {
                                colors.add(new Color(colorJsonObject.getString("hex"), colorJsonObject.getString("name"), colorJsonObject.getString("farsi_name")));
                            }
                        }

                        int id = jsonObject.getInt("id");
                        // A null price becomes 0, which updateView later uses to hide the price.
                        Integer price = 0;
                        if (!jsonObject.isNull("price"))
                            price = jsonObject.getInt("price");
                        int likes = jsonObject.getInt("likes");
                        String name = jsonObject.getString("name");
                        String gender = jsonObject.getString("type_name");
                        String description = jsonObject.getString("other");
                        // Paragraph tags are removed and line breaks become newlines; for example,
                        // "<p>Cotton<br />Slim</p>" becomes "Cotton\nSlim".
                        description = description.replace("<p>", "");
                        description = description.replace("</p>", "");
                        description = description.replace("<br />", "\n");

                        ArrayList<String> photos = new ArrayList<>();
                        // Photo entries are paths; each use later prefixes them with the site
                        // host.
                        JSONArray jsonArray = jsonObject.getJSONArray("photos");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            photos.add(((JSONObject) jsonArray.get(i)).getString("photo"));
                        }
                        JSONObject storeJson = jsonObject.getJSONObject("store");
                        Store store = Store.getStoreByIDOrFill(storeJson.getInt("id"), storeJson.getString("name"), storeJson.getString("logo"));

                        // liked and wished default to false when the server leaves the keys out,
                        // for example when no user is signed in.
                        Boolean liked = false;
                        Boolean wished = false;
                        if (jsonObject.has("liked"))
                            liked = jsonObject.getBoolean("liked");
                        if (jsonObject.has("wished"))
                            wished = jsonObject.getBoolean("wished");

                        // The shared product is changed in place rather than replaced, so later
                        // like, cart and comment handlers read the server's id and fields.
                        product.setId(id);
                        product.setName(name);
                        product.setPrice(price);
                        product.setLikes(likes);
                        product.setPhotos(photos);
                        product.setStore(store);
                        product.setLiked(liked);
                        product.setWished(wished);
                        product.setColors(colors);
                        product.setDescription(description);
                        product.setGender(gender);
                        product.setAvailability(jsonObject.getBoolean("availability"));
                        product.setGroup(jsonObject.getString("group"));
                        product.setSub_group(jsonObject.getString("subgroup"));
                        product.setFarsi_group(jsonObject.getString("farsi_group"));
                        product.setFarsi_subgroup(jsonObject.getString("farsi_subgroup"));
                        if (jsonObject.has("subgroup_id"))
                            product.setSubgroup_id(jsonObject.getInt("subgroup_id"));


                        // The buy button has three states. When the product can be bought and is
                        // available, it opens the size dialog. When it is available, cannot be
                        // bought and has a non-empty product_url, it opens that URL with
                        // ACTION_VIEW. In every other case it is hidden.
                        if (jsonObject.getBoolean("can_buy") && jsonObject.getBoolean("availability")) {
                            view.findViewById(R.id.fragment_product_page_add_to_cart).setVisibility(View.VISIBLE);
                            if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
                                Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
                                HelveticaTextView text = (HelveticaTextView) view.findViewById(R.id.fragment_product_page_add_to_cart);
                                text.setTypeface(tf);
                            }
                            view.findViewById(R.id.fragment_product_page_add_to_cart).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addtocartHandler();
                                }
                            });
                        } else if (jsonObject.getBoolean("availability") && !jsonObject.getBoolean("can_buy") && !jsonObject.isNull("product_url") && !jsonObject.getString("product_url").isEmpty()) {
                            view.findViewById(R.id.fragment_product_page_add_to_cart).setVisibility(View.VISIBLE);
                            final String url = jsonObject.getString("product_url");
                            view.findViewById(R.id.fragment_product_page_add_to_cart).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            view.findViewById(R.id.fragment_product_page_add_to_cart).setVisibility(View.GONE);
                        }

                        // The availability button opens CheckAvailabilityFragment with mode 1 when
                        // has_availability is true. Otherwise it is greyed and reads "Where is
                        // <store>?" (a Persian sentence on that locale), with mode 2 when the
                        // product is available and mode 3 when it is not.
                        if (jsonObject.getBoolean("has_availability")) {
                            view.findViewById(R.id.fragment_product_page_availability).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((MainActivity) activity).getNavigationHandler().changeFragment(CheckAvailabilityFragment.newInstance(product.getId(), 1));
                                }
                            });
                        } else if (jsonObject.getBoolean("availability")) {
                            view.findViewById(R.id.fragment_product_page_availability).setBackgroundResource(R.drawable.where_to_buy_disable_background);
                            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_availability)).setTextColor(android.graphics.Color.parseColor("#888888"));
                            if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
                                String a = "\u0634\u0639\u0628\u0647 \u0647\u0627\u06cc " + product.getStore().getName() + " \u06a9\u062c\u0627\u0633\u062a\u061f";
                                ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_availability)).setText(a);
                            } else {
                                String a = "Where is " + product.getStore().getName() + "?";
                                ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_availability)).setText(a);
                            }

                            view.findViewById(R.id.fragment_product_page_availability).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((MainActivity) activity).getNavigationHandler().changeFragment(CheckAvailabilityFragment.newInstance(product.getId(), 2));
                                }
                            });
                        } else {
                            view.findViewById(R.id.fragment_product_page_availability).setBackgroundResource(R.drawable.where_to_buy_disable_background);
                            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_availability)).setTextColor(android.graphics.Color.parseColor("#888888"));
                            if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
                                String a = "\u0634\u0639\u0628\u0647 \u0647\u0627\u06cc " + product.getStore().getName() + " \u06a9\u062c\u0627\u0633\u062a\u061f";
                                ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_availability)).setText(a);
                            } else {
                                String a = "Where is " + product.getStore().getName() + "?";
                                ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_availability)).setText(a);
                            }

                            view.findViewById(R.id.fragment_product_page_availability).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((MainActivity) activity).getNavigationHandler().changeFragment(CheckAvailabilityFragment.newInstance(product.getId(), 3));
                                }
                            });
                        }



                        // Suggestion i fills tile i using the parallel lists built above.
                        JsonArray suggestions = result.getAsJsonArray("suggestions");

                        for (int i = 0; i < suggestions.size() ; i++) {

                            final JsonObject suggestion = suggestions.get(i).getAsJsonObject();

                            Picasso.with(activity).load("http://shop.example" + suggestion.get("photo").getAsString()).into(sugg_photo.get(i));

                            // A non-null discount_price shows that amount in red, followed by the
                            // original price struck through; for example, price 250000 and
                            // discount 199000 give "199000 T - " and a struck "250000 T". If there
                            // is no discount, the plain price is shown, and if neither is present,
                            // "Price Not Available" is shown.
                            if (suggestion.has("discount_price") && !suggestion.get("discount_price").isJsonNull()) {
                                sugg_price.get(i).setText(suggestion.get("discount_price").toString() + " T - ");
                                sugg_price.get(i).setTextColor(activity.getResources().getColor(R.color.app_red_discount));
                                sugg_discount_price.get(i).setText(suggestion.get("price").toString() + " T");
                                sugg_discount_price.get(i).setVisibility(View.VISIBLE);
                                sugg_discount_price.get(i).setPaintFlags(sugg_discount_price.get(i).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else if (suggestion.has("price") && !suggestion.get("price").isJsonNull()) {
                                sugg_price.get(i).setText(suggestion.get("price").toString() + " T");
                                sugg_price.get(i).setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
                            } else {
                                sugg_price.get(i).setText("Price Not Available");
                                sugg_price.get(i).setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
                            }

                            // A missing or null store_name shows "Not Found".
                            if (suggestion.has("store_name") && !suggestion.get("store_name").isJsonNull())
                                sugg_brand.get(i).setText(suggestion.get("store_name").getAsString());
                            else
                                sugg_brand.get(i).setText("Not Found");

                            // Both the tile and its parent row are made visible, so rows stay
                            // hidden until a suggestion fills them.
                            View v = (View) sugg_lay.get(i).getParent();
                            v.setVisibility(View.VISIBLE);
                            sugg_lay.get(i).setVisibility(View.VISIBLE);
                            lin.get(i).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens a new page built from the suggestion's id alone; that
                                    // page's own load fills in the rest.
                                    int suggestedId = suggestion.get("id").getAsInt();
                                    Product suggestedProduct = new Product(suggestedId);
                                    Fragment suggestedProductFragment = ProductPageFragment.newInstance(suggestedProduct);
                                    ((MainActivity) activity).getNavigationHandler().changeFragment(suggestedProductFragment);
                                }
                            });
                        }

                        // Comments embedded in the product response are parsed into a local list;
                        // the comment dialog loads its own pages separately.
                        JSONArray comment_array = jsonObject.getJSONArray("comments");
                        ArrayList<Comment> comments = new ArrayList<>();



                        for (int i = 0; i < comment_array.length(); i++) {
                            JSONObject commentJson = comment_array.getJSONObject(i);
                            Integer commentId = null;
                            if (commentJson.has("id"))
                                commentId = commentJson.getInt("id");
                            Comment comment = new Comment(commentId, commentJson.getInt("commenter_id"), commentJson.getString("content"), commentJson.getString("commenter"), commentJson.getString("commenter_u"), commentJson.getString("date"));
                            comments.add(comment);
                        }

                        // An optional discount object becomes the product's ProductNews, with a
                        // nullable price. updateView uses it for the corner tag and the discounted
                        // price.
                        if (jsonObject.has("discount")) {
                            JSONObject discountJson = jsonObject.getJSONObject("discount");
                            Integer discount_price = null;
                            if (!discountJson.isNull("price"))
                                discount_price = discountJson.getInt("price");
                            ProductNews productNews = new ProductNews(discount_price, discountJson.getInt("type"), discountJson.getInt("type"));
                            product.setProductNews(productNews);
                            System.out.println(productNews.getPrice());
                        }

                        // Runs only after every field above is set, because it renders straight
                        // from the product.
                        updateView(comments);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Renders the loaded product into the views: like state, right-to-left alignment on a Persian
     * locale, the corner tag, the category breadcrumb, photos, colors, name, gender, description,
     * price and store.
     */
    public void updateView(ArrayList<Comment> comments) {
        // When the server says the product is liked and the heart is still off, the like button is
        // clicked. That click runs likeHandler's listener, which turns the heart on and, when the
        // user is signed in, sends the like request. The likeState guard stops a second updateView
        // from switching it off.
        if (product.isLiked() && !likeState) {
            like.performClick();
        }
        // On a Persian locale, each title and value is aligned right and given the Persian font.
        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.fragment_product_page_gender_title).getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            view.findViewById(R.id.fragment_product_page_gender_title).setLayoutParams(layoutParams);
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_gender_title)).setTypeface(tf);

            LinearLayout.LayoutParams genderParams = (LinearLayout.LayoutParams) view.findViewById(R.id.fragment_product_page_gender).getLayoutParams();
            genderParams.gravity = Gravity.RIGHT;
            view.findViewById(R.id.fragment_product_page_gender).setLayoutParams(genderParams);
            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_gender)).setTypeface(tf);

            LinearLayout.LayoutParams groupTitleParams = (LinearLayout.LayoutParams) view.findViewById(R.id.fragment_product_page_group_title).getLayoutParams();
            groupTitleParams.gravity = Gravity.RIGHT;
            view.findViewById(R.id.fragment_product_page_group_title).setLayoutParams(groupTitleParams);
            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_group_title)).setTypeface(tf);

            LinearLayout.LayoutParams colorLabelParams = (LinearLayout.LayoutParams) view.findViewById(R.id.fragment_product_page_color_label).getLayoutParams();
            colorLabelParams.gravity = Gravity.RIGHT;
            view.findViewById(R.id.fragment_product_page_color_label).setLayoutParams(colorLabelParams);
            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_color_label)).setTypeface(tf);

            LinearLayout.LayoutParams colorParams = (LinearLayout.LayoutParams) view.findViewById(R.id.fragment_product_page_color).getLayoutParams();
            colorParams.gravity = Gravity.RIGHT;
            view.findViewById(R.id.fragment_product_page_color).setLayoutParams(colorParams);
            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_color_text)).setTypeface(tf);


            LinearLayout.LayoutParams descriptionTitleParams = (LinearLayout.LayoutParams) view.findViewById(R.id.fragment_product_page_description_title).getLayoutParams();
            descriptionTitleParams.gravity = Gravity.RIGHT;
            view.findViewById(R.id.fragment_product_page_description_title).setLayoutParams(descriptionTitleParams);
            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_description_title)).setTypeface(tf);

            LinearLayout.LayoutParams descriptionParams = (LinearLayout.LayoutParams) view.findViewById(R.id.fragment_product_page_description).getLayoutParams();
            descriptionParams.gravity = Gravity.RIGHT;
            view.findViewById(R.id.fragment_product_page_description).setLayoutParams(descriptionParams);

            LinearLayout.LayoutParams similarParams = (LinearLayout.LayoutParams) view.findViewById(R.id.fragment_product_page_similar).getLayoutParams();
            similarParams.gravity = Gravity.RIGHT;
            view.findViewById(R.id.fragment_product_page_similar).setLayoutParams(similarParams);
            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_similar)).setTypeface(tf);
        }

        // Tag precedence: tag 6 shows "Soon" even for an unavailable product. Next, an unavailable
        // product shows the not-available text. Next, a tag above 1 shows "New" for 4, or "Sale"
        // when a discount price exists. Otherwise the badge is hidden; for example, a null tag or
        // a tag of 1 on an available product hides it.
        if (product.getProductNews() != null && product.getProductNews().getTag() != null && product.getProductNews().getTag() == 6) {
            ((View) tag.getParent()).setVisibility(View.VISIBLE);
            tag.setText("Soon");
            ((View) tag.getParent()).setBackgroundResource(R.drawable.tag_background_soon);
        } else if (!product.getAvailability()) {
            ((View) tag.getParent()).setVisibility(View.VISIBLE);
            tag.setText(activity.getResources().getString(R.string.app_not_available));
            ((View) tag.getParent()).setBackgroundResource(R.drawable.tag_background_available);
        } else if (product.getProductNews() != null && product.getProductNews().getTag() != null && product.getProductNews().getTag() > 1) {

            ((View) tag.getParent()).setVisibility(View.VISIBLE);
            if (product.getProductNews().getTag() == 4) {
                tag.setText("New");
                ((View) tag.getParent()).setBackgroundResource(R.drawable.tag_background_new);
            } else if (product.getProductNews().getPrice() != null) {
                tag.setText("Sale");
                ((View) tag.getParent()).setBackgroundResource(R.drawable.tag_background_sale);
            }
        } else {
            ((View) tag.getParent()).setVisibility(View.GONE);
        }


        // The availability button is only made visible here; when the product is unavailable, it
        // keeps whatever visibility the layout gave it.
        if (product.getAvailability())
            view.findViewById(R.id.fragment_product_page_availability).setVisibility(View.VISIBLE);

        // On a Persian locale, the first label gets the subgroup and the second gets the group,
        // the reverse of the other branch, with a different divider glyph and the row aligned
        // right.
        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_group)).setText(product.getFarsi_subgroup());
            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_sub_group)).setText(product.getFarsi_group());
            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_group)).setTypeface(tf);
            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_sub_group)).setTypeface(tf);
            ((IonicTextView) view.findViewById(R.id.fragment_product_page_group_divider)).setText("\uf124");
            LinearLayout.LayoutParams groupLayoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.fragment_product_page_group_layout).getLayoutParams();
            groupLayoutParams.gravity = Gravity.RIGHT;
            view.findViewById(R.id.fragment_product_page_group_layout).setLayoutParams(groupLayoutParams);
        } else {
            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_group)).setText(product.getGroup());
            ((HelveticaTextView) view.findViewById(R.id.fragment_product_page_sub_group)).setText(product.getSub_group());
            ((IonicTextView) view.findViewById(R.id.fragment_product_page_group_divider)).setText("\uf125");
        }




        // One photo goes into a static image with a placeholder. Any other count, including zero,
        // goes through the slider. removeAllSliders comes first, so reloading after a comment does
        // not add the photos twice.
        if (product.getPhotos().size() == 1) {
            System.out.println("http://shop.example" + product.getPhotos().get(0));
            final ImageView imageView = (ImageView) view.findViewById(R.id.fragment_product_page_image_one);
            Picasso.with(activity).load("http://shop.example" + product.getPhotos().get(0)).placeholder(R.drawable.empty_product).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ProductPreviewActivity.class);
                    // The preview activity always receives the full photo list, whichever photo
                    // was tapped.
                    intent.putExtra("photos", product.getPhotos());
                    startActivity(intent);
                }
            });

            System.out.println("set share");
        } else {
            sliderLayout = (SliderLayout) view.findViewById(R.id.fragment_product_page_slider);
            sliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            sliderLayout.removeAllSliders();

            for (int i = 0; i < product.getPhotos().size(); i++) {
                DefaultSliderView defaultSliderView = new DefaultSliderView(activity);
                defaultSliderView.image("http://shop.example" + product.getPhotos().get(i))
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                Intent intent = new Intent(activity, ProductPreviewActivity.class);
                                intent.putExtra("photos", product.getPhotos());
                                startActivity(intent);
                            }
                        }).setScaleType(BaseSliderView.ScaleType.CenterInside);
                sliderLayout.addSlider(defaultSliderView);
            }
        }

        view.findViewById(R.id.zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ProductPreviewActivity.class);
                intent.putExtra("photos", product.getPhotos());
                startActivity(intent);
            }
        });

        // The first color names the row and paints the left half of the swatch. The right half
        // takes the second color, or the first again when there is only one; for example, [red,
        // blue] reads "red , blue", while [red] paints both halves red.
        if (product.getColors().size() > 0) {
            ((View) view.findViewById(R.id.fragment_product_page_color_label).getParent()).setVisibility(View.VISIBLE);
            HelveticaTextView textView = (HelveticaTextView) view.findViewById(R.id.fragment_product_page_color_text);
            if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
                textView.setText(product.getColors().get(0).getFarsi_name());
                Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
                textView.setTypeface(tf);
            } else {
                textView.setText(product.getColors().get(0).getName());
            }
            View first_half = view.findViewById(R.id.fragment_product_page_color_first_half);
            first_half.setBackgroundDrawable(new SemiCircleDrawable(android.graphics.Color.parseColor(product.getColors().get(0).getHex()), SemiCircleDrawable.Direction.LEFT));
            if (product.getColors().size() > 1) {
                if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
                    textView.append(" , " + product.getColors().get(1).getFarsi_name());
                } else {
                    textView.append(" , " + product.getColors().get(1).getName());
                }
                View second_half = view.findViewById(R.id.fragment_product_page_color_second_half);
                second_half.setBackgroundDrawable(new SemiCircleDrawable(android.graphics.Color.parseColor(product.getColors().get(1).getHex()), SemiCircleDrawable.Direction.RIGHT));
            } else {
                View second_half = view.findViewById(R.id.fragment_product_page_color_second_half);
                second_half.setBackgroundDrawable(new SemiCircleDrawable(android.graphics.Color.parseColor(product.getColors().get(0).getHex()), SemiCircleDrawable.Direction.RIGHT));
            }
        }

        TextView nameTextView = (TextView) view.findViewById(R.id.fragment_product_page_name);
        nameTextView.setText(product.getName());

        TextView genderTextView = (TextView) view.findViewById(R.id.fragment_product_page_gender);
        // On a Persian locale, only the four values Men, Women, Kids and Unisex are translated;
        // any other value leaves the gender text as the layout had it.
        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            switch (product.getGender()) {
                case "Men":
                    genderTextView.setText("\u0645\u0631\u062f\u0627\u0646\u0647");
                    break;
                case "Women":
                    genderTextView.setText("\u0632\u0646\u0627\u0646\u0647");
                    break;
                case "Kids":
                    genderTextView.setText("\u0628\u0686\u0647 \u06af\u0627\u0646\u0647");
                    break;
                case "Unisex":
                    genderTextView.setText("\u0632\u0646\u0627\u0646\u0647/\u0645\u0631\u062f\u0627\u0646\u0647");
                    break;
            }
        } else {
            genderTextView.setText(product.getGender());
        }


        TextView descTextView = (TextView) view.findViewById(R.id.fragment_product_page_description);
        // org.json returns the text "null" for a JSON null, so both that text and an empty string
        // hide the description section.
        if (!product.getDesc().equals("null") && !product.getDesc().equals("")) {
            descTextView.setText(product.getDesc());
            // Only the first nine characters, or all of them when the text is shorter, decide the
            // alignment. If they match the listed Latin letters, digits and symbols, the text is
            // left-aligned; otherwise it is right-aligned. For example, "Cotton sh" goes left and
            // Persian text goes right.
            if (product.getDesc().substring(0, product.getDesc().length() < 9 ? product.getDesc().length() : 9).replace("/[\u2190-\u21ff]|[\u2600-\u26ff]|[\u2700-\u27bf]|[\u3000-\u303f]|[\u1f300-\u1f64F]|[\u1f680-\u1f6fF]", "").matches("^[a-zA-Z 0-9?<>{}\\[\\]@:#%^&-_'\"*!\n\r]+$"))
                descTextView.setGravity(Gravity.LEFT);
            else
                descTextView.setGravity(Gravity.RIGHT);
            descTextView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.fragment_product_page_description_layout).setVisibility(View.VISIBLE);
        } else {
            descTextView.setVisibility(View.GONE);
            view.findViewById(R.id.fragment_product_page_description_layout).setVisibility(View.GONE);
        }

        // A discount price is shown in red beside the struck-through regular price, both formatted
        // by Helper.putCommaInNumbers with the toman label. With no discount, a price of 0 hides
        // the price view.
        if (product.getProductNews() != null && product.getProductNews().getPrice() != null) {
            TextView priceTextView = (TextView) view.findViewById(R.id.fragment_product_page_price);
            priceTextView.setText(Helper.putCommaInNumbers(product.getProductNews().getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
            priceTextView.setTextColor(activity.getResources().getColor(R.color.app_red_discount));
            TextView dtextView = (TextView) view.findViewById(R.id.fragment_product_page_price_discount);
            dtextView.setText(Helper.putCommaInNumbers(product.getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
            dtextView.setPaintFlags(priceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            dtextView.setVisibility(View.VISIBLE);
        } else {
            TextView priceTextView = (TextView) view.findViewById(R.id.fragment_product_page_price);
            priceTextView.setTextColor(activity.getResources().getColor(R.color.search_page_product_price));
            if (product.getPrice() != 0)
                priceTextView.setText(Helper.putCommaInNumbers(product.getPrice()) + " " + activity.getResources().getString(R.string.app_toman));
            else {
                priceTextView.setVisibility(View.GONE);
            }
        }

        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
            ((TextView) view.findViewById(R.id.fragment_product_page_price)).setTypeface(tf);
            ((TextView) view.findViewById(R.id.fragment_product_page_price_discount)).setTypeface(tf);
        }

        RoundedImageView logo = (RoundedImageView) view.findViewById(R.id.fragment_product_page_store_logo);

        // The logo path is prefixed with the site host, and the logo and the store name both open
        // the store's search page through the same Brand built from the product's store.
        Picasso.with(activity).load("http://shop.example" + product.getStore().getLogo()).fit().into(logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).getNavigationHandler().changeFragment(ElasticSearchStoreFragment.newInstance(new Brand(product.getStore().getId(), product.getStore().getName(), product.getStore().getLogo()), null));
            }
        });


        TextView storeName = (TextView) view.findViewById(R.id.fragment_product_page_store_name);
        storeName.setText(product.getStore().getName());
        storeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).getNavigationHandler().changeFragment(ElasticSearchStoreFragment.newInstance(new Brand(product.getStore().getId(), product.getStore().getName(), product.getStore().getLogo()), null));
            }
        });

    }

    /**
     * Toggles the heart at once and then tells the server. Unlike sends product_id with the DELETE
     * method, and like sends likeable_id to the product-like endpoint. Responses and errors are
     * only logged, so a failed request leaves the heart in its new state. A signed-out user gets a
     * sign-in prompt and likeState does not change.
     */
    public void likeHandler() {
        like = (LinearLayout) view.findViewById(R.id.fragment_product_page_like_button_layout);
        final IonicTextView likeHeart = (IonicTextView) view.findViewById(R.id.fragment_product_page_like_button_heart);
        final TextView likeText = (TextView) view.findViewById(R.id.fragment_product_page_like_button_text);
        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
            likeText.setTypeface(tf);
        }
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Helper.isLogin()) {
                    if (likeState) {
                        likeState = false;
                        likeHeart.setText("\uf442");
                        likeHeart.setTextColor(activity.getResources().getColor(R.color.app_444));
                        JsonObject json = new JsonObject();
                        json.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                        json.addProperty("product_id", product.getId());

                        Ion.with(activity).load("DELETE", getResources().getString(R.string.website_addr) + "/api/v1/likes/unlike").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e != null) {
                                    e.printStackTrace();
                                }
                                if (result != null) {
                                    System.out.println("result :" + result.toString());
                                }
                            }
                        });
                    } else {
                        likeState = true;
                        likeHeart.setText("\uf443");
                        likeHeart.setTextColor(android.graphics.Color.parseColor("#C3282C"));

                        JsonObject json = new JsonObject();
                        json.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                        json.addProperty("likeable_id", product.getId());

                        Ion.with(activity).load(activity.getResources().getString(R.string.website_addr) + "/api/v1/likes/product").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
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
                } else {
                    Helper.ShowDialog(getResources().getString(R.string.need_sign_in), activity);
                }
            }
        });
    }

    /**
     * Resets the comment state and rebuilds the dialog's list, footers and adapter each time the
     * dialog opens, fetches page 1, and then registers the swipe menu, the scroll paging, the send
     * button and the swipe actions before showing the dialog.
     */
    public void commentHandler() {
        comments.clear();
        comment_end = false;
        Helper.SetupUI(commentdialog.findViewById(R.id.fragment_comment_linear_parent), activity);

        content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An editor action id of -4 presses send. Every action also resets the alignment:
                // left when the default locale's display language is English, right otherwise.
                // Returning false leaves the rest of the action handling to the system.
                if (actionId == -4) {
                    send.performClick();
                }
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
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the list on back means a reopened dialog starts empty before page 1
                // arrives.
                comments.clear();
                commentdialog.dismiss();
            }
        });
        listView = (SwipeMenuListView) commentdialog.findViewById(R.id.fragment_comment_listview);
        Helper.SetupUI(listView, activity);
        // Fresh footer views are inflated for each open. The spinner footer is added before
        // setAdapter, because older ListView versions accept footers only before an adapter is
        // set.
        progressView = inflater.inflate(R.layout.load_more_spinner, null);
        reloadLayout = inflater.inflate(R.layout.reload_layout_more, null);
        listView.addFooterView(progressView);
        commentAdapter = new CommentAdapter(activity, comments, commentdialog);
        listView.setAdapter(commentAdapter);

        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.removeFooterView(reloadLayout);
                listView.addFooterView(progressView);
                // The next page number comes from the comment count: 20 comments give page 3, and
                // 0 comments give page 1.
                loadMoreHandler(comments.size() / 10 + 1);
            }
        });
        loadMoreHandler(1);
        listViewOptionCreator();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The spinner footer counts as one item, so paging starts when the last visible
                // position reaches comments + 1. For example, with 10 comments there are 11 rows,
                // and a first visible row of 5 with 6 rows visible gives 11, which requests page
                // 2, provided no load is running and the end has not been reached.
                if (firstVisibleItem + visibleItemCount == comments.size() + 1 && comments.size() >= 10 && !isLoading && !comment_end) {
                    isLoading = true;
                    loadMoreHandler(comments.size() / 10 + 1);
                }
            }
        });


        submitComment();
        SwipeMenuHandler();

        commentdialog.show();
        commentdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Rows of view type 1, as assigned by CommentAdapter, get a red Delete action; all other rows
     * get a blue Reply action, both 80 dp wide. SwipeMenuHandler reads that same type when an
     * action is tapped. The creator is installed again after each local post.
     */
    public void listViewOptionCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                System.out.println(menu.getViewType());
                if (menu.getViewType() == 1) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            activity);
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(android.graphics.Color.rgb(0xF9,
                            0x3F, 0x25)));
                    // set item width
                    deleteItem.setWidth((int) Helper.convertDpToPixel(80, activity));
                    // set item title
                    deleteItem.setTitle("Delete");
                    // set item title fontsize
                    deleteItem.setTitleSize(12);
                    // set item title font color
                    deleteItem.setTitleColor(android.graphics.Color.WHITE);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                } else {
                    SwipeMenuItem replyItem = new SwipeMenuItem(
                            activity);
                    // set item background
                    replyItem.setBackground(new ColorDrawable(android.graphics.Color.rgb(0x1C,
                            0x84, 0xf7)));
                    // set item width
                    replyItem.setWidth((int) Helper.convertDpToPixel(80, activity));
                    // set item title
                    replyItem.setTitle("Reply");
                    // set item title fontsize
                    replyItem.setTitleSize(12);
                    // set item title font color
                    replyItem.setTitleColor(android.graphics.Color.WHITE);
                    // add to menu
                    menu.addMenuItem(replyItem);
                }
            }
        };
// set creator
        listView.setMenuCreator(creator);
        listView.setCloseInterpolator(new BounceInterpolator());
    }

    /**
     * Fetches one page of comments with the auth token. Ion.with(this) ties the request to the
     * fragment. On failure, the spinner footer is swapped for the reload footer and isLoading is
     * cleared so paging can try again.
     */
    public void loadMoreHandler(int pageNum) {
        System.out.println(activity.getResources().getString(R.string.website_addr) + "/api/v1/products/" + product.getId() + "/comments?page=" + pageNum);

        Ion.with(this).load(activity.getResources().getString(R.string.website_addr) + "/api/v1/products/" + product.getId() + "/comments?page=" + pageNum + "&auth_token=" + SharedPreferencesManager.getAuthToken()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (result != null) {
                    System.out.println(result.toString());
                }
                if (e != null) {
                    e.printStackTrace();

                    isLoading = false;
                    listView.addFooterView(reloadLayout);
                    listView.removeFooterView(progressView);
                } else {
                    isLoading = false;
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        System.out.println(jsonObject.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("comments");
                        // A page shorter than 10 items marks the end and removes the spinner, so
                        // the scroll listener stops asking.
                        if (jsonArray.length() < 10) {
                            comment_end = true;
                            listView.removeFooterView(progressView);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject j = jsonArray.getJSONObject(i);
                            Integer id = null;
                            if (j.has("id"))
                                id = j.getInt("id");
                            // Each comment is inserted at index 0, so a page is reversed and sits
                            // above earlier pages. For example, with [a, b] already loaded, a page
                            // [c, d] gives [d, c, a, b].
                            comments.add(0, new Comment(id, j.getInt("commenter_id"), j.getString("content"), j.getString("commenter"), j.getString("commenter_u"), j.getString("date")));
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
     * Wires the Enter key and the send button. Enter presses send and then clears the text. Send
     * does nothing when the text is empty, and prompts for sign-in when the user is signed out.
     */
    public void submitComment() {
        send = (Button) commentdialog.findViewById(R.id.fragment_commment_send);
        Helper.SetupUI(send, activity);
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            send.performClick();
                            content.setText("");
                            break;
                    }
                }
                return false;
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getText().length() != 0) {
                    if (Helper.isLogin()) {
                        System.out.println("adapter size" + mentionAdaptor.getCount());
                        String mentionedIds = "";
                        // Only profiles whose "@username" still appears in the text, ignoring
                        // case, are kept, and they are joined with commas. For example, with
                        // mentions [ali (12), sara (7)] and the text "hi @Ali", the result is
                        // "12", because a deleted mention is dropped.
                        for (int i = 0; i < mentionedProfile.size(); i++) {
                            System.out.println("@" + mentionedProfile.get(i).getUsername() + "***");
                            System.out.println(content.getText().toString().toLowerCase().contains("@" + mentionedProfile.get(i).getUsername()));
                            System.out.println(content.getText().toString());
                            if (content.getText().toString().toLowerCase().contains("@" + mentionedProfile.get(i).getUsername().toLowerCase())) {
                                mentionedIds = mentionedIds + mentionedProfile.get(i).getId() + ",";
                            }
                        }
                        if (!mentionedIds.isEmpty())
                            mentionedIds = mentionedIds.substring(0, mentionedIds.length() - 1);

                        System.out.println(mentionedIds);
                        mentionedProfile.clear();
                        // The local timestamp is formatted in GMT, so Z writes the offset as
                        // +0000.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                        //to convert Date to String, use format method of SimpleDateFormat class.
                        String cDateTime = dateFormat.format(new Date());

                        // The new comment is shown at the top at once with id 0 and the commenter
                        // "me". Id 0 marks a comment the server has not confirmed, which
                        // swipe-delete removes only locally. When the server answers with status
                        // "true", the real id is stored and the page reloads.
                        final Comment comment = new Comment(0, SharedPreferencesManager.getProfileID(), content.getText().toString(), "me", "me", cDateTime);
                        comments.add(0, comment);
                        listViewOptionCreator();
                        commentAdapter.notifyDataSetChanged();

                        JsonObject jsonObject = new JsonObject();
                        // The request body is built before the text is cleared below, so the
                        // cleared box does not affect what is sent.
                        jsonObject.addProperty("content", content.getText().toString());
                        jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                        jsonObject.addProperty("commentable_id", product.getId());

                        jsonObject.addProperty("mentioned_ids", mentionedIds);

                        Ion.with(activity).load(getResources().getString(R.string.website_addr) + "/api/v1/comments/product").setTimeout(8000).setJsonObjectBody(jsonObject).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e != null) {
                                    e.printStackTrace();
                                }
                                if (result != null) {
                                    System.out.println(result.toString());
                                    if ("true".equals(result.get("status").getAsString())) {
                                        comment.setId(result.get("id").getAsInt());
                                        loadDataHandler();
                                    }
                                }
                            }
                        });
                        content.setText("");

                    } else {
                        Helper.ShowDialog(getResources().getString(R.string.need_sign_in), activity);
                    }
                }
            }
        });
    }

    /**
     * Each swipe menu holds one item, so only index 0 is handled. Type-1 rows ask for confirmation
     * and then delete; other rows start a reply. Returning false closes the menu after the tap.
     */
    public void SwipeMenuHandler() {
        // listener for swipe menu item clicks
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        if (menu.getViewType() == 1) {
                            new MaterialDialog.Builder(activity)
                                    .content(getResources().getString(R.string.delete_comment_question))
                                    .theme(Theme.LIGHT)
                                    .cancelable(false)
                                    .positiveText(R.string.yes)
                                    .negativeText(R.string.no)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            // A comment with a server id is removed locally only
                                            // after the DELETE call returns a body, which then
                                            // also reloads the page. An unconfirmed comment (id 0)
                                            // is removed straight away.
                                            if (comments.get(position).getId() != 0)
                                                Ion.with(activity).load("DELETE", getResources().getString(R.string.website_addr) + "/api/v1/comments/" + comments.get(position).getId() + "?auth_token=" + SharedPreferencesManager.getAuthToken()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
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
                                                            loadDataHandler();
                                                        }
                                                    }
                                                });
                                            else {
                                                comments.remove(position);
                                                commentAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                        }
                                    })
                                    .show();
                        } else {
                            System.out.println("Hello!");
                            // Replying to a commenter already in mentionedProfile does nothing.
                            // Otherwise " t" is appended, the cursor is moved to the end, the
                            // commenter is inserted as a mention and recorded for mentioned_ids,
                            // and the soft keyboard is forced open.
                            if (isNotListed(mentionedProfile, comments.get(position).getCommenterId(), false)) {
                                Profile profile = new Profile(comments.get(position).getCommenter_u(), comments.get(position).getCommenterId(), false);
                                content.append(" t");
                                content.setSelection(content.getText().length());
                                content.insertMention(profile);
                                mentionedProfile.add(profile);

                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                View v = commentdialog.findViewById(R.id.fragment_comment_linear_parent);
                                imm.toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Linear scan that returns false as soon as a profile matches both id and store flag; an empty
     * list returns true. For example, with [(5, not store)], a check for (5, false) gives false
     * and a check for (5, true) gives true.
     */
    public boolean isNotListed(ArrayList<Profile> profiles, int id, boolean isStore) {
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getId() == id && profiles.get(i).isStore() == isStore)
                return false;
        }
        return true;
    }

    /**
     * Reopens the comment dialog through the full setup, so page 1 is fetched again.
     */
    public void openCommentOnBack() {
        commentHandler();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host as returned by getActivity(); after super.onAttach this is the activity
        // that was passed in.
        this.activity = getActivity();
    }

    @Override
    public void onSwipe(int direction) {
        // only a product with several photos fills the slider
        if (sliderLayout == null)
            return;
        // The direction codes come from SimpleGestureFilter: 3 moves the slider forward, 4 moves
        // it back, and every other code is ignored.
        switch (direction) {

            case 3:
                sliderLayout.moveNextPosition();
                break;
            case 4:
                sliderLayout.movePrevPosition();
                break;
            default:
                break;

        }
    }
    @Override
    public void onDoubleTap() {
        // A double tap on the photo acts like tapping the like button, so it can also unlike.
        like.performClick();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println("hidden" + hidden);
        // Hiding stores the visible interval, and showing starts a new one. For example, shown at
        // 1000 ms and hidden at 6000 ms gives 5000. timeSpent changes only on hide, so onStop
        // reports the last hidden interval, or 0 if the page was never hidden.
        if (hidden) {
            timeSpent = System.currentTimeMillis() - enteringTime;
        } else {
            enteringTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the visible period and records the current clock hour and minute.
        enteringTime = System.currentTimeMillis();
        hour = Calendar.getInstance().getTime().getHours();
        minute = Calendar.getInstance().getTime().getMinutes();
        System.out.println("on start product");

    }

    @Override
    public void onStop() {
        // Sends the product id, the name and timeSpent to both Answers and Firebase each time the
        // fragment stops; product must be non-null by then.
        super.onStop();
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, product.getId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
        bundle.putLong("TimeSpent", timeSpent);
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("ProductPageFragment")
                .putContentType("Product Visit")
                .putContentId("Product Details")
                .putCustomAttribute("ID", product.getId())
                .putCustomAttribute("Article", product.getId())
                .putCustomAttribute("Time Spent", timeSpent));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
        // Saved under the same key the arguments use, so onActivityCreated can restore it.
        outState.putParcelable("product", product);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Runs after onCreateView, so on recreation this replaces the argument copy read
            // there. Callbacks that run later read the field and therefore see this restored
            // product.
            product = savedInstanceState.getParcelable("product");
        }
    }
}
