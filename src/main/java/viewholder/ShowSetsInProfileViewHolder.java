/*
 * Holds the views of one item in a RecyclerView list: an image, a title, a time view and four icon
 * text views for remove, like, share and comment, found once when the row is created so an adapter
 * can fill them on each bind.
 */
package viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.BYekanTextView;
import fonts.IonicTextView;

public class ShowSetsInProfileViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;


    /**
     * The four action icons share one view type, so they differ only by the id each is looked up
     * with.
     */
    public IonicTextView remove;
    public IonicTextView like;
    public IonicTextView share;
    public IonicTextView comment;



    public BYekanTextView title;
    public RelativeTimeTextView date;

    public ShowSetsInProfileViewHolder(View itemView) {
        super(itemView);

        imageView=itemView.findViewById(R.id.show_sets_in_profile_adapter_item_imageview);
        remove=itemView.findViewById(R.id.show_sets_in_profile_adapter_item_remove);
        like=itemView.findViewById(R.id.show_sets_in_profile_adapter_item_like);
        share=itemView.findViewById(R.id.show_sets_in_profile_adapter_item_share);
        comment=itemView.findViewById(R.id.show_sets_in_profile_adapter_item_comment);
        title=itemView.findViewById(R.id.show_sets_in_profile_adapter_item_title);
        date=itemView.findViewById(R.id.show_sets_in_profile_adapter_item_time);
    }
}
