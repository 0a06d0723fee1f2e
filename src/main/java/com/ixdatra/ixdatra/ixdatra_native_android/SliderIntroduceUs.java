/*
 * Entry screen that first sends deep links and logged-in users elsewhere, and otherwise shows an
 * intro slider with a phone-number login. A payment-return link clears the cart and opens a
 * completion or failure screen, a link of any other form is read as a password reset token, and a
 * logged-in user goes straight to the main screen. On the login path the button checks the number
 * against a pattern, posts it to the clients API with Ion, and on a true status passes the
 * returned id and can_call flag to phone verification. Each route starts the next activity and
 * finishes this one.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import fonts.BYekanEditText;
import fonts.BYekanTextView;

import helper.Helper;
import helper.ImageSliderView;
import helper.SharedPreferencesManager;

import java.util.ArrayList;

public class SliderIntroduceUs extends Activity {

    /**
     * Bound only on the login path; the deep-link and logged-in branches run before that point,
     * while it is still null.
     */
    SliderLayout sliderShow;
    Activity activity;
    Long enteringTime;
    BYekanTextView loginButton,loginOther;
    /**
     * Progress dialog shown during the login request. onPause dismisses and clears it, and the
     * request callback checks it for null before dismissing.
     */
    MaterialDialog mDialog;
    BYekanEditText phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MultiDex and the preferences manager are set up before anything below reads or writes
        // preferences, such as setCartProducts and getTotalPrice.
        MultiDex.install(this);
        SharedPreferencesManager.init(this);
        activity = this;
        enteringTime = System.currentTimeMillis();

        // deep links: payment gateway results or password reset tokens
        if(getIntent().getData()!=null)
        {
            Uri data = getIntent().getData();

            if(data.toString().contains("zarinpal")) {
                System.out.println("data = " + data.toString());
                if (data.toString().contains("shopapp://")) {
                    System.out.println("data = " + data.toString());
                    // Uses the text after the first '=' in the link: a value starting with OK is a
                    // completed payment, exactly CLOSE is a cancelled one, and anything else
                    // counts as failed. For a query of Status=OK&refid=123, the part after '=' is
                    // OK&refid, which starts with OK, and the part after refid= is 123.
                    if (data.toString().split("=")[1].substring(0, 2).equals("OK")) {
                        // A completed payment empties the saved cart, and the completion screen
                        // gets the saved total and the reference id found after refid=.
                        SharedPreferencesManager.setCartProducts(new ArrayList<>());
                        Intent i = new Intent(activity, PaymentCompleteActivity.class);
                        i.putExtra("total", SharedPreferencesManager.getTotalPrice());
                        i.putExtra("refid",data.toString().split("refid=")[1]);
                        startActivity(i);

                        // Result codes returned to the caller: 200 on success, 404 on close or
                        // failure.
                        setResult(200);

                        if (sliderShow != null) {
                            sliderShow.removeAllSliders();
                            sliderShow.stopAutoCycle();
                        }
                        finish();

                    } else if (data.toString().split("=")[1].equals("CLOSE")) {
                        setResult(404);

                        if (sliderShow != null) {
                            sliderShow.removeAllSliders();
                            sliderShow.stopAutoCycle();
                        }
                        finish();
                    } else {
                        startActivity(new Intent(activity, PaymentFailedActivity.class));
                        setResult(404);

                        if (sliderShow != null) {
                            sliderShow.removeAllSliders();
                            sliderShow.stopAutoCycle();
                        }
                        finish();
                    }
                    // Returning here keeps a handled payment link from reaching the login check
                    // below.
                    return;
                }
            }
            else {
                // Links without the gateway marker are read as password resets, and the text after
                // the first '=' is passed on as reset_token.
                String reset_token = data.toString().split("=")[1];
                Intent intent = new Intent(this,ResetPassword.class);
                intent.putExtra("reset_token" , reset_token);
                startActivity(intent);
                if (sliderShow != null) {
                    sliderShow.removeAllSliders();
                    sliderShow.stopAutoCycle();
                }
                finish();
            }

        }
        // A logged-in user skips the intro and the login form, so setContentView is never called
        // on this path.
        if(Helper.isLogin()) {
            startActivity(new Intent(this, MainActivity.class));
            if (sliderShow != null) {
                sliderShow.removeAllSliders();
                sliderShow.stopAutoCycle();
            }
            finish();
        }
        else {


            setContentView(R.layout.activity_slider_introduce_us);

            phoneNumber = (BYekanEditText)findViewById(R.id.activity_slider_introducer_us_phone_number);
            loginButton = (BYekanTextView)findViewById(R.id.activity_slider_introducer_us_login);
            loginOther = (BYekanTextView)findViewById(R.id.activity_slider_introducer_us_signin_other);
            sliderShow = (SliderLayout) findViewById(R.id.activity_slider_introducer_us_slider);
            PagerIndicator pagerIndicator = (PagerIndicator)findViewById(R.id.activity_slider_introducer_us_pagerindicator);
            sliderShow.setCustomIndicator(pagerIndicator);

            phoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Pressing Done on the keyboard submits just like tapping the login button.
                    // Returning false leaves the editor's own action handling in place.
                    if(actionId == EditorInfo.IME_ACTION_DONE){
                        loginButton.performClick();
                    }
                    return false;
                }
            });
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pattern allows an optional 0 or +98, then a 9 and nine more digits, with
                    // up to two spaces, commas, hyphens or parentheses between the parts. A
                    // mismatch shows an error dialog and sends no request.
                    if (!Helper.IsMatch(phoneNumber.getText().toString(), "(0|\\+98)?([ ]|,|-|[()]){0,2}9[0|1|2|3|4|5|6|7|8|9]([ ]|,|-|[()]){0,2}(?:[0-9]([ ]|,|-|[()]){0,2}){8}"))
                    Helper.ShowDialogwithCancel("لطفا شماره موبایل خود را صحیح وارد نمایید",activity);
                    else
                    {


                        mDialog = Helper.showProgressDialog(activity);
                        // The pattern accepts a leading 0, +98 or neither, and separators: the
                        // ten digits from the 9 on go to the server after 98, and on after 0.
                        final String number = phoneNumber.getText().toString().replaceAll("\\D", "").replaceAll(".*(\\d{10})$", "$1");
                        JsonObject j = new JsonObject();
                        // For example, "+98 912-345-6789" strips to 989123456789 and keeps
                        // 9123456789. The request posts 989123456789, and verification receives
                        // 09123456789.
                        j.addProperty("phone_number", "98" + number);
                        Ion.with(activity).load("POST", "https://shop.example/api/v4/clients")
                                .setJsonObjectBody(j)
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {

                                        // A failed request dismisses the dialog and shows a
                                        // generic error message.
                                        if (e != null) {
                                            if (mDialog != null && mDialog.isShowing())
                                                mDialog.dismiss();
                                            Helper.ShowDialogwithCancel("Something went Wrong! Please Try Again",activity);
                                            e.printStackTrace();
                                        }
                                        if (result != null) {
                                            if (mDialog != null && mDialog.isShowing())
                                                mDialog.dismiss();


                                            // Only a non-null, true status moves on, and id and
                                            // can_call are read only in that case. Otherwise the
                                            // dialog is already dismissed and the screen stays as
                                            // it is, with no message.
                                            if (!result.get("status").isJsonNull() && result.get("status").getAsBoolean()) {
                                                int id = result.get("id").getAsInt();
                                                System.out.println(result);
                                                Intent intent = new Intent(activity, PhoneVerification.class);
                                                intent.putExtra("number" , "0" + number);
                                                intent.putExtra("id" , id);
                                                intent.putExtra("call" , result.get("can_call").getAsBoolean());
                                                startActivity(intent);

                                                if (sliderShow != null) {
                                                    sliderShow.removeAllSliders();
                                                    sliderShow.stopAutoCycle();
                                                }
                                                // Finishes through the captured activity field,
                                                // because this code runs inside the Ion callback.
                                                activity.finish();

                                            }
                                        }
                                    }
                                });
                    }

                }
            });

            loginOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the other login screen and finishes this one, so pressing back does
                    // not return to the intro.
                    startActivity(new Intent(activity, NewLoginActivity.class));

                    if (sliderShow != null) {
                        sliderShow.removeAllSliders();
                        sliderShow.stopAutoCycle();
                    }
                    activity.finish();
                }
            });

            // The slides are added first, then each one is set to show for 6000 ms.
            addPhotoToSlider();
            sliderShow.setDuration(6000);
        }

    }

    /**
     * Adds five bundled images, slide1 through slide5, in that order and with empty descriptions.
     * sliderShow must already be bound, as onCreate does before calling this.
     */
    public void addPhotoToSlider() {

        ImageSliderView sliderView = new ImageSliderView(this);
        sliderView
                .description("")
                .image(R.drawable.slide1);
        sliderShow.addSlider(sliderView);

        sliderView = new ImageSliderView(this);
        sliderView
                .description("")
                .image(R.drawable.slide2);
        sliderShow.addSlider(sliderView);

        sliderView = new ImageSliderView(this);
        sliderView
                .description("")
                .image(R.drawable.slide3);
        sliderShow.addSlider(sliderView);

        sliderView = new ImageSliderView(this);
        sliderView
                .description("")
                .image(R.drawable.slide4);
        sliderShow.addSlider(sliderView);

        sliderView = new ImageSliderView(this);
        sliderView
                .description("")
                .image(R.drawable.slide5);
        sliderShow.addSlider(sliderView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the field means a request that finishes after the pause skips its dismiss call,
        // because the callback checks for null first.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = null;
    }
}
