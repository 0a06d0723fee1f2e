/*
 * Checks under Robolectric how the app formats and converts values: a total shown by
 * PaymentCompleteActivity, Persian digits, dates with offsets, Persian dates on Calendar fields, a
 * two-finger turn and Parcelable models in a Bundle. Each test builds its own inputs; only the
 * first initialises the static SharedPreferencesManager, before it creates the activity.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixdatra.ixdatra.ixdatra_native_android.PaymentCompleteActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import java.util.Calendar;

import model.Profile;
import model.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valrivio.PersianCalendar;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void paidTotalIsShownWithThousandsSeparators() {
        SharedPreferencesManager.init(RuntimeEnvironment.getApplication());
        // The int extra total of 1234567 must appear grouped in threes from the right.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentCompleteActivity.class).putExtra("total", 1234567);
        PaymentCompleteActivity a = Robolectric.buildActivity(PaymentCompleteActivity.class, intent).setup().get();
        String shown = ((TextView) a.findViewById(R.id.activity_payment_complete_total_price)).getText().toString();
        // contains lets text around the number pass; a failure prints the shown text.
        assertTrue(shown, shown.contains("1,234,567"));
    }

    @Test
    public void persianDigitsShowZeroAndGroupThousands() {
        assertEquals("\u06f0", DataPresenter.convertIntegerToPersianCharacter(0));
        // 1234 gives the digits U+06F1 to U+06F4 with U+066C, the Arabic thousands separator,
        // after the first; zero gives U+06F0.
        assertEquals("\u06f1\u066c\u06f2\u06f3\u06f4", DataPresenter.convertIntegerToPersianCharacter(1234));
    }

    @Test
    public void backendDatesParseWithTheirOffset() {
        assertEquals(1493632800000L, Helper.convertToDatenew("2017-05-01T10:00:00+0000").getTime());
        // 13:30 at +03:30 is 10:00 UTC, the same instant as the line above, so the offset must be
        // applied.
        assertEquals(1493632800000L, Helper.convertToDatenew("2017-05-01T13:30:00+0330").getTime());
    }

    @Test
    public void persianDatesUseOneBasedMonths() {
        PersianCalendar c = new PersianCalendar();
        // setPersianDate counts months from 1, while Calendar.MONTH counts from 0, as does
        // persianToJulian in StoredStateTest.
        c.setPersianDate(1400, 1, 1);
        assertEquals(2021, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(21, c.get(Calendar.DAY_OF_MONTH));
        c.setPersianDate(1370, 5, 12);
        assertEquals(1991, c.get(Calendar.YEAR));
        assertEquals(Calendar.AUGUST, c.get(Calendar.MONTH));
        assertEquals(3, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void turningTwoFingersAQuarterReportsNinetyDegrees() {
        float[] angle = new float[1];
        RotationGestureDetector detector = new RotationGestureDetector(d -> angle[0] = d.getAngle());
        long t = SystemClock.uptimeMillis();
        detector.onTouchEvent(event(t, MotionEvent.ACTION_DOWN, 100, 100));
        // Index 1 is shifted into the action's pointer-index bits; the fingers start 100 px apart
        // on a horizontal line.
        detector.onTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100));
        detector.onTouchEvent(event(t, MotionEvent.ACTION_MOVE, 100, 100, 100, 0));
        assertEquals(90f, angle[0], 0.01f);
        // Moving back reports -90 rather than 0, so the angle is measured from the previous
        // event's line, not the starting one.
        detector.onTouchEvent(event(t, MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
        assertEquals(-90f, angle[0], 0.01f);
    }

    private static MotionEvent event(long t, int action, float... xy) {
        // Values come in x,y pairs, one per pointer; pointer i gets id i.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void tagsAndProfilesSurviveABundle() {
        Bundle b = new Bundle();
        b.putParcelable("tag", new Tag("summer", 4));
        b.putParcelable("profile", new Profile("sara", 9, false));
        Parcel p = Parcel.obtain();
        b.writeToParcel(p, 0);
        // Rewinding is required, or readBundle would start after the written data.
        p.setDataPosition(0);
        Bundle copy = p.readBundle(HelperRulesTest.class.getClassLoader());
        assertEquals("summer", ((Tag) copy.getParcelable("tag")).getName());
        Profile profile = copy.getParcelable("profile");
        assertEquals("sara", profile.getUsername());
        assertEquals(9, profile.getId());
    }
}
