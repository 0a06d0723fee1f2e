/*
 * Collects a description and hashtags for a stored collage image, then uploads the image as a post
 * along with the chosen product ids. onCreate reads the collage bytes and, when they exist, calls
 * loadContents. loadContents takes campaign data and tags from the caller's "campaign" bundle, or
 * fetches popular tags and campaign settings from the server into a new bundle. viewContents then
 * builds the tag chips, collage preview and product rows, and wires the share button. Share
 * extracts hashtags into the tags field, checks campaign rules with canShare, may ask for a
 * username, and calls submit.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import adapter.StoreProductCategoryAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;

import fonts.BYekanEditText;

import helper.Helper;
import helper.SharedPreferencesManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.Product;
import model.ProgressWheel;
import model.Tag;

import org.apmem.tools.layouts.FlowLayout;

public class GenerateSetDescription extends Activity {
    /**
     * Products from the intent extra "products", loaded in viewContents; the campaign check,
     * canShare and submit all iterate it.
     */
    ArrayList<Product> products;
    /**
     * Campaign settings keyed is_campaign, campaign_tag, store_name and store_id, plus a "tags"
     * list when the caller supplies the bundle; stays null until the intent or the popular-tags
     * request provides it.
     */
    Bundle bundle;
    EditText description;
    long enteringTime;
    /**
     * Collage bytes read from shared preferences; decoded for the preview and written to a temp
     * file for upload.
     */
    byte[] image;
    ProgressWheel pw;
    /**
     * Real upload percentage written by the upload progress callback; fakeUploadedPercentage
     * trails it by one step per timer tick so the wheel moves gradually.
     */
    int uploadedPercentage ;
    int fakeUploadedPercentage ;
    /**
     * Hashtags without their # sign, joined by commas; rebuilt on each share press, sent as
     * tag_list and read again by canShare.
     */
    String tags = "";
    /**
     * Suggested tags shown as chips; replaced wholesale by the bundle's list when a campaign
     * bundle was passed in.
     */
    ArrayList<Tag> tag = new ArrayList<>();
    /**
     * Username from the campaign dialog with @ removed; sent as an empty string when the dialog
     * was never completed.
     */
    String insta_user = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_set_description);
        bundle = getIntent().getBundleExtra("campaign");

        description = (EditText)findViewById(R.id.activity_generate_set_description_description);

        image = SharedPreferencesManager.getIxdatraCollageImage();
        // Without collage bytes nothing is loaded and the reload button gets no listener, because
        // viewContents decodes image.
        if(image == null){
            System.out.println("Image is null");
        }else{
            findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadContents();
                }
            });
            loadContents();
        }
    }

    void loadContents(){
        // With no caller bundle, the spinner is shown and tags plus campaign settings are
        // requested with an 8 second timeout, passing the auth token in the query string.
        if(bundle == null){
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            findViewById(R.id.reload).setVisibility(View.GONE);
            findViewById(R.id.activity_generate_set_description_layout).setVisibility(View.GONE);
            Ion.with(this).load("https://api-server.example/api/v4/posts/popular_tags?auth_token="+ SharedPreferencesManager.getAuthToken())
                    .setTimeout(8000).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    // On failure the spinner is swapped for the reload button, whose listener
                    // calls loadContents again.
                    if(e!=null){
                        e.printStackTrace();
                        findViewById(R.id.progress).setVisibility(View.GONE);
                        findViewById(R.id.reload).setVisibility(View.VISIBLE);
                        return;
                    }
                    if(result==null){
                        return;
                    }
                    JsonArray jsonArray = result.get("popular_tags").getAsJsonArray();
                    for(int i=0;i<jsonArray.size();i++){
                        // Entries named trending are skipped; every other entry keeps its name and
                        // id.
                        if(!jsonArray.get(i).getAsJsonObject().get("name").getAsString().equals("trending"))
                            tag.add(new Tag(jsonArray.get(i).getAsJsonObject().get("name").getAsString(),jsonArray.get(i).getAsJsonObject().get("id").getAsInt()));
                    }
                    // The response's campaign fields go into a fresh bundle so that viewContents
                    // and canShare read the same keys as with a caller-supplied bundle.
                    bundle = new Bundle();
                    bundle.putBoolean("is_campaign",result.get("is_campaign").getAsBoolean());
                    bundle.putString("campaign_tag", result.get("campaign_tag").getAsString());
                    bundle.putString("store_name", result.get("store_name").getAsString());
                    bundle.putInt("store_id", result.get("store_id").getAsInt());
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    findViewById(R.id.reload).setVisibility(View.GONE);
                    viewContents();
                }
            });
        }else {
            findViewById(R.id.progress).setVisibility(View.GONE);
            findViewById(R.id.reload).setVisibility(View.GONE);
            // A caller bundle must carry a parcelable "tags" list; it replaces the field.
            tag = bundle.getParcelableArrayList("tags");
            viewContents();
        }
    }

    void viewContents(){
        findViewById(R.id.activity_generate_set_description_layout).setVisibility(View.VISIBLE);
        final FlowLayout flowLayout = (FlowLayout) findViewById(R.id.activity_generate_set_description_tag_layout);
        if(tag.size()!=0)
        flowLayout.setVisibility(View.VISIBLE);
        for(int i=0;i<tag.size();i++){
            if(tag.get(i).getName().equals("trending"))
                tag.remove(i);
        }
        for(int i=0;i<tag.size();i++){
            // Each tag becomes a blue chip; tapping it appends a space and the chip text, for
            // example " #summer", to the description.
            final TextView textView = new TextView(this);
            textView.setText("#"+ tag.get(i).getName());
            textView.setPadding(40,40,40,40);
            textView.setTextColor(Color.parseColor("#387EF5"));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    description.append(" "+textView.getText());
                }
            });
            flowLayout.addView(textView);
        }

        ImageView collage = (ImageView) findViewById(R.id.activity_generate_set_description_collage);
        collage.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeByteArray(image,0,image.length)));
        View backButton = findViewById(R.id.activity_generate_set_description_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports result code 101; a successful upload reports 102.
                setResult(101);
                finish();
            }
        });
        products = getIntent().getParcelableArrayListExtra("products");

        boolean hasCampaignProduct = false;
        // The campaign tag is prefilled only when a campaign is active, its tag is set and at
        // least one product belongs to the campaign's store_id.
        if(bundle.getString("campaign_tag") != null && bundle.getBoolean("is_campaign")) {
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).getStore().getId() == bundle.getInt("store_id")) {
                    hasCampaignProduct = true;
                    break;
                }
            }
        }

        if(hasCampaignProduct){
            description.append("#"+bundle.getString("campaign_tag")+" ");
        }

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.activity_generate_set_description_linear_list);
        // Rows are built once by calling getView for each position with no recycled view, and
        // added directly to the linear layout.
        StoreProductCategoryAdapter storeProductCategoryAdapter = new StoreProductCategoryAdapter(this,products);
        for (int i = 0; i < storeProductCategoryAdapter.getCount(); i++) {
            linearLayout.addView(storeProductCategoryAdapter.getView(i, null, linearLayout));
        }
        Button share = (Button) findViewById(R.id.activity_generate_set_description_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty description stops sharing and shows a dialog for 4 seconds.
                if (description.getText().toString().equals("")) {
                    setResult(101);
                    Helper.ShowDialogWithTimeout("No description?\nStyleboard Set should have a description!", 4000, GenerateSetDescription.this);

                    return;
                }

                String desc = description.getText().toString();
                // Finds hashtags, so "red #summer_2 and #dress!" gives tags "summer_2,dress"; by
                // default \w matches only ASCII letters, digits and underscore, so a hashtag ends
                // at any other character.
                String regexPattern = "(#\\w+)";
                Pattern p = Pattern.compile(regexPattern);
                Matcher m = p.matcher(desc);
                tags = "";
                while (m.find()) {
                    String hashtag = m.group(1);
                    tags += hashtag.substring(1, hashtag.length()) + ",";
                }if(!tags.isEmpty()){
                    tags = tags.substring(0,tags.length()-1);
                }
                String[] tag = tags.split(",");
                boolean hasCampaignTag = false;
                for (String s : tag) {
                    if (s.equals(bundle.getString("campaign_tag")))
                        hasCampaignTag = true;
                }
                // canShare false shows a cancelable dialog naming the campaign store; otherwise a
                // campaign hashtag triggers the username dialog, and any other description is
                // submitted directly.
                if(!canShare()){
                    Helper.ShowDialogwithCancel("برای شرکت در مسابقه باید حداقل یکی از محصولات "+bundle.getString("store_name")
                            +" را در استایل خود استفاده کنید.", GenerateSetDescription.this);
                }else if (hasCampaignTag) {
                    final Dialog dialog = new Dialog(GenerateSetDescription.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.get_insta_layout);
                    final BYekanEditText content = (BYekanEditText) dialog.findViewById(R.id.get_refid_layout_refid);

                    dialog.findViewById(R.id.get_refid_layout_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.get_refid_layout_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // OK ignores an empty field; otherwise "@name" becomes "name" before
                            // submit runs and the dialog closes.
                            if (content.getText().toString().isEmpty())
                                return;
                            insta_user = content.getText().toString();
                            insta_user = insta_user.replaceAll("@","");
                            submit();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    submit();
                }
            }
        });
    }

    void submit(){
        // Ids are joined with a trailing comma, so ids 3 and 7 give "3,7,".
        String product_ids = "";
        for(int i=0;i<products.size();i++){
            product_ids += products.get(i).getId()+",";
        }
        File collageFile = null;
        try {
            // The collage bytes are written to a uniquely named temp file because the multipart
            // upload takes a File.
            collageFile = File.createTempFile("Collage" + Math.random(), ".jpg");
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(collageFile));
            bos.write(image);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Dialog uploadDialog = Helper.createUploadProgressDialog(this);
        // A transparent background and no dimming leave only the progress wheel visible over the
        // screen.
        uploadDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        uploadDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        uploadDialog.show();

        pw = (ProgressWheel) uploadDialog.findViewById(R.id.pw_spinner);
        pw.setProgress(0);
        // Advances the shown percentage smoothly towards the real upload progress
        final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
        // Every 50 ms the shown percentage moves one step toward the real one, so catching up from
        // 0 to 90 takes at least 4.5 seconds; the wheel takes degrees, hence the factor 3.6, e.g.
        // 50% becomes 180.
        exec.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if(fakeUploadedPercentage < uploadedPercentage){
                    fakeUploadedPercentage++;
                    pw.setProgress((int) (fakeUploadedPercentage*3.6));
                    pw.setText(fakeUploadedPercentage + "%");
                }
            }
        }, 0, 50, TimeUnit.MILLISECONDS);

        System.out.println(getResources().getString(R.string.website_addr) + "/api/v2/posts/");
        Ion.with(GenerateSetDescription.this).load("POST", getResources().getString(R.string.website_addr) + "/api/v2/posts/").setTimeout(30000).uploadProgressHandler(new ProgressCallback() {
            @Override
            public void onProgress(long downloaded, long total) {
                // Reports 10 points below the bytes sent, clamped at 0, e.g. 500 of 1000 bytes
                // gives 40; the wheel therefore stays at or below 90% until the server replies.
                uploadedPercentage = (int)(100*downloaded/total) - 10;
                if(uploadedPercentage < 0)
                    uploadedPercentage = 0;
                System.out.println(downloaded + " / " + total);
            }
        }).setMultipartParameter("desc", description.getText().toString()).setMultipartParameter("tag_list", tags)
                .setMultipartParameter("instagram_username",insta_user==null?"":insta_user).setMultipartParameter("product_ids",product_ids).
                setMultipartParameter("auth_token", SharedPreferencesManager.getAuthToken()).setMultipartFile("file", "image/png", collageFile).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // The timer is stopped on both success and error so the ticks end with the
                // request.
                exec.shutdown();
                // On success the wheel jumps to 360 degrees, the dialog closes after 600 ms with a
                // success message, result 102 is set and the activity finishes after 1700 ms.
                if (result != null) {
                    pw.setProgress(360);pw.setText("100%");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadDialog.dismiss();
                            Helper.ShowDialog("Successful", GenerateSetDescription.this);
                            System.out.println("end sending file successfully");
                        }
                    }, 600);

                    System.out.println(result.toString());
                    setResult(102);
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1700);
                }

                // On error the dialog closes at once, a retry message is shown and the failure is
                // reported under one fixed name.
                if (e != null) {
                    uploadDialog.dismiss();
                    e.printStackTrace();
                    Helper.ShowDialog("Connection error , try again!", GenerateSetDescription.this);
                    System.out.println("end sending file with error");
                    Helper.reportError("GenerateSetSaveTimeOut");
                }
            }
        });
    }

    /**
     * Wraps views into horizontal rows no wider than the display width minus 20 pixels. Each view
     * is measured unconstrained and put in its own wrapper; when the running width reaches the
     * limit, the current row is added and a new row starts with that wrapper. With a 700 limit and
     * widths 300, 300, 200, the third view makes 800, so the first two form a row and the next row
     * starts at 200.
     */
    private void populateText(LinearLayout ll, View[] views, Activity mContext) {
        Display display = getWindowManager().getDefaultDisplay();
        ll.removeAllViews();
        int maxWidth = display.getWidth() - 20;
        LinearLayout newLL = new LinearLayout(mContext);
        newLL.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        newLL.setGravity(Gravity.LEFT);
        newLL.setOrientation(LinearLayout.HORIZONTAL);

        int widthSoFar = 0;
        for (int i = 0; i < views.length; i++) {
            LinearLayout LL = new LinearLayout(mContext);
            LL.setOrientation(LinearLayout.HORIZONTAL);
            LL.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            LL.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            views[i].measure(0,0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(views[i].getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
            LL.addView(views[i], params);
            LL.measure(0,0);
            widthSoFar += views[i].getMeasuredWidth();
            if (widthSoFar >= maxWidth) {
                ll.addView(newLL);

                newLL = new LinearLayout(mContext);
                newLL.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                newLL.setOrientation(LinearLayout.HORIZONTAL);
                newLL.setGravity(Gravity.LEFT);
                params = new LinearLayout.LayoutParams(
                        LL.getMeasuredWidth(), LL.getMeasuredHeight());
                newLL.addView(LL, params);
                widthSoFar = LL.getMeasuredWidth();
            } else {
                newLL.addView(LL);
            }
        }
        // The last row is added after the loop because it never reaches the limit.
        ll.addView(newLL);
    }

    boolean canShare(){
        // Returns false only when the description carries the campaign tag, a campaign is active
        // and no product comes from the campaign store_id; in every other case sharing is allowed.
        boolean hasCampaignTag = false;
        String[] tag = tags.split(",");
        for (String s : tag) {
            if (s.equals(bundle.getString("campaign_tag")))
                hasCampaignTag = true;
        }
        if(hasCampaignTag && bundle.getBoolean("is_campaign")&& bundle.getString("campaign_tag") != null ){
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).getStore().getId() == bundle.getInt("store_id")) {
                    return true;
                }
            }
            return false;
        }else {
            return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records the time each time the activity becomes visible, not only when it is created.
        enteringTime = System.currentTimeMillis();

    }
}
