/*
 * Converts integers to digit strings in another script with thousands separators, and loads
 * typefaces from font files bundled in the app's assets; every method is static and holds no
 * state.
 */
package helper;

import android.content.Context;
import android.graphics.Typeface;

public class DataPresenter {


    /**
     * Builds digits least significant first, inserting "٬" after every third digit, then reverses.
     * For example, 1234 gives "432٬1", which reverses to "1٬234". Input 0 gives "۰", since the
     * loop runs at least once.
     */
    public static String convertIntegerToPersianCharacter(int number){

        String toReturn="";
        int counter=0;
        do {
            int c = number % 10;
            // The separator goes in before the fourth, seventh and later digits counted from the
            // right, never before the first digit.
            if(counter>0&&counter%3==0){
                toReturn+="٬";
            }
            // Each decimal digit d becomes the character with code 1776 + d, so 0 to 9 map to ten
            // consecutive code points.
            toReturn+=(char) (c + 1776);
            number/=10;
            counter++;
        } while (number != 0);
        return new StringBuilder(toReturn).reverse().toString();
    }

    /**
     * Each of these getters reads its font file anew on every call; nothing is cached between
     * calls.
     */
    public static Typeface getTypeFace(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/IRANSans_Light.ttf");
    }

    public static Typeface getNeotericTypeFace(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/NEOTERIC_Regular.ttf");
    }
    public static Typeface getMyriadProLight(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/MyriadProLight.otf");
    }

    public static Typeface getMyriadProRegular(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/MyriadProRegular.otf");
    }

    public static Typeface getHelvetica(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica.otf");
    }

    public static Typeface getIonic(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/ionicons.ttf");
    }
}
