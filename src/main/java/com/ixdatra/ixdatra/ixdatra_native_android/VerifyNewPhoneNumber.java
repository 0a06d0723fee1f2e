/*
 * Runs a screen where the user confirms a phone number with a code. The number, auth token, client
 * id and whether call verification is offered all come from the launching intent. A 60-second
 * countdown shows m:ss and, when it runs out, enables asking for a new code by SMS and by phone
 * call; each such request restarts the countdown and greys the options out again. The code is
 * either typed and confirmed or read from an incoming SMS by a receiver that lives as long as the
 * screen. Both routes go through sendToken, which checks the code with the server and, on success,
 * stores the auth token and opens MainActivity.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import fonts.BYekanTextView;
import fonts.HelveticaTextView;

import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.Locale;

public class VerifyNewPhoneNumber extends AppCompatActivity {
    HelveticaTextView timer;
    Activity activity;
    /**
     * Shared countdown: the resend and call callbacks cancel and restart it, and onFinish reuses
     * onTick to unlock the options.
     */
    CountDownTimer time;
    String phoneNumber;
    String auth_token;
    /**
     * Client id put into the call verification URL; it is 0 when the intent has no "id" extra.
     */
    int id;
    EditText code;
    BYekanTextView  resend;
    BYekanTextView  call;
    SmsListener smsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_new_phone_number);
        activity = this;
        timer = (HelveticaTextView) findViewById(R.id.activity_phone_verification_timer);
        phoneNumber = getIntent().getStringExtra("number");
        auth_token = getIntent().getStringExtra("auth_token");
        id = getIntent().getIntExtra("id",0);
        code = (EditText) findViewById(R.id.activity_phone_verification_code);
        resend = (BYekanTextView) findViewById(R.id.activity_phone_verification_resend);
        call = (BYekanTextView) findViewById(R.id.activity_phone_verification_resend_call);
        // The call option is hidden unless the intent's "call" extra is true; an absent extra
        // counts as false.
        if(!getIntent().getBooleanExtra("call",false))
        {
            call.setVisibility(View.GONE);
        }
        // Runs 60000 ms in total, with one tick roughly every 1000 ms.
        time = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division turns remaining milliseconds into whole minutes and seconds,
                // e.g. 59400 gives 59 s, so mins 0 and secs 59.
                int mins = (int) ((millisUntilFinished / 1000)/60);
                int secs =  (int) ((millisUntilFinished / 1000) % 60);
                // %02d pads the seconds, so 5 seconds left shows as "0:05" and a full minute as
                // "1:00".
                timer.setText(String.format(Locale.getDefault(), "%d:%02d", mins, +secs));
                // On the last tick, enable resending the code by SMS or by call
                if ((mins == 0) && (secs==1))
                {
                    System.out.println("Unlock the Resend");
                    // The blue colour only signals that the option is clickable; the click
                    // listener set below is what enables it.
                    resend.setTextColor(activity.getResources().getColor(R.color.app_blue_light));
                    resend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JsonObject j = new JsonObject();
                            // substring(1) drops the first character and "98" takes its place, so
                            // "09121234567" becomes "989121234567"; phoneNumber must be non-null
                            // and non-empty here.
                            j.addProperty("phone_number", "98" + phoneNumber.substring(1));
                            j.addProperty("auth_token", auth_token);

                            // The progress dialog is dismissed first in the callback, whatever the
                            // outcome.
                            final MaterialDialog m  = Helper.showProgressDialog(activity);

                            Ion.with(activity)
                                    .load("PUT", "https://backend.example/api/v4/clients/add_number_to_exist_user")
                                    .setJsonObjectBody(j)
                                    .asJsonObject()
                                    .setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject result)
                                        {
                                            m.dismiss();
                                            // After an error dialog the code still falls through
                                            // to restart the countdown, so a failed request also
                                            // means another minute of waiting.
                                            if (e != null)
                                            {
                                                Helper.ShowDialogwithCancel("Something went Wrong! Please Try Again",activity);
                                                e.printStackTrace();
                                            }
                                            // Cancelling before start makes the countdown begin
                                            // again from the full 60 seconds.
                                            time.cancel();
                                            time.start();
                                            resend.setOnClickListener(null);
                                            if(call!=null)
                                            {
                                                call.setOnClickListener(null);
                                                call.setTextColor(activity.getResources().getColor(R.color.app_999));
                                            }
                                            resend.setTextColor(activity.getResources().getColor(R.color.app_999));
                                            // After an SMS resend the resend option is also
                                            // hidden, while the call path below only greys it out.
                                            resend.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    });
                    if(call!=null)
                    {
                        call.setTextColor(activity.getResources().getColor(R.color.app_blue_light));
                        call.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final MaterialDialog m  = Helper.showProgressDialog(activity);
                                // The call request is a GET with the client id in the path and no
                                // body or auth token.
                                Ion.with(activity)
                                        .load("GET","https://backend.example/api/v4/clients/"+id+"/call_verification")
                                        .asJsonObject()
                                        .setCallback(new FutureCallback<JsonObject>() {
                                            @Override
                                            public void onCompleted(Exception e, JsonObject result)
                                            {
                                                m.dismiss();
                                                if (e != null)
                                                {
                                                    Helper.ShowDialogwithCancel("Something went Wrong! Please Try Again",activity);
                                                    e.printStackTrace();
                                                }
                                                time.cancel();
                                                time.start();
                                                // Both options stay disabled until the restarted
                                                // countdown runs out and sets their listeners again.
                                                call.setOnClickListener(null);
                                                resend.setOnClickListener(null);
                                                call.setTextColor(activity.getResources().getColor(R.color.app_999));
                                                resend.setTextColor(activity.getResources().getColor(R.color.app_999));
                                            }
                                        });
                            }
                        });

                    }
                }
            }

            // A late tick can skip the one with a second left, so finishing unlocks as it would.
            public void onFinish() {
                onTick(1000);
            }
        }.start();

        smsListener = new VerifyNewPhoneNumber.SmsListener();
        // Every SMS that arrives while this screen exists reaches SmsListener, which submits its
        // digits as the code.
        activity.registerReceiver(smsListener,new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action triggers the same empty check as the confirm button;
                // returning false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById(R.id.activity_phone_verification_confirm).performClick();
                }
                return false;
            }
        });
        findViewById(R.id.activity_phone_verification_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code shows a prompt and sends no request.
                if (code.getText().toString().isEmpty())
                {
                    Helper.ShowDialogwithCancel("لطفا کد تایید را وارد نمایید.", activity);
                }
                else
                {
                    sendToken(code.getText().toString());
                }
            }
        });

        findViewById(R.id.activity_phone_verification_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this screen, so pressing back on the intro screen does not
                // return here.
                startActivity(new Intent(activity,SliderIntroduceUs.class));
                finish();
            }
        });
    }



    // The SMS listener registered in onCreate lives as long as the screen, whichever way it closes.
    @Override
    protected void onDestroy() {
        unregisterReceiver(smsListener);
        super.onDestroy();
    }

    /**
     * Sends the phone number in international form, the entered code as login_token and the
     * intent's auth_token in one PUT. It is called both by the confirm button and by SmsListener.
     */
    public void sendToken(String token)
    {
        final MaterialDialog m1 =Helper.showProgressDialog(activity);
        JsonObject j = new JsonObject();
        // Replace the leading 0 of the local number with the country code
        j.addProperty("phone_number", "98"+phoneNumber.substring(1));
        j.addProperty("login_token", token);
        j.addProperty("auth_token", auth_token);
        Ion.with(activity)
                .load("PUT", "https://backend.example/api/v4/clients/check_login_token")
                .setJsonObjectBody(j)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // An exception only produces the error dialog; the result block below runs
                        // only when a JSON body came back.
                        if (e != null) {

                            m1.dismiss();
                            Helper.ShowDialogwithCancel("Something went Wrong! Please Try Again",activity);
                            e.printStackTrace();

                        }
                        if (result != null) {
                            System.out.println(result.toString());
                            // The response is expected to carry a boolean "success" field; when it
                            // is false, its "message" field is shown instead.
                            if (result.get("success").getAsBoolean()) {
                                m1.dismiss();
                                // The auth_token received through the intent, not a value from the
                                // response, is stored as the session token.
                                SharedPreferencesManager.setAuthToken(auth_token);

                                Intent intent = new Intent(activity, MainActivity.class);
                                startActivity(intent);
                                // Finishing keeps the back button from returning to verification
                                // after a successful login.
                                activity.finish();
                            } else {
                                m1.dismiss();
                                Helper.ShowDialogwithCancel(result.get("message").getAsString(),activity);
                            }
                        }
                    }
                });
    }
    /**
     * A non-static inner class, so onReceive can call the enclosing activity's sendToken.
     */
    public  class SmsListener extends  BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast other than an incoming SMS is ignored.
            if(!intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
            {
                return;
            }
            Bundle bundle=intent.getExtras();
            if(bundle != null)
            {

                try
                {
                    // The "pdus" extra holds one raw PDU byte array for each part of the message.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    // A long message arrives in parts; their text is joined and sent once.
                    String msgBody = "";
                    for (int n=0;n<messages.length;n++)
                    {
                        messages[n] = SmsMessage.createFromPdu((byte[])pdus[n]);
                        String msg_from=messages[n].getOriginatingAddress();
                        msgBody += messages[n].getMessageBody();
                        System.out.println("from : "+msg_from);
                    }
                    // The digits of the incoming SMS are used as the verification code
                    sendToken(msgBody.replaceAll("\\D+",""));

                }
                catch (Exception e)
                {
                }


            }
        }
    }

}
