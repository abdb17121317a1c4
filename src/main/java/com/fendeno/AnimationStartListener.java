/*
 * Makes the activity's empty view visible as soon as an animation starts; the end and repeat
 * callbacks are left empty.
 */
package com.fendeno;

import android.view.View;
import android.view.animation.Animation;

class AnimationStartListener
    implements Animation.AnimationListener
{


    final NotificationsListActivity activity;

    AnimationStartListener(NotificationsListActivity notificationslistactivity)
    {
        activity = notificationslistactivity;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Setting visibility at start, not at end, keeps the view shown while the animation plays
        // over it.
        activity.emptyView.setVisibility(View.VISIBLE);
    }
}
