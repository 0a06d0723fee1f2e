/*
 * Shows one post as a full page, with a banner, poster, description, like and comment counts and a
 * two-column grid of the products attached to it. A full-screen dialog lets the user read, page
 * through, write, delete and reply to comments with @-mentions. The post arrives either as a ready
 * Discount (type 1, where only its products are fetched) or as an id (type 2, where the whole post
 * is fetched and turned into a Discount); updateUI then binds it. Likes, deletes and new comments
 * change the screen first and reconcile with the server in Ion callbacks.
 */
package fragment;

import adapter.CommentAdapter;
import adapter.MentionsAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.curioustechizen.ago.RelativeTimeTextView;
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

import fonts.BYekanTextView;
import fonts.HelveticaTextView;
import fonts.IonicTextView;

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
import model.Discount;
import model.Product;
import model.ProductNews;
import model.Profile;
import model.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recyclerAdapter.ShowSearchedProductsAdapter;

/**
 * Implements the three mention-editor callbacks. Queries arrive in onQueryReceived, which pushes
 * results into onReceiveSuggestionsResult, and the suggestion list's visibility goes through
 * isDisplayingSuggestions and displaySuggestions.
 */
public class CollagePageFragment extends Fragment implements QueryTokenReceiver,SuggestionsResultListener,SuggestionsVisibilityManager{
    View view;
    ImageView banner;
    ImageView logo;
    HelveticaTextView poster_name;
    HelveticaTextView tag;
    HelveticaTextView likes;
    HelveticaTextView comment_count;
    BYekanTextView title;
    BYekanTextView description;
    RelativeTimeTextView date;
    /**
     * The post being shown. newInstance sets it for type 1, and LoadDataHandler builds it from the
     * response for type 2. updateUI reads it, as does every like, delete and comment request.
     */
    Discount discount;
    /**
     * The single suggestion bucket name. onQueryReceived returns it, and its callback passes the
     * same literal back to onReceiveSuggestionsResult.
     */
    private final static String BUCKET = "people-network";
    /**
     * Set in onAttach and used by every view, dialog, Ion request and resource lookup in this
     * class, so it is null before attachment.
     */
    Activity activity ;
    RecyclerView gridView;
    ShowSearchedProductsAdapter adapter;
    /**
     * Backing list shared with the grid adapter. Both loaders clear and refill this same object
     * and then notify the adapter, so after the adapter holds it the list must be refilled, not
     * replaced.
     */
    ArrayList<Product> products = new ArrayList<>();
    IonicTextView delete;
    IonicTextView comment;
    Dialog commentdialog;
    SwipeMenuListView listView;
    CommentAdapter commentAdapter;
    LayoutInflater inflater;
    /**
     * Static, so every instance of this fragment shares it. It keeps onScroll from starting a
     * second page request while one is running, and both branches of loadMoreHandler's callback
     * reset it.
     */
    static boolean isLoading = false;
    /**
     * Also static. It is set once a page returns fewer than ten comments, and commentHandler
     * resets it to false each time it opens the dialog.
     */
    static boolean comment_end = false;
    /**
     * Comments shown in the dialog; locally written ones are inserted at index 0. Its size sets
     * the next page number as size / 10 + 1.
     */
    ArrayList<Comment> comments = new ArrayList<Comment>();
    Button send;
    MentionsEditText content;
    /**
     * Post id, used only for type 2 loading. type stays 0 until newInstance or onCreateView sets
     * it, becomes 1 when a Discount was supplied and 2 when only an id was.
     */
    int id ;
    int type ;
    /**
     * Current suggestion list, shared by reference with mentionAdaptor and with each
     * SuggestionsResult. It is cleared on every new query and after each pick.
     */
    ArrayList<Profile> suggProfs = new ArrayList<>();
    MentionsAdapter mentionAdaptor;
    ListView mentionlist;
    ArrayList<Profile> mentionedProfile = new ArrayList<>();
    /**
     * Set only by the Discount overload of newInstance, and asked to refresh after a delete
     * response arrives.
     */
    ShowOffersFragment offersFragment;
    /**
     * Footers swapped on the comment list: progressView while a page loads and reloadLayout after
     * a failed load. commentHandler inflates both again each time it runs.
     */
    View reloadLayout ;
    View progressView ;
    /**
     * Becomes true once the first mention-search response arrives. commentHandler passes it to
     * Helper.SetupUI for the dialog root and the comment list.
     */
    boolean flag = false;

