/*
 * Drives the account flows end to end under Robolectric against the stub backend that AppTest
 * exposes as server. The flows are phone sign-in and verification, adding a phone, password
 * sign-in, reset and change, bio editing, the settings menu and push taps. Each test opens a
 * screen, types into its views, clicks, and then follows the intent that screen starts, using
 * started to wait for it. Accounts are seeded in the @Before method. Results are checked through
 * the stub database's clients and last sent messages and through SharedPreferencesManager.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fragment.ChangePasswordFragment;
import fragment.ProductPageFragment;

import helper.SharedPreferencesManager;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.backend.Db;
import support.AppTest;

public class AccountJobsTest extends AppTest {

    @Before
    public void accounts() {
        // Gives two seeded accounts known passwords and removes the second one's phone, so that
        // account takes the add-phone path after a password sign-in.
        client("sara").password = "password1";
        client("nima").password = "password2";
        client("nima").phone = null;
    }

    /**
     * Casts the latest dialog, so it throws ClassCastException if that dialog is not a
     * MaterialDialog and NullPointerException if no dialog was shown.
     */
    static String dialog() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /**
     * Checks the dialog type before reading its text, so the wait keeps polling instead of
     * throwing while an older or non-Material dialog is the latest one.
     */
    static void awaitDialog(String text) {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && text.equals(dialog()));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null instead of throwing when the view is not in the layout.
     */
    static String text(Activity a, int id) {
        TextView v = (TextView) a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /**
     * Asserts that the intent targets c before building, so a wrong next screen fails here with
     * both class names; setup then runs the activity up to resumed.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    static Intent started(Activity a) {
        // The one-element array carries the intent out of the lambda, since a lambda cannot assign
        // a local variable.
        Intent[] i = new Intent[1];
        waitUntil(() -> (i[0] = nextStarted(a)) != null);
        return i[0];
    }

    static void assertStarted(Class<?> c, Activity a) {
        assertEquals(c.getName(), started(a).getComponent().getClassName());
    }

    /**
     * Keeps only the digits of the last message sent to that number; a text like "code: 12345"
     * yields 12345, and any other digits in the text would be joined in too.
     */
    static String code(String to) {
        return server.db.lastMessage(to).replaceAll("\\D+", "");
    }

    /**
     * Runs the main looper's tasks that are due in the next 59 seconds, before a resend button is
     * pressed.
     */
    static void unlockResend() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
    }

    /** One part of a text message as the phone receives it (SMS-DELIVER, UCS-2). */
    static byte[] pdu(String text) {
        // Big-endian UTF-16 gives two bytes per character, so a three-character piece has a 6-byte
        // body.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The body's byte count is cast into the last header byte, so a piece longer than 127
        // characters would not fit.
        byte[] head = {0, 4, 4, (byte) 0x81, 0x01, 0x00, 0, 8, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) body.length};
        return ByteBuffer.allocate(head.length + body.length).put(head).put(body).array();
    }

    /** A late tick skips the last second, the code is sent again, and its text reaches the screen in two parts. */
    static void resendAfterALateTickAndTextItInParts(Activity screen, String number) {
        // Idles 57 s, moves the clock 2.5 s without running tasks, then idles 1 s, so the clock
        // has moved 60.5 s while the looper ran tasks for only 58 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Keeps the current code so that the wait below ends only after the resend has stored a
        // different one.
        String first = code(number);
        screen.findViewById(R.id.activity_phone_verification_resend).performClick();
        waitUntil(() -> !code(number).equals(first));
        String text = server.db.lastMessage(number);
        // Cuts before the last three characters; a 20-character text becomes parts of 17 and 3, so
        // the screen must join both parts to get the whole text.
        int cut = text.length() - 3;
        // Both PDUs go in one SMS_RECEIVED broadcast under the pdus extra, in order.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new byte[][]{pdu(text.substring(0, cut)), pdu(text.substring(cut))}));
    }

    /**
     * True while any registered receiver would get SMS_RECEIVED; the tests use it to check that
     * destroyed code screens no longer listen.
     */
    static boolean smsListened() {
        return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED"));
    }

    /**
     * Submits through the field's IME_ACTION_DONE editor action rather than a button click.
     */
    static void submitPhone(SliderIntroduceUs intro, String number) {
        type(intro, R.id.activity_slider_introducer_us_phone_number, number);
        ((TextView) intro.findViewById(R.id.activity_slider_introducer_us_phone_number)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static void confirmCode(Activity a, String code) {
        type(a, R.id.activity_phone_verification_code, code);
        a.findViewById(R.id.activity_phone_verification_confirm).performClick();
    }

    static void login(NewLoginActivity a, String name, String password) {
        type(a, R.id.activity_new_login_username, name);
        type(a, R.id.activity_new_login_password, password);
        ((TextView) a.findViewById(R.id.activity_new_login_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Waits until the list dialog has more than item rows, then clicks the row at that 0-based
     * position.
     */
    static void pick(int item) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> d.getRecyclerView().getChildCount() > item);
        d.getRecyclerView().getChildAt(item).performClick();
    }

    /**
     * Signs in, opens the main screen, lets 750 ms pass before the profile tab is clicked, and
     * then picks the menu item.
     */
    static MainActivity profileMenu(String user, int item) {
        signIn(user);
        MainActivity main = open(MainActivity.class);
        pass(750);
        main.findViewById(R.id.navbar_bottom_profile_relative).performClick();
        settingsMenu(main, item);
        return main;
    }

    /** Picks an item of the settings menu on the shown profile, past the navigation guard. */
    static void settingsMenu(MainActivity main, int item) {
        waitUntil(() -> shown(main, R.id.fragment_new_profile_setting));
        main.findViewById(R.id.fragment_new_profile_setting).performClick();
        pass(750);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item found by id, so the menu never has to
        // be shown or laid out.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Fills the form of the password screen that the settings menu opened. */
    static void changePassword(MainActivity main, String old, String now) {
        // The password screen is expected to be the last fragment in the navigation list, and the
        // assertion stops the test if the menu opened something else.
        ArrayList<Fragment> tab = main.getNavigationHandler().getFragmentArrayList();
        Fragment f = tab.get(tab.size() - 1);
        assertTrue(f instanceof ChangePasswordFragment);
        // The fragment's view exists only once the fragment has been created, so the form is
        // filled only after it appears.
        waitUntil(() -> f.getView() != null);
        ((TextView) f.getView().findViewById(R.id.fragment_change_password_old)).setText(old);
        ((TextView) f.getView().findViewById(R.id.fragment_change_change_password_new)).setText(now);
        f.getView().findViewById(R.id.fragment_change_password_done).performClick();
    }

    @Test
    public void phoneSignInAsksANewUserForAUsernameAndLetsAReturningUserIn() {
        SliderIntroduceUs intro = open(SliderIntroduceUs.class);
        // The typed number starts with 0, and the code is looked up under the same digits with 98
        // in place of that 0.
        submitPhone(intro, "09351234567");
        PhoneVerification verify = open(PhoneVerification.class, started(intro));
        // After the resend wait, a call request leaves a message starting with Voice for that
        // number.
        unlockResend();
        verify.findViewById(R.id.activity_phone_verification_resend_call).performClick();
        waitUntil(() -> server.db.lastMessage("989351234567").startsWith("Voice"));
        unlockResend();
        // The old code is captured first so the wait can tell when the second resend has replaced
        // it.
        String first = code("989351234567");
        verify.findViewById(R.id.activity_phone_verification_resend).performClick();
        waitUntil(() -> !code("989351234567").equals(first));
        // Confirms with the newest code, so the resent code is the one that must be accepted.
        confirmCode(verify, code("989351234567"));
        SetUsername set = open(SetUsername.class, started(verify));
        // A new phone user has no auth token until a username is chosen.
        assertEquals("", SharedPreferencesManager.getAuthToken());
        type(set, R.id.activity_set_username_code, "Newbie");
        set.findViewById(R.id.activity_set_username_gender_male).performClick();
        set.findViewById(R.id.activity_set_username_confirm).performClick();
        assertStarted(MainActivity.class, set);
        Db.Client c = client("newbie");
        assertEquals("989351234567", c.phone);
        // Gender true goes with the male button and with "male" in the preferences.
        assertTrue(c.gender);
        assertEquals(c.id, SharedPreferencesManager.getProfileID());
        assertEquals("male", SharedPreferencesManager.getGender());

        // Clearing the token signs out, so the second half runs as a returning user starting from
        // the intro.
        SharedPreferencesManager.setAuthToken("");
        intro = open(SliderIntroduceUs.class);
        submitPhone(intro, "09121111111");
        verify = open(PhoneVerification.class, started(intro));
        // A number already on an account leads straight to the main screen, with no username step.
        confirmCode(verify, code("989121111111"));
        assertStarted(MainActivity.class, verify);
        assertEquals(client("sara").id, SharedPreferencesManager.getProfileID());
        assertFalse(SharedPreferencesManager.getAuthToken().isEmpty());
    }

    @Test
    public void phoneFormsTakeEveryFormOfNumberThePatternAccepts() {
        SliderIntroduceUs intro = open(SliderIntroduceUs.class);
        // A +98 prefix with spaces resolves to the same digits as the 0-prefixed form.
        submitPhone(intro, "+98 912 111 1111");
        PhoneVerification verify = open(PhoneVerification.class, started(intro));
        confirmCode(verify, code("989121111111"));
        assertStarted(MainActivity.class, verify);
        assertEquals(client("sara").id, SharedPreferencesManager.getProfileID());

        // AddPhoneNumber gets its token from the auth_token extra, not from the preferences.
        AddPhoneNumber add = open(AddPhoneNumber.class, new Intent(intro, AddPhoneNumber.class).putExtra("auth_token", server.db.token(client("nima"))));
        // Ten digits with neither 0 nor 98 in front are accepted as well.
        type(add, R.id.activity_add_phone_number_code, "9131234567");
        add.findViewById(R.id.activity_add_phone_number_confirm).performClick();
        VerifyNewPhoneNumber verifyNew = open(VerifyNewPhoneNumber.class, started(add));
        confirmCode(verifyNew, code("989131234567"));
        assertStarted(MainActivity.class, verifyNew);
        assertEquals("989131234567", client("nima").phone);
    }

    @Test
    public void codeScreenUnlocksAfterALateTickReadsATextInPartsAndStopsListeningWhenClosed() {
        SliderIntroduceUs intro = open(SliderIntroduceUs.class);
        submitPhone(intro, "09121111111");
        // Built through a controller so the test can destroy this screen later and check that its
        // SMS receiver is gone.
        ActivityController<PhoneVerification> left = Robolectric.buildActivity(PhoneVerification.class, started(intro)).setup();
        // Back returns to the intro, and that intro instance is reused for the second submit.
        left.get().findViewById(R.id.activity_phone_verification_back).performClick();
        intro = open(SliderIntroduceUs.class, started(left.get()));
        // The controller pauses, stops and destroys the screen, and after that no SMS_RECEIVED
        // receiver may remain.
        left.pause().stop().destroy();
        assertFalse(smsListened());

        submitPhone(intro, "09121111111");
        PhoneVerification verify = open(PhoneVerification.class, started(intro));
        // No code is typed here, so reaching the main screen shows that the two-part broadcast was
        // read and submitted.
        resendAfterALateTickAndTextItInParts(verify, "989121111111");
        assertStarted(MainActivity.class, verify);
        assertEquals(client("sara").id, SharedPreferencesManager.getProfileID());
    }

    @Test
    public void newNumberScreenUnlocksAfterALateTickReadsATextInPartsAndStopsListeningWhenClosed() {
        AddPhoneNumber add = open(AddPhoneNumber.class, new Intent(RuntimeEnvironment.getApplication(), AddPhoneNumber.class).putExtra("auth_token", server.db.token(client("nima"))));
        type(add, R.id.activity_add_phone_number_code, "09131234567");
        add.findViewById(R.id.activity_add_phone_number_confirm).performClick();
        // The same intent opens a fresh code screen later, after the first one is destroyed.
        Intent code = started(add);
        ActivityController<VerifyNewPhoneNumber> left = Robolectric.buildActivity(VerifyNewPhoneNumber.class, code).setup();
        left.get().findViewById(R.id.activity_phone_verification_back).performClick();
        // Back from this screen leads to the intro.
        assertStarted(SliderIntroduceUs.class, left.get());
        left.pause().stop().destroy();
        assertFalse(smsListened());

        VerifyNewPhoneNumber verify = open(VerifyNewPhoneNumber.class, code);
        resendAfterALateTickAndTextItInParts(verify, "989131234567");
        assertStarted(MainActivity.class, verify);
        assertEquals("989131234567", client("nima").phone);
    }

    @Test
    public void passwordSignInAddsAPhoneToAnAccountWithoutOne() {
        NewLoginActivity login = open(NewLoginActivity.class);
        // The login field takes the email as well as a username.
        login(login, "sara@mail.example", "password1");
        assertStarted(MainActivity.class, login);
        // The password kept for signing in again after a 401 stays out of backups.
        assertEquals(0, login.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);

        SharedPreferencesManager.setAuthToken("");
        SliderIntroduceUs intro = open(SliderIntroduceUs.class);
        // This link opens the password login screen.
        intro.findViewById(R.id.activity_slider_introducer_us_signin_other).performClick();
        login = open(NewLoginActivity.class, started(intro));
        login(login, "nima", "password2");
        // An account without a phone is sent to add one, and no token is stored until the new
        // phone is verified.
        AddPhoneNumber add = open(AddPhoneNumber.class, started(login));
        assertEquals("", SharedPreferencesManager.getAuthToken());
        type(add, R.id.activity_add_phone_number_code, "09131234567");
        add.findViewById(R.id.activity_add_phone_number_confirm).performClick();
        VerifyNewPhoneNumber verify = open(VerifyNewPhoneNumber.class, started(add));
        unlockResend();
        verify.findViewById(R.id.activity_phone_verification_resend_call).performClick();
        waitUntil(() -> server.db.lastMessage("989131234567").startsWith("Voice"));
        // The last message is now the voice call, and code() reads the digits of that message.
        confirmCode(verify, code("989131234567"));
        assertStarted(MainActivity.class, verify);
        assertEquals("989131234567", client("nima").phone);
        assertEquals(client("nima").id, SharedPreferencesManager.getProfileID());
        assertFalse(SharedPreferencesManager.getAuthToken().isEmpty());
    }

    @Test
    public void resetLinkSetsTheNextPassword() {
        NewLoginActivity login = open(NewLoginActivity.class);
        login.findViewById(R.id.activity_new_login_forget).performClick();
        ForgetPassword forget = open(ForgetPassword.class, started(login));
        type(forget, R.id.activity_forget_password_email, "sara");
        forget.findViewById(R.id.activity_forget_password_submit).performClick();
        // The reset request answers with a dialog, and the mail body then holds the link.
        awaitDialog("Reset Link sent to your email address");
        String mail = server.db.lastMessage("sara@mail.example");
        // Takes everything from the first "https:" to the end of the mail, so the link must be the
        // last part of the message.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(mail.substring(mail.indexOf("https:"))));
        // The intro screen receives the link as a VIEW intent and passes it on to ResetPassword.
        SliderIntroduceUs intro = Robolectric.buildActivity(SliderIntroduceUs.class, link).setup().get();
        ResetPassword reset = open(ResetPassword.class, started(intro));
        type(reset, R.id.activity_reset_password_pass, "brandnew99");
        type(reset, R.id.activity_reset_password_confirm_pass, "brandnew99");
        reset.findViewById(R.id.activity_reset_password_done).performClick();
        awaitDialog("Successful");
        // Back from the reset screen opens the login, where only the new password is tried.
        reset.findViewById(R.id.activity_reset_password_back).performClick();
        login = open(NewLoginActivity.class, started(reset));
        login(login, "sara@mail.example", "brandnew99");
        assertStarted(MainActivity.class, login);
    }

    @Test
    public void changeBioSavesTheProfileAndTheProfileShowsIt() {
        // A fresh account with only an id and a username, so every saved field has to come from
        // the form.
        Db.Client c = new Db.Client();
        c.id = 900;
        c.username = "lily";
        server.db.clients.add(c);
        // R.id.zero in the settings menu opens ChangeBio.
        MainActivity main = profileMenu("lily", R.id.zero);
        Intent request = started(main);
        ChangeBio bio = open(ChangeBio.class, request);
        waitUntil(() -> shown(bio, R.id.fragment_change_bio_linear_edit));
        assertEquals("lily", text(bio, R.id.fragment_change_bio_username));
        type(bio, R.id.fragment_change_bio_bio, "Likes green");
        type(bio, R.id.fragment_change_bio_username, "Lily_B");
        type(bio, R.id.fragment_change_bio_email, "Lily@mail.example");
        bio.findViewById(R.id.fragment_change_bio_gender_edittext).performClick();
        pick(0);
        bio.findViewById(R.id.fragment_change_bio_lang_edittext).performClick();
        pick(1);
        bio.findViewById(R.id.fragment_change_bio_birthdate_edittext2).performClick();
        MaterialDialog date = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The year picker is the first child, matching the order in which PersianDatePicker adds
        // its pickers; 1370 is inside its range of 1300 to the current year.
        NumberPicker year = (NumberPicker) ((ViewGroup) date.findViewById(R.id.date_picker_dialog_persiand_date_picker)).getChildAt(0);
        year.setValue(1370);
        date.getActionButton(DialogAction.POSITIVE).performClick();
        bio.findViewById(R.id.fragment_change_bio_done).performClick();
        // Waits until the screen sets its 987 result, which happens only after the save.
        waitUntil(() -> shadowOf(bio).getResultCode() == 987);
        // Username and email are stored in lower case, while the bio keeps its case.
        assertEquals("lily_b", c.username);
        assertEquals("lily@mail.example", c.email);
        assertEquals("Likes green", c.bio);
        assertTrue(c.gender);
        assertEquals(1370, (int) c.bday_year);
        assertEquals("male", SharedPreferencesManager.getGender());
        assertEquals("fa_IR", SharedPreferencesManager.getLanguage());
        // Handing the result to the main screen makes it finish and start a new main screen, which
        // the next lines open.
        shadowOf(main).receiveResult(request, 987, shadowOf(bio).getResultIntent());
        assertTrue(main.isFinishing());
        MainActivity again = open(MainActivity.class, started(main));
        pass(750);
        again.findViewById(R.id.navbar_bottom_profile_relative).performClick();
        // The profile shows the bio after "Bio : " and the username after "@".
        waitUntil(() -> "Bio : Likes green".equals(text(again, R.id.fragment_profile_bio)));
        assertEquals("@lily_b", text(again, R.id.fragment_profile_username));
    }

    @Test
    public void changedPasswordIsTheOneTheNextSignInNeeds() {
        MainActivity main = profileMenu("nima", R.id.three);
        changePassword(main, "password2", "another123");
        awaitDialog(main.getString(R.string.successful));
        // One fragment left means the password screen has been popped off the navigation list.
        waitUntil(() -> main.getNavigationHandler().getFragmentArrayList().size() == 1);
        NewLoginActivity login = open(NewLoginActivity.class);
        // The old password must now fail and the new one must succeed.
        login(login, "nima", "password2");
        awaitDialog("Email or password is not correct");
        login(login, "nima", "another123");
        // This account has no phone, so a successful sign-in leads to AddPhoneNumber.
        assertStarted(AddPhoneNumber.class, login);
    }

    @Test
    public void settingsMenuInvitesFriendsAndLogsOut() {
        // R.id.one shares an invite through a chooser, whose inner intent carries the invite text.
        MainActivity main = profileMenu("sara", R.id.one);
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.invite_friends), share.getStringExtra(Intent.EXTRA_TEXT));
        // The same popup is used again for R.id.two, which logs out.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.two));
        assertStarted(SliderIntroduceUs.class, main);
        assertTrue(main.isFinishing());
        // Logging out empties the token and leaves no cart products stored.
        assertEquals("", SharedPreferencesManager.getAuthToken());
        assertNull(SharedPreferencesManager.getCartProducts());
    }

    @Test
    public void pushOpensTheScreenItNamesEvenInAColdProcess() throws Exception {
        signIn("sara");
        // Nulls the static sharedPreferences field by reflection, so the push arrives as it would
        // in a fresh process where the manager holds none.
        Field prefs = SharedPreferencesManager.class.getDeclaredField("sharedPreferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // The title, message and product extras make up the push, and the tap is expected to open
        // a product page.
        Intent message = new Intent().putExtra("title", "New in").putExtra("message", "A coat you liked").putExtra("product", "3");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the intent saved in the notification's PendingIntent and opens it the way a tap
        // would.
        Intent tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        MainActivity main = open(MainActivity.class, tap);
        pass(750);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Index 1 is the fragment pushed above the root, which must be the product page.
        Fragment top = main.getNavigationHandler().getFragmentArrayList().get(1);
        assertTrue(top instanceof ProductPageFragment);

        // Once signed out, the same push's tap leads to the intro screen instead.
        SharedPreferencesManager.setAuthToken("");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 2);
        tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(SliderIntroduceUs.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void phoneFormsRejectBadNumbersAndCodes() {
        SliderIntroduceUs intro = open(SliderIntroduceUs.class);
        // A seven-digit number is rejected, and its dialog can be read at once, with no wait.
        submitPhone(intro, "0935123");
        assertEquals("لطفا شماره موبایل خود را صحیح وارد نمایید", dialog());
        AddPhoneNumber add = open(AddPhoneNumber.class, new Intent(intro, AddPhoneNumber.class).putExtra("auth_token", server.db.token(client("nima"))));
        type(add, R.id.activity_add_phone_number_code, "9131234");
        add.findViewById(R.id.activity_add_phone_number_confirm).performClick();
        assertEquals("لطفا شماره موبایل خود را صحیح وارد نمایید", dialog());
        // A rejected form stores no pending number on the account.
        assertNull(client("nima").newPhone);

        submitPhone(intro, "09121111111");
        PhoneVerification verify = open(PhoneVerification.class, started(intro));
        // An empty code is caught before any request.
        confirmCode(verify, "");
        assertEquals("لطفا کد تایید را وارد نمایید.", dialog());
        // Prefixing a 0 makes the code wrong, the backend rejects it, and no screen is started.
        confirmCode(verify, "0" + code("989121111111"));
        awaitDialog("The verification code is not correct");
        assertNull(nextStarted(verify));

        // Reuses the AddPhoneNumber screen from above with a valid number.
        type(add, R.id.activity_add_phone_number_code, "09131234567");
        add.findViewById(R.id.activity_add_phone_number_confirm).performClick();
        VerifyNewPhoneNumber verifyNew = open(VerifyNewPhoneNumber.class, started(add));
        confirmCode(verifyNew, "");
        assertEquals("لطفا کد تایید را وارد نمایید.", dialog());
        confirmCode(verifyNew, "0" + code("989131234567"));
        awaitDialog("The verification code is not correct");
        // A wrong code leaves the account without a phone and stores no token.
        assertNull(client("nima").phone);
        assertEquals("", SharedPreferencesManager.getAuthToken());
    }

    @Test
    public void passwordFormsRejectShortMismatchedAndUnknown() {
        NewLoginActivity login = open(NewLoginActivity.class);
        // An empty username triggers the all-fields message, and a five-character password
        // triggers the short-password message.
        login(login, "", "password1");
        assertEquals(login.getString(R.string.all_field_required), dialog());
        login(login, "sara", "short");
        assertEquals(login.getString(R.string.password_short), dialog());
        login(login, "nobody", "password1");
        awaitDialog("Email or password is not correct");
        assertNull(nextStarted(login));

        ForgetPassword forget = open(ForgetPassword.class);
        type(forget, R.id.activity_forget_password_email, "nobody@mail.example");
        forget.findViewById(R.id.activity_forget_password_submit).performClick();
        awaitDialog("Username or Email you entered is not associated to any EXAMPLESHOP account");

        // Any reset token works here, since the mismatch is caught before a request.
        ResetPassword reset = open(ResetPassword.class, new Intent(login, ResetPassword.class).putExtra("reset_token", "x"));
        type(reset, R.id.activity_reset_password_pass, "brandnew99");
        type(reset, R.id.activity_reset_password_confirm_pass, "brandnew98");
        reset.findViewById(R.id.activity_reset_password_done).performClick();
        assertEquals("Please make sure both passwords match", dialog());
        // A mismatch clears the first password field.
        assertEquals("", text(reset, R.id.activity_reset_password_pass));

        MainActivity main = profileMenu("sara", R.id.three);
        changePassword(main, "password1", "short");
        assertEquals(main.getString(R.string.password_short), dialog());
        // A wrong current password is rejected by the backend, and the stored password stays
        // unchanged.
        changePassword(main, "wrongpass1", "another123");
        awaitDialog("The password you entered is not currect, please make sure you enter currect password");
        assertEquals("password1", client("sara").password);
    }
}
