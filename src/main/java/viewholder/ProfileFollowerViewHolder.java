/*
 * Caches the views of one follower row in a RecyclerView list: a name, a rounded image, and a
 * follow layout, text and icon, so an adapter can set them on each bind without new lookups.
 */
package viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.HelveticaTextView;
import fonts.IonicTextView;

public class ProfileFollowerViewHolder  extends RecyclerView.ViewHolder{

    public HelveticaTextView name;

    public HelveticaTextView follow_text;

    public RelativeLayout follow;

    public RoundedImageView imageView;

    public IonicTextView follow_icon;

    public ProfileFollowerViewHolder(View itemView) {
        super(itemView);

        // All five lookups search the whole row hierarchy, so each id must exist somewhere in the
        // inflated layout or its field stays null.
        name=itemView.findViewById(R.id.profile_follow_adapter_name);
        follow_text=itemView.findViewById(R.id.profile_follow_text);
        follow=itemView.findViewById(R.id.profile_follow_layout);
        imageView=itemView.findViewById(R.id.profile_follow_adapter_imageview);
        follow_icon=itemView.findViewById(R.id.profile_follow_icon);
    }
}
