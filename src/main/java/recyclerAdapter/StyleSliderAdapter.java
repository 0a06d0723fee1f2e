/*
 * Shows styles as cards, each with a photo loaded via Picasso from the site address plus the photo
 * path, the username and the like count. The list starts empty, so the adapter shows nothing until
 * setStyles supplies data.
 */
package recyclerAdapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;

import java.util.ArrayList;

import model.Style;

public class StyleSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Style> styles = new ArrayList<>();
    AppCompatActivity activity;


    public StyleSliderAdapter(AppCompatActivity activity){
        this.activity = activity;
    }

    public void setStyles(ArrayList<Style> styles){
        // This is a reference comparison. Passing the same list object again after changing its
        // contents does not trigger a refresh, so the caller must notify the adapter itself in
        // that case.
        if(this.styles != styles){
            this.styles = styles;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.styles_slider_adapter,parent,false);
        return new StyleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Picasso.with(activity).load(activity.getString(R.string.website_addr)+styles.get(position).getPhoto()).into(((StyleViewHolder)holder).banner);
        ((StyleViewHolder)holder).name.setText(styles.get(position).getUsername());
        ((StyleViewHolder)holder).likes.setText(Integer.toString(styles.get(position).getLikes()));
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    class StyleViewHolder extends RecyclerView.ViewHolder{

        public ImageView banner;
        public HelveticaTextView likes;
        public HelveticaTextView name;

        public StyleViewHolder(View itemView) {
            super(itemView);
            banner = (ImageView) itemView.findViewById(R.id.styles_slider_adapter_banner);
            likes = (HelveticaTextView) itemView.findViewById(R.id.styles_slider_adapter_likes);
            name = (HelveticaTextView) itemView.findViewById(R.id.styles_slider_adapter_name);
        }
    }

}
