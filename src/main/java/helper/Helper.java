/*
 * Static utilities shared across screens, plus two public static lists, colors and brands, that
 * any caller may set and read. The dialog helpers wrap MaterialDialog with the light theme, and
 * the keyboard helpers walk a view tree attaching touch listeners. The image helpers rotate, write
 * out and share bitmaps. Login state depends only on whether SharedPreferencesManager holds a
 * non-empty auth token.
 */
package helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import model.Brand;
import model.Color;
import model.ProgressWheel;

/**
 * Static helpers shared by the screens: dialogs, keyboard, sizes, dates, numbers, sharing and images.
 */
public class Helper {

    /**
     * Shared, mutable and assigned by callers; both lists are null until some caller sets them.
     */
    public static ArrayList<Color> colors;

    public static ArrayList<Brand> brands;

    public static boolean isLogin() {
        // Any non-empty token counts as logged in; the token is not checked with the server.
        // getAuthToken must not return null, or this throws.
        return !SharedPreferencesManager.getAuthToken().isEmpty();
    }

    public static boolean IsMatch(String text, String regex) {
        // Pattern.matches requires the whole text to match, so IsMatch("abc1", "[a-z]+") is false.
        return Pattern.matches(regex, text);
    }

    public static void ShowDialog(String message, Activity activity) {
        new MaterialDialog.Builder(activity).content(message).theme(Theme.LIGHT).show();
    }

    public static void ShowDialogwithCancel(String message, Activity activity) {
        new MaterialDialog.Builder(activity).content(message).theme(Theme.LIGHT).positiveText(R.string.ok).show();
    }

    public static void ShowDialogWithTimeout(String message, int millis, Activity activity) {
        // The dialog shows at once and is dismissed after millis ms. The Handler binds to the
        // calling thread's looper, so this must be called from a looper thread, normally the UI
        // thread.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity).content(message).theme(Theme.LIGHT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, millis);
    }

    public static MaterialDialog showProgressDialog(Activity activity) {
        return showProgressDialog(activity, activity.getString(R.string.please_wait));
    }

    public static MaterialDialog showProgressDialog(Activity activity, String content) {
        // progress(true, 0) gives an indeterminate spinner. With cancelable(false), only the
        // caller dismissing the returned dialog closes it.
        return new MaterialDialog.Builder(activity).content(content).theme(Theme.LIGHT).progress(true, 0).cancelable(false).show();
    }

    /**
     * Returns an unshown dialog holding the upload ProgressWheel (id pw_spinner).
     */
    public static Dialog createUploadProgressDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        ProgressWheel wheel = new ProgressWheel(activity, null);
        wheel.setId(R.id.pw_spinner);
        // A 100 dp square, which is 300 px at density 3.0.
        int size = (int) convertDpToPixel(100, activity);
        dialog.setContentView(wheel, new ViewGroup.LayoutParams(size, size));
        return dialog;
    }

    public static void SetupUI(View view, Activity activity) {
        SetupUI(view, activity, true);
    }

    /**
     * Touching the view (and its children when recursive) hides the keyboard; EditTexts are left alone.
     */
    public static void SetupUI(View view, final Activity activity, boolean recursive) {
        // EditTexts get no listener, so tapping a field still brings up the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }
        if (recursive && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Views added after this call get no listener, so they must be set up again.
                SetupUI(((ViewGroup) view).getChildAt(i), activity, true);
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null) {
            hideSoftKeyboard(activity, focus);
        }
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // For example, 16 dp at density 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Parses the backend's dates, e.g. "2017-05-01T10:00:00+0000"; an unreadable one counts as now.
     */
    public static Date convertToDatenew(String date) {
        try {
            // Locale.US keeps parsing independent of the device language. A string without
            // seconds, such as 2017-05-01T10:00+0000, fails to parse and returns the current time.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(date);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * 1234567 gives "1,234,567".
     */
    public static String putCommaInNumbers(int number) {
        // Locale.US keeps comma separators and Latin digits on every device; -1500 gives "-1,500".
        return String.format(Locale.US, "%,d", number);
    }

    public static void shareToSocial(String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareToSocial(Bitmap bitmap, Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // The bitmap is written to a file before the intent is built. If writing fails, no
            // chooser appears and only a log line is left.
            intent.putExtra(Intent.EXTRA_STREAM, getImageUri(activity, bitmap));
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (IOException e) {
            reportError("ShareFailed");
        }
    }

    public static void reportError(String error) {
        // Goes only to Logcat, under the tag "Helper".
        Log.e("Helper", error);
    }

    public static File createTemporaryFile(String part, String ext) throws Exception {
        // A hidden .temp folder on external storage. If it cannot be created, createTempFile
        // throws to the caller. A null ext gives the ".tmp" suffix, and part must be at least
        // three characters.
        File dir = new File(Environment.getExternalStorageDirectory(), ".temp");
        dir.mkdirs();
        return File.createTempFile(part, ext, dir);
    }

    /**
     * Turns a camera photo upright by the EXIF orientation of the file at path.
     */
    public static Bitmap imageOrientationValidator(Bitmap bitmap, String path) throws IOException {
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Any other EXIF value, including the flipped and transposed ones, maps to 0, and the
        // bitmap is returned unchanged.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps the sides, so 4000x3000 becomes 3000x4000. The filter flag
        // smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG in the app's files (not its cache, which callers clear) and returns its Uri.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) throws IOException {
        // The same file name is reused, so each share overwrites the image written by the previous
        // one.
        File file = new File(context.getFilesDir(), "shared_image.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // JPEG keeps no transparency, so transparent areas are lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    public static byte[] getScreenShotWithoutSave(View view, Activity activity) {
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument is ignored; the bytes stay in memory and
        // nothing touches storage.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

}
