/*
 * Renders notification rows for a list view and also provides a static helper that wraps
 * mixed-direction text. getView picks a Persian or default row layout from a language flag fixed
 * at construction. It shows the notification's age relative to its parsed date and builds a
 * clickable sentence that starts with the builder's name. It then loads the builder's avatar and
 * an optional related photo with Picasso. Taps on the name, the avatar or the related photo open a
 * profile, collage or product page through MainActivity's navigation handler.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.text.BidiFormatter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;

import fragment.CollagePageFragment;
import fragment.NewProfileFragment;
import fragment.ProductPageFragment;

import helper.Helper;

import java.text.Bidi;
import java.util.ArrayList;

import model.Notification;
import model.Product;

public class NotificationAdapter extends BaseAdapter{

    ArrayList<Notification> notifications;

    Activity activity;
    /**
     * Set once in the constructor, so a language change during this adapter's life has no effect
     * until a new adapter is built.
     */
    boolean isPersian = false;
    /**
     * Light IRANSans is loaded from assets once here and reused for every Persian row, rather than
     * reloaded per row.
     */
    Typeface tf;

    public NotificationAdapter(Activity activity, ArrayList<Notification> notifications) {
        this.activity = activity;
        this.notifications = notifications;
        isPersian = activity.getResources().getConfiguration().locale.getLanguage().equals("fa");
        tf = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Light.ttf");
    }

    @Override
    public int getCount() {
        return notifications.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;

        // The Persian and default layouts must both contain every view id read below.
        if (isPersian)
            rowView = layoutInflater.inflate(R.layout.notification_adapter_fa, viewGroup, false);
        else
            rowView = layoutInflater.inflate(R.layout.notification_adapter, viewGroup, false);

        final HelveticaTextView content = (HelveticaTextView) rowView.findViewById(R.id.notification_adapter_content);
        RoundedImageView imageView = (RoundedImageView) rowView.findViewById(R.id.notification_adapter_pic);
        ImageView photo = (ImageView) rowView.findViewById(R.id.notification_adapter_photo);

        RelativeTimeTextView dateView = (RelativeTimeTextView) rowView.findViewById(R.id.notification_adapter_date);
        // Helper.convertToDatenew parses the notification date. Its millisecond time becomes the
        // instant the view counts from.
        dateView.setReferenceTime(Helper.convertToDatenew(notifications.get(position).getDate()).getTime());

        String cont;

        if (isPersian) {
            // The Persian text starts with a fixed escape character before the builder name, which
            // shifts the name one position right for the span set below.
            cont = "\u200f" + notifications.get(position).getBuilder_name() + " " + notifications.get(position).getFarsi_content();

        } else
            cont = notifications.get(position).getBuilder_name() + " " + (isPersian ? notifications.get(position).getFarsi_content() : notifications.get(position).getContent());

        System.out.println(cont);
        // Text longer than 70 characters keeps its first 70 and gets "..." appended. For example,
        // a 100-character sentence is shown as 73 characters.
        if (cont.length() > 70)
            cont = cont.substring(0, 70) + "...";

        final SpannableString ss = new SpannableString(cont);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                ((MainActivity) activity).getNavigationHandler().changeFragment(NewProfileFragment.newInstance(notifications.get(position).getBuilder_id(), true));
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                // super keeps the span's link colour, and the underline is then switched off.
                ds.setUnderlineText(false);
            }
        };

        // The avatar opens the same profile as the name span.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).getNavigationHandler().changeFragment(NewProfileFragment.newInstance(notifications.get(position).getBuilder_id(), true));
            }
        });

        // The span ends at name length + 1. For the name "Ali" it covers 0..4, which is "Ali " in
        // the default text, or the escape character plus "Ali" in the Persian text.
        ss.setSpan(clickableSpan, 0, notifications.get(position).getBuilder_name().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        content.setText(ss);

        if (isPersian) {
            content.setGravity(Gravity.RIGHT);
            content.setTypeface(tf);
        }
        // Without LinkMovementMethod the ClickableSpan would receive no taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setHighlightColor(Color.BLUE);

        // A null builder photo falls back to the bundled empty profile picture.
        if (notifications.get(position).getBuilder_photo() != null)
            Picasso.with(activity).load("http://media-host.example" + notifications.get(position).getBuilder_photo()).fit().into(imageView);
        else
            Picasso.with(activity).load(R.drawable.empty_profile_pic).fit().into(imageView);

        if (notifications.get(position).getRelated_photo() != null) {
            photo.setVisibility(View.VISIBLE);
            Picasso.with(activity).load("http://media-host.example" + notifications.get(position).getRelated_photo()).fit().into(photo);

            // Only "Post" and "Product" get a click target. Any other related type clears the
            // listener.
            if (notifications.get(position).getRelated_type().equals("Post")) {
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity)activity).getNavigationHandler().changeFragment(CollagePageFragment.newInstance(notifications.get(position).getRelated_id()));
                    }
                });
            } else if (notifications.get(position).getRelated_type().equals("Product")) {
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Product product = new Product(notifications.get(position).getRelated_id());
                        ((MainActivity)activity).getNavigationHandler().changeFragment(ProductPageFragment.newInstance(product));
                    }
                });
            } else {
                photo.setOnClickListener(null);
            }

        } else {
            // INVISIBLE hides the photo but keeps its slot in the row layout.
            photo.setVisibility(View.INVISIBLE);
        }

        return rowView;

    }

    //Bidirectional method bro ;-)
    public static String getBidiString(String text, int requestedDirection) {
        // Any requested direction other than Bidi.DIRECTION_LEFT_TO_RIGHT is treated as
        // right-to-left. The DEFAULT flag only decides the paragraph direction when the text has
        // no strong characters.
        boolean base_rtl;
        int flag;
        if (requestedDirection == Bidi.DIRECTION_LEFT_TO_RIGHT) {
            base_rtl = false;
            flag = Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT;
        } else {
            base_rtl = true;
            flag = Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT;
        }
        Bidi bidi = new Bidi(text, flag);
        // Text whose characters all share one direction is returned unchanged.
        if (!bidi.isMixed()) return text;

        BidiFormatter bf = BidiFormatter.getInstance(base_rtl);
        StringBuilder buf = new StringBuilder();

        // Runs are copied in text order. Run levels are compared directly with the direction
        // constant: with LEFT_TO_RIGHT (0), a right-to-left run at level 1 is wrapped, and with
        // RIGHT_TO_LEFT (1), a left-to-right run at level 2 is wrapped.
        for (int runId = 0; runId < bidi.getRunCount(); runId++) {
            int start = bidi.getRunStart(runId);
            int level = bidi.getRunLevel(runId);
            int length = bidi.getRunLimit(runId) - start;
            String substr = text.substring(start, start + length);
            // A mismatched run is wrapped by BidiFormatter with !base_rtl as the second argument,
            // and a trailing space is added to it.
            if (level != requestedDirection) substr = bf.unicodeWrap(substr, !base_rtl) + " ";
            buf.append(substr);
        }

        return buf.toString();
    }

}
