/*
 * Lets the user lay out a collage on a square card from catalogue product photos, text blocks and
 * coloured squares, then captures the card and passes it on with the chosen products. Each item is
 * kept three ways: as a child view of the set container, as a ShapeTextProduct in views (the list
 * saved through SharedPreferencesManager), and as a SetProduct in the static registry that maps a
 * view back to its item; the add and remove paths keep them in step. onTouch makes the touched
 * view the single target, drags it by its margins and feeds the rotation and scale detectors,
 * whose callbacks change whichever target is set. The three *Analayzer methods open the matching
 * option panel and rebind its buttons to that target. Saved items are rebuilt one second after
 * onCreate, and the exit button either writes them back or clears them.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import adapter.GenerateSetShowOtherPhotosAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nineoldandroids.animation.Animator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fonts.BYekanEditText;
import fonts.BYekanTextView;
import fonts.MyriadLightTextView;

import fragment.ElasticSearchFragment;

import helper.Helper;
import helper.RotationGestureDetector;
import helper.SetNavigationHandler;
import helper.SharedPreferencesManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import model.Product;
import model.SetProduct;
import model.ShapeTextProduct;

import recyclerAdapter.TextColorsRecyclerAdapter;
import recyclerAdapter.TextFontsRecyclerAdapter;

import static helper.Helper.SetupUI;
import static helper.Helper.convertDpToPixel;
import static helper.Helper.showProgressDialog;
import static helper.SharedPreferencesManager.getCollageViews;
import static helper.SharedPreferencesManager.setCollageViews;
import static helper.SharedPreferencesManager.setIxdatraCollageImage;

public class GenerateSet extends AppCompatActivity implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener {

    /**
     * Same object as this; anonymous listeners use it where this would mean the listener itself.
     */
    AppCompatActivity activity;
    /**
     * Offset between the raw touch point and the view's left margin at ACTION_DOWN, so a drag sets
     * leftMargin = raw x − _xDelta and the finger stays on the same spot of the view. Example:
     * touching raw x 500 on a view with leftMargin 200 gives 300; moving to 540 sets leftMargin
     * 240.
     */
    private int _xDelta;
    /**
     * Vertical twin of _xDelta, taken against topMargin at ACTION_DOWN.
     */
    private int _yDelta;
    /**
     * Copied from the registry entry's rotate range each time an image becomes the target.
     */
    float rotation;
    private RotationGestureDetector mRotationDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Marks that ptrID1 or ptrID2 holds no pointer.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Last raw x handled by onTouch; set on ACTION_DOWN and after each drag step.
     */
    int previous_x;
    /**
     * Screen width in pixels, read once in onCreate through Helper.
     */
    int screenWidth;
    int previous_y;
    /**
     * 0 from ACTION_DOWN, 1 once any secondary pointer lifts; while it is 1, ACTION_MOVE does not
     * drag, so the finger left over from a pinch or twist cannot move the item until a new touch
     * starts.
     */
    int status;
    /**
     * Layout params of the view being dragged, captured at ACTION_DOWN and refreshed on each move.
     */
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Selected product image, drawn with follow_background_selected while selected. OnRotation and
     * onScale test this first, then the text, then the shape, so the first non-null target is the
     * one changed.
     */
    ImageView targetImageView;
    /**
     * Registry entry of the current target, reassigned by every analyser run. The remove listeners
     * read this field when clicked, not when bound, so they act on whatever entry the last
     * analyser chose.
     */
    SetProduct setProduct;
    CardView setCardView;
    /**
     * Product panel buttons; imageViewAnalayzer sets new listeners on them each time it runs.
     */
    View backButton, forwardButton, removeProduct, flipHorizontal;
    /**
     * Text panel buttons; textViewAnalayzer replaces their listeners on each run.
     */
    View textbackButton, textColor, textFont, textforwardButton, textEdit, removeText;
    /**
     * Exit button; also fired by requestExit.
     */
    View exit;
    /**
     * Selected text block, or null.
     */
    BYekanTextView targetTextView;
    /**
     * Panels that expand for the selected kind of item; each analyser expands one and collapses
     * the others.
     */
    ExpandableRelativeLayout productOptions, textOptions;
    /**
     * Input field of the text dialog, shared by adding and editing.
     */
    BYekanEditText content;
    /**
     * Pointer ids of the first and second finger; onTouch resets both to INVALID_POINTER_ID at the
     * start of every event.
     */
    int ptrID1, ptrID2;
    /**
     * Adapter of the alternate-photo row; its click listeners read this field at click time.
     */
    GenerateSetShowOtherPhotosAdapter adapter;
    FragmentManager fragmentManager;
    /**
     * Raw position at ACTION_DOWN; an ACTION_UP within 10 px of it on both axes counts as a tap.
     */
    float initialTouchX, initialTouchY;
    /**
     * Buttons that open product search and the text dialog.
     */
    LinearLayout addProduct, addTextButton;
    /**
     * Time of the latest onStart, in milliseconds.
     */
    long enteringTime;
    /**
     * Full-screen text dialog built once in onCreate and reused for every add and edit.
     */
    Dialog addText;
    /**
     * Products on the card; handed to the search fragment and, on done, to the description screen.
     */
    ArrayList<Product> products = new ArrayList<>();
    /**
     * Item list that is saved and restored; an item with neither product nor text is a shape.
     */
    ArrayList<ShapeTextProduct> views = new ArrayList<>();
    /**
     * True from a textEdit click until submit; submit then updates targetTextView instead of
     * adding a new text.
     */
    boolean isEditing = false;
    /**
     * Panel of shape options.
     */
    ExpandableRelativeLayout shapeOptions;
    /**
     * Button that adds a coloured square.
     */
    LinearLayout addShape;
    /**
     * Shape panel buttons, rebound by shapeViewAnalayzer.
     */
    View shapeColor, shapebackButton, shapeforwardButton, removeShape;
    /**
     * Selected shape view, or null.
     */
    View targetShapeView;
    /**
     * Running pinch scale. ACTION_DOWN loads it from the touched item's stored scale so a new
     * pinch continues from the current size; onScale clamps it to 0.3–5.
     */
    float startScale = 1.0f;
    /**
     * Progress dialog shown by the all-items-done button while photos are still loading; null
     * until then.
     */
    MaterialDialog photoLoadDialog = null;
    /**
     * Product search fragment, given the products list.
     */
    ElasticSearchFragment elasticSearchFragment;
    /**
     * Pending photo loads; the progress dialog photoLoadDialog closes when this reaches 0.
     */
    int photo_count = 0;
    /**
     * Set by the first addProduct click; stops the repeating hint animation on that button.
     */
    private boolean end_anim = false;
    /**
     * Set to false whenever imageViewAnalayzer runs.
     */
    boolean shouldListenerBeCalled;
    /**
     * settingWrappedText skips the text change caused by the watcher's own setText; lineWrapped
     * records that a line was wrapped.
     */
    boolean settingWrappedText = false;
    boolean lineWrapped = false;
    /**
     * Set by a tap on an image; cleared by a click on the empty container.
     */
    boolean customizeCloseStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads the layout, binds every button, then schedules restoring saved items and the hint
        // animation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_set);
        fragmentManager = getSupportFragmentManager();
        // The navigation handler gets this activity's fragment manager before any fragment change
        // below.
        SetNavigationHandler.init(fragmentManager, this);
        // The registry is static, so it is emptied first to keep entries of an earlier session
        // from matching new views.
        SetProduct.clearAllSetProducts();
        // Both detectors report to this activity; onTouch feeds them every event.
        mRotationDetector = new RotationGestureDetector(this);
        mScaleDetector = new ScaleGestureDetector(this, this);
        screenWidth = Helper.getScreenWidth(this);
        activity = this;
        // Built once here; addTextHandler only rebinds its buttons and shows it.
        addText = new Dialog(activity, R.style.full_screen_dialog);
        addText.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addText.setContentView(R.layout.add_text_modal);
        content = (BYekanEditText) addText.findViewById(R.id.add_text_content);
        final RelativeLayout set_container = (RelativeLayout) findViewById(R.id.activity_generate_set_container);
        forwardButton = findViewById(R.id.activity_generate_set_add_item_product_option_forward);
        backButton = findViewById(R.id.activity_generate_set_add_item_product_option_back);
        removeProduct = findViewById(R.id.activity_generate_set_add_item_product_option_remove);
        flipHorizontal = findViewById(R.id.activity_generate_set_add_item_product_option_flip);

        textbackButton = findViewById(R.id.activity_generate_set_add_item_text_option_back);
        textColor = findViewById(R.id.activity_generate_set_add_item_text_option_color);
        textFont = findViewById(R.id.activity_generate_set_add_item_text_option_font);
        textforwardButton = findViewById(R.id.activity_generate_set_add_item_text_option_forward);
        textEdit = findViewById(R.id.activity_generate_set_add_item_text_option_edit);
        removeText = findViewById(R.id.activity_generate_set_add_item_text_option_remove);

        shapeColor = findViewById(R.id.activity_generate_set_add_item_shape_option_color);
        shapebackButton = findViewById(R.id.activity_generate_set_add_item_shape_option_back);
        shapeforwardButton = findViewById(R.id.activity_generate_set_add_item_shape_option_forward);
        removeShape = findViewById(R.id.activity_generate_set_add_item_shape_option_remove);

        addProduct = (LinearLayout) findViewById(R.id.activity_generate_set_add_product);
        addTextButton = (LinearLayout) findViewById(R.id.activity_generate_set_add_text);
        addShape = (LinearLayout) findViewById(R.id.activity_generate_set_add_shape);
        productOptions = (ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_product_option);
        textOptions = (ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_text_option);
        shapeOptions = (ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_shape_option);

        // Under a Persian locale the other-photos title switches to the IRANSans_Light asset font.
        if (getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
            ((MyriadLightTextView) findViewById(R.id.activity_generate_set_other_photo_title)).setTypeface(tf);
        }
        // A click on the empty container clears all selection: panels close, borders reset,
        // targets become null and the photo row hides.
        findViewById(R.id.activity_generate_set_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each panel is collapsed, whichever kind was selected.
                textOptions.collapse();
                productOptions.collapse();
                shapeOptions.collapse();
                if (targetImageView != null)
                    targetImageView.setBackgroundResource(R.drawable.follow_background);
                targetImageView = null;
                setOtherPhoto(false);
                if (targetTextView != null)
                    targetTextView.setBackgroundResource(R.drawable.follow_background);
                targetTextView = null;
                // Only clears the flag and fills a local map.
                if (customizeCloseStatus) {
                    customizeCloseStatus = false;
                    Map<String, String> customizeCloseMap = new HashMap<String, String>();
                    customizeCloseMap.put("type", "Hide Customization Menu");
                }
            }
        });
        setCardView = (CardView) findViewById(R.id.activity_generate_set_container_cardview);
        // Makes the card square, screen width minus 16 dp of margin. Example: 1080 px at density 3
        // gives 1080 − 48 = 1032 px per side.
        float density = getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float width = size.x - (16 * density);
        setCardView.getLayoutParams().height = (int) width;
        setCardView.getLayoutParams().width = (int) width;
        // Helper.SetupUI is given the root layout together with this activity.
        SetupUI(findViewById(R.id.activity_generate_set_relative_layout), this);

        // Saved items load one second later, after onCreate has set up the fragment and listeners.
        // LoadPreviousItems refills products and replaces views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadPreviousItems();
            }
        }, 1000);
        // Exit with an empty list closes at once; otherwise a three-button dialog asks whether to
        // save.
        exit = findViewById(R.id.activity_generate_set_remove);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (views.isEmpty()) {
                    finish();
                } else
                    new MaterialDialog.Builder(activity)
                            .content(R.string.generate_set_save_dialog)
                            .typeface(Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf"), Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf"))
                            .positiveText(R.string.yes)
                            .negativeText(R.string.no)
                            .neutralText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Copies current margins, colours, font and alignment back
                                    // into each saved item before persisting, because dragging
                                    // only changes layout params. Registry entry i is item i:
                                    // both are added and removed together.
                                    for (int i = 0; i < views.size(); i++) {
                                        // The registry entry at index i decides the kind: a shape
                                        // view means a shape, otherwise the item's text or product
                                        // does.
                                        if (SetProduct.getAllSetProducts().get(i).getShapeView() != null) {
                                            View view = SetProduct.getAllSetProducts().get(i).getShapeView();
                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                                            views.get(i).setShapeMarginTop(params.topMargin);
                                            views.get(i).setShapeMarginLeft(params.leftMargin);
                                            // Shape colour is read back from the view's
                                            // ColorDrawable background.
                                            views.get(i).setShapeColor(((ColorDrawable) view.getBackground()).getColor());
                                        } else if (views.get(i).getText() != null) {
                                            BYekanTextView textView = SetProduct.getAllSetProducts().get(i).getTextView();
                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                                            views.get(i).setTextMarginTop(params.topMargin);
                                            views.get(i).setTextMarginLeft(params.leftMargin);
                                            views.get(i).setTextColor(textView.getCurrentTextColor());
                                            // Typeface and gravity are stored too, since the font
                                            // panel and edit dialog change them on the view.
                                            views.get(i).setTextFont(textView.getTypeface());
                                            views.get(i).setTextGravity(textView.getGravity());
                                        } else if (views.get(i).getProduct() != null) {
                                            // Product images are found through the registry by
                                            // product rather than by index.
                                            ImageView imageView = SetProduct.findSetProduct(views.get(i).getProduct()).getImageView();
                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                                            views.get(i).getProduct().setMarginTop(params.topMargin);
                                            views.get(i).getProduct().setMarginLeft(params.leftMargin);
                                        }
                                    }
                                    // Persisting the updated list makes LoadPreviousItems rebuild
                                    // this layout next time.
                                    setCollageViews(views);
                                    finish();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Clearing both lists and saving the empty list makes the next
                                    // session start blank.
                                    products.clear();
                                    views.clear();
                                    setCollageViews(views);
                                    finish();
                                }
                            })
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                }
                            }).show();
            }
        });
        // The done button is looked up and null-checked before a listener is set.
        View done = findViewById(R.id.activity_generate_set_done);
        if (done != null)
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog is shown first and dismissed on both paths.
                    final MaterialDialog m = Helper.showProgressDialog(activity);
                    m.show();
                    // With no products it shows an error, then 4 seconds later bounces the
                    // add-product button to point at it.
                    if (products.size() == 0) {
                        m.dismiss();
                        Helper.ShowDialogwithCancel(getResources().getString(R.string.generate_set_no_product), GenerateSet.this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                YoYo.with(Techniques.RubberBand).duration(700).playOn(addProduct);
                            }
                        }, 4000);
                    } else {
                        // Runs 400 ms later on the main thread; selection borders go back to the
                        // plain drawable first so the captured image shows no selected frame.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (targetImageView != null)
                                    targetImageView.setBackgroundResource(R.drawable.follow_background);
                                if (targetTextView != null)
                                    targetTextView.setBackgroundResource(R.drawable.follow_background);
                                // The card image travels through setIxdatraCollageImage as bytes,
                                // while the intent carries the products and the caller's campaign
                                // bundle.
                                byte[] image = Helper.getScreenShotWithoutSave(set_container, activity);
                                Intent intent = new Intent(GenerateSet.this, GenerateSetDescription.class);
                                intent.putParcelableArrayListExtra("products", products);
                                intent.putExtra("campaign", getIntent().getBundleExtra("campaign"));
                                setIxdatraCollageImage(image);
                                // Request code 100; onActivityResult looks only at the result
                                // code.
                                startActivityForResult(intent, 100);
                                m.dismiss();
                            }
                        }, 400);
                    }
                }
            });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // The search fragment is shown at once, holding the products list.
        elasticSearchFragment = ElasticSearchFragment.newInstance(products, null, this);
        SetNavigationHandler.changeFragment(elasticSearchFragment);
        // One second after start the add-product button bounces; onAnimationEnd queues the next
        // bounce 800 ms later, so each cycle takes 700 + 800 = 1500 ms until end_anim is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.RubberBand).duration(700).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!end_anim) {
                            // Replay the same animation until the user opens the product search
                            final Animator.AnimatorListener listener = this;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    YoYo.with(Techniques.RubberBand).duration(700).withListener(listener).playOn(addProduct);
                                }
                            }, 800);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(addProduct);
            }
        }, 1000);
        // Stops the hint loop and slides the search panel in from the right over 300 ms.
        addProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end_anim = true;
                final View view = findViewById(R.id.activity_generate_set_search_relative);
                view.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInRight).duration(300).playOn(view);
            }
        });
        // Opens the text dialog in add mode.
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextHandler();
            }
        });
        // Adds a random-coloured square at once.
        addShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addShapeHandler();
            }
        });
        // Closes search; if photos are still loading, a progress dialog appears, and the Picasso
        // callbacks dismiss it when photo_count hits 0.
        final TextView allItemsDone = (TextView) findViewById(R.id.activity_generate_set_all_items_done);
        allItemsDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearch();
                if (photo_count != 0)
                    photoLoadDialog = showProgressDialog(activity, "Loading Product Images ...");
            }
        });
    }

    /**
     * Adds a coloured square through addShapeToSetContainer.
     */
    private void addShapeHandler() {
        addShapeToSetContainer();
    }

    /**
     * Wires and shows the text dialog; used for adding and, with isEditing set, for editing.
     * Listeners are bound on every call.
     */
    private void addTextHandler() {
        // Back clears the field and closes without adding anything.
        addText.findViewById(R.id.add_text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.setText("");
                addText.dismiss();
            }
        });
        // Marks the default alignment by alpha: right for Persian, left otherwise.
        if (activity.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            addText.findViewById(R.id.add_text_align_left).setAlpha(0.5f);
            addText.findViewById(R.id.add_text_align_center).setAlpha(0.5f);
            addText.findViewById(R.id.add_text_align_right).setAlpha(1.0f);
        } else {
            addText.findViewById(R.id.add_text_align_left).setAlpha(1.0f);
            addText.findViewById(R.id.add_text_align_center).setAlpha(0.5f);
            addText.findViewById(R.id.add_text_align_right).setAlpha(0.5f);
        }
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Wraps lines of 30+ characters at their last space; settingWrappedText skips the change caused by our own setText
                if (settingWrappedText) {
                    settingWrappedText = lineWrapped = false;
                } else {
                    // Example: "the quick brown fox jumps over it" (33 characters) splits at the
                    // last space into "the quick brown fox jumps over" and "it". Each long line is
                    // split once per change, and only if it holds a space.
                    String[] lines = content.getText().toString().split("\\n");
                    String wrapped = "";

                    for (int i = 0; i < lines.length; i++) {
                        if (lines[i].length() >= 30) {
                            if (lines[i].contains(" ")) {
                                lineWrapped = true;
                                lines[i] = lines[i].substring(0, lines[i].lastIndexOf(" ")) + "\n" + lines[i].substring(lines[i].lastIndexOf(" ") + 1);
                            }
                        }
                        System.out.println(lines[i]);
                    }
                    // Lines are rejoined with a newline after each; the final one is cut by the
                    // substring below.
                    for (String line : lines) {
                        System.out.println("Yeyeyeyeye " + line);
                        wrapped += line + "\n";
                    }
                    // setText runs only when a line was wrapped, so ordinary typing is left alone.
                    // settingWrappedText is set first because setText calls this method again.
                    if (lineWrapped && !settingWrappedText) {
                        settingWrappedText = true;
                        content.setText(wrapped.substring(0, wrapped.length() - 1));
                        // Moves the cursor to the end, since setText would otherwise leave it
                        // elsewhere.
                        content.setSelection(content.getText().length());
                    }
                    // Reset so the next change starts without a pending wrap.
                    lineWrapped = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Alignment buttons set the field's gravity and show the chosen one at full alpha; submit
        // copies that gravity to the text view.
        addText.findViewById(R.id.add_text_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.setGravity(Gravity.LEFT);
                addText.findViewById(R.id.add_text_align_left).setAlpha(1.0f);
                addText.findViewById(R.id.add_text_align_center).setAlpha(0.5f);
                addText.findViewById(R.id.add_text_align_right).setAlpha(0.5f);
            }
        });
        addText.findViewById(R.id.add_text_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.setGravity(Gravity.CENTER_HORIZONTAL);
                addText.findViewById(R.id.add_text_align_left).setAlpha(0.5f);
                addText.findViewById(R.id.add_text_align_center).setAlpha(1.0f);
                addText.findViewById(R.id.add_text_align_right).setAlpha(0.5f);
            }
        });
        addText.findViewById(R.id.add_text_align_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.setGravity(Gravity.RIGHT);
                addText.findViewById(R.id.add_text_align_left).setAlpha(0.5f);
                addText.findViewById(R.id.add_text_align_center).setAlpha(0.5f);
                addText.findViewById(R.id.add_text_align_right).setAlpha(1.0f);
            }
        });
        addText.findViewById(R.id.add_text_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing and leaves the dialog open.
                if (!content.getText().toString().isEmpty()) {
                    // In edit mode the selected view and its item get the new text and gravity.
                    // getItem is the object found in views when the registry entry was made, so
                    // the change reaches the saved list.
                    if (isEditing) {
                        if (targetTextView != null) {

                            targetTextView.setText(content.getText().toString());
                            targetTextView.setGravity(content.getGravity());
                            SetProduct.findSetProduct(targetTextView).getItem().setText(content.getText().toString());
                            SetProduct.findSetProduct(targetTextView).getItem().setTextGravity(content.getGravity());
                        }
                        isEditing = false;
                        content.setText("");
                        addText.dismiss();
                    } else {

                        // In add mode a new text item is created and the field cleared.
                        addTextToSetContainer(content.getText().toString());
                        content.setText("");
                        addText.dismiss();
                    }

                }
            }
        });
        // The window is widened to full screen after show.
        addText.show();
        addText.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Rebuilds the card from the saved list, run one second after onCreate. The local views
     * shadows the field; null means nothing saved, giving an empty list.
     */
    private void LoadPreviousItems() {
        ArrayList<ShapeTextProduct> views = getCollageViews();
        products.clear();
        if (views == null) {
            this.views = new ArrayList<>();
        } else {
            this.views = views;
            // products is refilled from saved product items only.
            for (int i = 0; i < this.views.size(); i++) {
                if (this.views.get(i).getProduct() != null)
                    products.add(this.views.get(i).getProduct());
            }
            // A new search fragment instance is built with the refilled list and stored in the
            // field.
            elasticSearchFragment = ElasticSearchFragment.newInstance(products, null, this);
            // Each item is rebuilt at its own index, which sets its place among the container's
            // children.
            for (int i = 0; i < this.views.size(); i++) {
                System.out.println("size = " + i);
                addProductToSetContainer(i);
            }

        }
    }

    /**
     * True only after hideSearch's animation has finished and set the panel invisible.
     */
    public boolean isSearchHidden() {
        return findViewById(R.id.activity_generate_set_search_relative).getVisibility() == View.INVISIBLE;
    }

    /**
     * Pops the search navigation, slides the panel out over 300 ms, then hides it and pops again.
     */
    public void hideSearch() {
        SetNavigationHandler.backall();
        final View view = findViewById(R.id.activity_generate_set_search_relative);
        YoYo.with(Techniques.SlideOutRight).duration(300).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                SetNavigationHandler.backall();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(view);
    }

    /**
     * Shows or hides the row of alternate photos for the selected product. Cached photos are shown
     * at once; otherwise they are fetched with Ion as JSON, where "photos" is an array of objects
     * with a "photo" string. Hiding also empties the row.
     */
    private void setOtherPhoto(boolean show) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.activity_generate_set_other_photo_layout);
        if (show) {

            // No registry entry or no product leaves the row as it is.
            SetProduct selected = SetProduct.findSetProduct(targetImageView);
            if (selected != null) {
                final Product product = selected.getProduct();
                if (product != null) {
                    if (product.getPhotos() == null) {
                        Ion.with(activity)
                                .load("https://catalog.example/api/v3/products/" + product.getId() + "/alter_photo")
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        ArrayList<String> photos = new ArrayList<>();
                                        photos.clear();
                                        // A failed request only prints its exception; a null
                                        // result shows nothing.
                                        if (e != null)
                                            e.printStackTrace();
                                        if (result != null) {
                                            JsonArray jsonArray = result.get("photos").getAsJsonArray();
                                            for (int i = 0; i < jsonArray.size(); i++) {
                                                photos.add(jsonArray.get(i).getAsJsonObject().get("photo").getAsString());
                                            }
                                            // The photos belong to the product asked about. They
                                            // are shown only if it is still the selected one, because
                                            // the selection may have changed or been cleared.
                                            product.setPhotos(photos);
                                            if (SetProduct.findSetProduct(targetImageView) != null && SetProduct.findSetProduct(targetImageView).getProduct() == product) {
                                                showOtherPhotos(product.getPhotos(), false);
                                            }
                                            System.out.println("requested");
                                        }
                                    }
                                });
                    } else if (SetProduct.findSetProduct(targetImageView) != null) {
                        showOtherPhotos(SetProduct.findSetProduct(targetImageView).getProduct().getPhotos(), false);
                    }
                    // The row is made visible before the request returns, so it may be empty for a
                    // while.
                    layout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The else branch hides the row and clears it through showOtherPhotos.
            layout.setVisibility(View.GONE);
            showOtherPhotos(null, true);
        }
    }

    /**
     * Rebuilds the photo row: old views go first, then, unless clear is set, one adapter view per
     * photo is added straight to the LinearLayout.
     */
    private void showOtherPhotos(final ArrayList<String> photos, boolean clear) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.activity_generate_set_other_photo);
        layout.removeAllViews();
        if (!clear) {
            adapter = new GenerateSetShowOtherPhotosAdapter(activity, photos);
            for (int i = 0; i < adapter.getCount(); i++) {
                final View header = adapter.getView(i, null, layout);
                final int finalI = i;
                // Tapping a thumbnail loads its medium-size variant, by swapping "/small/" for
                // "/medium/" in the path, into whichever image is selected at tap time.
                header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (targetImageView != null)
                            Picasso.with(GenerateSet.this)
                                    .load(getResources().getString(R.string.website_addr) + adapter.getItem(finalI).replace("/small/", "/medium/"))
                                    .placeholder(R.drawable.empty_img)
                                    .into(targetImageView);
                    }
                });
                layout.addView(header);
            }
        }
    }

    /**
     * When the started screen returns result code 102, this activity passes 438 to its own caller
     * and closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 102) {
            setResult(438);
            finish();
        }
    }


    /**
     * Opens the file in an external image viewer through ACTION_VIEW with a file URI.
     */
    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

    /**
     * Handles every item view: ACTION_DOWN selects and records offsets, ACTION_MOVE drags, pointer
     * events track a second finger, ACTION_UP detects taps. Raw coordinates are used because
     * coordinates relative to the view would shift as the view moves.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        ptrID1 = INVALID_POINTER_ID;
        ptrID2 = INVALID_POINTER_ID;
        // Every event reaches both detectors before the switch, so one two-finger gesture can
        // scale and rotate the target together.
        mRotationDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        // Masking removes the pointer-index bits so a second finger's down and up match the cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Images are tested first, then text views, then any other view, which is how
                // shapes are handled.
                if (v instanceof ImageView) {
                    ptrID1 = event.getPointerId(event.getActionIndex());
                    status = 0;
                    if (targetImageView != null)
                        targetImageView.setBackgroundResource(R.drawable.follow_background);
                    v.setBackgroundResource(R.drawable.follow_background_selected);
                    targetImageView = (ImageView) v;
                    if (targetTextView != null)
                        targetTextView.setBackgroundResource(R.drawable.follow_background);
                    targetTextView = null;
                    targetShapeView = null;
                    // Continues pinching from the product's stored scale.
                    startScale = SetProduct.findSetProduct(targetImageView).getProduct().getScale();
                    SetProduct.disableTouch(targetImageView);
                    // Passing null is enough here, since the touched image already has a registry
                    // entry.
                    imageViewAnalayzer(null);
                    setOtherPhoto(true);
                    layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // Example: touch at raw (500, 700) on leftMargin 200 and topMargin 400 gives
                    // deltas 300 and 300.
                    _xDelta = X - layoutParams.leftMargin;
                    _yDelta = Y - layoutParams.topMargin;
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    previous_x = X;
                    previous_y = Y;

                } else if (v instanceof BYekanTextView) {
                    ptrID1 = event.getPointerId(event.getActionIndex());
                    status = 0;
                    if (targetTextView != null)
                        targetTextView.setBackgroundResource(R.drawable.follow_background);
                    v.setBackgroundResource(R.drawable.follow_background_selected);
                    targetTextView = (BYekanTextView) v;
                    if (targetImageView != null)
                        targetImageView.setBackgroundResource(R.drawable.follow_background);
                    targetImageView = null;
                    targetShapeView = null;
                    // Text and shapes keep their scale on the registry entry's scaleX rather than
                    // on a product.
                    startScale = SetProduct.findSetProduct(targetTextView).getScaleX();
                    SetProduct.disableTouch(targetTextView);
                    textViewAnalayzer(null);
                    setOtherPhoto(false);
                    layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    _xDelta = X - layoutParams.leftMargin;
                    _yDelta = Y - layoutParams.topMargin;
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    previous_x = X;
                    previous_y = Y;
                } else if (v instanceof View) {
                    ptrID1 = event.getPointerId(event.getActionIndex());
                    status = 0;
                    targetShapeView = v;
                    if (targetImageView != null)
                        targetImageView.setBackgroundResource(R.drawable.follow_background);
                    targetImageView = null;
                    if (targetTextView != null)
                        targetTextView.setBackgroundResource(R.drawable.follow_background);
                    targetTextView = null;
                    startScale = SetProduct.findSetProduct(targetShapeView).getScaleX();
                    SetProduct.disableTouch(targetShapeView);
                    shapeViewAnalayzer();
                    setOtherPhoto(false);
                    layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    _xDelta = X - layoutParams.leftMargin;
                    _yDelta = Y - layoutParams.topMargin;
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    previous_x = X;
                    previous_y = Y;
                } else {
                    if (targetTextView != null)
                        SetProduct.enableTouch(targetTextView);
                    if (targetImageView != null)
                        SetProduct.enableTouch(targetImageView);
                    if (targetShapeView != null)
                        SetProduct.enableTouch(targetImageView);
                }
                break;

            // A second finger's id is kept for the pinch and rotation detectors' sake.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2)
                    ptrID2 = event.getPointerId(event.getActionIndex());
                break;

            case MotionEvent.ACTION_MOVE:
                if (v instanceof ImageView) {
                    // Drags only with one finger and only if no second finger lifted during this
                    // touch.
                    if (event.getPointerCount() < 2 && status != 1) {
                        if (targetImageView != null && targetImageView != v)
                            targetImageView.setBackgroundResource(R.drawable.follow_background);
                        targetImageView = (ImageView) v;
                        if (targetTextView != null)
                            targetTextView.setBackgroundResource(R.drawable.follow_background);
                        targetTextView = null;
                        targetShapeView = null;
                        setOtherPhoto(true);
                        SetProduct.disableTouch(targetImageView);
                        v.setBackgroundResource(R.drawable.follow_background_selected);
                        startScale = SetProduct.findSetProduct(targetImageView).getProduct().getScale();
                        flipHorizontal.setAlpha(1);
                        removeProduct.setAlpha(1);
                        backButton.setAlpha(1);
                        forwardButton.setAlpha(1);
                        layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

                        // Each axis moves only while the new margin stays in bounds; the card's
                        // width serves for both axes because onCreate makes the card square.
                        // Example: card 1032 px, view 300×300: leftMargin must lie strictly
                        // between −150 and 882.
                        if ((X - _xDelta) > (-v.getHeight() / 2) && (X - _xDelta) < (findViewById(R.id.activity_generate_set_container_cardview).getLayoutParams().width - v.getWidth() / 2)) {
                            layoutParams.leftMargin = X - _xDelta;
                        }
                        if ((Y - _yDelta) > (-v.getHeight() / 2) && (Y - _yDelta) < (findViewById(R.id.activity_generate_set_container_cardview).getLayoutParams().width - v.getHeight() / 2)) {
                            layoutParams.topMargin = Y - _yDelta;
                        }
                        layoutParams.rightMargin = -v.getHeight() / 2;
                        layoutParams.bottomMargin = -v.getHeight() / 2;
                        v.setLayoutParams(layoutParams);
                        previous_x = X;
                        previous_y = Y;
                    }
                } else if (v instanceof BYekanTextView) {
                    if (event.getPointerCount() < 2 && status != 1) {
                        if (targetTextView != null && targetTextView != v)
                            targetTextView.setBackgroundResource(R.drawable.follow_background);
                        targetTextView = (BYekanTextView) v;
                        if (targetImageView != null)
                            targetImageView.setBackgroundResource(R.drawable.follow_background);
                        targetImageView = null;
                        targetShapeView = null;
                        setOtherPhoto(false);
                        SetProduct.disableTouch(targetTextView);
                        v.setBackgroundResource(R.drawable.follow_background_selected);
                        startScale = SetProduct.findSetProduct(targetTextView).getScaleX();
                        flipHorizontal.setAlpha(1);
                        removeProduct.setAlpha(1);
                        backButton.setAlpha(1);
                        forwardButton.setAlpha(1);
                        layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        if ((X - _xDelta) > (-v.getHeight() / 2) && (X - _xDelta) < (findViewById(R.id.activity_generate_set_container_cardview).getLayoutParams().width - v.getWidth() / 2)) {
                            layoutParams.leftMargin = X - _xDelta;
                        }
                        if ((Y - _yDelta) > (-v.getHeight() / 2) && (Y - _yDelta) < (findViewById(R.id.activity_generate_set_container_cardview).getLayoutParams().width - v.getHeight() / 2)) {
                            layoutParams.topMargin = Y - _yDelta;
                        }
                        layoutParams.rightMargin = -v.getHeight() / 2;
                        layoutParams.bottomMargin = -v.getHeight() / 2;
                        v.setLayoutParams(layoutParams);
                        previous_x = X;
                        previous_y = Y;
                    }
                } else if (v instanceof View) {
                    // Shapes drag the same way and also reopen the shape panel on each move.
                    if (event.getPointerCount() < 2 && status != 1) {
                        targetShapeView = v;
                        if (targetImageView != null)
                            targetImageView.setBackgroundResource(R.drawable.follow_background);
                        targetImageView = null;
                        if (targetTextView != null)
                            targetTextView.setBackgroundResource(R.drawable.follow_background);
                        targetTextView = null;
                        setOtherPhoto(false);
                        SetProduct.disableTouch(targetShapeView);
                        shapeViewAnalayzer();
                        startScale = SetProduct.findSetProduct(targetShapeView).getScaleX();
                        layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        if ((X - _xDelta) > (-v.getHeight() / 2) && (X - _xDelta) < (findViewById(R.id.activity_generate_set_container_cardview).getLayoutParams().width - v.getWidth() / 2)) {
                            layoutParams.leftMargin = X - _xDelta;
                        }
                        if ((Y - _yDelta) > (-v.getHeight() / 2) && (Y - _yDelta) < (findViewById(R.id.activity_generate_set_container_cardview).getLayoutParams().width - v.getHeight() / 2)) {
                            layoutParams.topMargin = Y - _yDelta;
                        }
                        layoutParams.rightMargin = -v.getHeight() / 2;
                        layoutParams.bottomMargin = -v.getHeight() / 2;
                        v.setLayoutParams(layoutParams);
                        previous_x = X;
                        previous_y = Y;
                    }
                }
                break;

            // After a second finger lifts, the remaining finger no longer drags.
            case MotionEvent.ACTION_POINTER_UP:
                status = 1;
                ptrID2 = INVALID_POINTER_ID;
                break;

            // A release within 10 px of the start is a tap. Example: down at (400, 600), up at
            // (405, 593) is a tap; up at (412, 600) is not.
            case MotionEvent.ACTION_UP:
                ptrID1 = INVALID_POINTER_ID;
                SetProduct.enableTouch(targetImageView);
                if (v instanceof ImageView && initialTouchX > event.getRawX() - 10 && initialTouchX < event.getRawX() + 10 && initialTouchY > event.getRawY() - 10 && initialTouchY < event.getRawY() + 10) {
                    targetImageView = (ImageView) v;
                    imageViewAnalayzer(null);
                    customizeCloseStatus = true;
                    flipHorizontal.setAlpha(1);
                    removeProduct.setAlpha(1);
                    backButton.setAlpha(1);
                    forwardButton.setAlpha(1);
                    // The tap returns false instead of the true returned at the end.
                    return false;
                } else if (v instanceof ImageView && customizeCloseStatus) {
                    if (!v.equals(setCardView))
                        return false;
                    targetImageView.setBackgroundResource(R.drawable.follow_background);
                    targetImageView = null;
                    setOtherPhoto(false);
                    textOptions.collapse();
                    productOptions.collapse();
                    shapeOptions.collapse();
                    SetProduct.enableTouch(targetImageView);
                } else if (v instanceof BYekanEditText) {
                    targetTextView.setBackgroundResource(R.drawable.follow_background);
                    targetTextView = null;
                    textViewAnalayzer(null);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                ptrID1 = INVALID_POINTER_ID;
                ptrID2 = INVALID_POINTER_ID;
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Opens the product panel and finds or creates the registry entry for targetImageView; product
     * is used only when creating. A new entry takes the image's current scales and is linked to
     * the item in views with the same product id. The four product buttons are then rebound.
     */
    public void imageViewAnalayzer(Product product) {
        if (targetImageView != null) {
            textOptions.collapse();
            productOptions.expand();
            shapeOptions.collapse();
            ((ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_fonts)).collapse();
            ((ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_colors)).collapse();
            if (SetProduct.findSetProduct(targetImageView) == null) {
                System.out.println("not exists 1");
                setProduct = new SetProduct(40, 0, targetImageView.getScaleX(), targetImageView.getScaleY(), targetImageView, 0, 0, null, product);
                setProduct.setItem(getView(product, null));
                SetProduct.addSetProduct(setProduct);

            } else {
                setProduct = SetProduct.findSetProduct(targetImageView);
            }
            rotation = setProduct.getRotateRange();
            System.out.println("set product " + setProduct.getRotateRange() + " " + setProduct.getScaleRange());
            shouldListenerBeCalled = false;
            flipHorizontal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetImageView != null) {
                        // Negative scaleX mirrors the image; pressing twice restores it.
                        // OnRotation reverses its angle for a mirrored view.
                        targetImageView.setScaleX(targetImageView.getScaleX() * (-1));
                    }
                }
            });
            // Removes the image from the container, products, registry and views in one step.
            removeProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetImageView != null) {
                        ((ViewManager) targetImageView.getParent()).removeView(targetImageView);
                        targetImageView = null;
                        products.remove(setProduct.getProduct());
                        SetProduct.getAllSetProducts().remove(setProduct);
                        productOptions.collapse();
                        setOtherPhoto(false);
                        views.remove(setProduct.getItem());
                        System.out.println("Size = " + products.size());
                    }
                }
            });
            // Child order is drawing order, so moving one index down sends the image one layer
            // back. Children 0 and last are never passed; at least 4 children are needed. Example:
            // with 5 children an image at 3 moves to 2; at 1 it stays.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetImageView != null) {
                        RelativeLayout set_container = (RelativeLayout) findViewById(R.id.activity_generate_set_container);
                        if (set_container.getChildCount() >= 4) {
                            for (int i = 1; i < set_container.getChildCount() - 1; i++) {
                                if (set_container.getChildAt(i).equals(targetImageView)) {
                                    if (!(i == 1)) {
                                        set_container.removeViewAt(i);
                                        set_container.addView(targetImageView, i - 1);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            });
            // Moves one layer forward, at most to index count − 2.
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetImageView != null) {
                        RelativeLayout set_container = (RelativeLayout) findViewById(R.id.activity_generate_set_container);
                        if (set_container.getChildCount() >= 4) {
                            for (int i = 1; i < set_container.getChildCount() - 1; i++) {
                                if (set_container.getChildAt(i).equals(targetImageView)) {
                                    if (!(i == set_container.getChildCount() - 2)) {
                                        set_container.removeViewAt(i);
                                        set_container.addView(targetImageView, i + 1);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the text panel and finds or creates the registry entry for targetTextView, then
     * rebinds the six text buttons.
     */
    public void textViewAnalayzer(String text) {
        if (targetTextView != null) {
            textOptions.expand();
            productOptions.collapse();
            shapeOptions.collapse();
            ((ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_fonts)).collapse();
            ((ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_colors)).collapse();
            if (SetProduct.findSetProduct(targetTextView) == null) {
                // initial_x and initial_y keep the layout width and height at creation: computed
                // pixels for a restored text, the WRAP_CONTENT constant for one added by
                // addTextToSetContainer.
                setProduct = new SetProduct(null, text, null, targetTextView, null);
                setProduct.setInitial_x(targetTextView.getLayoutParams().width);
                setProduct.setInitial_y(targetTextView.getLayoutParams().height);
                System.out.println("initial x = " + setProduct.getInitial_x());
                System.out.println("initial y = " + setProduct.getInitial_y());
                System.out.println("text = " + targetTextView.getText());
                // The item is found by equal text; with two items of equal text, both entries link
                // to the first of them in views.
                setProduct.setItem(getView(null, targetTextView.getText().toString()));
                SetProduct.addSetProduct(setProduct);
            } else {
                setProduct = SetProduct.findSetProduct(targetTextView);
            }
            // Removes the text from the container, views and registry.
            removeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetTextView != null) {
                        ((ViewManager) targetTextView.getParent()).removeView(targetTextView);
                        targetTextView = null;
                        views.remove(setProduct.getItem());
                        SetProduct.getAllSetProducts().remove(setProduct);
                        textOptions.collapse();
                    }
                }
            });
            textbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetTextView != null) {
                        RelativeLayout set_container = (RelativeLayout) findViewById(R.id.activity_generate_set_container);
                        if (set_container.getChildCount() >= 4) {
                            for (int i = 1; i < set_container.getChildCount() - 1; i++) {
                                if (set_container.getChildAt(i).equals(targetTextView)) {
                                    if (!(i == 1)) {
                                        set_container.removeViewAt(i);
                                        set_container.addView(targetTextView, i - 1);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            });
            // Loads the current text into the dialog and opens it in edit mode.
            textEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetTextView != null) {
                        content.setText(targetTextView.getText().toString());
                        isEditing = true;
                        addTextHandler();
                    }
                }
            });
            // Toggles the colour panel; when isExpanded() reports false right after toggle(), the
            // list gets a fresh adapter and the close button is bound.
            textColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ExpandableRelativeLayout relativeLayout = (ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_colors);
                    relativeLayout.toggle();
                    if (!relativeLayout.isExpanded()) {
                        final RecyclerView colorsList = (RecyclerView) findViewById(R.id.activity_generate_set_add_item_colors_recycler);
                        colorsList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                        TextColorsRecyclerAdapter adapter = new TextColorsRecyclerAdapter(GenerateSet.this);
                        colorsList.setAdapter(adapter);
                        findViewById(R.id.activity_generate_set_add_item_colors_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_colors)).collapse();
                            }
                        });
                    }
                }
            });
            // Same pattern as the colour panel, for fonts.
            textFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ExpandableRelativeLayout relativeLayout = (ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_fonts);
                    relativeLayout.toggle();
                    if (!relativeLayout.isExpanded()) {
                        final RecyclerView fontList = (RecyclerView) findViewById(R.id.activity_generate_set_add_item_fonts_recycler);
                        fontList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                        TextFontsRecyclerAdapter adapter = new TextFontsRecyclerAdapter(GenerateSet.this);
                        fontList.setAdapter(adapter);
                        findViewById(R.id.activity_generate_set_add_item_fonts_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_fonts)).collapse();
                            }
                        });
                    }
                }
            });

            textforwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetTextView != null) {
                        RelativeLayout set_container = (RelativeLayout) findViewById(R.id.activity_generate_set_container);
                        if (set_container.getChildCount() >= 4) {
                            for (int i = 1; i < set_container.getChildCount() - 1; i++) {
                                if (set_container.getChildAt(i).equals(targetTextView)) {
                                    if (!(i == set_container.getChildCount() - 2)) {
                                        set_container.removeViewAt(i);
                                        set_container.addView(targetTextView, i + 1);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the shape panel and finds or creates the registry entry; a null target only prints a
     * message.
     */
    private void shapeViewAnalayzer() {
        if (targetShapeView == null) {
            System.out.println("Null Shape");
        } else {
            textOptions.collapse();
            productOptions.collapse();
            ((ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_fonts)).collapse();
            ((ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_colors)).collapse();
            shapeOptions.expand();
            if (SetProduct.findSetProduct(targetShapeView) == null) {
                System.out.println("not exists 3");
                setProduct = new SetProduct(null, null, targetShapeView, null, null);
                // The view's tag is the index into views it was given at creation, unboxed from
                // Integer.
                setProduct.setItem(views.get((int) targetShapeView.getTag()));
                SetProduct.addSetProduct(setProduct);
            } else {
                setProduct = SetProduct.findSetProduct(targetShapeView);
            }
            // Removes the shape from the container, views and registry.
            removeShape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetShapeView != null) {
                        System.out.println("remove Shape");
                        ((ViewManager) targetShapeView.getParent()).removeView(targetShapeView);
                        targetShapeView = null;
                        views.remove(setProduct.getItem());
                        SetProduct.getAllSetProducts().remove(setProduct);
                        shapeOptions.collapse();
                    }
                }
            });
            shapebackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetShapeView != null) {
                        System.out.println("Back Shape");
                        RelativeLayout set_container = (RelativeLayout) findViewById(R.id.activity_generate_set_container);
                        if (set_container.getChildCount() >= 4) {
                            for (int i = 1; i < set_container.getChildCount() - 1; i++) {
                                if (set_container.getChildAt(i).equals(targetShapeView)) {
                                    if (!(i == 1)) {
                                        set_container.removeViewAt(i);
                                        set_container.addView(targetShapeView, i - 1);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            });
            // Shapes reuse the text colour panel and its adapter.
            shapeColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ExpandableRelativeLayout relativeLayout = (ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_colors);
                    relativeLayout.toggle();
                    if (!relativeLayout.isExpanded()) {
                        final RecyclerView colorsList = (RecyclerView) findViewById(R.id.activity_generate_set_add_item_colors_recycler);
                        colorsList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                        TextColorsRecyclerAdapter adapter = new TextColorsRecyclerAdapter(GenerateSet.this);
                        colorsList.setAdapter(adapter);
                        findViewById(R.id.activity_generate_set_add_item_colors_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ExpandableRelativeLayout) findViewById(R.id.activity_generate_set_add_item_colors)).collapse();
                            }
                        });
                    }
                }
            });

            shapeforwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetShapeView != null) {
                        System.out.println("forward Shape");
                        RelativeLayout set_container = (RelativeLayout) findViewById(R.id.activity_generate_set_container);
                        if (set_container.getChildCount() >= 4) {
                            for (int i = 1; i < set_container.getChildCount() - 1; i++) {
                                if (set_container.getChildAt(i).equals(targetShapeView)) {
                                    if (!(i == set_container.getChildCount() - 2)) {
                                        set_container.removeViewAt(i);
                                        set_container.addView(targetShapeView, i + 1);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the selected text view, or null.
     */
    public BYekanTextView getTargetTextView() {
        return targetTextView;
    }

    /**
     * Returns the selected shape view, or null.
     */
    public View getTargetShapeView() {
        return targetShapeView;
    }

    /**
     * Rebuilds saved item i as a view inserted at child index i + 1. Product sides are
     * convertDpToPixel(100) + (scale − 1) × convertDpToPixel(200): if those are 300 and 600, scale
     * 1.5 gives 600 px. Text and shapes restore size, margins, rotation and style.
     */
    public void addProductToSetContainer(int i) {
        ShapeTextProduct item = views.get(i);
        if (item != null) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_generate_set_container);
            if (item.getProduct() != null) {
                final ImageView imageView = new ImageView(this);
                // Every started photo load raises photo_count, and both callbacks lower it. The
                // progress dialog photoLoadDialog closes when the count reaches 0.
                photo_count++;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        (int) ((int) Helper.convertDpToPixel(100, this) + (item.getProduct().getScale() - 1) * convertDpToPixel(200, activity))
                        , (int) ((int) Helper.convertDpToPixel(100, this) + (item.getProduct().getScale() - 1) * convertDpToPixel(200, activity))
                );
                layoutParams.leftMargin = item.getProduct().getMarginLeft();
                layoutParams.topMargin = item.getProduct().getMarginTop();
                imageView.setLayoutParams(layoutParams);
                imageView.setRotation(item.getProduct().getRotation());
                // The small image loads first, then the full photo with the small one as
                // placeholder; a failed load removes the product.
                Picasso.with(this)
                        .load(getResources().getString(R.string.website_addr) + item.getProduct().getPhoto().replace("/medium/", "/small/"))
                        .placeholder(R.drawable.empty_img)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                photo_count--;
                                if (photo_count == 0 && photoLoadDialog != null)
                                    photoLoadDialog.dismiss();
                                Picasso.with(activity)
                                        .load(getResources().getString(R.string.website_addr) + item.getProduct().getPhoto())
                                        .placeholder(imageView.getDrawable())
                                        .into(imageView);
                            }

                            @Override
                            public void onError() {
                                photo_count--;
                                removeProductFromSetContainer(item.getProduct());
                                if (photo_count == 0 && photoLoadDialog != null)
                                    photoLoadDialog.dismiss();
                            }
                        });
                imageView.setOnTouchListener(this);
                if (targetImageView != null)
                    targetImageView.setBackgroundResource(R.drawable.follow_background);
                targetImageView = imageView;
                startScale = 1;
                imageViewAnalayzer(item.getProduct());
                // Added after the analyser call, which has already made the registry entry.
                relativeLayout.addView(imageView, i + 1);
            } else if (item.getText() != null) {
                BYekanTextView textView = new BYekanTextView(this);
                // Counts lines as newlines plus one.
                int count = 1;
                for (int j = 0; j < item.getText().length(); j++) {
                    if (item.getText().charAt(j) == '\n')
                        count++;
                }
                // Width is convertDpToPixel(6) × countWidth ÷ lines, height convertDpToPixel(30) ×
                // lines. Example: "Hi\nyou" gives countWidth 8.5 and 2 lines; with 18 and 90 px
                // that is 76 × 180.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        (int) (Helper.convertDpToPixel(6, activity) * countWidth(item.getText()) / count),
                        (int) Helper.convertDpToPixel(30, activity) * count
                );
                textView.setPadding((int) Helper.convertDpToPixel(10, activity), (int) Helper.convertDpToPixel(5, activity), (int) Helper.convertDpToPixel(10, activity), (int) Helper.convertDpToPixel(5, activity));
                layoutParams.leftMargin = (int) item.getTextMarginLeft();
                layoutParams.topMargin = (int) item.getTextMarginTop();
                textView.setLayoutParams(layoutParams);
                textView.setGravity(item.getTextGravity());
                textView.setText(item.getText());
                textView.setTextColor(item.getTextColor());
                textView.setTypeface(item.getTextFont());
                relativeLayout.addView(textView, i + 1);
                textView.setOnTouchListener(this);
                if (targetTextView != null)
                    targetTextView.setBackgroundResource(R.drawable.follow_background);
                targetTextView = textView;
                textViewAnalayzer(item.getText());
                // After the entry exists, width and height grow by (scale − 1) times the
                // per-character and per-line sizes.
                targetTextView.getLayoutParams().width = (int) (SetProduct.findSetProduct(targetTextView).getInitial_x() + (item.getTextScale() - 1) * Helper.convertDpToPixel(6, activity) * countWidth(targetTextView.getText().toString()));
                targetTextView.getLayoutParams().height = (int) (SetProduct.findSetProduct(targetTextView).getInitial_y() + (item.getTextScale() - 1) * Helper.convertDpToPixel(30, activity) * count);
                targetTextView.setRotation(item.getTextRotation());
                // The font is 18 plus 25 per scale unit above 1, as in onScale; scale 2 gives 43.
                targetTextView.setTextSize((item.getTextScale() - 1) * (25) + 18);
                // Scale goes on the entry so the next pinch starts from it.
                SetProduct.findSetProduct(targetTextView).setScaleX(item.getTextScale());
            } else {
                // Shapes get their saved colour; the red set first is overwritten below.
                View view = new View(this);
                // Side = convertDpToPixel(100) + (scale − 1) × convertDpToPixel(200), as in onScale.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        (int) ((int) Helper.convertDpToPixel(100, this) + (item.getShapeScale() - 1) * convertDpToPixel(200, activity))
                        , (int) ((int) Helper.convertDpToPixel(100, this) + (item.getShapeScale() - 1) * convertDpToPixel(200, activity))
                );
                layoutParams.leftMargin = (int) item.getShapeMarginLeft();
                layoutParams.topMargin = (int) item.getShapeMarginTop();
                view.setLayoutParams(layoutParams);
                view.setBackgroundColor(Color.parseColor("#FF0000"));
                // The index tag lets shapeViewAnalayzer find this item in views.
                view.setTag(i);
                view.setRotation(item.getShapeRotation());
                relativeLayout.addView(view, i + 1);
                view.setBackgroundColor(item.getShapeColor());
                view.setOnTouchListener(this);
                targetShapeView = view;
                shapeViewAnalayzer();
                SetProduct.findSetProduct(targetShapeView).setScaleX(item.getShapeScale());
            }
        }
    }

    /**
     * Adds a product chosen in search: it joins products and views, its photo path switches to the
     * medium variant, and the image gets a random position with margins below container width −
     * 200, so the container must be wider than 200 px.
     */
    public void addProductToSetContainer(Product product) {
        final ImageView imageView = new ImageView(this);
        products.add(product);
        views.add(new ShapeTextProduct(product, null));
        System.out.println("Size = " + products.size());
        photo_count++;
        products.get(products.size() - 1).setPhoto(products.get(products.size() - 1).getPhoto().replace("/small/", "/medium/"));
        Random r = new Random();
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_generate_set_container);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = r.nextInt(relativeLayout.getWidth() - 200);
        layoutParams.topMargin = r.nextInt(relativeLayout.getWidth() - 200);
        imageView.setLayoutParams(layoutParams);
        try {
            // With n items, index n places the image after the n − 1 earlier ones at 1..n − 1; on
            // NullPointerException it retries one index lower.
            relativeLayout.addView(imageView, views.size());
        } catch (NullPointerException e) {
            e.printStackTrace();
            relativeLayout.addView(imageView, views.size() - 1);
        }
        // products holds at least the product just added.
        if (products.size() >= 1) {
            final String photo = products.get(products.size() - 1).getPhoto();
            // Loads the small variant first, then the medium photo with it as placeholder; each
            // started load raised photo_count.
            Picasso.with(this)
                    .load(getResources().getString(R.string.website_addr) + photo.replace("/medium/", "/small/"))
                    .placeholder(R.drawable.empty_img)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            photo_count--;
                            System.out.println("Count = " + photo_count);
                            if (photo_count == 0 && photoLoadDialog != null)
                                photoLoadDialog.dismiss();
                            if (products.size() > 0) {
                                System.out.println("initial " + imageView.getMeasuredWidth());
                                Picasso.with(activity)
                                        .load(getResources().getString(R.string.website_addr) + photo)
                                        .placeholder(imageView.getDrawable())
                                        .into(imageView);
                            }
                        }

                        @Override
                        public void onError() {
                            photo_count--;
                            // A failed load removes the product from every list again.
                            removeProductFromSetContainer(product);
                            if (photo_count == 0 && photoLoadDialog != null)
                                photoLoadDialog.dismiss();
                        }
                    });
            imageView.setOnTouchListener(this);
            if (targetImageView != null)
                targetImageView.setBackgroundResource(R.drawable.follow_background);
            targetImageView = imageView;
            // A new image starts at scale 1 and becomes the target, with its registry entry made
            // by imageViewAnalayzer.
            startScale = 1;
            if (products.size() > 0)
                imageViewAnalayzer(products.get(products.size() - 1));
        }
    }

    /**
     * Undoes a product: finds its entry by product, removes the view, hides the photo row and
     * drops it from registry, products and views; nothing happens without an entry.
     */
    public void removeProductFromSetContainer(Product product) {
        SetProduct setProduct = SetProduct.findSetProduct(product);
        if (setProduct != null) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_generate_set_container);
            relativeLayout.removeView(setProduct.getImageView());
            setOtherPhoto(false);
            SetProduct.getAllSetProducts().remove(setProduct);
            products.remove(product);
            views.remove(getView(product, null));
        }
    }

    /**
     * Linear search of views: products match by id, text by equal string; the first match wins and
     * null means none.
     */
    private ShapeTextProduct getView(Product product, String text) {
        if (product != null) {
            for (int i = 0; i < views.size(); i++) {
                if (views.get(i).getProduct() != null && views.get(i).getProduct().getId() == product.getId())
                    return views.get(i);
            }
        } else {
            for (int i = 0; i < views.size(); i++) {
                if (views.get(i).getText() != null && views.get(i).getText().equals(text))
                    return views.get(i);
            }
        }
        return null;
    }

    /**
     * Adds a 100 dp square at a random spot in a random colour from the asset colors.txt. Its item
     * has neither product nor text, the form restore and save treat as a shape.
     */
    public void addShapeToSetContainer() {
        View view = new View(this);
        Random r = new Random();
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_generate_set_container);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) convertDpToPixel(100, activity), (int) convertDpToPixel(100, activity));
        layoutParams.leftMargin = r.nextInt(relativeLayout.getWidth() - 200);
        layoutParams.topMargin = r.nextInt(relativeLayout.getWidth() - 200);
        view.setLayoutParams(layoutParams);
        views.add(new ShapeTextProduct(null, null));
        ArrayList<String> colors = new ArrayList<>();
        try {
            System.err.println("Not null input file");
            BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("colors.txt")));
            String line;
            try {
                // The do-while also adds the final null read at end of file; the next line removes
                // it.
                do {
                    line = reader.readLine();
                    System.out.println(line);
                    colors.add(line);
                } while (line != null);
                colors.remove(colors.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Picks a random index below 69, so the file needs at least that many lines; each line
        // must be a colour string Color.parseColor accepts.
        view.setBackgroundColor(Color.parseColor(colors.get(r.nextInt(69))));
        // The tag is this item's index in views, later read by shapeViewAnalayzer.
        view.setTag(views.size() - 1);
        relativeLayout.addView(view, views.size());
        view.setOnTouchListener(this);
        targetShapeView = view;
        if (targetImageView != null)
            targetImageView.setBackgroundResource(R.drawable.follow_background);
        targetImageView = null;
        if (targetTextView != null)
            targetTextView.setBackgroundResource(R.drawable.follow_background);
        targetTextView = null;
        shapeViewAnalayzer();

    }


    /**
     * Adds a text block at 18 sp, the base onScale uses at scale 1, with 30 dp padding, a random
     * spot, and the dialog's current gravity.
     */
    public void addTextToSetContainer(String string) {
        final BYekanTextView textView = new BYekanTextView(this);
        textView.setAlpha(1f);
        textView.setTextSize(18);
        Random r = new Random();
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_generate_set_container);
        int count = 1;
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == '\n')
                count++;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setPadding((int) Helper.convertDpToPixel(30, activity), (int) Helper.convertDpToPixel(30, activity), (int) Helper.convertDpToPixel(30, activity), (int) Helper.convertDpToPixel(30, activity));
        layoutParams.leftMargin = r.nextInt(relativeLayout.getWidth() - 200);
        layoutParams.topMargin = r.nextInt(relativeLayout.getWidth() - 200);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(content.getGravity());
        textView.setText(string);
        // The item goes into views before insertion, so views.size() sets the child index.
        views.add(new ShapeTextProduct(null, string));
        relativeLayout.addView(textView, views.size());
        textView.setOnTouchListener(this);
        if (targetTextView != null)
            targetTextView.setBackgroundResource(R.drawable.follow_background);
        targetTextView = textView;
        textViewAnalayzer(string);
    }

    /**
     * Turns the current target by the detector's angle, subtracting it for a normal view and
     * adding it for a mirrored one, then stores the new rotation on the product or item so saving
     * keeps it. Example: a normal view at 30° with angle 10 ends at 20°.
     */
    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
        float angle = rotationDetector.getAngle();
        if (targetImageView != null) {
            if (targetImageView.getScaleX() < 0) {
                targetImageView.setRotation(targetImageView.getRotation() + angle);
            } else
                targetImageView.setRotation(targetImageView.getRotation() + -angle);

            SetProduct.findSetProduct(targetImageView).getProduct().setRotation(targetImageView.getRotation());

        } else if (targetTextView != null) {
            if (targetTextView.getScaleX() < 0) {
                targetTextView.setRotation(targetTextView.getRotation() + angle);
            } else
                targetTextView.setRotation(targetTextView.getRotation() + -angle);
            SetProduct.findSetProduct(targetTextView).getItem().setTextRotation(targetTextView.getRotation());
        } else if (targetShapeView != null) {
            if (targetShapeView.getScaleX() < 0) {
                targetShapeView.setRotation(targetShapeView.getRotation() + angle);
            } else
                targetShapeView.setRotation(targetShapeView.getRotation() + -angle);
            SetProduct.findSetProduct(targetShapeView).getItem().setShapeRotation(targetShapeView.getRotation());
        }
    }

    /**
     * Multiplies startScale by the pinch factor and clamps it to 0.3–5. Example: 1.2 × 1.1 = 1.32.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        startScale *= detector.getScaleFactor();
        startScale = Math.max(0.3f, Math.min(startScale, 5f));
        if (targetImageView != null) {
            // The first pinch saves the measured size as the base all later sizes are computed
            // from.
            if (targetImageView.getTag() == null) {
                TagObject baseSize = new TagObject();
                baseSize.width = targetImageView.getMeasuredWidth();
                baseSize.height = targetImageView.getMeasuredHeight();
                targetImageView.setTag(baseSize);
            }
            RelativeLayout parent = (RelativeLayout) targetImageView.getParent();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) targetImageView.getLayoutParams();
            // Width = base + (s − 1) × convertDpToPixel(200); height uses convertDpToPixel(h × 200
            // / w) with integer division, keeping the ratio. Example: base 300×150 gives
            // convertDpToPixel(100). Applied only if both fit the parent.
            if ((int) (((TagObject) targetImageView.getTag()).width + (startScale - 1) * Helper.convertDpToPixel(200, activity)) <= parent.getMeasuredWidth()) {
                if ((int) (((TagObject) targetImageView.getTag()).height +
                        (startScale - 1) * Helper.convertDpToPixel((((TagObject) targetImageView.getTag()).height * 200 / ((TagObject) targetImageView.getTag()).width), activity)) <= parent.getMeasuredHeight()) {
                    params.width = (int) (((TagObject) targetImageView.getTag()).width + (startScale - 1) * Helper.convertDpToPixel(200, activity));
                    System.out.println("width = " + targetImageView.getMeasuredWidth());
                    params.height = (int) (((TagObject) targetImageView.getTag()).height + (startScale - 1) * Helper.convertDpToPixel((((TagObject) targetImageView.getTag()).height * 200 / ((TagObject) targetImageView.getTag()).width), activity));
                    System.out.println("height = " + targetImageView.getMeasuredHeight());
                    System.out.println("Scale = " + detector.getScaleFactor());

                    targetImageView.setLayoutParams(params);

                    SetProduct.findSetProduct(targetImageView).getProduct().setScale(startScale);
                }
            }
        } else if (targetTextView != null) {
            if (targetTextView.getTag() == null) {
                TagObject baseSize = new TagObject();
                baseSize.width = targetTextView.getMeasuredWidth();
                baseSize.height = targetTextView.getMeasuredHeight();
                targetTextView.setTag(baseSize);
            }
            // Text never shrinks below scale 1; a smaller value is reset to 1.
            if (startScale >= 1) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) targetTextView.getLayoutParams();
                int count = 1;
                for (int i = 0; i < targetTextView.getText().length(); i++) {
                    if (targetTextView.getText().charAt(i) == '\n')
                        count++;
                }
                // Example: scale 1.4 gives 18 + 0.4 × 25 = 28 sp.
                float size = 18 + (startScale - 1) * 25;
                if (size < 18)
                    size = 18;
                targetTextView.setTextSize(size);
                SetProduct.findSetProduct(targetTextView).setScaleX(startScale);
                SetProduct.findSetProduct(targetTextView).getItem().setTextScale(startScale);
            } else {
                startScale = 1;
            }
        } else if (targetShapeView != null) {
            // Shapes also stop at scale 1.
            if (startScale >= 1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) targetShapeView.getLayoutParams();
                // Margins shift by half the growth so the centre stays put. Example: 300 px
                // growing to 360 moves each margin back by 30.
                params.leftMargin -= ((int) ((int) Helper.convertDpToPixel(100, this) + (startScale - 1) * convertDpToPixel(200, activity)) - targetShapeView.getLayoutParams().width) / 2;
                params.width = (int) ((int) Helper.convertDpToPixel(100, this) + (startScale - 1) * convertDpToPixel(200, activity));
                params.topMargin -= ((int) ((int) Helper.convertDpToPixel(100, this) + (startScale - 1) * convertDpToPixel(200, activity)) - targetShapeView.getLayoutParams().height) / 2;
                params.height = (int) ((int) Helper.convertDpToPixel(100, this) + (startScale - 1) * convertDpToPixel(200, activity));
                targetShapeView.setLayoutParams(params);
                SetProduct.findSetProduct(targetShapeView).setScaleX(startScale);
                SetProduct.findSetProduct(targetShapeView).getItem().setShapeScale(startScale);
            } else startScale = 1;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to send onScale.
        System.out.println("on scale begin");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        System.out.println("on scale end");
    }

    /**
     * Measured width and height saved in an image's tag on its first pinch.
     */
    class TagObject {
        public int width;
        public int height;
    }

    // Rough text width in character units: narrow glyphs count 1, wide ones 2.5, the rest 1.5
    private double countWidth(String text) {
        // Example: "Mit" counts 2.5 + 1 + 1 = 4.5.
        double count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == 'i' || text.charAt(i) == 'I' || text.charAt(i) == 'l' || text.charAt(i) == 'j' || text.charAt(i) == '|' || text.charAt(i) == '1' || text.charAt(i) == 't') {
                count += 1;
            } else if (text.charAt(i) == 'W' || text.charAt(i) == 'w' || text.charAt(i) == 'm' || text.charAt(i) == 'M' || text.charAt(i) == 'X' || text.charAt(i) == 'G') {
                count += 2.5;
            } else
                count += 1.5;
        }
        return count;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a fixed string entry to the outgoing state before the superclass saves its own.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs the exit button's click path, including the save dialog.
     */
    public void requestExit() {
        exit.performClick();
    }

    /**
     * Reports every confirmed single tap as handled.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return true;
        }
    }

    /**
     * Back goes through SetNavigationHandler, which is given this activity.
     */
    @Override
    public void onBackPressed() {
        SetNavigationHandler.backAndFinish(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recorded on every start, so it holds the latest return to this screen.
        enteringTime = System.currentTimeMillis();

        System.out.println("on start");
    }
}
