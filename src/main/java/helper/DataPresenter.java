package helper;

import android.content.Context;
import android.graphics.Typeface;

public class DataPresenter {


    /**
     * Builds digits least significant first, inserting "٬" after every third digit, then reverses.
     * For example, 1234 gives "432٬1", which reverses to "1٬234". Input 0 gives "۰", since the
     * loop runs at least once.
     */
    public static String convertIntegerToPersianCharachter(int number){

        String toReturn="";
        int counter=0;
        do {
            int c = number % 10;
            if(counter>0&&counter%3==0){
                toReturn+="٬";
            }
            // Digit c becomes code point 1776 + c, that is, U+06F0 through U+06F9.
            toReturn+=(char) ((char)c + 1776);
            number/=10;
            counter++;
        } while (number != 0);
        return new StringBuilder(toReturn).reverse().toString();
    }

    public static Typeface getTypeFace(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSans_Light.ttf");
        return typeface;
    }

    public static Typeface getNeotricTypeFace(Context context) {

        Typeface typeface=Typeface.createFromAsset(context.getAssets(), "fonts/NEOTERIC_Regular.ttf");
        return typeface;
    }
    public static Typeface getMyriadProLight(Context context) {

        Typeface typeface=Typeface.createFromAsset(context.getAssets(), "fonts/MyriadProLight.otf");
        return typeface;
    }

    public static Typeface getMyriadProRegular(Context context) {

        Typeface typeface=Typeface.createFromAsset(context.getAssets(), "fonts/MyriadProRegular.otf");
        return typeface;
    }

    public static Typeface getHelvetica(Context context) {

        Typeface typeface=Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica.otf");
        return typeface;
    }

    public static Typeface getIonic(Context context) {

        Typeface typeface=Typeface.createFromAsset(context.getAssets(), "fonts/ionicons.ttf");
        return typeface;
    }
}
