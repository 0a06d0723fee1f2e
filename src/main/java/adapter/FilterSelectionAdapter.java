/*
 * Shows a checklist for filtering by brand or by color. Each row's checked state is kept in a
 * Boolean list at the same index as the brand or color it belongs to. The constructor that ran
 * decides the mode: colors stays null in brand mode, and getCount, getView and the click handlers
 * all branch on that null. Initial checks come from a list of already chosen ids, and callers read
 * the live choices back through getValues after the user toggles rows. Each row animates between
 * two checkbox views using delayed posts.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import java.util.ArrayList;

import model.Brand;
import model.Color;

public class FilterSelectionAdapter extends BaseAdapter {

    Activity context;
    /**
     * Parallel to brands or colors: values.get(i) is the checked state of item i, updated by the
     * row click handlers.
     */
    ArrayList<Boolean> values;
    ArrayList<Brand> brands;
    ArrayList<Color> colors;

    public FilterSelectionAdapter(Activity activity, ArrayList<Brand> brands, ArrayList<Integer> ids) {
        this.context = activity;
        this.brands = brands;
        values = new ArrayList<>();

        // getCount reads brands here because colors is still null, so the loop fills one flag per
        // brand, true when its id is in ids.
        for (int i = 0; i < getCount(); i++) {
            if (hasBrand(brands.get(i), ids)) {
                values.add(true);
            } else {
                values.add(false);
            }
        }
    }

    /**
     * Linear scan that stops at the first id equal to the brand's; an empty ids list leaves every
     * flag false.
     */
    private boolean hasBrand(Brand brand, ArrayList<Integer> ids) {
        boolean found = false;
        for (int i = 0; i < ids.size(); i++) {
            if (brand.getId() == ids.get(i).intValue()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Color mode: colors is assigned before the loop so getCount counts colors, and flags are
     * filled the same way as for brands.
     */
    public FilterSelectionAdapter(Activity activity, ArrayList<Color> colors, ArrayList<Integer> ids, boolean colorMode) {
        context = activity;
        this.colors = colors;

        values = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (hasColor(colors.get(i), ids)) {
                values.add(true);
            } else {
                values.add(false);
            }
        }
    }

    private boolean hasColor(Color color, ArrayList<Integer> ids) {
        boolean found = false;
        for (int i = 0; i < ids.size(); i++) {
            if (color.getId() == ids.get(i).intValue()) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public int getCount() {
        return colors == null ? brands.size() : colors.size();
    }

    /**
     * Returns the same list the click handlers write to, so its contents follow later clicks.
     */
    public ArrayList<Boolean> getValues() {
        return values;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is never reused.
        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inf.inflate(R.layout.filter_selection_adapter, parent, false);

        final TextView text = (TextView) view.findViewById(R.id.filter_selection_adapter_name);
        ImageView img = (ImageView) view.findViewById(R.id.filter_selection_adapter_logo);

        if (colors == null) {
            Picasso.with(context).load("http://www.shop.example" + brands.get(position).getLogo()).into(img);
        } else {
            img.setVisibility(View.GONE);
        }

        String name;
        if (context.getResources().getConfiguration().locale.getLanguage().equals("fa")) {
            name = colors == null ? brands.get(position).getFarsi_name() : colors.get(position).getFarsi_name();

            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSans_Light.ttf");
            text.setTypeface(tf);
        } else {
            name = colors == null ? brands.get(position).getName() : colors.get(position).getName();
        }
        text.setText(name);

        if (colors != null) {
            // The row background takes the color's hex value. Text turns white when perceived
            // brightness Y = 0.2126R + 0.7152G + 0.0722B falls below 128: #000080 gives about 9.2,
            // so the text is white, while #ffffff gives 255, so the layout's text color stays.
            view.setBackgroundColor(android.graphics.Color.parseColor(colors.get(position).getHex()));

            int color = android.graphics.Color.parseColor(colors.get(position).getHex());
            double Y = (0.2126 * android.graphics.Color.red(color) + 0.7152 * android.graphics.Color.green(color) + 0.0722 * android.graphics.Color.blue(color));
            System.out.println(Y);

            if (Y < 128) {
                text.setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        final AnimCheckBox checkBox = (AnimCheckBox) view.findViewById(R.id.filter_selection_adapter_checkbox);
        final AnimCheckBox checkBox2 = (AnimCheckBox) view.findViewById(R.id.filter_selection_adapter_checkbox2);
        checkBox2.setChecked(false, false);

        // checkBox2 is a separate box, always unchecked, that replaces checkBox on unchecked brand
        // rows and on the color whose hex is exactly "#ffffff". Other rows always show checkBox.
        if ((colors == null || colors.get(position).getHex().equals("#ffffff")) && !values.get(position)) {
            checkBox2.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
        }
        checkBox.setChecked(values.get(position), false);

        // The second box and the whole row forward taps to checkBox, so all selection logic lives
        // in its listener.
        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.performClick();
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking updates the flag first and animates the box off. After 300 ms, once
                // the animation has had time to play, brand and white rows swap to checkBox2.
                if (checkBox.isChecked()) {
                    values.set(position, false);
                    checkBox.setChecked(false, true);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (colors == null || colors.get(position).getHex().equals("#ffffff")) {
                                checkBox.setVisibility(View.GONE);
                                checkBox2.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 300);

                } else {
                    // Checking makes checkBox visible first and starts its check animation 100 ms
                    // later, so the animation plays on a box that is already shown.
                    values.set(position, true);
                    if (colors == null || colors.get(position).getHex().equals("#ffffff")) {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox2.setVisibility(View.GONE);
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkBox.setChecked(true, true);
                        }
                    }, 100);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.performClick();
            }
        });

        return view;
    }
}
