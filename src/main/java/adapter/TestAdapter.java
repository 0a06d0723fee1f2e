/*
 * RecyclerView adapter that starts with two items. Positions 0 and 1 use view type 2 with the
 * progress layout, and later positions use type 1 with the test layout. addCount adds 20 items and
 * refreshes the whole list. Rows past index 1 get a click listener that shows their current
 * adapter position in a Snackbar.
 */
package adapter;

import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdatra.ixdatra.ixdatra_native_android.R;

public class TestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder >{
    int count = 2;
    Activity activity;

    public TestAdapter(Activity a){
        this.activity = a;
    }

    public void addCount(){
        count += 20;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // onBindViewHolder uses the same boundary (position > 1) as this, so only type-1 rows get
        // a click listener.
        return position >= 2 ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int vType) {
        ViewHolder holder;
        if(vType == 1) {
            View v = LayoutInflater.from(activity).inflate(R.layout.testlayout, parent, false);
            holder = new ViewHolder(v);
        }
        else {
            // Both layouts share the inner ViewHolder, which looks up R.id.layout in either one.
            View v = LayoutInflater.from(activity).inflate(R.layout.progress_layout, parent, false);
            holder = new ViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if(position > 1) {
            ((ViewHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the position shown stays
                    // correct after the list changes.
                    Snackbar.make(new CoordinatorLayout(activity), Integer.toString(holder.getAdapterPosition()), 3).show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public ViewHolder(View itemView) {

            super(itemView);
            layout = itemView.findViewById(R.id.layout);
        }

    }

}
