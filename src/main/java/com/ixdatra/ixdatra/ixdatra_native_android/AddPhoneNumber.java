/*
 * Takes a mobile number, checks it against the mobile pattern, and sends it with the auth token
 * from the intent in a PUT that adds the number to an existing account. When the reply's status is
 * true, it opens VerifyNewPhoneNumber with the token, the stored profile id, the number and the
 * server's can_call flag, then finishes. When status is false, it shows the server's message.
 * Request errors show a generic dialog and leave the screen open.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import helper.Helper;
import helper.SharedPreferencesManager;

public class AddPhoneNumber extends AppCompatActivity {

    Activity activity;
    EditText number;
    String auth_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phone_number);

        activity = this;
        number = (EditText) findViewById(R.id.activity_add_phone_number_code);
        // The token comes from the launching intent, not from shared preferences. It is both sent
        // to the server and passed on to the verification screen.
        auth_token = getIntent().getStringExtra("auth_token");
        findViewById(R.id.activity_add_phone_number_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invalid number only shows a dialog; no request is made.
                if (!Helper.IsMatch(number.getText().toString(), "(0|\\+98)?([ ]|,|-|[()]){0,2}9[0|1|2|3|4|5|6|7|8|9]([ ]|,|-|[()]){0,2}(?:[0-9]([ ]|,|-|[()]){0,2}){8}"))
                    Helper.ShowDialogwithCancel("لطفا شماره موبایل خود را صحیح وارد نمایید", activity);
                else {
                    // Dismissed on both the error branch and the result branch of the callback.
                    final MaterialDialog m1 = Helper.showProgressDialog(activity);

                    JsonObject j = new JsonObject();
                    // The pattern accepts a leading 0, +98 or neither, and separators: the ten
                    // digits from the 9 on go to the server after 98, so "0912 123 4567" becomes
                    // "989121234567", and on after 0.
                    final String phone = number.getText().toString().replaceAll("\\D", "").replaceAll(".*(\\d{10})$", "$1");
                    j.addProperty("phone_number", "98" + phone);
                    j.addProperty("auth_token", auth_token);

                    Ion.with(activity)
                            .load("PUT", "https://shop-backend.example/api/v4/clients/add_number_to_exist_user")
                            .setJsonObjectBody(j)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {

                                    if (e != null) {
                                        m1.dismiss();
                                        Helper.ShowDialogwithCancel("Something went Wrong! Please Try Again", activity);
                                        e.printStackTrace();
                                    }
                                    if (result != null) {
                                        m1.dismiss();
                                        System.out.println(result.toString());
                                        // A reply that arrives is not success by itself: the
                                        // body's status flag decides between moving on to
                                        // verification and showing the server's message.
                                        if (result.get("status").getAsBoolean()) {
                                            Intent intent = new Intent(activity, VerifyNewPhoneNumber.class);
                                            intent.putExtra("auth_token", auth_token);
                                            intent.putExtra("id", SharedPreferencesManager.getProfileID());
                                            // The number is passed on in the 0 form, not in the 98
                                            // form sent to the server.
                                            intent.putExtra("number", "0" + phone);
                                            // The reply's can_call value is passed on as the
                                            // boolean extra "call".
                                            intent.putExtra("call", result.get("can_call").getAsBoolean());
                                            startActivity(intent);
                                            // Finishing means going back from the verification
                                            // screen does not return to this form.
                                            finish();
                                        } else
                                            Helper.ShowDialogwithCancel(result.get("message").getAsString(), activity);
                                    }
                                }
                            });
                }
            }
        });
    }
}
