/*
 * Shows the menu of personal or shared task lists and handles selecting, adding, renaming,
 * deleting and reordering them. The menu type comes from the arguments or the saved state, and
 * loader 0 builds the adapter from it. Each change writes to the list repository, marks the record
 * unsynchronized and calls onContentChanged on loader 0, so onLoadFinished rebuilds the rows. The
 * listener classes in the package read its package-private fields, and the name dialog reports
 * back through ListEditCallbacks. The list view is disabled while a name dialog is open and
 * enabled again when a load finishes or the dialog is cancelled.
 */
package com.fendeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.loader.LoaderResult;
import com.valrovel.loader.ListData;
import com.valrovel.loader.SharedListsLoader;
import com.valrovel.adapter.EditListener;
import com.valrovel.adapter.TaskListEditAdapter;
import com.valrovel.helpers.ActivityTracker;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.ProgressController;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.helpers.TaskHelper;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.valrovel.items.ContentMenuItem;
import com.valrovel.repository.ListInvitationStore;
import com.valrovel.repository.ListMemberStore;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.valrovel.model.ListMember;
import com.valrovel.model.SharedList;
import com.valrovel.model.User;
import com.valrovel.view.CheckableLinearLayout;
import com.valrovel.view.RowActionListener;
import com.valrovel.view.TaskDragMoveListener;
import com.valrovel.view.TaskListCustomListView;
import com.valrovel.view.TaskRowLongPressListener;
import com.valrovel.view.TaskRowSelectListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.inject.Inject;

import roboguice.fragment.RoboListFragment;

