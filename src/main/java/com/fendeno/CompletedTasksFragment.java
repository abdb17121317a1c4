/*
 * Shows the completed tasks of one shared list and lets the user restore or bulk-delete them.
 * Loader 0 builds a TaskCompletedAdapter. The fragment owns the list view, adapter, empty view and
 * swipe state, and its listener classes read and change these directly: CompletedTapListener opens
 * details, CompletedRowClickListener and CompletedSwipeListener restore tasks, DeleteClickListener
 * deletes, and ReloadRunnable rebuilds the list in place. contentMenuType and taskListId come from
 * arguments or saved state in onCreateView and are written back in onSaveInstanceState.
 */
package com.fendeno;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.valrovel.adapter.TaskCheckboxListener;
import com.valrovel.adapter.TaskCompletedAdapter;
import com.valrovel.geofence.GeofenceRequester;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.loader.CompletedTasksLoader;
import com.valrovel.loader.LoaderResult;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.GeofenceHelper;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.helpers.ProgressController;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.helpers.TaskHelper;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.valrovel.view.TaskCompletedCustomListView;
import com.valrovel.view.TaskRowSelectListener;
import com.valrovel.view.TaskSwipeController;
import com.google.inject.Inject;

import roboguice.fragment.RoboListFragment;

public class CompletedTasksFragment extends RoboListFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<LoaderResult<TaskCompletedAdapter>> {

    /**
     * RoboGuice injects these. The listeners in this package reach the stores and helpers through
     * the fragment's package-private fields.
     */
    @Inject UserStore mUserRepository;
    @Inject SharedTaskStore mTaskRepository;
    @Inject GeofenceHelper mLocationHelper;
    @Inject GeofenceRequester mGeofenceRequester;
    @Inject ModelConverter mConverter;
    @Inject TaskHelper mTaskHelper;
    @Inject ProgressController mWidgetHelper;
    @Inject SyncHelper mSynchronizeHelper;
    TaskCompletedCustomListView listView;
    TaskCompletedAdapter adapter;
    View emptyView;
    ContentMenuType contentMenuType;
    /**
     * This stays null when neither the arguments nor the saved state hold a taskListId, and it is
     * passed as-is to the loader and the repository queries.
     */
    Integer taskListId;
    private Menu menu;
    /**
     * Task id of the row being swiped, set by CompletedSwipeListener.onSwipeBegin; null when no
     * swipe is pending.
     */
    Integer swipePosition = null;
    /**
     * Becomes false when a swipe starts on a row, and goes back to true when the swipe is reset or
     * a restore finishes; isNotSwiping exposes it.
     */
    boolean notSwiping = true;


    /**
     * Builds the root view by nesting ListFragment's default view inside fragment_task_completed.
     * The default ListView is detached first, so the android.R.id.list that onCreateView finds
     * later is the custom list view from the inflated layout.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The super view still carries ListFragment's progress container, which setListShown
        // toggles.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        ViewGroup parent = (ViewGroup) listView.getParent();
        parent.removeView(listView);
        // Creates and inflates the View that will contain the ListView.
        View contentView =
            inflater.inflate(R.layout.fragment_task_completed, container,
                false);
        FrameLayout frameLayout = (FrameLayout) contentView.findViewById(R.id.list_fragment_replacement);
        frameLayout.addView(view);
        return contentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = createContentView(inflater, container, savedInstanceState);
        // Saved state takes precedence over the launch arguments after the fragment is recreated.
        Bundle bundle = savedInstanceState == null ? this.getArguments() : savedInstanceState;
        restoreState(bundle);
        setHasOptionsMenu(true);

        listView = (TaskCompletedCustomListView) view.findViewById(android.R.id.list);
        listView.setSingleTapListener(tapListener);
        listView.setSwipeListener(swipeListener);
        emptyView = view.findViewById(R.id.custom_empty_view);
        return view;
    }

    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            // getInt returns 0 when the key is missing, so fromValue always receives a number.
            // taskListId, by contrast, is set only when its key exists.
            contentMenuType = ContentMenuType.fromValue(bundle.getInt("contentMenuType"));
            if (bundle.containsKey("taskListId"))
                taskListId = bundle.getInt("taskListId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // contentMenuType is written unconditionally, so it has to be set before the state is
        // saved.
        outState.putInt("contentMenuType", contentMenuType.getValue());
        if (taskListId != null)
            outState.putInt("taskListId", taskListId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initializes the loader. This calls the loader-creating callback in this class
        // so we don't call it explicitly
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Keeping the menu reference lets updateMenu run again later, from endSwipe and
        // DeleteClickListener, outside a menu callback.
        this.menu = menu;
        updateMenu();
    }

    final void updateMenu() {
        if (menu != null) {
            MenuItem menuItemShow = menu.findItem(R.id.menu_show_current);
            menuItemShow.setVisible(true);
            // The delete item shows only if the list has completed tasks within the user's history
            // window; ReloadRunnable picks its rows using the same cutoff.
            Long completedSince = DateUtils.daysAgoStartMillis(mUserRepository.getUser().getCompletedHistoryDays());
            int count = mTaskRepository.countByListAndUser(taskListId, completedSince);
            if (count > 0) {
                MenuItem deleteIem = menu.findItem(R.id.menu_delete);
                deleteIem.setVisible(true);
            } else {
                MenuItem deleteIem = menu.findItem(R.id.menu_delete);
                deleteIem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                // Both buttons share DeleteClickListener, which checks which one was pressed.
                CustomDialogFragment dialog = new CustomDialogFragment();
                dialog.setTitleResId(R.string.message_delete_completed_task_title);
                dialog.setMessageResId(R.string.message_delete_completed_task);
                dialog.setNegativeButton(R.string.no, deleteListener);
                dialog.setPositiveButton(R.string.yes, deleteListener);
                dialog.show(getFragmentManager(), "deleteDialog");
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private DialogInterface.OnClickListener deleteListener = new DeleteClickListener(this);


    /**
     * This listener is handed to the loader as its callback and to ReloadRunnable's adapter, so
     * checkbox taps on rows reach CompletedRowClickListener.
     */
    TaskCheckboxListener rowListener = new CompletedRowClickListener(this);

