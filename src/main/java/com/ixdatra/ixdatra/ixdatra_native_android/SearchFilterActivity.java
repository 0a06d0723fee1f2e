/*
 * Edits a product filter made of a price range and lists of color and brand ids, then hands it
 * back to the caller through setResult. Bounds, the current selection and the id lists arrive as
 * intent extras. Color and brand pick screens are started for a result, and onActivityResult
 * records their answers and sets change flags. The range bar works in units of 10000, so
 * rangebarHandler keeps the fractional parts of the selected prices to rebuild exact amounts in
 * its label formatter and change listener. Submit cleans the lists and returns them with the
 * prices under the code the caller passed.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appyvet.rangebar.IRangeBarFormatter;
import com.appyvet.rangebar.RangeBar;

import fonts.HelveticaTextView;

import helper.Helper;

public class SearchFilterActivity extends Activity
{
    Activity activity;
    /**
     * store_id and color_id hold the lists passed in or returned by a selection screen.
     * initialStoreId and initialColorId keep the lists passed in, for the selection screens.
     * selectedStoreIds and selectedColorIds hold the current selection.
     */
    String store_id=null,color_id=null,selectedStoreIds="",selectedColorIds="",initialStoreId,initialColorId;
    /**
     * minabs and maxabs bound the bar, defaulting to 0 and 65000, and minPrice and maxPrice are
     * the selection, which rangebarHandler clamps to those bounds. resultCode is the caller's
     * "req" extra, reused as the result code on submit.
     */
    int resultCode,minabs,maxabs,minPrice,maxPrice;
    RangeBar rangeBar;
    /**
     * Fractional parts of minPrice/10000 and maxPrice/10000, added back when a pin sits on the
     * first or last whole tick.
     */
    double minfrac,maxfrac;
    /**
     * Set only when a pick screen returns its matching code. Submit uses them to choose between a
     * returned list and the passed-in selection.
     */
    boolean colorChanged,storeChanged;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        minabs = getIntent().getIntExtra("min_price",0);
        maxabs = getIntent().getIntExtra("max_price",65000);
        minPrice = getIntent().getIntExtra("sel_min_price",0);
        maxPrice = getIntent().getIntExtra("sel_max_price",65000);
        resultCode = getIntent().getIntExtra("req",0);
        store_id = getIntent().getStringExtra("store_ids");
        color_id = getIntent().getStringExtra("color_ids");
        initialStoreId = store_id;
        initialColorId = color_id;
        colorChanged = false;
        storeChanged = false;
        selectedStoreIds = getIntent().getStringExtra("sel_store");
        selectedColorIds = getIntent().getStringExtra("sel_color");
        setContentView(R.layout.activity_search_filter);

        View back = findViewById(R.id.activity_search_filter_back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        final View submit = findViewById(R.id.activity_search_filter_submit);
        View clear = findViewById(R.id.activity_search_filter_clear);
        clear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resets to the full bar range and empty lists, then runs submit, which returns
                // this cleared filter and closes the screen.
                minPrice = minabs;
                maxPrice = maxabs;
                color_id="";
                store_id="";
                selectedColorIds="";
                selectedStoreIds="";
                findViewById(R.id.activity_search_filter_submit).performClick();
            }
        });

        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                // Strips brackets and whitespace, so a list like "[3, 7]" goes back as "3,7". Both
                // lists must be non-null at this point.
                color_id = color_id.replaceAll("\\[","");
                color_id = color_id.replaceAll("\\]","");
                color_id = color_id.replaceAll("\\s","");
                store_id = store_id.replaceAll("\\[","");
                store_id = store_id.replaceAll("\\]","");
                store_id = store_id.replaceAll("\\s","");
                // If no pick screen answered, the passed-in selection replaces the cleaned list
                // and is returned as is.
                if(!storeChanged)
                    store_id = selectedStoreIds;
                if(!colorChanged)
                    color_id = selectedColorIds;
                intent.putExtra("color",color_id);
                intent.putExtra("min_price",minPrice);
                intent.putExtra("max_price",maxPrice);
                intent.putExtra("brand",store_id);
                setResult(resultCode, intent);
                finish();
            }
        });
        View color = findViewById(R.id.activity_search_filter_color);
        color.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity,ColorSelectionActivity.class);
                intent.putExtra("color_id",initialColorId);
                intent.putExtra("sel_color",selectedColorIds);
                // Request code 802 is matched in onActivityResult, which also needs result code
                // 802 before it takes the answer.
                startActivityForResult(intent,802);
            }
        });

        View brand = findViewById(R.id.activity_search_filter_brand);
        brand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity,BrandSelectionActivity.class);
                intent.putExtra("store_id",initialStoreId);
                intent.putExtra("sel_store",selectedStoreIds);
                // 803 pairs with the brand branch of onActivityResult in the same way.
                startActivityForResult(intent,803);
            }
        });


        // For a Persian locale, the two pick labels and the range title switch to a bundled font.
        // These views must be HelveticaTextView for the casts to hold.
        if(activity.getResources().getConfiguration().locale.getLanguage().equals("fa"))
        {
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
            ((HelveticaTextView)color).setTypeface(typeface);
            ((HelveticaTextView)brand).setTypeface(typeface);
            ((HelveticaTextView)findViewById(R.id.activity_search_filter_rangebar_title)).setTypeface(typeface);
        }


        rangeBar = (RangeBar)findViewById(R.id.activity_search_filter_rangebar);
        rangebarHandler();

    }


    /**
     * Replaces the bar with a freshly inflated one whose pins sit at pmin and pmax, given as
     * absolute prices. rangebarHandler runs first so the new bar has its formatter, ticks and
     * listener before the pins move. The bar is inserted three places from the end of the parent,
     * and after the insert childCount-4 points at that same bar, so the margins of 30 dp on the
     * sides and -3 dp on top land on it.
     */
    private void setRangebar(float pmin, float pmax)
    {
        LinearLayout layout = (LinearLayout)rangeBar.getParent();
        layout.removeView(rangeBar);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rangeBar = (RangeBar)inflater.inflate(R.layout.rangebar,null,false);

        rangebarHandler();
        rangeBar.setRangePinsByValue(pmin/10000f,pmax/10000f);

        layout.addView(rangeBar,layout.getChildCount()-3);
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)layout.getChildAt(layout.getChildCount()-4).getLayoutParams();
        mp.leftMargin = (int)Helper.convertDpToPixel(30,activity);
        mp.rightMargin = (int)Helper.convertDpToPixel(30,activity);
        mp.topMargin = (int)Helper.convertDpToPixel(-3,activity);
    }

    /**
     * Sets up the current bar: label formatter, tick range, fractions, clamped pins and change
     * listener. The fractions are taken from minPrice and maxPrice before the clamping below.
     */
    void rangebarHandler()
    {
        rangeBar.setFormatter(new IRangeBarFormatter()
        {
            @Override
            public String format(String s)
            {
                // Pin values are in tens of thousands, and maxabs/10000 is integer division. So
                // with maxabs 65000, the last whole tick 6 shows 60000 plus 10000*maxfrac.
                double d = Double.parseDouble(s);
                if(d == (maxabs/10000))
                    d = (10000 * d)+(10000 * maxfrac);
                else if(d == (minabs/10000))
                    d = (10000 * d)+(10000 * minfrac);
                else
                    d = 10000 * d;
                return Helper.putCommaInNumbers((int)d) + " T";
            }
        });
        System.out.println("min = "+minabs+" max = "+maxabs);
        // When both bounds fall in the same whole ten-thousand, the tick step is the span less
        // 0.1. For bounds of 12000 and 18000, 1.8 - 1.2 - 0.1 gives 0.5.
        if((maxabs/10000) - (minabs/10000) < 1)
            rangeBar.setTickInterval(Math.abs((maxabs/10000f) - (minabs/10000f) - 0.1f));
        rangeBar.setTickEnd(maxabs/10000f);
        rangeBar.setTickStart(minabs/10000f);
        double num = ((double)minPrice/10000);
        minfrac = num - (long)num;
        num = ((double)maxPrice/10000);
        maxfrac = num - (long)num;
        if(minabs > minPrice)
            minPrice = minabs;
        if(maxabs < maxPrice)
            maxPrice = maxabs;
        // Pins are placed in bar units, so a price of 45000 sits at 4.5.
        rangeBar.setRangePinsByValue((minPrice/10000f),(maxPrice/10000f));
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener()
        {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue)
            {
                // Converts back to absolute prices, so "6.5" becomes 65000. The int cast truncates
                // any remainder. A pin on the last or first whole tick gets the fraction its label
                // adds, as in the formatter, so with a maximum of 65000 the pin at 6 gives 65000.
                double left = Double.parseDouble(leftPinValue), right = Double.parseDouble(rightPinValue);
                minPrice = (int)((10000 * left) + 10000 * (left == (maxabs/10000) ? maxfrac : left == (minabs/10000) ? minfrac : 0));
                maxPrice = (int)((10000 * right) + 10000 * (right == (maxabs/10000) ? maxfrac : right == (minabs/10000) ? minfrac : 0));
                System.out.println(minPrice + " **** " + maxPrice);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // An answer from either pick screen counts only when its result code equals its request
        // code. Anything else, such as a cancel, leaves the lists and flags unchanged.
        if(requestCode == 802)
        {
            if(resultCode == 802)
            {
                colorChanged = true;
                color_id = data.getStringExtra("color_ids");
                selectedColorIds = color_id;
            }
        }
        if(requestCode == 803)
        {
            if(resultCode == 803)
            {
                storeChanged = true;
                store_id = data.getStringExtra("store_ids");
                selectedStoreIds = store_id;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Build.VERSION.SDK is a string and is parsed here. On API levels above 5, a first back
        // press is routed to onBackPressed and consumed.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        // Finishes without setResult, so the caller gets no filter and a cancelled result.
        finish();
    }
}