public class TaskListFragment3 extends RoboListFragment
        implements LoaderManager.LoaderCallbacks<LoaderResult<ListData>>, EditListener, ListEditCallbacks {

    /**
     * Replaced on each successful load. It is null until the first one, which
     * highlightSelectedList and onLoadFinished check for.
     */
    TaskListEditAdapter<ContentMenuItem> adapter;

    TaskListCustomListView listView;

    View emptyView;

    private ImageButton addButton;

    private LinearLayout backLayout;

    private ImageView backImage;

    /**
     * The host activity, cast in onAttach; attaching to an activity that does not implement
     * ContentMenuListener throws ClassCastException.
     */
    ContentMenuListener callbacks;

    /**
     * Chooses between personal and shared lists for the label, the loader, the plan limit and new
     * lists; it is read from the "contentMenuType" key in restoreState.
     */
    ContentMenuType contentType;

    /**
     * Id of the highlighted list, compared with ContentMenuItem.getOrder(); null means no row is
     * checked.
     */
    Integer selectedListId;

    @Inject
    private ProgressController mWidgetHelper;
    @Inject ActivityTracker mActivityHelper;
    @Inject TaskHelper mTaskHelper;
    @Inject SyncHelper mSynchronizeHelper;
    @Inject UserStore mUserRepository;
    @Inject
    private SharedTaskStore mTaskRepository;
    @Inject
    SharedListStore mTaskListRepository;
    @Inject
    private ListMemberStore mListMemberRepository;
    @Inject
    private ListInvitationStore mListInvitationRepository;

    /**
     * Each handler is created once per fragment with this fragment as owner and attached to the
     * views in onCreateView.
     */
    private TaskRowSelectListener singleTapListener = new ListSingleTapHandler(this);

    private RowActionListener doubleTapListener = new ListDoubleTapHandler(this);

    private TaskRowLongPressListener longPressListener = new ListLongPressHandler(this);

    private TaskDragMoveListener dropListener = new ListDropHandler(this);

    private View.OnClickListener addClickListener = new AddListClickListener(this);

    private View.OnClickListener backClickListener = new BackClickListener(this);

    // Puts the ListFragment's own container, without its default list, into the custom layout
    private View inflateListLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup listFragmentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // The default ListView is detached, so the android.R.id.list lookup in onCreateView finds
        // the custom list view from fragment_task_list instead.
        ListView originalListView = (ListView) listFragmentView.findViewById(android.R.id.list);
        ((ViewGroup) originalListView.getParent()).removeView(originalListView);
        View fragmentView = inflater.inflate(R.layout.fragment_task_list, container, false);
        FrameLayout replacement = (FrameLayout) fragmentView.findViewById(R.id.list_fragment_replacement);
        replacement.addView(listFragmentView);
        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callbacks = (ContentMenuListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflateListLayout(inflater, container, savedInstanceState);

        // Saved state wins over arguments. Both use the keys written in onSaveInstanceState, so a
        // caller passes "contentMenuType" and, optionally, "taskListId" in the arguments.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);

        TextView txtListLabel = (TextView) v.findViewById(R.id.txt_list_label);
        if (contentType == ContentMenuType.LIST)
            txtListLabel.setText(R.string.list_label);
        if (contentType == ContentMenuType.SHARED)
            txtListLabel.setText(R.string.shared_list_label);

        addButton = (ImageButton) v.findViewById(R.id.task_list_add);
        addButton.setOnClickListener(addClickListener);

        backLayout = (LinearLayout) v.findViewById(R.id.ll_menu_back);
        backLayout.setOnClickListener(backClickListener);

        backImage = (ImageView) v.findViewById(R.id.img_menu_back);
        Animation growAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_center);
        backImage.setAnimation(growAnimation);

        listView = (TaskListCustomListView) v.findViewById(android.R.id.list);
        listView.setLongClickable(true);
        listView.setSingleTapListener(singleTapListener);
        listView.setDoubleTapListener(doubleTapListener);
        listView.setLongPressListener(longPressListener);
        listView.setDropListener(dropListener);

        // A non-selectable footer built from the list row layout is added after the rows.
        final View filler = inflater.inflate(R.layout.row_task_list, null);
        listView.addFooterView(filler, null, false);

        emptyView = v.findViewById(R.id.custom_empty_view);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader discards any earlier loader 0, so each activity creation starts a fresh
        // load with the current contentType.
        getLoaderManager().restartLoader(0, null, this);

        if (contentType == ContentMenuType.SHARED) {
            showFirstListPrompt();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null values are written; restoreState checks each key with containsKey, so a
        // missing key leaves the field unchanged.
        if (this.selectedListId != null) outState.putInt("taskListId", this.selectedListId);
        if (contentType != null) outState.putInt("contentMenuType", contentType.getValue());
    }

    /**
     * A null bundle changes nothing.
     */
    private void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("taskListId"))
                selectedListId = savedInstanceState.getInt("taskListId");

            if (savedInstanceState.containsKey("contentMenuType"))
                contentType = ContentMenuType.fromValue(savedInstanceState.getInt("contentMenuType"));
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        return createTaskListLoader(i, bundle);
    }

    /**
     * The id and bundle are not used. The loader copies the current contentType when it is created
     * and gets this fragment as its EditListener.
     */
    public SharedListsLoader createTaskListLoader(int id, Bundle bundle) {
        SharedListsLoader loader = new SharedListsLoader(getActivity());
        loader.setMenuType(contentType);
        loader.setListener(this);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult<ListData>> loader, LoaderResult<ListData> data) {

        if (data.getException() == null) {
            adapter = data.getData().getAdapter();

            // The scroll position is read before setAdapter and reapplied after it, so a reload
            // does not jump to the top. For example, index 3 with a first-child top of -12 puts
            // row 3 back 12 pixels above the top edge.
            final int index = listView.getFirstVisiblePosition();
            final View v = listView.getChildAt(0);
            final int top = (v == null) ? 0 : v.getTop();
            listView.setAdapter(adapter);
            listView.setSelectionFromTop(index, top);
        } else {
            // On failure the previous adapter stays in place, and the error is logged and sent to
            // Google Analytics as a non-fatal exception (the false argument).
            Log.e("valrovel", "onLoadFinished", data.getException());
            EasyTracker.getInstance(this.getActivity()).send(MapBuilder
                    .createException(ThreadExceptionParser.describeCurrentThread(data.getException()), false)
                    .build());
        }

        // These steps run after both outcomes: the list is shown, the selection is checked again,
        // the view that dialogs disabled is enabled, and the empty view is toggled.
        setListShown(true);

        highlightSelectedList();

        listView.setDisabled(false);

        // A null adapter, meaning no successful load yet, counts as empty.
        if (adapter == null || adapter.getCount() <= 0)
            showEmptyView();
        else
            hideEmptyView();
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult<ListData>> loader) {
        // Dropping the adapter from the view avoids showing rows after the loader's data is reset.
        listView.setAdapter(null);
    }

    public void setSelectedListId(Integer selectedListId) {
        this.selectedListId = selectedListId;
    }

    /**
     * Returns early when the view is already visible, so repeated empty loads do not restart the
     * fade; EmptyViewFadeInListener makes the view visible as the fade starts.
     */
    private void showEmptyView() {
        if (emptyView.getVisibility() == View.VISIBLE) return;

        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeIn.setAnimationListener(new EmptyViewFadeInListener(this));
        emptyView.startAnimation(fadeIn);
    }

    private void hideEmptyView() {
        // Only GONE skips the fade, so an INVISIBLE view still gets the fade-out animation.
        if (emptyView.getVisibility() == View.GONE) return;

        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeOut.setAnimationListener(new FadeOutListener(this));
        emptyView.startAnimation(fadeOut);
    }

    /**
     * Linear scan: the first row whose getOrder equals selectedListId is checked, and its label
     * becomes the activity title. With no match, the checked row and the title stay as they were.
     */
    final void highlightSelectedList() {
        if (selectedListId == null || adapter == null) return;

        for (int i = 0; i < adapter.getCount(); i++) {

            ContentMenuItem row = adapter.getList(i);
            // Rows that the adapter returns as null are skipped.
            if (row == null) continue;

            if (selectedListId.intValue() == row.getOrder()) {
                listView.setItemChecked(i, true);
                getActivity().setTitle(row.getLabel());
                return;
            }
        }
    }

    // Opens the new list dialog when there is no list yet
    private void showFirstListPrompt() {
        // The runnable goes to a Handler on the current thread's looper and runs 200 ms later.
        if (mTaskListRepository.countAll() == 0) {
            final Handler handler = new Handler();
            handler.postDelayed(new NewListDialogRunnable(this), 200);
        }
    }

    @Override
    public void onListCreated(final String listName) {
        // Null or empty names create nothing.
        if (listName == null || listName.length() == 0) return;

        User user = mUserRepository.getUser();

        SharedList list = new SharedList();
        list.setName(listName);
        list.setIsOwner(true);
        list.setIsSynchronize(false);
        list.setCreationDate(DateUtils.currentSecondUtc());
        list.setModificationDate(DateUtils.currentSecondUtc());
        list.setOwnerGuid(user.getUserGuid());
        list.setIsShared(contentType == ContentMenuType.SHARED);
        // The same formula ListDropHandler uses when a list is dropped with no row before it.
        list.setPosition(mTaskListRepository.sumProgress(list.getIsShared()) - 10.0 + mTaskHelper.getCompletionRate());
        mTaskListRepository.add(list);

        // A shared list also gets the creator as its owning member, with name, email and photo
        // copied from the stored user.
        if (contentType == ContentMenuType.SHARED) {
            ListMember member = new ListMember();
            member.setUserGuid(user.getUserGuid());
            member.setFirstName(user.getFirstName());
            member.setLastName(user.getLastName());
            member.setEmail(user.getEmail());
            member.setAvatarUrl(user.getPhotoUrl());
            member.setIsOwner(true);
            member.setSharedList(list);
            mListMemberRepository.add(member);
        }

        // selectedListId takes the list's id after add, so the reload checks the new row and the
        // activity is told to show it.
        selectedListId = list.getSharedListId();
        getLoaderManager().getLoader(0).onContentChanged();

        MainActivity activity = (MainActivity) getActivity();
        activity.closeDrawer();
        callbacks.onMenuItemSelected(contentType, selectedListId);
        mWidgetHelper.hideProgress();
        mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
    }

    @Override
    public void onListRenamed(final int position, String listName) {
        ContentMenuItem item = adapter.getList(position);
        Integer currentListId = item.getOrder();
        String previousListName = item.getLabel();

        // The adapter item is relabelled at once, so the row shows the new name before the reload
        // finishes; the item's getOrder value is the repository id.
        item.setLabel(listName);
        SharedList list = mTaskListRepository.findById(currentListId.intValue());
        list.setName(listName);
        list.setIsSynchronize(false);
        list.setModificationDate(DateUtils.currentSecondUtc());
        mTaskListRepository.update(list);

        getLoaderManager().getLoader(0).onContentChanged();

        MainActivity activity = (MainActivity) getActivity();
        // The title changes only while it still shows the old name.
        if (previousListName.equals(activity.getTitle())) activity.setTitle(listName);

        mWidgetHelper.hideProgress();
        mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
    }

    @Override
    public void onListDeleted(int position) {
        ContentMenuItem item = adapter.getList(position);
        SharedList list = mTaskListRepository.findById(item.getOrder());

        // A list the user does not own is left unchanged and nothing is reloaded, although the
        // confirmation listener still closes the dialog.
        if (!list.getIsOwner()) return;

        long currentSecond = DateUtils.currentSecondUtc();
        mTaskRepository.deleteById(list.getSharedListId().intValue());

        if (list.getIsShared()) {
            mListMemberRepository.deleteByListId(list.getSharedListId().intValue());
            mListInvitationRepository.deleteByListId(list.getSharedListId().intValue());
        }

        // The list record is not removed: it is marked deleted with a deletion date and flagged
        // unsynchronized, like the other edits.
        list.setDeletionDate(currentSecond);
        list.setIsSynchronize(false);
        list.setIsDeleted(true);
        list.setModificationDate(currentSecond);
        mTaskListRepository.update(list);

        // The deleted list was selected, so select a neighbour or fall back to another list
        if (selectedListId != null && item.getOrder() == selectedListId.intValue()) {
            ContentMenuItem nextItem;

            // Row 0 picks the row below it, and any other row picks the row above; for example,
            // deleting selected row 2 selects row 1. The adapter still holds the deleted row here,
            // because the reload comes later.
            if (position == 0) nextItem = adapter.getList(position + 1);
            else nextItem = adapter.getList(position - 1);

            if (nextItem != null) {
                selectedListId = nextItem.getOrder();
                callbacks.onMenuItemSelected(contentType, selectedListId);
            } else {
                // With no neighbour row, the list from findLatest is announced as a personal list
                // through onMenuItemChanged.
                SharedList latestList = mTaskListRepository.findLatest();
                callbacks.onMenuItemChanged(ContentMenuType.LIST, latestList.getSharedListId());
            }
        }

        getLoaderManager().getLoader(0).onContentChanged();
        mWidgetHelper.hideProgress();

        final MainActivity mainActivity = (MainActivity) getActivity();
        // A broadcast with this action and no extras is sent after each completed delete.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
        mainActivity.sendBroadcast(broadcastIntent);

        mSynchronizeHelper.enablePeriodicSync(mainActivity.getApplicationContext());
    }

    @Override
    public void onDialogCancelled() {
        // Undoes the disabling done when the dialog opened and checks the selected list's row
        // again.
        listView.setDisabled(false);
        highlightSelectedList();
    }

    @Override
    public void onEditClick(View view) {
        int position = listView.getPositionForView(view);

        // The adapter position becomes a child index by subtracting the first visible position;
        // for example, position 7 with first visible 5 is child 2. Rows that are off screen or not
        // checked are ignored, and a checked row opens the edit dialog as a double tap would.
        CheckableLinearLayout v = (CheckableLinearLayout) listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (v == null || !v.isChecked()) {
            return;
        }

        doubleTapListener.onRowAction(position, v);
    }

    public void reloadTaskLists() {
        getLoaderManager().getLoader(0).onContentChanged();
    }

    /**
     * False from the moment a name dialog opens until the next load finishes or the dialog is
     * cancelled.
     */
    public boolean isListEnabled() {
        return !listView.getIsDisabled();
    }

}
