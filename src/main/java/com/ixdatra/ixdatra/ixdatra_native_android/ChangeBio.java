/*
 * Shows a screen for editing the signed-in user's profile: bio, username, email, gender, birthdate
 * on the Persian calendar, and app language. onCreate wires the fields and pickers, then
 * getProfileInfo loads the current values from the server into a Profile and the day/month/year
 * fields, and updateUI copies them into the form. The picker dialogs write into the read-only
 * fields and into the shared day/month/year fields. submitForm reads those same fields, sends them
 * in a PUT, and on success returns the edited values and the isLangChanged flag to the caller
 * through the result intent.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import fonts.HelveticaTextView;

import helper.DataPresenter;
import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import model.Profile;

import valrivio.PersianCalendar;
import valrivio.PersianDatePicker;

public class ChangeBio extends FragmentActivity {
    Activity activity;
    EditText bio;
    EditText email;
    EditText username;
    EditText genderEditText;
    EditText language;
    EditText birthdateEditText;
    HelveticaTextView birthdateArrow;
    /**
     * Holds the birthdate dialog so its positive-button callback can find the date picker inside
     * the dialog's custom view; it is replaced each time the dialog opens.
     */
    MaterialDialog materialDialog = null;
    MaterialDialog materialDialogProgress;
    /**
     * Stays null until a profile load succeeds; submitForm closes the screen without sending
     * anything while it is null.
     */
    Profile profile;
    View progressView;
    /**
     * Birthdate parts on the Persian calendar, set by the server response or by the date picker;
     * any of them may be null when no birthdate is known.
     */
    Integer day;
    Integer month;
    Integer year;
    LinearLayout mainLayout;
    View reloadLayout;
    /**
     * Set by any choice made in the language dialog, even if the same language is picked again;
     * the caller receives it as the "isLangChanged" extra.
     */
    boolean isLangChanged=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;



        setContentView(R.layout.fragment_change_bio);

        LayoutInflater inflater = getLayoutInflater();
        // The spinner and the retry view are inflated without a parent so getProfileInfo and its
        // callback can add them to mainLayout and remove them again.
        progressView = inflater.inflate(R.layout.load_more_spinner, null);
        reloadLayout = inflater.inflate(R.layout.reload_layout_more, null);
        View backButton = findViewById(R.id.fragment_change_bio_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bio = (EditText) findViewById(R.id.fragment_change_bio_bio);
        bio.setTypeface(DataPresenter.getHelvetica(activity));

        username = (EditText) findViewById(R.id.fragment_change_bio_username);
        username.setTypeface(DataPresenter.getHelvetica(activity));

        email = (EditText) findViewById(R.id.fragment_change_bio_email);
        email.setTypeface(DataPresenter.getHelvetica(activity));

        genderEditText = (EditText) findViewById(R.id.fragment_change_bio_gender_edittext);
        genderEditText.setTypeface(DataPresenter.getHelvetica(activity));
        final FloatLabeledEditText gender = (FloatLabeledEditText) findViewById(R.id.fragment_change_bio_gender);
        // A null key listener stops keyboard typing in the field, so the gender dialog is the only
        // way to set it; both clicks below forward to the labeled wrapper's own click handler.
        genderEditText.setKeyListener(null);
        genderEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.err.println("gender");
                gender.performClick();
            }
        });
        findViewById(R.id.fragment_change_bio_gender_edittext2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.err.println("gender");
                gender.performClick();
            }
        });
        gender.setOnKeyListener(null);
        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.err.println("gender");
                final CharSequence genders[] = new CharSequence[] {"Male", "Female"};

                // Starts with no item selected (-1); returning true accepts a real choice, copies
                // its label into the field and closes the dialog.
                new MaterialDialog.Builder(activity)
                        .title("Gender")
                        .items(genders)
                        .theme(Theme.LIGHT)
                        .alwaysCallSingleChoiceCallback()
                        .itemsCallbackSingleChoice(
                                -1,
                                new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which != -1) {
                                            genderEditText.setText(text);
                                            dialog.dismiss();
                                            return true;
                                        }
                                        return false;
                                    }
                                })
                        .show();
            }
        });

        language = (EditText) findViewById(R.id.fragment_change_bio_lang_edittext);
        language.setTypeface(DataPresenter.getHelvetica(activity));
        final FloatLabeledEditText lang = (FloatLabeledEditText) findViewById(R.id.fragment_change_bio_lang);
        Locale locale = getResources().getConfiguration().locale;
        String lan = locale.getLanguage();
        if (lan.equals("fa")){

        }

        language.setKeyListener(null);
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.err.println("lang");
                lang.performClick();
            }
        });
        findViewById(R.id.fragment_change_bio_lang_edittext2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.err.println("lang");
                lang.performClick();
            }
        });
        lang.setOnKeyListener(null);
        lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.err.println("lang");
                final CharSequence languages[] = new CharSequence[] {"English", "فارسی"};

                new MaterialDialog.Builder(activity)
                        .title("Language")
                        .items(languages)
                        .theme(Theme.LIGHT)
                        .alwaysCallSingleChoiceCallback()
                        .itemsCallbackSingleChoice(
                                -1,
                                new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which != -1) {
                                            // Item 0 selects en_US and any other item selects
                                            // fa_IR. The stored value is read back and split on
                                            // "_", so "fa_IR" gives language "fa" and country
                                            // "IR". The result becomes the default Locale and the
                                            // application resources' configuration.
                                            if (which==0){
                                                isLangChanged=true;
                                                SharedPreferencesManager.setLanguage("en_US");
                                                Locale locale = new Locale(SharedPreferencesManager.getLanguage().split("_")[0], SharedPreferencesManager.getLanguage().split("_")[1]);
                                                Locale.setDefault(locale);
                                                Configuration config = new Configuration();
                                                config.locale = locale;
                                                activity.getApplicationContext().getResources().updateConfiguration(config,null);
                                            }
                                            else{
                                                isLangChanged=true;
                                                SharedPreferencesManager.setLanguage("fa_IR");
                                                Locale locale = new Locale(SharedPreferencesManager.getLanguage().split("_")[0], SharedPreferencesManager.getLanguage().split("_")[1]);
                                                Locale.setDefault(locale);
                                                Configuration config = new Configuration();
                                                config.locale = locale;
                                                activity.getApplicationContext().getResources().updateConfiguration(config,null);
                                            }
                                            // The field shows the tapped label, which is the same
                                            // text updateUI derives from the stored language.
                                            language.setText(text);
                                            dialog.dismiss();
                                            return true;
                                        }
                                        return false;
                                    }
                                })
                        .show();
            }
        });

        birthdateEditText = (EditText) findViewById(R.id.fragment_change_bio_birthdate_edittext2);
        birthdateArrow = (HelveticaTextView) findViewById(R.id.fragment_change_bio_birthdate_edittext);
        birthdateEditText.setTypeface(DataPresenter.getHelvetica(activity));
        final FloatLabeledEditText birthdate = (FloatLabeledEditText) findViewById(R.id.fragment_change_bio_birthdate);
        birthdateEditText.setKeyListener(null);
        birthdateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.err.println("gender");
                birthdate.performClick();
            }
        });
        birthdateArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.err.println("gender");
                birthdate.performClick();
            }
        });
        birthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker is looked up through the materialDialog field, which is assigned when
                // show() returns; this works because the positive callback runs only later, after
                // a button press.
                materialDialog = new MaterialDialog.Builder(activity)
                        .title(R.string.birth_date_dialog)
                        .theme(Theme.LIGHT)
                        .customView(R.layout.date_picker_dialog, false)
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                 PersianDatePicker persianDatePicker=
                                            (PersianDatePicker) materialDialog.findViewById(R.id.date_picker_dialog_persiand_date_picker);

                                 PersianCalendar persianCalendar = persianDatePicker.getDisplayPersianDate();
                                 day = persianCalendar.getPersianDay();
                                 month = persianCalendar.getPersianMonth();
                                 year = persianCalendar.getPersianYear();
                                // Parts are joined without padding, so month 5 shows as "5" and
                                // not "05"; updateUI uses the same year/month/day format.
                                birthdateEditText.setText(year.toString()+"/"+month.toString()+"/"+day.toString());
                            }
                        })
                        .show();
            }
        });
        View submit = findViewById(R.id.fragment_change_bio_done);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        mainLayout = (LinearLayout) findViewById(R.id.fragment_change_bio_linear_layout);
        // The retry view removes itself before reloading, so it is not still shown next to the
        // spinner that getProfileInfo adds.
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainLayout.removeView(reloadLayout);
                getProfileInfo();
            }
        });

        // A new instance starts with profile set to null, so this branch fetches from the server;
        // updateUI runs only if a profile is already in memory.
        if (profile == null)
            getProfileInfo();
        else updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void getProfileInfo() {
        // While the request runs, the spinner is shown and the edit form is hidden; the callback
        // removes the spinner on both success and failure.
        mainLayout.addView(progressView);

        final LinearLayout editLayout = (LinearLayout) findViewById(R.id.fragment_change_bio_linear_edit);
        editLayout.setVisibility(View.GONE);

        // GET request with the auth token in the query string and an 8-second timeout; Ion runs
        // the callback once, with either an exception or the parsed JSON.
        Ion.with(activity)
                .load(getResources().getString(R.string.website_addr) + "/api/v2/clients/" + SharedPreferencesManager.getProfileID() + "/edit?auth_token=" + SharedPreferencesManager.getAuthToken())
                .setTimeout(8000)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        mainLayout.removeView(progressView);
                        if (e != null) {
                            e.printStackTrace();
                            // On failure the form stays hidden, and only the retry view is shown
                            // until the user taps it.
                            mainLayout.addView(reloadLayout);
                        } else {
                            if (result != null) {
                                System.out.println(result.toString());
                            }
                            editLayout.setVisibility(View.VISIBLE);
                            // A null or missing bio becomes the empty string, and a missing gender
                            // becomes false, which updateUI shows as "Female".
                            String bio = "";
                            Boolean gender = false;
                            if(result.get("bio") != null && !result.get("bio").isJsonNull() )
                                bio = result.get("bio").getAsString();
                            if(result.get("gender") != null && !result.get("gender").isJsonNull())
                                gender = result.get("gender").getAsBoolean();
                            // Each birthdate part is assigned only when present, so a missing part
                            // keeps its previous value, which is null on a first load. A user
                            // without a birthdate may get JSON null for the whole object.
                            if(result.get("birthdate") != null && !result.get("birthdate").isJsonNull()){
                                JsonObject birthdate = result.get("birthdate").getAsJsonObject();
                                if(birthdate.get("day") != null && !birthdate.get("day").isJsonNull())
                                    day = birthdate.get("day").getAsInt();
                                if(birthdate.get("month") != null && !birthdate.get("month").isJsonNull())
                                    month = birthdate.get("month").getAsInt();
                                if(birthdate.get("year") != null && !birthdate.get("year").isJsonNull())
                                    year = birthdate.get("year").getAsInt();
                            }
                            // Username, email and id are read without null checks, unlike the
                            // optional fields above.
                            profile = new Profile(bio, result.get("username").getAsString(), result.get("email").getAsString(), result.get("id").getAsInt(), gender);
                            updateUI();
                        }
                    }
                });
    }

    /**
     * Copies profile and the birthdate fields into the form, so profile must be non-null before
     * this call. The birthdate is shown only when all three parts are known, so a partial date
     * leaves the field as it was.
     */
    public void updateUI(){
        bio.setText(profile.getBio());
        username.setText(profile.getUsername());
        email.setText(profile.getEmail());

        if (year != null && month != null && day != null){
            birthdateEditText.setText(year.toString()+"/"+month.toString()+"/"+day.toString());
        }
        if (profile.isGender() != null){
            // The gender flag maps true to "Male" and false to "Female"; submitForm reverses this
            // by sending true only for the exact text "Male".
            genderEditText.setText(profile.isGender() ? "Male" : "Female");
        }

        // Any stored language other than "en_US" is labeled as the Persian option.
        language.setText(SharedPreferencesManager.getLanguage().equals("en_US") ? "English" : "فارسی");
    }

    public void submitForm() {
        // Without a loaded profile there are no server values to update, so the screen just
        // closes.
        if (profile == null) {
            finish();
        } else {
            JsonObject json = new JsonObject();
            // The token goes in the JSON body here, while the GET above sends it in the URL.
            json.addProperty("auth_token", SharedPreferencesManager.getAuthToken());
            if (bio.getText().toString() != "")
                json.addProperty("bio", bio.getText().toString());
            // Username and email are lowercased in the request, but profile below keeps them as
            // typed, so the caller gets the typed case.
            json.addProperty("username", username.getText().toString().toLowerCase());
            json.addProperty("email", email.getText().toString().toLowerCase());
            // Saves the field text lowercased, for example "male" or "female", and saves the empty
            // string if gender was never set; that empty text also sends gender false.
            SharedPreferencesManager.setGender(genderEditText.getText().toString().toLowerCase());
            json.addProperty("gender", genderEditText.getText().toString().equals("Male"));

            // Gson's addProperty turns a null Number into a JSON null, so an unknown birthdate is
            // sent as null parts and not left out.
            json.addProperty("bday_year",year);
            json.addProperty("bday_month", month);
            json.addProperty("bday_day", day);

            // The in-memory profile is changed before the request, and it stays changed even if
            // the request fails.
            profile.setBio(bio.getText().toString());
            profile.setEmail(email.getText().toString());
            profile.setUsername(username.getText().toString());
            // Age is recomputed only when a birth year is known; otherwise the profile keeps its
            // previous age.
            if (year != null){
                profile.setAge(2016 - year - 622);
            }
            // A blocking progress dialog covers the wait, and it is dismissed first in the
            // callback whatever the outcome.
            materialDialogProgress = Helper.showProgressDialog(activity);
            Ion.with(activity)
                    .load("PUT", getResources().getString(R.string.website_addr) + "/api/v2/clients/" + SharedPreferencesManager.getProfileID() + "/profile")
                    .setTimeout(8000)
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            materialDialogProgress.dismiss();
                            if (e != null) {
                                // A network error only logs the exception; the form stays open
                                // with the entered values so the user can press done again.
                                e.printStackTrace();

                            } else {
                                if (result != null) {
                                    System.out.println(result.toString());
                                }
                                // The server reports success through a boolean "status" field.
                                // When it is false, its "message" text is shown to the user
                                // instead.
                                if (result.get("status").getAsBoolean()) {
                                    Helper.ShowDialog(getResources().getString(R.string.successful), ChangeBio.this);
                                    Intent intent = new Intent();
                                    intent.putExtra("Bio", profile.getBio());
                                    intent.putExtra("Username", profile.getUsername());
                                    intent.putExtra("Email", profile.getEmail());
                                    intent.putExtra("isLangChanged", isLangChanged);
                                    // Result code 987 carries the edited bio, username, email and
                                    // the language flag back to the activity that started this
                                    // screen.
                                    setResult(987, intent);
                                    // Closing is delayed by 1100 ms so the success dialog is
                                    // visible briefly before the activity finishes.
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 1100);

                                } else {
                                    Helper.ShowDialog(result.get("message").getAsString(), ChangeBio.this);
                                }
                            }
                        }
                    });
        }
    }
}
