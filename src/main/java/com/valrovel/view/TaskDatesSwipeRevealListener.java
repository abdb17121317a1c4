/*
 * Completes a long leftward dated-row swipe once the row has slid off to the left. It turns the
 * row into an options panel by hiding the task content and showing the action buttons. It then
 * puts the layout back at 0 with a new background and a 500 ms fade-in, and marks the list as in
 * optionsMode with the swipe over.
 */
package com.valrovel.view;

import android.animation.Animator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.fendeno.R;
import com.valrovel.items.DetailViewHolder;

class TaskDatesSwipeRevealListener implements Animator.AnimatorListener {

    final TaskDatesSwipeHelper owner;


    TaskDatesSwipeRevealListener(TaskDatesSwipeHelper tTaskDatesSwipeHelper) {
        owner = tTaskDatesSwipeHelper;
    }

    public void onAnimationStart(Animator tAnimator) {
    }

    public void onAnimationRepeat(Animator tAnimator) {
    }

    public void onAnimationEnd(Animator tAnimator) {
        //Reveal the row's hidden extra buttons
        LinearLayout.LayoutParams tLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tLinearLayoutParams.leftMargin = 0;
        DetailViewHolder tDetailViewHolder = (DetailViewHolder)owner.listView.rowView.getTag();
        // The row's current left is saved in listView.leftMargin before the new layout params,
        // with a left margin of 0, replace the old ones.
        owner.listView.leftMargin = tDetailViewHolder.row.getLeft();
        tDetailViewHolder.row.setLayoutParams(tLinearLayoutParams);
        
        tDetailViewHolder.taskName.setVisibility(View.GONE);
        tDetailViewHolder.checkbox.setVisibility(View.GONE);
        tDetailViewHolder.arrowChildrenCount.setVisibility(View.GONE);
        tDetailViewHolder.icons.setVisibility(View.GONE);
        tDetailViewHolder.deleteButton.setVisibility(View.VISIBLE);
        // For a task from a shared list, the list button keeps its current visibility.
        if(!tDetailViewHolder.enabled) {
            tDetailViewHolder.listButton.setVisibility(View.VISIBLE);
        }
        tDetailViewHolder.dateButton.setVisibility(View.VISIBLE);
        tDetailViewHolder.alertButton.setVisibility(View.VISIBLE);
        owner.listView.rowView.setTag(tDetailViewHolder);

        //Move the row back to its original position behind the revealed buttons
        owner.listView.rowView.findViewById(R.id.linearLayoutTaskRowSwipe).setTranslationX(0);
        owner.listView.rowView.findViewById(R.id.linearLayoutTaskRowSwipe).setBackgroundColor(Color.parseColor("#00aeef"));

        //To Make the revealed panel look smoother start a fade in animation
        Animation tAnimationFadeIn = AnimationUtils.loadAnimation(owner.listView.getContext(), R.anim.fade_in);
        // Setting the duration after loading overrides any duration the fade_in resource
        // specifies.
        tAnimationFadeIn.setDuration(500L);
        owner.listView.rowView.findViewById(R.id.linearLayoutTaskRowSwipe).startAnimation(tAnimationFadeIn);

        //Options are now shown, end the swipe
        owner.listView.optionsMode = true;
        // These are the same two fields that TaskDatesSwipeResetListener and the helper's
        // immediate reset clear.
        owner.listView.swipeGesture = null;
        owner.listView.swipeMode = false;
    }

    public void onAnimationCancel(Animator tAnimator) {
    }
 }