    // Creates the loader of the completed tasks.
    @Override
    public android.support.v4.content.Loader<LoaderResult<TaskCompletedAdapter>> onCreateLoader(int i, Bundle bundle) {
        return createLoader(i, bundle);
    }

    public CompletedTasksLoader createLoader(int i, Bundle bundle) {
        // Hiding the list while loading also hides the empty view, through the override of
        // setListShown.
        setListShown(false);

        CompletedTasksLoader loader = new CompletedTasksLoader(getMainActivity());

        loader.setSharedListId(taskListId);
        loader.setCallback(rowListener);
        return loader;
    }

    // Called when the loader has finished loading.
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<LoaderResult<TaskCompletedAdapter>> cpsLoader, LoaderResult<TaskCompletedAdapter> taskResult) {
        // On failure the error is only logged and any previous adapter stays in place, so the
        // empty-view check below still reflects that adapter.
        if (taskResult.getException() == null) {
            adapter = taskResult.getData();
            listView.setAdapter(adapter);
        } else {
            Log.e("LOADER", "onLoadFinished - Exception", taskResult.getException());
        }
        setListShown(true);
        if (adapter != null && adapter.getCount() > 0)
            hideEmptyView();
        else
            showEmptyView();
        Log.i("LOADER", "onLoadFinished");

    }

    // Called when the loader is reset.
    @Override
    public void onLoaderReset(android.support.v4.content.Loader<LoaderResult<TaskCompletedAdapter>> cpsLoader) {
        // Drops the adapter of the list.
        listView.setAdapter(null);
        Log.i("LOADER", "onLoaderReset");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Choose what to do based on the request code
        switch (requestCode) {

            case 0:
                // Request code 0 comes from CompletedTapListener. Only RESULT_OK triggers a reload
                // and a drawer refresh; any other result leaves the list unchanged.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        getLoaderManager().restartLoader(0, null, CompletedTasksFragment.this);
                        getMainActivity().refreshDrawerFragment();
                        break;
                }
                break;
        }
    }

    // Shows or hides the list; hiding it also hides the empty view.
    @Override
    public void setListShown(boolean shown) {
        super.setListShown(shown);
        if (!shown)
            emptyView.setVisibility(View.GONE);
    }

    public void setContentMenuType(ContentMenuType contentMenuType) {
        this.contentMenuType = contentMenuType;
    }

    public void setTaskListId(Integer taskListId) {
        this.taskListId = taskListId;
    }

    /**
     * Field initializers run at construction, so these listeners hold this fragment before any
     * view exists.
     */
    private TaskRowSelectListener tapListener = new CompletedTapListener(this);
    private TaskSwipeController swipeListener = new CompletedSwipeListener(this);

    public boolean isNotSwiping() {
        return notSwiping;
    }

    /**
     * Acts only when the list reports it is not in swipe mode. onContentChanged makes loader 0
     * load again, and the delete item's visibility is recomputed.
     */
    public void endSwipe() {
        if (listView != null && listView.isNotInSwipeMode()) {
            android.support.v4.content.Loader loader = getLoaderManager().getLoader(0);
            loader.onContentChanged();
            listView.setSwipeMode(false);
            updateMenu();
        }
    }

    final void postReload() {
        // The no-argument Handler binds to the calling thread's looper, so this must be called on
        // a thread that has one, such as the UI thread. The post lets ReloadRunnable run after the
        // current callback finishes.
        Handler handler = new Handler();
        Runnable r = new ReloadRunnable(this);
        handler.post(r);

    }

    final void showEmptyView() {
        // The check avoids restarting the fade when the view is already visible; FadeInListener2
        // makes the view visible as the fade starts.
        if (emptyView.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getMainActivity(), R.anim.fade_in);
            animation.setAnimationListener(new FadeInListener2(this));
            emptyView.startAnimation(animation);
        }
    }

    final void hideEmptyView() {
        // In the same way, no fade-out runs when the view is already gone.
        if (emptyView.getVisibility() != View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getMainActivity(), R.anim.fade_out);
            animation.setAnimationListener(new FadeOutListener(this));
            emptyView.startAnimation(animation);
        }
    }

    final MainActivity getMainActivity() {
        // The cast assumes the host is a MainActivity; getActivity returns null once the fragment
        // is detached.
        return (MainActivity) getActivity();
    }

}
