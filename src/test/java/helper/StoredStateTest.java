/*
 * Checks under Robolectric that app state survives storage and transport: the cart in
 * SharedPreferencesManager, a Product in a Parcel or an Intent, and Persian dates to and from
 * Julian day numbers.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import java.util.ArrayList;

import model.Product;
import model.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valrivio.PersianCalendarUtils;

@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {

    @Test
    public void cartListIsStoredAndAnEmptyCartReadsAsNone() {
        SharedPreferencesManager.init(RuntimeEnvironment.getApplication());
        ArrayList<Product> cart = new ArrayList<>();
        cart.add(new Product(7, 120000, "/p/7.png", "Scarf"));
        SharedPreferencesManager.setCartProducts(cart);
        assertEquals(120000, (int) SharedPreferencesManager.getCartProducts().get(0).getPrice());
        // An empty cart reads back as null, not an empty list, so getCartProducts callers must
        // handle null.
        SharedPreferencesManager.setCartProducts(new ArrayList<Product>());
        assertNull(SharedPreferencesManager.getCartProducts());
    }

    @Test
    public void productSurvivesParcelling() {
        Product product = new Product(5, 99000, "/p/5.png", "Coat", "/logo.png", 1, true);
        // The store is set after construction and must come back nested in the copy.
        product.setStore(new Store(3, "Store", ""));
        Parcel parcel = Parcel.obtain();
        product.writeToParcel(parcel, 0);
        // Reading starts again from position 0, where writing began.
        parcel.setDataPosition(0);
        Product copy = (Product) Product.CREATOR.createFromParcel(parcel);
        assertEquals("Coat", copy.getName());
        assertEquals(99000, (int) copy.getPrice());
        assertEquals(3, (int) copy.getStore().getId());
        assertTrue(copy.getAvailability());
    }

    @Test
    public void productWithoutAStoreTravelsInAnIntent() {
        Intent intent = new Intent().putExtra("product", new Product(7, 120000, "/p/7.png", "Scarf"));
        assertFalse(intent.hasFileDescriptors());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy is given Product's class loader so the extra's class can be found when
        // unmarshalled.
        copy.setExtrasClassLoader(Product.class.getClassLoader());
        assertEquals("Scarf", ((Product) copy.getParcelableExtra("product")).getName());
    }

    @Test
    public void persianDatesConvertBothWays() {
        // 1 Farvardin 1400 is Julian day 2459295 (21 March 2021); 1399 is a leap year.
        assertEquals(2459295, PersianCalendarUtils.persianToJulian(1400, 0, 1));
        // julianToPersian packs year << 16 | month << 8 | day, months from 0, so this is day 1 of
        // 1400's first month.
        assertEquals(1400 << 16 | 1, PersianCalendarUtils.julianToPersian(2459295));
        // The day before is day 30 of month 11, the last, which 1399 has as a leap year.
        assertEquals(1399 << 16 | 11 << 8 | 30, PersianCalendarUtils.julianToPersian(2459294));
        assertTrue(PersianCalendarUtils.isPersianLeapYear(1399));
        assertFalse(PersianCalendarUtils.isPersianLeapYear(1400));
    }
}
