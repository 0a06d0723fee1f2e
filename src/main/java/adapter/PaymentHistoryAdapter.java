/*
 * Shows one row per past purchase, with its id, date, reference, payment method and three amounts
 * formatted by Helper plus a currency word. Each row also builds a HistoryProductsAdapter over
 * that purchase's products. All of that adapter's item views are added at once into a horizontal
 * strip, so product views are created eagerly rather than recycled. A touch listener on the strip
 * keeps the enclosing list from intercepting its gestures while a finger is down.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.BYekanTextView;
import fonts.HelveticaTextView;

import helper.Helper;

import java.util.ArrayList;

import model.Purchases;

public class PaymentHistoryAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<Purchases> history;

    public PaymentHistoryAdapter(Activity activity, ArrayList<Purchases> history) {
        this.activity = activity;
        this.history = history;
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated every time. Product views are appended to its inner LinearLayout
        // below, so a reused row would also still hold products from an earlier purchase.
        final View rowView = layoutInflater.inflate(R.layout.payment_history_adapter, viewGroup, false);

        HelveticaTextView showId = (HelveticaTextView) rowView.findViewById(R.id.payment_history_adapter_show_id);
        showId.setText(history.get(position).getShow_id());

        HelveticaTextView date = (HelveticaTextView) rowView.findViewById(R.id.payment_history_adapter_date);
        date.setText(history.get(position).getDate());

        BYekanTextView ref = (BYekanTextView) rowView.findViewById(R.id.payment_history_adapter_ref);
        ref.setText(history.get(position).getRefid());

        String method = "";
        // The two Persian labels name online payment and payment on delivery, chosen by the
        // purchase's isOnline_payment flag.
        if (history.get(position).isOnline_payment())
            method = "پرداخت آنلاین";
        else
            method = "پرداخت در محل";

        BYekanTextView methodView = (BYekanTextView) rowView.findViewById(R.id.payment_history_adapter_method);
        methodView.setText(method);

        // Each amount is followed by the currency word.
        String sub = Helper.putCommaInNumbers(history.get(position).getSubtotal()) + " " + "تومان";
        // Subtotal, shipping and total are each formatted by Helper.putCommaInNumbers and followed
        // by the same currency word.
        BYekanTextView subtotal = (BYekanTextView) rowView.findViewById(R.id.payment_history_adapter_subtotal);
        subtotal.setText(sub);

        String ship = Helper.putCommaInNumbers(history.get(position).getShipping_price()) + " " + "تومان";
        BYekanTextView shipping = (BYekanTextView) rowView.findViewById(R.id.payment_history_adapter_shipping);
        shipping.setText(ship);

        String ttl = Helper.putCommaInNumbers(history.get(position).getTotal()) + " " + "تومان";
        BYekanTextView total = (BYekanTextView) rowView.findViewById(R.id.payment_history_adapter_total);
        total.setText(ttl);

        HistoryProductsAdapter productsAdapter = new HistoryProductsAdapter(activity, history.get(position).getProducts());
        productsAdapter.notifyDataSetChanged();

        HorizontalScrollView scrollView = (HorizontalScrollView) rowView.findViewById(R.id.payment_history_adapter_scroll);

        // Every event is forwarded to the scroll view's own onTouchEvent and then consumed by
        // returning true, so the strip still scrolls itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    // From ACTION_DOWN until ACTION_UP the parent is asked not to intercept, so
                    // vertical list scrolling does not take over a horizontal drag. Other actions
                    // leave the request as it was.
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle HorizontalScrollView touch events.
                view.onTouchEvent(ev);
                return true;
            }
        });

        LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.payment_history_adapter_inner_linear);

        // Product views are built with a null convert view and added in index order, one child per
        // product. An empty product list leaves the strip empty.
        for (int i = 0; i < productsAdapter.getCount(); i++)
            linearLayout.addView(productsAdapter.getView(i, null, linearLayout));

        return rowView;
    }

}
