/*
 * Supplies a RecyclerView list of font preview images and applies the tapped font to the target
 * text view of the GenerateSet screen. The constructor samples the start of that view's current
 * text once and sets a flag that picks either an English set of 18 fonts or a Farsi set of 14.
 * getItemCount, the preview switch and the click switch all read that same flag. Binding a row
 * loads a preview image from raw resources with Picasso and attaches a listener that loads the
 * font file at the same index from assets and sets it on the target text view. There is no backing
 * list: the adapter position alone is the data, so the order of the cases is the order of the
 * list.
 */
package recyclerAdapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.GenerateSet;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

/**
 * Rows are identified only by position, so the previews, the applied fonts and the item count have
 * to be kept in step by index.
 */
public class TextFontsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * The screen whose target text view is read in the constructor and restyled on each tap; it is
     * also the Context used for inflating rows, for Picasso and for asset lookup.
     */
    GenerateSet activity;
    /**
     * Set only in the constructor, so later edits to the target text do not switch font sets; it
     * also fixes the item count for the adapter's lifetime.
     */
    boolean isEnglish = false;

    /**
     * getTargetTextView() is dereferenced here without a check, so it has to return a view with
     * text at the moment the adapter is built.
     */
    public TextFontsRecyclerAdapter(final GenerateSet activity)
    {
        this.activity = activity;
        // the first few characters of the target text decide between english and farsi fonts
        String text = activity.getTargetTextView().getText().toString();
        // Keeps at most the first five characters: a length under 6 keeps the whole string, so
        // "abc" stays "abc" and "abcde" stays "abcde", while "Hello world" becomes "Hello".
        text = text.substring(0, text.length() < 6? text.length() : 5);
        text = text.replace("/[\u2190-\u21ff]|[\u2600-\u26ff]|[\u2700-\u27bf]|[\u3000-\u303f]|[\u1f300-\u1f64F]|[\u1f680-\u1f6fF]", "");
        // Every character of the sample must be in the class, and there must be at least one, so
        // an empty text yields false and selects the Farsi set. Inside the class, &-_ is a range
        // from '&' to '_', so characters such as '(', ',', '.', ':' and '=' also pass. Example:
        // "Hello" matches and gives the 18 English fonts; a sample containing any Persian letter
        // fails and gives 14.
        isEnglish = text.matches("^[a-zA-Z 0-9?<>{}\\[\\]@#%^&-_'\"*!\n\r]+$");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates against the parent for layout params but with attachToRoot false, because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.text_font_item, parent, false);
        return new TextFontViewHolder(view);
    }

    /**
     * Picks the preview drawable for the position, then sets a new click listener, which replaces
     * the one from any earlier bind, so a recycled holder acts for the position it was last bound
     * to.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        // Cases 0 to 13 each have an English and a Farsi preview chosen by isEnglish; cases 14 to
        // 17 have only English previews and are reached only when getItemCount returns 18.
        switch (position)
        {
            // Picasso ties each request to the row's image view, so binding a recycled view starts
            // a new load into that same view for its new position.
            case 0:
                //Amatic
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.amatic_bold).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.a_dast_nevis).into(((TextFontViewHolder) holder).imageView);
                break;
            case 1:
                //bad_script_regular
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.badscript_regular).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.a_ghasem).into(((TextFontViewHolder) holder).imageView);
                break;
            case 2:
                //barrio
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.barrio_regular).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.a_kereshmeh).into(((TextFontViewHolder) holder).imageView);
                break;
            case 3:
                //black_out_2am
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.blackout_2am).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.a_maktoob).into(((TextFontViewHolder) holder).imageView);
                break;
            case 4:
                //black_out_sunrise
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.blackout_sunrise).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.a_rezvan_fat).into(((TextFontViewHolder) holder).imageView);
                break;
            case 5:
                //cedarville
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.cedarville_cursive).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.a_sogand).into(((TextFontViewHolder) holder).imageView);
                break;
            case 6:
                //great_vibes
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.greatvibes_regular).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.b_yekan).into(((TextFontViewHolder) holder).imageView);
                break;
            case 7:
                //lavendaria
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.lavanderia_sturdy).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.mj_dwani_decor).into(((TextFontViewHolder) holder).imageView);
                break;
            case 8:
                //monoton
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.monoton_regular).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.mj_barik).into(((TextFontViewHolder) holder).imageView);
                break;
            case 9:
                //myriadPro_light
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.myriadpro_light).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.mj_colors).into(((TextFontViewHolder) holder).imageView);
                break;
            case 10:
                //myriadPro_regular
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.myriadpro_regular).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.mj_jordan).into(((TextFontViewHolder) holder).imageView);
                break;
            case 11:
                //nemoy_bold_web
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.nemoy_bold_webfont).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.mj_rafie_art).into(((TextFontViewHolder) holder).imageView);
                break;
            case 12:
                //orpitron_light
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.orbitron_light).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.mj_titr).into(((TextFontViewHolder) holder).imageView);
                break;
            case 13:
                //plaster_regular
                if (isEnglish)
                    Picasso.with(activity).load(R.raw.plaster_regular).into(((TextFontViewHolder) holder).imageView);
                else
                    Picasso.with(activity).load(R.raw.mola).into(((TextFontViewHolder) holder).imageView);
                break;
            // From here on there is no Farsi branch; these positions exist only in the 18-item
            // English list.
            case 14:
                // poirett
                Picasso.with(activity).load(R.raw.poiretone_regular).into(((TextFontViewHolder) holder).imageView);
                break;
            case 15:
                //reeniebeanie
                Picasso.with(activity).load(R.raw.reeniebeanie).into(((TextFontViewHolder) holder).imageView);
                break;
            case 16:
                //sacramento
                Picasso.with(activity).load(R.raw.sacramento_regular).into(((TextFontViewHolder) holder).imageView);
                break;
            case 17:
                //vitate
                Picasso.with(activity).load(R.raw.vitate).into(((TextFontViewHolder) holder).imageView);
                // A position outside 0 to 17 matches no case and leaves the image view as it was,
                // though the click listener below is still attached.
                break;
        }

        ((TextFontViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps are ignored if the activity no longer provides a target view at click time.
                if (activity.getTargetTextView() == null)
                    return;

                // Uses the position captured when this listener was attached, which must match the
                // preview case of the same number above; a font added to one switch needs the same
                // index in the other switch and in getItemCount.
                switch (position)
                {
                    // Each tap builds a new Typeface with Typeface.createFromAsset; the path must
                    // match a file under the app's assets exactly, including case and extension
                    // (.ttf, .otf or .TTF), or no font can be loaded.
                    case 0:
                        //Amatic
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/Amatic-Bold.ttf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/farsi_fonts/ADastNevis.ttf"));
                        break;
                    case 1:
                        //bad_script_regular
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/BadScript-Regular.ttf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/farsi_fonts/AGhasem.ttf"));
                        break;
                    case 2:
                        //barrio
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/Barrio-Regular.otf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/farsi_fonts/AKereshmeh.ttf"));
                        break;
                    case 3:
                        //black_out_2am
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/Blackout-2am.ttf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/farsi_fonts/AMaktoob.ttf"));
                        break;
                    case 4:
                        //black_out_sunrise
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/Blackout_Sunrise.ttf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/farsi_fonts/A-Rezvan-fat.ttf"));
                        break;
                    case 5:
                        //cedarville
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/Cedarville-Cursive.ttf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/farsi_fonts/A-Sogand.ttf"));
                        break;

                    // The Farsi font here and the English fonts at positions 9 and 10 sit directly
                    // under fonts/ rather than under fonts/all_fonts/, so moving asset folders
                    // needs these paths changed separately.
                    case 6:
                        //great_vibes
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/GreatVibes-Regular.otf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/BYekan.ttf"));
                        break;
                    case 7:
                        //lavendaria
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/Lavanderia-Sturdy.otf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/farsi_fonts/Diwani_decore.ttf"));
                        break;
                    case 8:
                        //monoton
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/Monoton-Regular.ttf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/farsi_fonts/Mj_Barik.ttf"));
                        break;

                    case 9:
                        //myriadPro_light
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/MyriadProLight.otf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/farsi_fonts/Mj_Colors.ttf"));
                        break;
                    case 10:
                        //myriadPro_regular
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/MyriadProRegular.otf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/farsi_fonts/Mj_Jordan_0.ttf"));
                        break;
                    case 11:
                        //nemoy_bold_web
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/nemoy_bold-webfont.ttf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/farsi_fonts/Mj_rafie.ttf"));
                        break;
                    case 12:
                        //orpitron_light
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/orbitron-light.ttf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/farsi_fonts/Mj_Titr-DF_0.ttf"));
                        break;
                    case 13:
                        //plaster_regular
                        if (isEnglish)
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/Plaster-Regular.ttf"));
                        else
                            activity.getTargetTextView()
                                    .setTypeface(Typeface
                                            .createFromAsset(activity.getAssets(), "fonts/all_fonts/farsi_fonts/Mola.ttf"));
                        break;
                    // Cases 14 to 17 set the English font without checking isEnglish, since only
                    // the 18-item English list reaches them.
                    case 14:
                        //poiret_one_regular
                        activity.getTargetTextView()
                                .setTypeface(Typeface
                                        .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/PoiretOne-Regular.ttf"));
                        break;
                    case 15:
                        //reeniebeanie
                        activity.getTargetTextView()
                                .setTypeface(Typeface
                                        .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/ReenieBeanie.ttf"));
                        break;
                    case 16:
                        //sacramento
                        activity.getTargetTextView()
                                .setTypeface(Typeface
                                        .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/Sacramento-Regular.ttf"));
                        break;
                    case 17:
                        //vitate
                        activity.getTargetTextView()
                                .setTypeface(Typeface
                                        .createFromAsset(activity.getAssets(), "fonts/all_fonts/english_fonts/VITATE__.TTF"));
                        // Any other position does nothing on tap.
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // Must agree with both switches: 18 covers cases 0 to 17, while 14 stops before the
        // English-only cases 14 to 17. A sample such as "Hello" therefore shows 18 rows and a
        // Persian word shows 14.
        return isEnglish? 18 : 14;
    }

    /**
     * Inner non-static class, so each holder keeps a reference to its adapter; it caches the
     * preview ImageView so binding does not look it up again.
     */
    class TextFontViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;

        public TextFontViewHolder(View itemView)
        {
            super(itemView);
            // The row layout must contain this id as an ImageView: a view of another type throws
            // ClassCastException here, and a missing id leaves imageView null.
            imageView = (ImageView) itemView.findViewById(R.id.text_font_item_image);
        }
    }
}
