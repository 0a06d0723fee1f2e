/*
 * Binds comments for a list shown inside a dialog, showing the content text, the commenter name
 * and a relative timestamp. Tapping a commenter opens that user's profile fragment through
 * MainActivity's navigation handler. The dialog is passed to that fragment and then hidden.
 */
package adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.ixdatra.ixdatra.ixdatra_native_android.MainActivity;
import com.ixdatra.ixdatra.ixdatra_native_android.R;

import fonts.BYekanTextView;

import fragment.NewProfileFragment;

import helper.DataPresenter;
import helper.Helper;

import java.util.ArrayList;
import java.util.Date;

import model.Comment;

public class CommentAdapter extends BaseAdapter {

    Activity context;
    ArrayList<Comment> comments;
    Dialog commentdialog;

    public CommentAdapter(Activity context, ArrayList<Comment> comments, Dialog commentdialog) {
        this.context = context;
        this.comments = comments;
        this.commentdialog = commentdialog;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only inflation is skipped for recycled rows; child views are looked up again on each
        // bind.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.comment_adapter, parent, false);
        }

        BYekanTextView content = (BYekanTextView) convertView.findViewById(R.id.comment_adapter_content);
        content.setText(comments.get(position).getContent());
        content.setTypeface(DataPresenter.getTypeFace(context));

        TextView commenter = (TextView) convertView.findViewById(R.id.comment_adapter_commenter_u);
        commenter.setText(comments.get(position).getCommenter_u());
        commenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commenter id 1 gets no navigation. Any other id opens its profile, and the
                // dialog is hidden after the fragment change is requested.
                if (comments.get(position).getCommenterId().intValue() != 1) {
                    System.out.println("user clicked: " + comments.get(position).getCommenterId());
                    ((MainActivity) context).getNavigationHandler().changeFragment(NewProfileFragment.newInstance(comments.get(position).getCommenterId().intValue(), commentdialog, true));
                    commentdialog.hide();
                }
            }
        });

        RelativeTimeTextView dateView = (RelativeTimeTextView) convertView.findViewById(R.id.comment_adapter_date);
        // The date string is parsed by Helper.convertToDatenew and handed to RelativeTimeTextView
        // as epoch milliseconds, which it shows as elapsed time.
        Date date = Helper.convertToDatenew(comments.get(position).getDate());
        dateView.setReferenceTime(date.getTime());

        Helper.SetupUI(convertView, context);
        return convertView;
    }

    /**
     * Two view types keep rows for comments with and without an id in separate recycling pools: a
     * null id maps to type 0 and any other id to type 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return comments.get(position).getId() == null ? 0 : 1;
    }
}