    public CollagePageFragment() {
        // Required empty public constructor
    }
    /**
     * Type 1 entry point. The Discount and the offers fragment live only in fields and the
     * arguments keep just the id, so a recreated instance falls back to the id path in
     * onCreateView.
     */
    public static CollagePageFragment newInstance(Discount discount , ShowOffersFragment frag) {
        CollagePageFragment fragment = new CollagePageFragment();
        fragment.discount = discount;
        fragment.type = 1;
        fragment.offersFragment  = frag;
        Bundle args = new Bundle();
        args.putInt("id", discount.getId());
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Type 2 entry point. Only the id is known, so onViewCreated fetches the full post through
     * LoadDataHandler.
     */
    public static CollagePageFragment newInstance(int id) {
        CollagePageFragment fragment = new CollagePageFragment();
        fragment.id = id;
        fragment.type = 2;
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Keeps the inflater because commentHandler later inflates the comment-list footers from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.inflater = inflater;
        view =  inflater.inflate(R.layout.fragment_collage_page, container, false);
        // a fragment the system recreated keeps only its arguments: it loads the post by its id
        if (type == 0) {
            id = getArguments().getInt("id");
            type = 2;
        }

        return view ;
    }

    /**
     * Finds every view, wires the back, comment and delete buttons, builds the comment dialog and
     * its mention editor once, then starts loading according to type. The dialog and the content
     * field built here are what commentHandler, submitComment and SwipeMenuHandler use later, so
     * those only work after this has run.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh list is made before the adapter is created on it below; from then on the loaders
        // only clear and refill this object.
        products = new ArrayList<>();
        banner = (ImageView) view.findViewById(R.id.fragment_collage_page_banner);
        ViewGroup.LayoutParams layoutParam = banner.getLayoutParams() ;
        // The banner is a square of screen width / 1.4, truncated to int: on a 1080 px wide
        // screen, 1080 / 1.4 = 771.4, so 771 by 771 px.
        layoutParam.height = (int)(Helper.getScreenWidth(activity) / 1.4) ;
        layoutParam.width = (int) (Helper.getScreenWidth(activity) / 1.4);

        logo = (ImageView) view.findViewById(R.id.fragment_collage_page_logo);
        poster_name = (HelveticaTextView) view.findViewById(R.id.fragment_collage_page_store_name);
        tag = (HelveticaTextView) view.findViewById(R.id.fragment_collage_page_tag);
        likes = (HelveticaTextView) view.findViewById(R.id.fragment_collage_page_likes);
        comment_count = (HelveticaTextView) view.findViewById(R.id.fragment_collage_page_comments);
        title = (BYekanTextView) view.findViewById(R.id.fragment_collage_page_discount_title);
        description = (BYekanTextView) view.findViewById(R.id.fragment_collage_page_description);
        date = (RelativeTimeTextView) view.findViewById(R.id.fragment_collage_page_discount_date);
        gridView = (RecyclerView) view.findViewById(R.id.fragment_collage_page_grid);
        gridView.setNestedScrollingEnabled(false);
        gridView.setHasFixedSize(false);
        adapter = new ShowSearchedProductsAdapter(activity , products);
        gridView.setAdapter(adapter);
        // Two columns with vertical scrolling off, plus nested scrolling off and auto-measure on,
        // so the grid sizes itself to all its rows instead of scrolling on its own.
        gridView.setLayoutManager(new GridLayoutManager(activity, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        gridView.getLayoutManager().setAutoMeasureEnabled(true);
        delete = (IonicTextView) view.findViewById(R.id.fragment_collage_page_item_delete);
        // Back pops the navigation handler of the host; the cast requires the host to be a
        // MainActivity.
        view.findViewById(R.id.fragment_collage_page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)activity).getNavigationHandler().back();
            }
        });
        // The comment dialog is built once here and reused; commentHandler re-wires its list and
        // listeners every time it is opened.
        commentdialog = new Dialog(activity,R.style.full_screen_dialog);
        commentdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentdialog.setContentView(R.layout.fragment_comment);
        // This first SetupUI pass uses false; commentHandler repeats it with the current flag.
        Helper.SetupUI(commentdialog.findViewById(R.id.fragment_comment_linear_parent), activity,false);
        comment = (IonicTextView) view.findViewById(R.id.fragment_collage_page_item_comment);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentHandler();

            }
        });
        mentionlist = (ListView) commentdialog.findViewById(R.id.fragment_comment_mention_listview);
        mentionAdaptor = new MentionsAdapter(activity , suggProfs);
        mentionlist.setAdapter(mentionAdaptor);
        // Picking a suggestion reads the profile before suggProfs is cleared. It keeps the profile
        // in mentionedProfile for submitComment, inserts it as a mention span, then hides and
        // empties the list.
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
        // The tokenizer uses threshold 40 and at most one keyword per query. Each token it finds
        // goes to onQueryReceived, and visibility is managed through this fragment.
        WordTokenizerConfig.Builder config = new WordTokenizerConfig.Builder();
        config.setThreshold(40);
        config.setMaxNumKeywords(1);
        content.setTokenizer(new WordTokenizer(config.build()));
        content.setQueryTokenReceiver(this);
        content.setSuggestionsVisibilityManager(this);
        // Delete asks for confirmation, then sends DELETE for the post. Only a non-null response
        // refreshes the offers fragment, when there is one, and navigates back; if no result
        // arrives, the page stays.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(activity)
                        .content("Delete collage?")
                        .theme(Theme.LIGHT)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no) .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        Ion.with(activity)
                                .load("DELETE" ,"https://api.example/api/v2/posts/"+discount.getId()+"?auth_token="+SharedPreferencesManager.getAuthToken())
                                .asJsonObject() .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if(e != null){
                                    e.printStackTrace();
                                }
                                if(result != null){
                                    System.out.println(result.toString());
                                    if(offersFragment!=null){
                                        offersFragment.refresh();
                                    }
                                    ((MainActivity)activity).getNavigationHandler().back();
                                }
                            }
                        });
                    }
                })
                        .show();



            }
        });
        // Type 1 already holds the Discount, so it is drawn at once while the products load. Type
        // 2 has nothing to draw until LoadDataHandler's response arrives and calls updateUI
        // itself.
        if(type == 1){
            load_products();
            updateUI();

        }else if(type == 2){
            LoadDataHandler();
        }

    }
    /**
     * Linear search that returns true when no profile has both this id and this isStore value. An
     * empty list returns true, and a profile with the same id but the other isStore value does not
     * count as listed.
     */
    public boolean isNotListed(ArrayList<Profile> profiles,int id,boolean isStore){

        for(int i = 0 ; i < profiles.size() ; i++){

            if( profiles.get(i).getId() == id && profiles.get(i).isStore() == isStore ) {
                return false;
            }
        }

        return true;
    }
    /**
     * Called for each token the tokenizer finds. It returns the bucket list at once while the
     * search runs in the background; the callback rebuilds suggProfs and hands a SuggestionsResult
     * to onReceiveSuggestionsResult itself.
     */
    @Override
    public  List<String> onQueryReceived(@NonNull QueryToken queryToken) {
        List<String> buckets = Arrays.asList(BUCKET) ;
        // Clearing first hides the previous keyword's suggestions while the new search is pending.
        suggProfs.clear();
        mentionAdaptor.notifyDataSetChanged();
        // The keyword is lowercased and appended to the query string as it is.
        String url = "https://api.example/api/v2/clients/search_mention?q="+queryToken.getKeywords().toLowerCase()+ "&auth_token=" + SharedPreferencesManager.getAuthToken();
        Ion.with(activity).load(url)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    e.printStackTrace();
                    System.out.println("failed to load suggestion list");
                }
                if (result == null) {
                    System.out.println("failed to load suggestion list");
                } else if (result != null) {
                    System.out.println(result);

                    // Cleared again because another query may have filled the list since this
                    // request started.
                    suggProfs.clear();

                    JsonArray suggestions = result.getAsJsonArray("clients");


                    // A missing clients array leaves the loop empty, so an empty list is passed
                    // on.
                    for(int i = 0; suggestions!= null && i < suggestions.size() ; i++){

                        JsonObject suggestion = suggestions.get(i).getAsJsonObject();

                        String avatar = null;

                        // Avatar stays null when the JSON value is null.
                        if(!suggestion.get("avatar").isJsonNull())
                            avatar = suggestion.get("avatar").getAsString();

                        // A duplicate id within one response is added only once, and each entry is
                        // treated as a non-store profile.
                        if(isNotListed(suggProfs , suggestion.get("id").getAsInt(), false ) ) {
                            Profile p = new Profile( suggestion.get("username").getAsString(), suggestion.get("id").getAsInt(), false, avatar, true);
                            suggProfs.add(p);
                        }


                    }
                    flag  = true;
                    mentionAdaptor.notifyDataSetChanged();
                    SuggestionsResult res = new  SuggestionsResult(queryToken, suggProfs);
                    onReceiveSuggestionsResult(res , "people-network");
                }
            }
        });

        return buckets;
    }

    @Override
    public void onReceiveSuggestionsResult( @NonNull SuggestionsResult result, @NonNull String bucket) {
        List<? extends Suggestible> suggestions = result.getSuggestions();

        mentionAdaptor.set_suggestion(result.getSuggestions());
        mentionAdaptor.notifyDataSetChanged();
        // The list is shown only when there is at least one suggestion and the text still contains
        // an @. An empty result or a deleted @ hides it.
        boolean display = suggestions != null && suggestions.size() > 0 && content.getText().toString().contains("@");
        displaySuggestions(display);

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
     * Type 2 loader. It fetches the post with an eight-second timeout, builds discount from it,
     * fills products, then calls updateUI and refreshes the grid. If the result is null, nothing
     * is drawn.
     */
    private void LoadDataHandler(){
        String url  = "https://api.example/api/v3/posts/" + id + "?auth_token=" + SharedPreferencesManager.getAuthToken() ;
        System.out.println("https://api.example/api/v3/posts/" + id);
        Ion.with(activity).load(url).setTimeout(8000).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            e.printStackTrace();

                        }
                        if (result != null) {
                            System.out.println(result);
                            // poster_id defaults to 0 when the key is absent. title stays empty
                            // because the response is not read for one.
                            int poster_id = 0 ;
                            String title = "";

                            if( result.get("poster_id") !=null)
                                poster_id = result.get("poster_id").getAsInt();

                            // logo becomes an empty string when it is JSON null; the other fields
                            // read here must be present in the response.
                            discount = new Discount(id ,poster_id  ,0 , result.get("description").getAsString() , result.get("poster_name").getAsString() , result.get("logo").isJsonNull() ? "" : result.get("logo").getAsString() , result.get("photo").getAsString() ,
                                    title  , result.get("published_at").getAsString() , null  , null  , "" ,
                                    result.get("poster_type").getAsString() , result.get("liked").getAsBoolean() , result.get("likes").getAsInt() );

                            products.clear();
                            // Unlike load_products, this path gives every product tag 0 and
                            // available true, and it requires the normal array to exist.
                            JsonArray jsonElements = result.get("normal").getAsJsonArray();
                            for (int i = 0 ; i < jsonElements.size() ; i++){
                                JsonObject jsonObject = jsonElements.get(i).getAsJsonObject();
                                // price stays null when it is missing or JSON null.
                                Integer price = null;
                                if(jsonObject.has("price") && !jsonObject.get("price").isJsonNull())
                                    price = jsonObject.get("price").getAsInt();
                                products.add(new Product(jsonObject.get("id").getAsInt() , price , jsonObject.get("photo").getAsString() , jsonObject.get("name").getAsString() ,
                                        jsonObject.get("logo").getAsString() , 0 , true ));

                                // A discount price is attached as ProductNews to the product just
                                // added, which is the last element of the list.
                                if(jsonObject.has("discount_price") && !jsonObject.get("discount_price").isJsonNull()){
                                    Integer discount_price = jsonObject.get("discount_price").getAsInt();
                                    ProductNews productNews = new ProductNews(discount_price ,0 , 2 );
                                    products.get(products.size() - 1 ).setProductNews(productNews);

                                }

                                // A Store is attached only when store_name and store_id are both
                                // present and non-null.
                                if( jsonObject.has("store_name") && !jsonObject.get("store_name").isJsonNull() && jsonObject.has("store_id") && !jsonObject.get("store_id").isJsonNull()) {
                                    products.get(products.size() - 1).setStore(new Store(jsonObject.get("store_id").getAsInt() ,jsonObject.get("store_name").getAsString() ,null));

                                }

                            }

                            // updateUI must come after discount is assigned above, because it
                            // reads every field from it.
                            updateUI();
                            adapter.notifyDataSetChanged();



                        }
                    }
                });
    }
    /**
     * Binds discount to the header views and attaches the profile, share, like and double-tap
     * listeners. It runs once per load, and those listeners read the discount field at the moment
     * they fire.
     */
    private void updateUI(){
        ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.fragment_collage_page_card_view).getLayoutParams() ;



        // Delete is shown only when the poster id equals the stored profile id.
        if (discount.getPoster_id() == SharedPreferencesManager.getProfileID()  ){
            delete.setVisibility(View.VISIBLE);
        }else{
            delete.setVisibility(View.GONE);
        }

        // Any poster id other than 1 gets the app_blue_light color; id 1 gets black.
        if( discount.getPoster_id() != 1)  {
            poster_name.setTextColor(activity.getResources().getColor(R.color.app_blue_light));
        }else {
            poster_name.setTextColor(Color.BLACK);
        }

        poster_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only posters of type Client open a profile; a tap on any other type does
                // nothing.
                if(discount.getPoster_type().equals("Client")){
                    ((MainActivity)activity).getNavigationHandler().changeFragment(NewProfileFragment.newInstance(discount.getPoster_id(),true));
                }

            }
        });
        logo .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(discount.getPoster_type().equals("Client")){
                    ((MainActivity)activity).getNavigationHandler().changeFragment(NewProfileFragment.newInstance(discount.getPoster_id(),true));
                }
            }
        });
        show_like_count(discount.getLike_count());
        show_comments_count(discount.getComment_count());
        // Photo and logo paths are relative and are prefixed with the website_addr string
        // resource.
        Picasso.with(activity).load(activity.getResources().getString(R.string.website_addr) + discount.getPhoto()).fit().centerCrop()
                .placeholder(R.drawable.empty_post).into(banner);
        if(logo!=null)
            Picasso.with(activity).load(activity.getResources().getString(R.string.website_addr) + discount.getLogo()).fit().placeholder(R.drawable.empty_profile_pic).into(logo);
        else
            Picasso.with(activity).load(R.drawable.empty_profile_pic).fit().into(logo);
        poster_name.setText(discount.getPoster_name());
        if(discount.getTitle() == null || discount.getTitle().isEmpty()){
            title.setText("");
        }else{
            title.setText(discount.getTitle());
        }

        // With both times present, the date shows a literal start - expire range. With only a
        // start, it shows a relative time from Helper.convertToDatenew. With neither, it is empty.
        if(discount.getStart_time() != null && discount.getExpire_time() != null ){
            date.setText(discount.getStart_time()+" - "+discount.getExpire_time());
        }else if(discount.getStart_time() != null){
            date.setReferenceTime(Helper.convertToDatenew(discount.getStart_time()).getTime());
        }else{
            date.setText("");
        }
        description.setText(discount.getDescription());
        // Card height grows with the description: banner height plus (length / 3 + 170) dp. A
        // 300-character description on a 1080 px screen gives 771.4 px plus the pixel size of 270
        // dp, truncated to int.
        layoutParams.height = (int)(Helper.getScreenWidth(activity) / 1.4 + Helper.convertDpToPixel((discount.getDescription().length()/ 3) + 170  , activity)) ;
        // A description made only of ASCII letters, digits, spaces and the listed symbols is
        // aligned left; text with any other character, such as another script, is aligned right.
        if (discount.getDescription().replace( "/[\u2190-\u21ff]|[\u2600-\u26ff]|[\u2700-\u27bf]|[\u3000-\u303f]|[\u1f300-\u1f64F]|[\u1f680-\u1f6fF]", "").matches("^[a-zA-Z 0-9?<>{}\\[\\]@#%^&-_'\"*!\n\r]+$" )){
            description.setGravity(Gravity.LEFT);
        }else{
            description.setGravity(Gravity.RIGHT);
        }
        // A non-empty tag shows the divider and the tag in uppercase, with the percentage appended
        // when present: tag sale with percentage 20 gives SALE 20%.
        if(!discount.getTag().equals("")) {
            tag.setVisibility(View.VISIBLE);
            view.findViewById(R.id.fragment_collage_page_divider_top_date).setVisibility(View.VISIBLE);
            if(discount.getPercentage() == null)
                tag.setText(discount.getTag().toUpperCase());
            else
                tag.setText(discount.getTag().toUpperCase()+" "+discount.getPercentage()+"%");

        } else{
            tag.setText("");
        }
        View share = view.findViewById(R.id.fragment_collage_page_item_share);
        // Shares a snapshot of the banner's drawing cache, so whatever the banner shows at that
        // moment is shared, placeholder included.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banner.buildDrawingCache();
                Helper.shareToSocial(banner.getDrawingCache() , activity );
            }
        });
        // The icon and color start from discount.isLiked(), and both toggle handlers below keep
        // them in step.
        final IonicTextView like = (IonicTextView) view.findViewById(R.id.fragment_collage_page_item_like);

        if (discount.isLiked()) {
            like.setTextColor(Color.parseColor("#C3282C"));
            like.setText("\uf443");
        } else {
            like.setText("\uf442");
            like.setTextColor(activity.getResources().getColor(R.color.app_444));
        }
        // A double tap on the banner does the same as the like button. onTouch returns true for
        // every event so the detector receives the whole gesture.
        banner.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(activity,new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Unlike shows count - 1 at once, but the stored like count drops only when
                    // the server reports status true. Any other status resets the label to the
                    // stored count.
                    if (discount.isLiked()) {
                        show_like_count(discount.getLike_count()-1);
                        like.setText("\uf442");
                        like.setTextColor(activity.getResources().getColor(R.color.app_444));
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                        jsonObject.addProperty("post_id", discount.getId());
                        Ion.with(activity).load("DELETE", "https://api.example/api/v1/likes/unlike?post_id=" + discount.getId() + "&auth_token=" + SharedPreferencesManager.getAuthToken())
                                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e != null)
                                    e.printStackTrace();

                                if (result != null) {

                                    System.out.println(result);

                                    if (result.get("status").getAsBoolean()) {
                                        discount.setLike_count(discount.getLike_count() - 1);

                                    } else {
                                        show_like_count(discount.getLike_count());
                                    }
                                }
                            }
                        });

                    } else {
                        // Like mirrors this: the label shows count + 1 now, and the stored count
                        // gains 1 on status true. With 4 likes, the label reads 5 Likes
                        // immediately, and a false status puts it back to 4 Likes.
                        show_like_count(discount.getLike_count()+1);
                        like.setTextColor(Color.parseColor("#C3282C"));
                        like.setText("\uf443");
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("auth_token" , SharedPreferencesManager.getAuthToken());
                        jsonObject.addProperty("likeable_id" , discount.getId());
                        Ion.with(activity).load("POST", "https://api.example/api/v1/likes/post").setJsonObjectBody(jsonObject)
                                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e != null)
                                    e.printStackTrace();

                                if (result != null) {
                                    System.out.println(result);

                                    if (result.get("status").getAsBoolean()) {
                                        discount.setLike_count(discount.getLike_count() + 1);

                                    } else {
                                        show_like_count(discount.getLike_count());
                                    }
                                }
                            }
                        });

                    }
                    // isLiked flips right away, before any response, so the next tap takes the
                    // opposite branch.
                    discount.setIsLiked(!discount.isLiked());

                    return true;
                }

            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });



        // Same toggle as the double tap. Both read and write the same discount fields, so a change
        // to one handler needs the same change in the other.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (discount.isLiked()) {
                    show_like_count(discount.getLike_count()-1);
                    like.setText("\uf442");
                    like.setTextColor(activity.getResources().getColor(R.color.app_444));
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                    jsonObject.addProperty("post_id", discount.getId());
                    Ion.with(activity).load("DELETE", "https://api.example/api/v1/likes/unlike?post_id=" + discount.getId() + "&auth_token=" + SharedPreferencesManager.getAuthToken())
                            .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null)
                                e.printStackTrace();

                            if (result != null) {

                                System.out.println(result);

                                if (result.get("status").getAsBoolean()) {
                                    discount.setLike_count(discount.getLike_count() - 1);

                                } else {
                                    show_like_count(discount.getLike_count());
                                }
                            }
                        }
                    });

                } else {
                    show_like_count(discount.getLike_count()+1);
                    like.setTextColor(Color.parseColor("#C3282C"));
                    like.setText("\uf443");
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("auth_token" , SharedPreferencesManager.getAuthToken());
                    jsonObject.addProperty("likeable_id" , discount.getId());
                    Ion.with(activity).load("POST", "https://api.example/api/v1/likes/post").setJsonObjectBody(jsonObject)
                            .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null)
                                e.printStackTrace();

                            if (result != null) {
                                System.out.println(result);

                                if (result.get("status").getAsBoolean()) {
                                    discount.setLike_count(discount.getLike_count() + 1);

                                } else {
                                    show_like_count(discount.getLike_count());
                                }
                            }
                        }
                    });

                }
                discount.setIsLiked(!discount.isLiked());
            }
        });

    }
    /**
     * Type 1 loader. discount is already known, so only the normal product array is read from the
     * post endpoint. A missing or null array leaves the grid unchanged after the clear, and
     * availability and tag default to false and 0.
     */
    private void load_products(){
        Ion.with(activity).load("https://api.example/api/v3/posts/"+discount.getId()+"?auth_token="+ SharedPreferencesManager.getAuthToken()).setTimeout(8000).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null){
                            e.printStackTrace();
                        }
                        if (result != null){
                            products.clear();
                            if(result.get("normal") != null && !result.get("normal").isJsonNull()) {
                                JsonArray jsonElements = result.get("normal").getAsJsonArray();
                                System.out.println(jsonElements.size());
                                for (int i = 0; i < jsonElements.size(); i++) {
                                    JsonObject jsonObject = jsonElements.get(i).getAsJsonObject();
                                    Integer price = null;
                                    boolean available = false;
                                    if (jsonObject.has("availability")){
                                        available = jsonObject.get("availability").getAsBoolean();
                                    }
                                    if (jsonObject.has("price") && !jsonObject.get("price").isJsonNull())
                                        price = jsonObject.get("price").getAsInt();
                                    int productTag = 0;
                                    if (jsonObject.has("tag") && !jsonObject.get("tag").isJsonNull())
                                        productTag = jsonObject.get("tag").getAsInt();
                                    // Builds each product from id, price, photo, name, logo, tag
                                    // and availability; id, photo, name and logo must be present
                                    // on every element.
                                    products.add(new Product(jsonObject.get("id").getAsInt(), price, jsonObject.get("photo").getAsString(), jsonObject.get("name").getAsString(),
                                            jsonObject.get("logo").getAsString(), productTag, available));
                                    if (jsonObject.has("discount_price") && !jsonObject.get("discount_price").isJsonNull()) {
                                        Integer discount_price = jsonObject.get("discount_price").getAsInt();
                                        ProductNews productNews = new ProductNews(discount_price, 0, 2);
                                        products.get(products.size() - 1).setProductNews(productNews);

                                    }

                                    if (jsonObject.has("store_name") && !jsonObject.get("store_name").isJsonNull() && jsonObject.has("store_id") && !jsonObject.get("store_id").isJsonNull()) {
                                        products.get(products.size() - 1).setStore(new Store(jsonObject.get("store_id").getAsInt(), jsonObject.get("store_name").getAsString(), null));

                                    }

                                }
                                adapter.notifyDataSetChanged();

                            }
                        }
                    }
                });


    }
    /**
     * Sets up the comment dialog afresh on each open: it re-wires listeners, creates new footers
     * and a new adapter over comments, empties the list, resets comment_end and requests page 1.
     */
    public void commentHandler(){
        Helper.SetupUI(commentdialog.findViewById(R.id.fragment_comment_linear_parent), activity,flag);
        content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor action id -4 triggers send. The send field used here is assigned by
                // submitComment, which runs later in this method.
                if (actionId  ==   -4 ){
                    send.performClick();
                }

                // Input alignment follows the device language: left when its display name is
                // English, right otherwise.
                if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase ("English") ){
                    content.setGravity(Gravity.LEFT);
                }else{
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
                // Clearing on close keeps the next open from showing old comments before page 1
                // arrives.
                comments.clear();
                commentdialog.dismiss();
            }
        });
        listView = (SwipeMenuListView) commentdialog.findViewById(R.id.fragment_comment_listview);
        listView.setFocusable(true);
        Helper.SetupUI(listView, activity , flag);
        // The footers are inflated without a parent so they can be added to and removed from the
        // list. The spinner is attached before any page is requested.
        progressView = inflater.inflate(R.layout.load_more_spinner, null);
        reloadLayout = inflater.inflate(R.layout.reload_layout_more, null);
        listView.addFooterView(progressView);
        commentAdapter = new CommentAdapter(activity, comments, commentdialog );
        listView.setAdapter(commentAdapter);
        // Reload retries the page after the ones already held: with 20 comments, 20 / 10 + 1 = 3.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listView .removeFooterView(reloadLayout);
                listView .addFooterView(progressView);
                loadMoreHandler(comments.size() / 10 + 1);

            }
        });

        // The list is emptied and comment_end reset before page 1 is requested, so the response
        // appends to an empty list.
        comments.clear();
        comment_end = false;
        loadMoreHandler(1);

        listViewOptionCreator();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {



            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The next page loads when the visible rows reach the comment count, at least one
                // full page of 10 is held, no request is running and the end has not been reached.
                // For example, with 10 comments, first visible row 4 and 6 rows visible, 4 + 6 =
                // 10, so page 10 / 10 + 1 = 2 loads.
                if ((firstVisibleItem + visibleItemCount == comments.size()) && (comments.size() >= 10 ) && ! isLoading && !comment_end) {
                    isLoading = true;
                    loadMoreHandler(comments.size() / 10 + 1 );

                }
            }
        });
        // submitComment assigns send, which the editor listener above needs when it fires.
        submitComment();
        SwipeMenuHandler();
        commentdialog.show();
        commentdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    /**
     * Builds a swipe menu for each row type: rows of view type 1 get a Delete item and all other
     * rows get a Reply item, each 80 dp wide. SwipeMenuHandler acts on index 0 of either menu.
     */
    public void listViewOptionCreator(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                System.out.println(menu.getViewType() );
                if(menu.getViewType()  == 1){
                    SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                            37)));
                    deleteItem.setWidth((int)Helper.convertDpToPixel(80 , activity));
                    deleteItem.setTitle("Delete");
                    deleteItem.setTitleSize(12);
                    deleteItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(deleteItem);
                }else{
                    SwipeMenuItem replyItem = new SwipeMenuItem(activity);
                    replyItem.setBackground(new ColorDrawable(Color.rgb(28, 132,
                            247)));
                    replyItem.setWidth((int)Helper.convertDpToPixel(80 , activity));
                    replyItem.setTitle("Reply");
                    replyItem.setTitleSize(12);
                    replyItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(replyItem);
                }



            }
        };

        listView.setMenuCreator(creator);
        listView.setCloseInterpolator(new BounceInterpolator());
    }
    /**
     * Requests one page of comments and appends it to comments. On failure it clears isLoading and
     * swaps the spinner for the reload footer. A page with fewer than 10 items marks the end and
     * drops the spinner; for example, page 1 returning 7 comments sets comment_end, so onScroll
     * stops asking.
     */
    public void loadMoreHandler(int pageNum ){
        System.out.println(activity.getResources().getString(R.string.website_addr) +"/api/v3/posts/" + discount.getId() + "/comments?page="+pageNum);
        // The request is tied to this fragment through Ion.with(this), while the URL is built from
        // the activity's website_addr resource.
        Ion.with(CollagePageFragment.this).load(activity.getResources().getString(R.string.website_addr) +"/api/v3/posts/" + discount.getId() + "/comments?page="+pageNum+"&auth_token="+SharedPreferencesManager.getAuthToken()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if(result != null)
                    System.out.println(  result.toString() );

                if (e != null) {
                    e.printStackTrace();

                    isLoading = false;
                    // load more failed: offer a reload footer instead of the spinner
                    listView.addFooterView(reloadLayout);
                    listView.removeFooterView(progressView);

                } else {
                    isLoading = false;
                    try {
                        // The Gson result is parsed again with org.json. A missing key throws
                        // JSONException, which is printed; comments added before the failure stay
                        // in the list.
                        JSONObject jsonObject = new JSONObject(result.toString());
                        System.out.println(jsonObject.toString());
                        JSONArray commentJsonArray = jsonObject.getJSONArray("comments");
                        if(commentJsonArray.length() < 10){
                            comment_end  = true;
                            listView.removeFooterView(progressView);
                        }
                        for(int i = 0 ; i < commentJsonArray.length() ; i++ ){
                            JSONObject j = commentJsonArray.getJSONObject(i);
                            // id stays null when the comment has none.
                            Integer id = null;
                            if(j.has("id")){
                                id = j.getInt("id");
                            }
                            comments.add(new Comment(id ,
                                    j.getInt("commenter_id"),
                                    j.getString("content") ,
                                    j.getString("commenter") ,
                                    j.getString("commenter_u") , j.getString("date") ));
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
     * Wires the send button: it checks for text and login, collects mention ids, adds the comment
     * at the top with id 0, posts it and clears the input. The server id replaces 0 when the post
     * succeeds, and SwipeMenuHandler uses that id to choose between a server delete and a local
     * one.
     */
    public void submitComment(){
        send = (Button) commentdialog.findViewById(R.id.fragment_commment_send);
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key code -4 also triggers send. The listener returns false so the key still
                // reaches the editor.
                if (keyCode == -4){
                    send.performClick();
                }
                return false;
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing. A signed-out user gets only a dialog, and the text
                // stays.
                if(content.getText().length() != 0){
                    if(!Helper.isLogin()){

                        Helper.ShowDialog(activity.getResources().getString(R.string.need_sign_in),activity);

                    }
                    else{
                        System.out.println("adapter size" + mentionAdaptor.getCount());

                        String mentionedIds = "";
                        // Only profiles whose @username, compared case-insensitively, is still in
                        // the text add their id, so a mention deleted while editing is dropped.
                        // For example, with mentions of ids 5 and 9 and text containing only the
                        // first, mentionedIds becomes 5, and then 5 once the trailing comma is
                        // trimmed.
                        for(int i = 0 ; i < mentionedProfile.size() ; i++){
                            System.out.println( "@"+ mentionedProfile.get(i).getUsername() +"***");
                            System.out.println(content.getText().toString().toLowerCase().contains( "@"+ mentionedProfile.get(i).getUsername()));
                            System.out.println(content.getText().toString());
                            if(content.getText().toString().toLowerCase().contains("@"+mentionedProfile.get(i).getUsername().toLowerCase())){
                                mentionedIds += mentionedProfile.get(i).getId()+",";
                            }


                        }
                        if(!mentionedIds.isEmpty())
                            mentionedIds = mentionedIds.substring(0 , mentionedIds.length() -1 );
                        System.out.println(mentionedIds);
                        // Cleared so the next comment starts with no remembered mentions.
                        mentionedProfile.clear();
                        // The local timestamp uses the pattern yyyy-MM-dd'T'HH:mm:ssZ in GMT, so
                        // its offset part is +0000.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String cDateTime=dateFormat.format(new Date());
                        final Comment comment  = new Comment(0, SharedPreferencesManager.getProfileID(), content.getText().toString() , "me" , "me" , cDateTime);
                        // Inserted at index 0 with id 0 and commenter me until the server
                        // responds.
                        comments.add(0 ,comment );
                        listViewOptionCreator();
                        commentAdapter.notifyDataSetChanged();
                        // The text is read here, before the setText("") below empties the field.
                        String cont = content.getText().toString() ;
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("content", cont);
                        jsonObject.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
                        jsonObject.addProperty("commentable_id", discount.getId());
                        jsonObject.addProperty("mentioned_ids", mentionedIds);
                        System.out.println("https://api.example/api/v1/comments/post?commentable_id="+discount.getId()+"&content="+cont+"&mentioned_ids="+mentionedIds);


                        Ion.with(activity).load("https://api.example/api/v1/comments/post").setTimeout(8000)
                                .setJsonObjectBody(jsonObject)
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if( e != null ){
                                    e.printStackTrace();
                                    System.out.println("Inja error shod");
                                }
                                if(result != null){
                                    System.out.println(result.toString());
                                    // Only a true status sets the real id on the local Comment;
                                    // otherwise it keeps id 0.
                                    if(result.get("status").getAsBoolean())
                                        comment.setId(result.get("id").getAsInt());
                                }
                            }
                        });

                        content.setText("");
                        content.clearFocus();
                        Helper.hideSoftKeyboard(activity,v);


                    }
                }
            }
        });
    }
    /**
     * Each menu has a single item at index 0. For Delete rows it confirms, then deletes on the
     * server when the comment has an id, or only locally while the id is still 0. For Reply rows
     * it inserts a mention of the commenter into the input and opens the keyboard.
     */
    public void SwipeMenuHandler(){
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final  int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        if(menu.getViewType()  == 1) {

                            new MaterialDialog.Builder(activity)
                                    .content(activity.getResources().getString(R.string.delete_comment_question))
                                    .theme(Theme.LIGHT)
                                    .cancelable(false)
                                    .positiveText(R.string.yes)
                                    .negativeText(R.string.no) .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    if(comments.get(position).getId() != 0) {
                                        Ion.with(activity).load("DELETE", activity.getResources().getString(R.string.website_addr) + "/api/v1/comments/" + comments.get(position).getId() + "?auth_token=" + SharedPreferencesManager.getAuthToken()).asJsonObject()
                                                .setCallback(new FutureCallback<JsonObject>() {
                                                    @Override
                                                    public void onCompleted(Exception e, JsonObject result) {
                                                        System.out.println("call back");
                                                        if (e != null)
                                                            e.printStackTrace();
                                                        if (result != null) {
                                                            System.out.println(result.toString());
                                                            // Removal waits for a non-null response and uses the
                                                            // position captured when the menu item was tapped.
                                                            comments.remove(position);
                                                            commentAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                    }else{
                                        comments.remove(position);
                                        commentAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }
                            }).show();
                        }else{
                            System.out.println("Hello!");
                            // A commenter already in mentionedProfile is not mentioned a second
                            // time.
                            if(isNotListed(mentionedProfile, comments.get(position).getCommenterId(), false )){
                                Profile profile =  new Profile( comments.get(position).getCommenter_u(),  comments.get(position).getCommenterId() , false);
                                content.append(" t");
                                // The cursor moves to the end after the append, so the mention is
                                // inserted after the existing text.
                                content.setSelection(content.getText().length());
                                content.insertMention(profile);
                                mentionedProfile.add(profile);
                                InputMethodManager inputMethodManager =  (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                // SHOW_FORCED toggles the soft keyboard for the window of the
                                // dialog's root view.
                                inputMethodManager.toggleSoftInputFromWindow(commentdialog.findViewById(R.id.fragment_comment_linear_parent).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            }
                        }
                        break;

                }
                return false;
            }
        });
    }
    /**
     * 0 hides the label, 1 reads 1 Like, and any other value such as 3 reads 3 Likes. The like
     * handlers also call it with display-only counts that are not stored.
     */
    public void show_like_count(int like_count){
        if(like_count==0){
            likes.setVisibility(View.GONE);
        }else if(like_count==1){
            likes.setVisibility(View.VISIBLE);
            likes.setText(like_count+" Like");
        }else{
            likes.setVisibility(View.VISIBLE);
            likes.setText(like_count+" Likes");
        }
    }
    /**
     * 0 and 1 use the singular, so 0 shows 0 Comment, and 2 or more add an s. Unlike the like
     * label, this one is never hidden.
     */
    private void show_comments_count(int count){
        if(count==0){
            comment_count.setText(count+" Comment");
        }else if(count==1){
            comment_count.setText(count+" Comment");
        }else{
            comment_count.setText(count+" Comments");
        }
    }
    @Override
    public void  onResume(){
        super.onResume();
    }

    /**
     * Stores the host activity before onCreateView and onViewCreated run; every later method
     * depends on this field.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = context ;

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
