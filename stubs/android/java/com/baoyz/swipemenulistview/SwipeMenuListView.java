// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): a swipe left on a row shows its menu beside it, a swipe right closes it.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;
    private Interpolator closeInterpolator;
    private int openPosition = INVALID_POSITION;
    private float downX, downY;
    private boolean swiping;

    /**
     * Only this constructor exists in the stub; the library also offers (Context) and (Context,
     * AttributeSet, int) ones.
     */
    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        closeInterpolator = interpolator;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * Past the touch slop a mostly sideways move opens or closes the menu at once; in the library
     * the row slides with the finger and opens only once dragged past half the menu's width or
     * flung.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                int position = pointToPosition((int) downX, (int) downY);
                if (dx < 0 && position != INVALID_POSITION && position < getCount() - getFooterViewsCount()) {
                    openPosition = position;
                    invalidateViews();
                } else if (dx > 0 && openPosition != INVALID_POSITION) {
                    closeMenu();
                }
                ev.setAction(MotionEvent.ACTION_CANCEL);
                return super.dispatchTouchEvent(ev);
            }
        }
        return swiping || super.dispatchTouchEvent(ev);
    }

    private void closeMenu() {
        View row = getChildAt(openPosition - getFirstVisiblePosition());
        openPosition = INVALID_POSITION;
        if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() < 2) {
            invalidateViews();
            return;
        }
        View menu = ((ViewGroup) row).getChildAt(1);
        menu.animate().translationX(menu.getWidth()).setInterpolator(closeInterpolator).withEndAction(new Runnable() {
            @Override
            public void run() {
                invalidateViews();
            }
        });
    }

    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            View content = inner.getView(position, row == null ? null : row.getChildAt(0), parent);
            if (row == null) {
                row = new LinearLayout(getContext());
            }
            if (row.getChildAt(0) != content) {
                row.removeAllViews();
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                row.addView(content, new LinearLayout.LayoutParams(0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1));
            } else {
                row.removeViewAt(1);
            }
            // A fresh SwipeMenu is built and the creator run on every getView; the library builds
            // the menu only when it makes a new row view.
            final SwipeMenu menu = new SwipeMenu(inner.getItemViewType(position));
            if (creator != null) {
                creator.create(menu);
            }
            LinearLayout menuView = new LinearLayout(getContext());
            menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView itemView = new TextView(getContext());
                itemView.setBackground(item.background);
                itemView.setText(item.title);
                itemView.setTextSize(item.titleSize);
                itemView.setTextColor(item.titleColor);
                itemView.setGravity(Gravity.CENTER);
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener == null || !listener.onMenuItemClick(position, menu, index)) {
                            closeMenu();
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            row.addView(menuView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            return row;
        }
    }
}
