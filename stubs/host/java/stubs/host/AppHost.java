// Stand-in for the device that hosts the app: starts the backend stand-in on its sample data,
// launches the launcher activity in Robolectric and writes PNGs of what the screen shows.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixdatra.ixdatra.ixdatra_native_android.R;
import com.ixdatra.ixdatra.ixdatra_native_android.SliderIntroduceUs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A display of the PNGs' size: 1080x1920 px.
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppHost {

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start(Paths.get("stubs/backend/sample-data.json"));
        try {
            Activity intro = Robolectric.buildActivity(SliderIntroduceUs.class).setup().get();
            settle(3000);
            screenshot(intro, "start");
            // A user signs in with the sample account "sara" through the app's own sign-in screen.
            intro.findViewById(R.id.activity_slider_introducer_us_signin_other).performClick();
            Activity login = follow(intro);
            ((EditText) login.findViewById(R.id.activity_new_login_username)).setText("sara");
            ((EditText) login.findViewById(R.id.activity_new_login_password)).setText("password1");
            login.findViewById(R.id.activity_new_login_submit).performClick();
            Intent next = null;
            for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
                settle(100);
                next = shadowOf(login).getNextStartedActivity();
            }
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle(5000);
            screenshot(main, "main");
        } finally {
            server.stop();
        }
    }

    /**
     * Robolectric records an activity started with startActivity instead of launching it as a
     * device would, so the next screen is built and set up here from the recorded intent.
     */
    static Activity follow(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /** Lets time pass as on a device: the main looper's clock moves with the wall clock. */
    static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // Robolectric's main looper runs queued and delayed work only when idled, unlike a
            // device's looper, which runs it by itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static void screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: " + file);
    }
}
