/*
 * Drives a horizontal swipe on a dated task row. beginSwipe asks swipeListener whether the swipe
 * may start, and only then records downX and listView.rowView, which moveSwipe and endSwipe read.
 * moveSwipe toggles the checkbox styling against listView.checked once a rightward drag passes 30%
 * of the width, and it fades the background on leftward drags. endSwipe ends with an immediate
 * reset or one of three 50 ms animations: a rightward reset, a leftward reveal of the option
 * buttons, or a short-swipe slide back, each with its own listener.
 */
package com.valrovel.view;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.fendeno.R;
import com.valrovel.items.DetailViewHolder;

class TaskDatesSwipeHelper {

    final TaskDatesCustomListView listView;

    private int downX;
    /**
     * True once a rightward drag has crossed the threshold and the row shows the style opposite to
     * listView.checked.
     */
    private boolean revealed;

    TaskDatesSwipeHelper(TaskDatesCustomListView tListView) {
        listView = tListView;
    }

    public boolean beginSwipe(int x, int y, View row) {
        boolean flag;
        // With no swipeListener the swipe always begins; a false from onSwipeBegin leaves downX
        // and rowView untouched.
        if (listView.swipeListener == null || listView.swipeListener.onSwipeBegin(x, y, row)) {
            downX = x;
            listView.rowView = row;
            flag = true;
        }
        else {
            flag = false;
        }
        return flag;
    }

    public void moveSwipe(int x, float offsetX) {
        // While hideOptionsMode is set, only rightward or zero movement is processed; otherwise
        // both directions are.
        if (!listView.hideOptionsMode || downX <= x) {
            if (downX < x) {
                listView.rowView.findViewById(R.id.linearLayoutTaskRowSwipe).setAlpha(255f);
                // A width of 1000 gives a threshold of 300: from downX 100, x 450 shows the
                // opposite style, and dragging back to 350 restores the style that matches
                // listView.checked.
                if (downX <= (x - listView.getWidth() * 0.3) || (downX - (listView.getWidth() * 0.3)) >= x) {
                    if (!revealed) {
                        if (listView.checked) {
                            setUncheckedStyle();
                        }
                        else {
                            setCheckedStyle();
                        }
                        revealed = true;
                    }
                }
                else if (revealed) {
                    if (listView.checked) {
                        setCheckedStyle();
                    }
                    else {
                        setUncheckedStyle();
                    }
                    revealed = false;
                }
            }
            else if (downX > x) {
                // Leftward drags fade the background by a third of the offset: offsetX -300 gives
                // alpha 255 - 100 = 155, and alpha reaches 0 at an offset of 765.
                listView.rowView.findViewById(R.id.linearLayoutTaskRowSwipe).getBackground().setAlpha((int)(255 - Math.abs(offsetX / 3)));
            }

            //Slide the row's swipe layout
            listView.rowView.findViewById(R.id.linearLayoutTaskRowSwipe).setTranslationX(offsetX);
        }
    }

    public void endSwipe(int x, float offsetX) {
        // With width 1000 and downX 500, x 100 (400 left) reveals the options and x 900 (400
        // right) slides back through the reset listener. x 600 or x 400 (under 300 either way)
        // takes the short-swipe branch, and x 500 resets immediately.
        if ((x <= downX || (x - downX) >= (listView.getWidth() * 0.3)) && (x >= downX || (downX - x) >= (listView.getWidth() * 0.3))) {
            if ((x - (listView.getWidth() * 0.3)) <= downX) {
                if ((x + (listView.getWidth() * 0.3)) >= downX) {
                    listView.swipeListener.resetSwipe();
                    listView.swipeGesture = null;
                    listView.swipeMode = false;
                }
                else {
                    // The layout slides fully off to the left, to minus the list width, before
                    // TaskDatesSwipeRevealListener shows the buttons.
                    ObjectAnimator tObjectAnimatorTranslationReveal = ObjectAnimator.ofFloat(listView.rowView.findViewById(R.id.linearLayoutTaskRowSwipe), "translationX", offsetX, -listView.getWidth());
                    tObjectAnimatorTranslationReveal.setDuration(50L);
                    tObjectAnimatorTranslationReveal.addListener(new TaskDatesSwipeRevealListener(this));
                    tObjectAnimatorTranslationReveal.start();
                }
            }
            else {
                ObjectAnimator tObjectAnimatorTranslationReset = ObjectAnimator.ofFloat(listView.rowView.findViewById(R.id.linearLayoutTaskRowSwipe), "translationX", offsetX, 0);
                tObjectAnimatorTranslationReset.setDuration(50L);
                tObjectAnimatorTranslationReset.addListener(new TaskDatesSwipeResetListener(this));
                tObjectAnimatorTranslationReset.start();
            }
        }
        else {
            listView.rowView.findViewById(R.id.linearLayoutTaskRowSwipe).getBackground().setAlpha(255);
            ObjectAnimator tObjectAnimatorTranslationDelete = ObjectAnimator.ofFloat(listView.rowView.findViewById(R.id.linearLayoutTaskRowSwipe), "translationX", offsetX, 0);
            tObjectAnimatorTranslationDelete.setDuration(50L);
            tObjectAnimatorTranslationDelete.addListener(new TaskDatesSwipeEndListener(this));
            tObjectAnimatorTranslationDelete.start();
        }
    }

    /**
     * Reads the holder from rowView's tag on each call; package-visible so
     * TaskDatesSwipeResetListener can restore the style.
     */
    final void setCheckedStyle() {
        DetailViewHolder tDetailViewHolder = (DetailViewHolder)listView.rowView.getTag();
        tDetailViewHolder.checkbox.setImageResource(R.drawable.ic_checkbox_checked);
        tDetailViewHolder.taskName.setTextColor(Color.parseColor("#a0a0a0"));
        tDetailViewHolder.taskName.setPaintFlags(tDetailViewHolder.taskName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        listView.rowView.setTag(tDetailViewHolder);
    }

    final void setUncheckedStyle() {
        DetailViewHolder tDetailViewHolder = (DetailViewHolder)listView.rowView.getTag();
        tDetailViewHolder.checkbox.setImageResource(R.drawable.ic_checkbox);
        tDetailViewHolder.taskName.setTextColor(Color.parseColor("#3f3f3f"));
        tDetailViewHolder.taskName.setPaintFlags(tDetailViewHolder.taskName.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        listView.rowView.setTag(tDetailViewHolder);
    }
}
