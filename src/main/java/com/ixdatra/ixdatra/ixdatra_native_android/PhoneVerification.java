/*
 * Verifies a phone number by a code sent to it, reading the number, client id and whether a voice
 * call is offered from the intent. A 60-second countdown shows the remaining time and, at its last
 * second, enables resending the code and, when offered, requesting a call. Each of those requests
 * restarts the countdown and disables both options again. The code can be typed and confirmed, or
 * taken from an incoming SMS by the receiver registered here. Either path goes through sendToken,
 * which signs in with the code, reports the login, then opens SetUsername or MainActivity.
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
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import fonts.BYekanEditText;
import fonts.BYekanTextView;
import fonts.HelveticaTextView;

import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.Locale;

public class PhoneVerification extends AppCompatActivity {

    /**
     * Shared by both request callbacks, which cancel and restart it so the options lock again for
     * a fresh minute.
     */
    CountDownTimer time;
    Activity activity;
    BYekanEditText code;
    BYekanTextView resend;
    BYekanTextView call;
    /**
     * Client id from the "id" extra, 0 when absent; it is used in the call and successful-login
     * paths and passed on to SetUsername or stored.
     */
    int id;
    /**
     * Every request drops this number's first character and prefixes "98".
     */
    String phoneNumber;
    HelveticaTextView timer;
    SmsListener smsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);

        activity = this;

        timer = (HelveticaTextView) findViewById(R.id.activity_phone_verification_timer);
        phoneNumber = getIntent().getStringExtra("number");
        id = getIntent().getIntExtra("id", 0);
        code = (BYekanEditText) findViewById(R.id.activity_phone_verification_code);
        resend = (BYekanTextView) findViewById(R.id.activity_phone_verification_resend);
        call = (BYekanTextView) findViewById(R.id.activity_phone_verification_resend_call);

        final boolean callToo = getIntent().getBooleanExtra("call", false);

        // Without the "call" extra the call option is hidden, though its listener is still
        // attached when the countdown unlocks.
        if (!callToo) {
            call.setVisibility(View.GONE);
        }

        // 60000 ms in 1000 ms steps; each tick rewrites the timer text, and only the tick with one
        // second left unlocks the options.
        time = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Remaining time splits into minutes and seconds: 59000 ms gives 59 s, shown as
                // "0:59", and 1000 ms gives "0:01".
                final long seconds = millisUntilFinished / 1000;
                int secs = (int) seconds % 60;
                int mins = (int) seconds / 60;

                timer.setText(String.format(Locale.getDefault(), "%d:%02d", mins, secs));

                if (mins == 0 && secs == 1) {//last second of the countdown
                    System.out.println("Unlock the Resend");

                    // The option turns blue and gains its click listener; the request callbacks
                    // below remove the listener and grey it again.
                    resend.setTextColor(getResources().getColor(R.color.app_blue_light));
                    resend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            JsonObject j = new JsonObject();
                            // A number "09121234567" becomes "989121234567": the first character
                            // is dropped and "98" prepended.
                            j.addProperty("phone_number", "98" + phoneNumber.substring(1));

                            final MaterialDialog m = Helper.showProgressDialog(activity);
                            Ion.with(activity)
                                    .load("POST", "https://api.shop.example/api/v4/clients")
                                    .setJsonObjectBody(j)
                                    .asJsonObject()
                                    .setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject result) {
                                            m.dismiss();

                                            // An error shows a generic dialog, but the countdown
                                            // restart and lockout below happen whether or not the
                                            // request failed.
                                            if (e != null) {
                                                Helper.ShowDialogwithCancel("Something went Wrong! Please Try Again", activity);
                                                e.printStackTrace();
                                            }

                                            time.cancel();
                                            time.start();
                                            resend.setOnClickListener(null);

                                            call.setOnClickListener(null);
                                            call.setTextColor(getResources().getColor(R.color.app_999));

                                            resend.setTextColor(getResources().getColor(R.color.app_999));
                                            // After a resend, the resend option is also hidden,
                                            // while the call option stays visible in grey.
                                            resend.setVisibility(View.GONE);

                                        }
                                    });
                        }
                    });

                    if (call != null) {

                        call.setTextColor(getResources().getColor(R.color.app_blue_light));
                        call.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                final MaterialDialog m = Helper.showProgressDialog(activity);
                                // The call request is a GET carrying only the client id in its
                                // path.
                                Ion.with(activity)
                                        .load("GET", "https://api.shop.example/api/v4/clients/" + id + "/call_verification")
                                        .asJsonObject()
                                        .setCallback(new FutureCallback<JsonObject>() {
                                            @Override
                                            public void onCompleted(Exception e, JsonObject result) {
                                                m.dismiss();

                                                if (e != null) {
                                                    Helper.ShowDialogwithCancel("Something went Wrong! Please Try Again", activity);
                                                    e.printStackTrace();
                                                }

                                                // Both options are locked again and the countdown
                                                // restarts, so the next unlock comes a full minute
                                                // later.
                                                time.cancel();
                                                time.start();
                                                call.setOnClickListener(null);
                                                resend.setOnClickListener(null);
                                                call.setTextColor(getResources().getColor(R.color.app_999));
                                                resend.setTextColor(getResources().getColor(R.color.app_999));

                                            }
                                        });
                            }
                        });
                    }


                }

            }

            // A late tick can skip the one with a second left, so finishing unlocks as it would.
            public void onFinish() {
                // Passing 1000 makes seconds equal 1, so the display reads "0:01" and the unlock
                // branch runs.
                onTick(1000);
            }

        };

        time.start();


        smsListener = new SmsListener();
        // Listens for incoming SMS broadcasts on the activity context until onDestroy unregisters
        // it.
        activity.registerReceiver(smsListener, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));


        // Done on the code field clicks the confirm button, which holds the empty-code check.
        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    findViewById(R.id.activity_phone_verification_confirm).performClick();

                return false;
            }
        });

        findViewById(R.id.activity_phone_verification_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty code shows a fixed prompt and sends nothing; any other text goes to
                // sendToken unchanged.
                if (code.getText().toString().isEmpty()) {
                    Helper.ShowDialogwithCancel("\u0644\u0637\u0641\u0627 \u06a9\u062f \u062a\u0627\u06cc\u06cc\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f.", activity);
                } else {
                    sendToken(code.getText().toString(), smsListener);
                }

            }
        });

        findViewById(R.id.activity_phone_verification_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(activity, SliderIntroduceUs.class));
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
     * Signs in with the phone number and code in two chained requests sharing one progress dialog.
     * The dialog stays up through a successful first reply and is dismissed when the second reply
     * arrives, or earlier on an error or a refused sign-in.
     */
    public void sendToken(String digits, final SmsListener smsListener) {

        final MaterialDialog m1 = Helper.showProgressDialog(activity);

        JsonObject j = new JsonObject();
        j.addProperty("phone_number", "98" + phoneNumber.substring(1));
        j.addProperty("login_token", digits);

        Ion.with(activity)
                .load("POST", "https://api.shop.example/api/v4/clients/sign_in")
                .setJsonObjectBody(j)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // An exception dismisses the dialog and shows a generic error; the code
                        // below still checks for a non-null result afterwards.
                        if (e != null) {
                            m1.dismiss();
                            Helper.ShowDialogwithCancel("Something went Wrong! Please Try Again", activity);
                            e.printStackTrace();
                        }

                        if (result != null) {
                            // A false "success" dismisses the dialog and shows the server's
                            // "message" instead of continuing.
                            if (result.get("success").getAsBoolean()) {

                                final String auth_token = result.get("auth_token").getAsString();

                                final String username;
                                // A JSON null username means the account has none yet, which later
                                // routes the user to SetUsername.
                                if (result.get("username").isJsonNull()) {
                                    username = null;
                                } else {
                                    username = result.get("username").getAsString();
                                }

                                JsonObject j = new JsonObject();
                                j.addProperty("auth_token", auth_token);

                                // The second request reports the login to the client's
                                // successful_login path, with the new auth token in the body.
                                Ion.with(activity)
                                        .load("PUT", "https://api.shop.example/api/v4/clients/" + id + "/successful_login")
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

                                                    // A reply without "success" shows the generic error;
                                                    // a false one leaves the user on this screen with no
                                                    // message.
                                                    if (result.get("success") == null) {
                                                        Helper.ShowDialogwithCancel("Something went Wrong! Please Try Again", activity);
                                                    } else if (result.get("success").getAsBoolean()) {

                                                        // With no username, the token and id go to
                                                        // SetUsername as extras; otherwise both are stored
                                                        // in SharedPreferencesManager and MainActivity
                                                        // opens. Either way this screen finishes.
                                                        if (username == null) {
                                                            Intent intent = new Intent(activity, SetUsername.class);
                                                            intent.putExtra("auth_token", auth_token);
                                                            intent.putExtra("id", id);
                                                            startActivity(intent);
                                                            finish();
                                                        } else {
                                                            SharedPreferencesManager.setAuthToken(auth_token);
                                                            SharedPreferencesManager.setProfileID(id);
                                                            startActivity(new Intent(activity, MainActivity.class));
                                                            finish();
                                                        }

                                                    }
                                                }

                                            }
                                        });

                            } else {
                                m1.dismiss();
                                Helper.ShowDialogwithCancel(result.get("message").getAsString(), activity);
                            }
                        }
                    }
                });

    }

    /**
     * Inner, non-static receiver, so it can call the enclosing activity's sendToken with the code
     * it extracts from a message.
     */
    public class SmsListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the SMS_RECEIVED action is handled; each PDU in the "pdus" extra becomes an
            // SmsMessage.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        final SmsMessage[] msgs = new SmsMessage[pdus.length];
                        // A long message arrives in parts; their text is joined and sent once.
                        String msgBody = "";
                        for (int i = 0; i < msgs.length; i++) {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            String msg_from = msgs[i].getOriginatingAddress();
                            msgBody += msgs[i].getMessageBody();
                            System.out.println("from : " + msg_from);
                        }
                        // Every run of non-digits is removed, so "Your code: 12-34" becomes
                        // "1234"; any exception while parsing is caught and nothing is shown.
                        sendToken(msgBody.replaceAll("\\D+", ""), this);
                    } catch (Exception e) {
                    }
                }
            }
        }

    }

}
