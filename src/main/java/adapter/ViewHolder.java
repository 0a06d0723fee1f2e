/*
 * Plain holder for a tag number, an image view and a title view.
 */
package adapter;

import android.widget.ImageView;

import fonts.HelveticaTextView;

public class ViewHolder {
    public int tag;
    public ImageView img ;
    public HelveticaTextView title;

}
