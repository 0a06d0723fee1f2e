/*
 * Final sign-up step: the user picks a username, a gender and an app language, and the profile is
 * sent to the server. Gender and language taps store the choice in SharedPreferencesManager at
 * once and restyle the paired buttons, and language taps also swap the app locale. Confirm checks
 * the username, then sends a PUT with the auth token, gender flag and lowercased username to the
 * client's profile endpoint. On a true status it shows a success dialog and, after a short delay,
 * saves the token and profile id and moves to the main screen.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import fonts.BYekanTextView;
import fonts.HelveticaTextView;
import fonts.IonicTextView;

import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SetUsername extends AppCompatActivity
{
    Activity activity;
    IonicTextView female,male;
    HelveticaTextView english;
    BYekanTextView farsi;
    EditText username;
    MaterialDialog materialDialogProgress;
    /**
     * Profile id from the "id" extra, or 0 when absent. It forms the request path and is saved on
     * success.
     */
    int id;
    boolean isMale;
    /**
     * Token from the launching intent. It is sent in the body and stored only after the profile
     * update succeeds.
     */
    String auth_token;


    public SetUsername()
    {
        // With no tap, gender stays female, and that default is sent if neither button is pressed.
        isMale = false;//false means female gender

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_username);
        activity = this;

        username = (EditText)findViewById(R.id.activity_set_username_code);
        id = getIntent().getIntExtra("id",0);
        auth_token = getIntent().getStringExtra("auth_token");

        male = (IonicTextView)findViewById(R.id.activity_set_username_gender_male);
        female = (IonicTextView)findViewById(R.id.activity_set_username_gender_female);
        english = (HelveticaTextView)findViewById(R.id.activity_set_username_lang_eng);
        farsi = (BYekanTextView)findViewById(R.id.activity_set_username_lang_fa);
        // English is stored as the language each time the screen is created, before any tap.
        SharedPreferencesManager.setLanguage("en_US");
        findViewById(R.id.activity_set_username_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Going back opens the intro slider and finishes this screen, so it is not left on
                // the stack.
                startActivity(new Intent(SetUsername.this,SliderIntroduceUs.class));
                finish();
            }
        });

        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMale = false;
                // The gender preference is saved right away. The request sends isMale, where false
                // means female and true means male.
                SharedPreferencesManager.setGender("female");
                // The selected and unselected styles are swapped between the pair, so only the
                // tapped button shows white text.
                female.setBackgroundResource(R.drawable.gender_select_female_background_selected);
                female.setTextColor(getResources().getColor(R.color.white));
                male.setBackgroundResource(R.drawable.gender_select_male_background);
                male.setTextColor(Color.parseColor("#bbbbbb"));
            }
        });

        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMale = true;
                SharedPreferencesManager.setGender("male");
                male.setBackgroundResource(R.drawable.gender_select_male_background_selected);
                male.setTextColor(getResources().getColor(R.color.white));
                female.setBackgroundResource(R.drawable.gender_select_female_background);
                female.setTextColor(Color.parseColor("#bbbbbb"));
            }
        });


         english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SharedPreferencesManager.setLanguage("en_US");
                // The stored tag is split on the underscore, so "en_US" gives language en and
                // country US for the new locale.
                Locale locale = new Locale(SharedPreferencesManager.getLanguage().split("_")[0], SharedPreferencesManager.getLanguage().split("_")[1]);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // The new configuration is applied to the application's resources, so resources
                // loaded through them afterwards follow the chosen language.
                activity.getApplicationContext().getResources().updateConfiguration(config, null);

                // The language pair reuses the gender drawables for its selected and unselected
                // looks.
                english.setBackgroundResource(R.drawable.gender_select_female_background_selected);
                english.setTextColor(getResources().getColor(R.color.white));
                farsi.setBackgroundResource(R.drawable.gender_select_male_background);
                farsi.setTextColor(Color.parseColor("#bbbbbb"));
            }
        });

        farsi.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v)
            {
                // Same steps as English with "fa_IR", which gives language fa and country IR.
                SharedPreferencesManager.setLanguage("fa_IR");
                Locale locale = new Locale(SharedPreferencesManager.getLanguage().split("_")[0], SharedPreferencesManager.getLanguage().split("_")[1]);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                activity.getApplicationContext().getResources().updateConfiguration(config, null);

                farsi.setBackgroundResource(R.drawable.gender_select_male_background_selected);
                farsi.setTextColor(getResources().getColor(R.color.white));
                english.setBackgroundResource(R.drawable.gender_select_female_background);
                english.setTextColor(Color.parseColor("#bbbbbb"));
            }
        });

        findViewById(R.id.activity_set_username_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                boolean flag = true;

                // The pattern needs a leading letter followed by letters, digits, underscores or
                // hyphens. For example, "a_b" passes, while "1ab" and "ab.c" fail.
                if(!Helper.IsMatch(username.getText().toString(),"^[A-Za-z][A-Za-z0-9_-]*$"))
                {
                    Helper.ShowDialogwithCancel(getResources().getString(R.string.non_valid_username),activity);
                    flag = false;
                }
                else if(username.getText().toString().length()<3)
                {
                    Helper.ShowDialogwithCancel("نام کاربری باید حداقل 3 حرف باشد", activity);
                    flag = false;
                }

                if(flag)
                {

                    JsonObject json = new JsonObject();
                    json.addProperty("auth_token",auth_token);
                    json.addProperty("gender",isMale);
                    // Lowercased only in the request, so "Ali" is sent as "ali" while the field
                    // keeps its case.
                    json.addProperty("username",username.getText().toString().toLowerCase());
                    materialDialogProgress = Helper.showProgressDialog(activity);
                    Ion.with(activity)
                            .load("PUT", getResources().getString(R.string.website_addr) + "/api/v2/clients/" + id + "/profile")
                            .setTimeout(8000)
                            .setJsonObjectBody(json)
                            .asJsonObject()

                            .setCallback(new FutureCallback<JsonObject>()
                            {
                                @Override
                                public void onCompleted(Exception e, JsonObject result)
                                {
                                    // Dismissed before any branch so the progress dialog does not
                                    // stay up.
                                    materialDialogProgress.dismiss();
                                    if (e != null)
                                    {
                                        e.printStackTrace();

                                    }
                                    else
                                    {
                                        if(result != null)
                                        System.out.println(result.toString());
                                        boolean status = result.get("status").getAsBoolean();
                                        // On a true status, the token and id are saved only inside
                                        // the timer task, so a failed update leaves the stored
                                        // login state untouched.
                                        if(status)
                                        {

                                            Helper.ShowDialog(getResources().getString(R.string.successful),activity);
                                            Timer timer = new Timer();
                                            timer.schedule(new TimerTask()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    SharedPreferencesManager.setAuthToken(auth_token);
                                                    SharedPreferencesManager.setProfileID(id);
                                                    startActivity(new Intent(activity,MainActivity.class));
                                                    finish();
                                                }
                                            },1100);

                                        }
                                        else
                                            Helper.ShowDialog(result.get("message").getAsString(),activity);
                                    }

                                }
                            });
                }

            }
        });

    }
}
