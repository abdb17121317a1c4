/*
 * Runnable that, when run, has the main activity's drawer layout open a drawer at the given edge
 * gravity.
 */
package com.fendeno;

class MainOpenDrawerRunnable
    implements Runnable
{

    final MainActivity activity;

    MainOpenDrawerRunnable(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public void run()
    {
        activity.drawerLayout.openDrawer(8388611);
    }
}
