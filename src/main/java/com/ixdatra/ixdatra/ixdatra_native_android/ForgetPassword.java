/*
 * Asks the server to send a password-reset link for the username or email typed in. Submit builds
 * a JSON body with a "type" and a "name", posts it asynchronously with Ion and shows a progress
 * dialog until the callback runs. If "status" is true, a confirmation is shown and the screen
 * closes just after it; otherwise a "not associated" message is shown. A text watcher makes submit
 * clickable, and changes its colour, depending on whether the field is empty.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import helper.DataPresenter;
import helper.Helper;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassword extends Activity {
    Activity activity;
    EditText id;
    TextView submit, subtitle, detail;
    LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        activity = this;
        id = (EditText) findViewById(R.id.activity_forget_password_email);
        detail = (TextView) findViewById(R.id.activity_forget_password_detail);
        subtitle = (TextView) findViewById(R.id.activity_forget_password_subtitle);
        subtitle.setTypeface(DataPresenter.getHelvetica(activity));
        back = (LinearLayout) findViewById(R.id.activity_forget_password_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPassword.this.finish();
            }
        });
        submit = (TextView) findViewById(R.id.activity_forget_password_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonObject json = new JsonObject();
                if (id.getText().toString().contains("@")) {
                    json.addProperty("type", "email");
                } else {
                    json.addProperty("type", "username");
                }
                json.addProperty("name", id.getText().toString());
                final MaterialDialog m1 = Helper.showProgressDialog(activity);
                Ion.with(activity)
                        .load("POST", "https://shop.example/api/v2/clients/password")
                        .setJsonObjectBody(json)
                        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Dismissed first so the dialog closes on success, failure and error
                        // alike.
                        m1.dismiss();
                        if (e != null) {
                            e.printStackTrace();
                        }
                        // A null result, such as after a request error, is only logged and the
                        // user sees no message.
                        if (result == null) {
                            System.out.println("result null");
                        } else if (result.get("status").getAsBoolean()) {
                            Helper.ShowDialogWithTimeout("Reset Link sent to your email address", 2000, activity);
                            // Scheduled for 2100 ms, 100 ms past the 2000 ms given to the dialog,
                            // so the screen closes after the message's timeout.
                            new Timer().schedule(
                                    new TimerTask() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    },
                                    2100);
                        } else {
                            // Shown for any non-null result whose "status" is false.
                            Helper.ShowDialogWithTimeout("Username or Email you entered is not associated to any EXAMPLESHOP account", 3000, activity);
                        }
                    }
                });
            }
        });
        id.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's done key, submits the same way as
                // tapping the button. Returning false leaves the event unconsumed, so default
                // handling still runs.
                submit.performClick();
                return false;
            }
        });

        id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field is checked on every edit, so clearing it disables submit again.
                if (id.getText().toString().isEmpty()) {
                    submit.setClickable(false);
                    submit.setTextColor(Color.parseColor("#BBBBBB"));
                } else {
                    submit.setClickable(true);
                    submit.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
