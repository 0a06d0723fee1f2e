/*
 * Signs a user in with an email or username and a password. The password field's content decides
 * whether the forgot-password link or the submit button shows. Submitting checks both fields, then
 * posts them as JSON to the server's sign-in endpoint. A failed reply shows the server's message.
 * A successful one stores the email, password and profile ID in SharedPreferencesManager, shows a
 * success dialog and, one second later, opens MainActivity (auth token stored) or AddPhoneNumber
 * (token passed as an extra). Back returns to SliderIntroduceUs and the forgot link opens
 * ForgetPassword.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.Timer;
import java.util.TimerTask;

public class NewLoginActivity extends AppCompatActivity {

    TextView forget;
    View submit;
    long enteringTime;
    Activity activity;
    /**
     * Empty when the identifier matches the email pattern, otherwise "username"; it is recomputed
     * on every submit and sent only when non-empty.
     */
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        // Kept so the anonymous listeners and the delayed task can reach this screen as a context.
        activity = this;

        final EditText email = (EditText) findViewById(R.id.activity_new_login_username);
        final EditText password = (EditText) findViewById(R.id.activity_new_login_password);
        forget = (TextView) findViewById(R.id.activity_new_login_forget);
        submit = findViewById(R.id.activity_new_login_submit);


        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewLoginActivity.this, ForgetPassword.class));
            }
        });

        findViewById(R.id.activity_new_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SliderIntroduceUs.class));
                // Finishing removes the login screen, so the intro screen replaces it rather than
                // sitting on top of it.
                finish();
            }
        });


        password.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit.performClick();
                return false;
            }
        });


        // Pressing the keyboard's Done action on the password field clicks submit, so all
        // validation still runs; returning false leaves the event unconsumed for the default
        // editor handling.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit.performClick();
                }
                return false;
            }
        });


        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // While the password is empty, the forgot-password link shows and submit is
                // hidden; the first typed character swaps them, and clearing the field swaps them
                // back.
                if (!password.getText().toString().isEmpty()) {
                    forget.setVisibility(View.GONE);
                    submit.setVisibility(View.VISIBLE);
                } else {
                    forget.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println(android.util.Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches());

                if (Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
                    type = "";
                } else {
                    type = "username";
                }

                // Checks run in order: an empty field gives the all-fields dialog first, then a
                // password under 8 characters gives the too-short dialog, so "abc" fails the
                // second check and nothing is sent.
                if (email.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
                    Helper.ShowDialogwithCancel(getResources().getString(R.string.all_field_required), activity);
                } else if (password.getText().toString().length() < 8) {
                    Helper.ShowDialogwithCancel(getResources().getString(R.string.password_short), activity);
                } else {
                    // The progress dialog stays up until the request completes and is dismissed
                    // first thing in the callback, whatever the outcome.
                    final MaterialDialog materialDialogProgress = Helper.showProgressDialog(activity);

                    JsonObject json = new JsonObject();
                    // The typed identifier goes under "email" even when it is a username; the
                    // optional "type" property tells the two apart.
                    json.addProperty("email", email.getText().toString());
                    json.addProperty("password", password.getText().toString());
                    if (!type.isEmpty())
                        json.addProperty("type", type);

                    Ion.with(activity)
                            .load(getResources().getString(R.string.website_addr) + "/api/v2/clients/sign_in")
                            .setJsonObjectBody(json)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, final JsonObject result) {
                                    materialDialogProgress.dismiss();

                                    // A failed request only prints its stack trace; with a null
                                    // result the user sees no message and stays on this screen.
                                    if (e != null)
                                        e.printStackTrace();
                                    if (result == null) {
                                        System.out.println("result null");
                                    } else {

                                        // The reply must carry a boolean "success"; false shows
                                        // the server's "message" text in a dialog and nothing is
                                        // stored.
                                        final boolean success = result.get("success").getAsBoolean();

                                        if (!success) {
                                            Helper.ShowDialog(result.get("message").getAsString(), activity);
                                        } else {


                                            final String auth_token = result.get("auth_token").getAsString();
                                            // This local shadows the email field, so the stored
                                            // email is the one the server returned, not the typed
                                            // identifier.
                                            final String email = result.get("email").getAsString();
                                            // The password is taken from the field exactly as
                                            // typed and stored alongside the email and profile ID.
                                            final String passwordText = password.getText().toString();
                                            final int id = result.get("id").getAsInt();
                                            final boolean hasPhone = result.get("has_phone_number").getAsBoolean();

                                            SharedPreferencesManager.setEmail(email);
                                            SharedPreferencesManager.setPassword(passwordText);
                                            SharedPreferencesManager.setProfileID(id);


                                            Helper.ShowDialog(getResources().getString(R.string.successful), activity);

                                            // A Timer runs its task on a background thread after
                                            // 1000 ms, so the navigation is posted back to the UI
                                            // thread with runOnUiThread before any activity is
                                            // started.
                                            new Timer().schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            // Only accounts with a phone number have the auth
                                                            // token saved here; otherwise the token travels to
                                                            // AddPhoneNumber as the "auth_token" extra and is
                                                            // not stored. Both branches finish this screen.
                                                            if (hasPhone) {
                                                                //go to main activity
                                                                SharedPreferencesManager.setAuthToken(auth_token);
                                                                startActivity(new Intent(activity, MainActivity.class));
                                                                finish();
                                                            } else {
                                                                //go to enter phone number
                                                                Intent intent = new Intent(activity, AddPhoneNumber.class);
                                                                intent.putExtra("auth_token", auth_token);
                                                                startActivity(intent);
                                                                finish();
                                                            }

                                                        }
                                                    });
                                                }
                                            }, 1000);


                                        }


                                    }

                                }
                            });
                }
            }
        });


    }
}
