/*
 * Lets a user set a new password from a reset token passed in the launching intent's extras. When
 * the two fields match, submit builds a JSON body with the token and both passwords. It then shows
 * a progress dialog, sends a PUT to the site's clients password endpoint through Ion, and reports
 * the server's status in a dialog. The back control opens the login screen.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class ResetPassword extends Activity
{
    EditText newpass,cnewpass;
    Activity activity;
    MaterialDialog dialog;
    /**
     * Extras of the launching intent, read once in onCreate. The submit handler reads
     * "reset_token" from it, so the activity expects to be started with extras present.
     */
    Bundle data;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        activity = this;
        data = getIntent().getExtras();
        newpass = (EditText)findViewById(R.id.activity_reset_password_pass);
        newpass.setTypeface(DataPresenter.getHelvetica(this));
        cnewpass = (EditText)findViewById(R.id.activity_reset_password_confirm_pass);
        cnewpass.setTypeface(DataPresenter.getHelvetica(this));
        TextView submit = (TextView)findViewById(R.id.activity_reset_password_done);
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Plain string equality, so two empty fields count as a match and are sent to the
                // server.
                if(newpass.getText().toString().equals(cnewpass.getText().toString()))
                {
                    JsonObject json = new JsonObject();
                    json.addProperty("reset_password_token",data.getString("reset_token"));
                    json.addProperty("password",newpass.getText().toString());
                    json.addProperty("password_confirmation",cnewpass.getText().toString());
                    // Held in a field so the Ion callback, which runs later, can dismiss it.
                    dialog = Helper.showProgressDialog(activity);
                    Ion.with(activity)
                            .load("PUT",getResources().getString(R.string.website_addr)+"/api/v2/clients/password")
                            .setJsonObjectBody(json)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>()
                            {
                                @Override
                                public void onCompleted(Exception e, JsonObject result)
                                {

                                    // Dismissed first so each outcome below replaces the spinner
                                    // with a message dialog.
                                    dialog.dismiss();
                                    if(e!=null)
                                        e.printStackTrace();
                                    // The outcome rests on result, not on e. A parsed body shows
                                    // success or the expired-link message according to its status
                                    // flag, and no body shows Failed.
                                    if (result != null)
                                    {
                                        boolean status = result.get("status").getAsBoolean();
                                        System.out.println("Status = "+status);
                                        if(status)
                                            Helper.ShowDialog("Successful",activity);
                                        else
                                            Helper.ShowDialogwithCancel("Reset link expired , Please request a new link",activity);
                                    }
                                    else
                                        Helper.ShowDialog("Failed",activity);
                                }
                            });

                }
                else
                {
                    Helper.ShowDialogwithCancel("Please make sure both passwords match",activity);
                    // Both fields are emptied so the user types the pair again.
                    newpass.setText("");
                    cnewpass.setText("");
                }
            }
        });


        LinearLayout back = (LinearLayout)findViewById(R.id.activity_reset_password_back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts the login screen without finishing this one, so this screen stays on the
                // back stack.
                Intent intent = new Intent(activity,NewLoginActivity.class);
                startActivity(intent);
            }
        });
    }
}
