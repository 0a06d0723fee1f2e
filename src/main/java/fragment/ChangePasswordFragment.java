/*
 * Lets a signed-in user change the password by entering the current one and a new one. Submitting,
 * either with the button or through any editor action on the new-password field, first requires
 * both entries to be at least 8 characters. It then sends a PUT whose query string carries the
 * profile id and auth token from SharedPreferencesManager and the URL-encoded passwords, with the
 * new password also sent as the confirmation. A true "status" in the response shows a success
 * dialog and navigates back after a short delay; any other outcome shows an error message.
 */
package fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import helper.DataPresenter;
import helper.Helper;
import helper.SharedPreferencesManager;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePasswordFragment extends Fragment {
    View   view;
    /**
     * Set in onAttach, which runs before onCreateView, so the typeface and navigation calls in
     * this fragment can use it.
     */
    Activity activity;
    EditText newPassword;
    EditText oldPassword;
    MaterialDialog materialDialogProgress;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_change_password, container, false);
        View back = view.findViewById(R.id.fragment_change_password_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)activity).getNavigationHandler().back();
            }
        });
        oldPassword = (EditText) view.findViewById(R.id.fragment_change_password_old);
        oldPassword.setTypeface(DataPresenter.getHelvetica(activity));
        newPassword = (EditText) view.findViewById(R.id.fragment_change_change_password_new);
        newPassword.setTypeface(DataPresenter.getHelvetica(activity));
        final View submit = view.findViewById(R.id.fragment_change_password_done);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        newPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Fires on any editor action, not only Done, so pressing Enter on the new password
                // submits the form.
                submit.performClick();
                return false;
            }
        });
        return view;
    }

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        this.activity=activity;
    }

    public void submitForm()
    {
        // Both fields are checked by character count, so a 7-character entry in either field shows
        // the password_short message and sends no request.
        if((oldPassword.getText().length()>=8)&&
                (newPassword.getText().length()>=8))
        {
            materialDialogProgress =  Helper.showProgressDialog(activity);
            // Uri.encode escapes characters such as & and =, so a password like "a&b=c" stays one
            // parameter value. The request gives up after 8000 ms.
            Ion.with(activity).load("PUT", "https://backend.example/api/v3/clients/" + SharedPreferencesManager.getProfileID() + "/password" + "?" + "auth_token=" + SharedPreferencesManager.getAuthToken() + "&current_password=" + Uri.encode(oldPassword.getText().toString()) + "&password=" + Uri.encode(newPassword.getText().toString()) + "&password_confirmation=" + Uri.encode(newPassword.getText().toString()))
                    .setTimeout(8000)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result)
                        {
                            // The progress dialog closes before the outcome is examined, so it
                            // disappears on success, failure and timeout alike.
                            materialDialogProgress.dismiss();
                            if (e != null) {
                                e.printStackTrace();
                            }
                            if (result != null) {
                                System.out.println(result.toString());
                            }
                            // Success needs a response body that has a "status" field set to true;
                            // a network error, a timeout or a missing field all lead to the error
                            // message.
                            if (result != null && result.has("status") && result.get("status").getAsBoolean())
                            {
                                Helper.ShowDialog(getResources().getString(R.string.successful),activity);
                                // The 1100 ms delay leaves the success dialog on screen briefly
                                // before the fragment returns to the previous screen.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run()
                                    {
                                        ((MainActivity) activity).getNavigationHandler().back();
                                    }
                                }, 1100);

                            }
                            else {
                                Helper.ShowDialog("The password you entered is not currect, please make sure you enter currect password",activity);
                            }
                        }
                    });
        }
        else {
            Helper.ShowDialog(getResources().getString(R.string.password_short),activity);
        }
    }
}
