/*
 * Drives a horizontal swipe on one completed-task row. beginSwipe records the start x and stores
 * the row in listView.placeholderView, so it must run before moveSwipe and endSwipe, which both
 * read that row and downX. moveSwipe slides the row's llTaskRowSwipe layout and flips the checkbox
 * styling once a rightward drag passes 30% of the list width. endSwipe chooses between an
 * immediate reset and one of two 50 ms slide-back animations whose listeners receive this helper.
 */
package com.valrovel.view;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.fendeno.R;
import com.valrovel.items.PanelViewHolder;

class TaskCompletedSwipeHelper {

    final TaskCompletedCustomListView listView;

    private int downX;
    /**
     * True while the row shows the unchecked style because the drag is past the threshold; it
     * keeps moveSwipe from restyling on every move event.
     */
    private boolean revealed;

    TaskCompletedSwipeHelper(TaskCompletedCustomListView tTaskCompletedCustomListView) {
        listView = tTaskCompletedCustomListView;
    }

    public void beginSwipe(int x, int y, View row) {
        // The return value of onSwipeBegin is ignored, so the swipe always starts.
        if (listView.swipeListener != null) {
            listView.swipeListener.onSwipeBegin(x, y, row);
        }
        downX = x;
        listView.placeholderView = row;
    }

    public void moveSwipe(int x, float offsetX) {
        // Leftward drags (x below downX) are skipped entirely, so the row never slides left.
        if (downX <= x) {
            if (downX < x) {
                listView.placeholderView.findViewById(R.id.llTaskRowSwipe).setAlpha(255f);
                PanelViewHolder tPanelViewHolder = (PanelViewHolder)listView.placeholderView.getTag();
                // A width of 1000 gives a threshold of 300: from downX 100, x 450 switches to the
                // unchecked style once, and dragging back to x 350 restores the checked style.
                if (downX <= (x - (listView.getWidth() * 0.3)) || (downX - (listView.getWidth() * 0.3)) >= x) {
                    if (!revealed) {
                        setUncheckedStyle(tPanelViewHolder);
                        revealed = true;
                    }
                }
                else if (revealed) {
                    setCheckedStyle(tPanelViewHolder);
                    revealed = false;
                }
            }
            //Slide the row's swipe layout
            listView.placeholderView.findViewById(R.id.llTaskRowSwipe).setTranslationX(offsetX);
        }
    }

    public void endSwipe(int x, float offsetX) {
        // The outer test is false only for a short swipe, under 30% of the width in either
        // direction. With width 1000 and downX 100, x 250 takes the else branch and x 500 takes
        // the animated reset. x 100, x 400 (exactly 300) and any leftward swipe of 300 or more
        // reset immediately.
        if ((x <= downX || (x - downX) >= (listView.getWidth() * 0.3)) && (x >= downX || (downX - x) >= (listView.getWidth() * 0.3))) {
            if ((x - (listView.getWidth() * 0.3)) <= downX) {
                listView.swipeListener.resetSwipe();
                listView.swipeController = null;
                listView.swipeMode = false;
            }
            else {
                // Reached only for a rightward swipe of more than 30%; the layout slides back to 0
                // before TaskCompletedSwipeResetListener runs.
                ObjectAnimator tObjectAnimatorTranslationReset = ObjectAnimator.ofFloat(listView.placeholderView.findViewById(R.id.llTaskRowSwipe), "translationX", offsetX, 0);
                tObjectAnimatorTranslationReset.setDuration(50L);
                tObjectAnimatorTranslationReset.addListener(new TaskCompletedSwipeResetListener(this));
                tObjectAnimatorTranslationReset.start();
            }
        }
        else {
            // Short swipe: the background is made fully opaque before the layout slides back.
            listView.placeholderView.findViewById(R.id.llTaskRowSwipe).getBackground().setAlpha(255);
            ObjectAnimator tObjectAnimatorTranslationDelete = ObjectAnimator.ofFloat(listView.placeholderView.findViewById(R.id.llTaskRowSwipe), "translationX", offsetX, 0);
            tObjectAnimatorTranslationDelete.setDuration(50L);
            tObjectAnimatorTranslationDelete.addListener(new TaskCompletedSwipeEndListener(this));
            tObjectAnimatorTranslationDelete.start();
        }
    }

    /**
     * Package-visible because TaskCompletedSwipeResetListener calls it; the holder is written back
     * as the row's tag after restyling.
     */
    final void setCheckedStyle(PanelViewHolder tPanelViewHolder) {
        tPanelViewHolder.checkbox.setImageResource(R.drawable.ic_checkbox_checked);
        tPanelViewHolder.taskName.setTextColor(Color.parseColor("#a0a0a0"));
        tPanelViewHolder.taskName.setPaintFlags(tPanelViewHolder.taskName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        listView.placeholderView.setTag(tPanelViewHolder);
    }

    private void setUncheckedStyle(PanelViewHolder tPanelViewHolder) {
        tPanelViewHolder.checkbox.setImageResource(R.drawable.ic_checkbox);
        tPanelViewHolder.taskName.setTextColor(Color.parseColor("#3f3f3f"));
        tPanelViewHolder.taskName.setPaintFlags(tPanelViewHolder.taskName.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        listView.placeholderView.setTag(tPanelViewHolder);
    }
}
