/*
 * Lists store branches, each row showing the branch address and its phone numbers. Tapping a row's
 * link opens a map at the branch's coordinates, and tapping the phone text opens the dialer with
 * that text. getView recycles rows through a holder kept in the view tag. It re-attaches both
 * click listeners on each bind, so they capture the current position rather than the one the row
 * was first inflated for.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.crashlytics.android.Crashlytics;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.BYekanTextView;
import fonts.MyriadLightTextView;

import java.util.ArrayList;
import java.util.Locale;

import model.Branch;

public class BranchesAdapter extends BaseAdapter {

    Activity context;
    ArrayList<Branch> branches;

    public BranchesAdapter(Activity context, ArrayList<Branch> branches) {
        this.context = context;
        this.branches = branches;
    }

    @Override
    public int getCount() {
        return branches.size();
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

        final ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.branches_adapter, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.address = (BYekanTextView) convertView.findViewById(R.id.branches_adapter_address);
            viewHolder.phone = (MyriadLightTextView) convertView.findViewById(R.id.branches_adapter_phone);
            viewHolder.getDirection = (MyriadLightTextView) convertView.findViewById(R.id.branches_adapter_get_direction);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.getDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Locale.ENGLISH keeps a dot as the decimal separator whatever the device
                    // locale. Latitude 35.7 and longitude 51.4 give "geo:35.700000,51.400000",
                    // since %f prints six decimals.
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f", branches.get(position).getLatitude(), branches.get(position).getLongitude());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    for (int i = 0; i < e.getStackTrace().length; i++) {
                        Crashlytics.log(e.getStackTrace()[i].toString());
                    }
                }
            }
        });

        viewHolder.phone.setTextColor(context.getResources().getColor(R.color.app_blue));

        viewHolder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is taken from the displayed text, which is the joined list built
                // below at bind time.
                Uri number = Uri.parse("tel:" + viewHolder.phone.getText().toString());
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                context.startActivity(callIntent);
            }
        });

        viewHolder.address.setText(branches.get(position).getAddress());

        // Joins the branch's phones with " , " between entries and none after the last. ["111",
        // "222"] gives "111 , 222", and an empty list leaves the text empty.
        String phones = "";
        for (int i = 0; i < branches.get(position).getPhones().size(); i++) {
            phones += branches.get(position).getPhones().get(i);
            if (i != branches.get(position).getPhones().size() - 1) {
                phones += " , ";
            }
        }
        viewHolder.phone.setText(phones);

        return convertView;
    }

    class ViewHolder {
        BYekanTextView address;
        MyriadLightTextView phone, getDirection;
    }
}
