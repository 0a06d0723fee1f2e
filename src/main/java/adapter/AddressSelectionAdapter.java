/*
 * Renders a list of Address records as rows that show the receiver, mobile, area code with phone,
 * address and postal code. Each row also has a checkbox and a background that follow the address's
 * selected flag. Rows are recycled through a ViewHolder stored as the view tag. Each bind reads
 * the Address at the row position, so selection changes only when the Address objects in the
 * shared list are updated and the adapter is refreshed.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.BYekanTextView;

import java.util.ArrayList;

import model.Address;

public class AddressSelectionAdapter extends BaseAdapter {


    Activity activity;
    ArrayList<Address> addresses;
    /**
     * Holds the holder of the row bound most recently; getView reassigns it on each call before
     * using it.
     */
    ViewHolder viewHolder;


    public AddressSelectionAdapter(Activity activity, ArrayList<Address> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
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


        // A new row is inflated and its child views are looked up once. Recycled rows reuse the
        // holder saved in their tag, so setTag here must stay paired with getTag below.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.address_selection_adapter, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.receiver = (BYekanTextView) convertView.findViewById(R.id.address_selection_adapter_receiver);
            viewHolder.number = (BYekanTextView) convertView.findViewById(R.id.address_selection_adapter_number);
            viewHolder.phone = (BYekanTextView) convertView.findViewById(R.id.address_selection_adapter_phone);
            viewHolder.address = (BYekanTextView) convertView.findViewById(R.id.address_selection_adapter_address);
            viewHolder.postal = (BYekanTextView) convertView.findViewById(R.id.address_selection_adapter_postal);
            viewHolder.checkBox = (AnimCheckBox) convertView.findViewById(R.id.address_selection_adapter_checked);

            viewHolder.pos = position;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.receiver.setText(addresses.get(position).getReceiver_name());
        viewHolder.number.setText(addresses.get(position).getMobile());
        viewHolder.postal.setText(addresses.get(position).getPostal_code());
        // Area code and phone are joined with " - ", so area code 021 and phone 5551234 show as
        // "021 - 5551234".
        viewHolder.phone.setText(addresses.get(position).getArea_code() + " - " + addresses.get(position).getPhone());
        viewHolder.address.setText(addresses.get(position).getAddress());

        // The false argument sets the state without the check animation, so rebinding a row while
        // scrolling does not replay it.
        viewHolder.checkBox.setChecked(addresses.get(position).isSelected(), false);

        convertView.setBackgroundResource(addresses.get(position).isSelected() ? R.drawable.cart_item_background_selected : R.drawable.cart_item_background);


        // Clicking the checkbox re-applies the Address's stored selection, so a tap alone never
        // leaves the box out of step with the model.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnimCheckBox) v).setChecked(addresses.get(position).isSelected(), false);
            }
        });

        return convertView;
    }

    class ViewHolder {
        BYekanTextView receiver, number, postal, phone, address;
        AnimCheckBox checkBox;
        int pos;
    }
}
