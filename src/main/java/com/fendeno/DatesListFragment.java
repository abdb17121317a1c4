/*
 * Shows a list of dates from a loader inside a custom layout that has a back control and an
 * animated empty view. Loader 0 is restarted when the activity is created. On each result the
 * adapter is swapped in while the scroll position is kept, the row matching listType is checked
 * and its label becomes the activity title. The empty view then fades in or out according to the
 * item count. listType comes from saved state or the arguments and is saved again with the
 * instance.
 */
package com.fendeno;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valrovel.adapter.TaskListEditAdapter;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.loader.DatesLoader;
import com.valrovel.loader.ListData;
import com.valrovel.loader.LoaderResult;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.valrovel.items.ContentMenuItem;
import com.valrovel.view.TaskListCustomListView;
import com.valrovel.view.TaskRowSelectListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import roboguice.fragment.RoboListFragment;

public class DatesListFragment extends RoboListFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<LoaderResult<ListData>> {

	/**
	 * Looked up in the custom layout; its single taps go to rowSelectListener, and
	 * setDisabled(false) is applied after each load.
	 */
	private TaskListCustomListView listView;
	View emptyView;
	private LinearLayout backButtonLayout;
	private ImageView backImage;
	/**
	 * Null until a load succeeds; a later failed load leaves the previous adapter in place.
	 */
	TaskListEditAdapter<ContentMenuItem> adapter;
	/**
	 * Set in onAttach from the host activity.
	 */
	ContentMenuListener mainUiListener;
	DatesListType listType;
	
	// field listeners
	private TaskRowSelectListener rowSelectListener = new DatesRowSelectListener(this);
	private View.OnClickListener backClickListener = new BackClickListener(this);

    @Override
	public Loader onCreateLoader(int id, Bundle args) {
		return createDatesLoader(id, args);
	}

    /**
     * Removes the default ListView from the superclass layout and places the rest of that layout
     * inside the replacement frame. A later lookup of android.R.id.list can then find only a list
     * declared in fragment_dates_list.
     */
    private View createListLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get the list view using our super class
        ViewGroup listView = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        // remove from root layout so we can add it back into our header container
        ListView list = (ListView) listView.findViewById(android.R.id.list);
        ((ViewGroup)list.getParent()).removeView(list);
        // add our header
        View root = inflater.inflate(R.layout.fragment_dates_list, container, false);

        // add the list back in to the list view replacement layout
        FrameLayout listViewReplacement = (FrameLayout) root.findViewById(R.id.list_fragment_replacement);
        listViewReplacement.addView(listView);
        return root;
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
		// The host activity must implement ContentMenuListener, or this cast throws a
		// ClassCastException on attach.
		mainUiListener = (ContentMenuListener) activity;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = createListLayout(inflater, container, savedInstanceState);

		// Saved state comes first, and the arguments are the fallback on first creation. Without
		// the key, listType keeps any value set through setListType.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}
		if (savedInstanceState != null && savedInstanceState.containsKey("datesListType")) {
			listType = DatesListType.fromValue(savedInstanceState.getInt("datesListType"));
		}
		
		backButtonLayout = (LinearLayout) root.findViewById(R.id.ll_menu_back);
		backButtonLayout.setOnClickListener(backClickListener);
    	backImage = (ImageView) root.findViewById(R.id.img_menu_back);
    	// Starts the zoom_in_center animation on the back image.
    	backImage.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_center));

    	listView = (TaskListCustomListView) root.findViewById(android.R.id.list);
		listView.setSingleTapListener(rowSelectListener);
        emptyView = root.findViewById(R.id.custom_empty_view);

		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        // restartLoader replaces any existing loader with id 0, so every activity creation starts
        // a fresh load.
        getLoaderManager().restartLoader(0, null, this);
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		
		if (listType != null) {
			// Stored as its int value under the same key that onCreateView reads.
			outState.putInt("datesListType", listType.getValue());
		}
	}
	
	public DatesLoader createDatesLoader(int i, Bundle bundle) {
		return new DatesLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<LoaderResult<ListData>> loader, LoaderResult<ListData> result) {
		// On success the new adapter replaces the old one. On failure the exception is logged and
		// sent to analytics as non-fatal.
		if (result.getException() == null) {
			adapter = result.getData().getAdapter();
			// Save the state
			int index = listView.getFirstVisiblePosition(); // Index of topmost view in listview
			View v = listView.getChildAt(0);
			// offset is the top pixel of the first visible row. For example, row 5 shown with its
			// top at -20 gives setSelectionFromTop(5, -20), so the new data appears at the same
			// scroll spot.
			int offset = (v == null) ? 0 : v.getTop();
			// Set new data in adapter
			listView.setAdapter(adapter);
			// Restore state
			listView.setSelectionFromTop(index, offset);
		}
		else {
			Log.e("valrovel", "onLoadFinished", result.getException());
			EasyTracker.getInstance(getActivity()).send( MapBuilder.
				createException(ThreadExceptionParser.describeCurrentThread(result.getException()), // Context and description.
						false) // Set fatal flag to false.
				   .build()
			);
		}
		// This part runs whether or not the load failed: the list is shown and re-enabled, and the
		// empty view follows the adapter's count. A failed first load, which leaves no adapter,
		// therefore shows the empty view.
		setListShown(true);
		highlightSelectedDate();
        listView.setDisabled(false);
        if (adapter != null && adapter.getCount() > 0) {
            hideEmptyView();
        }
        else{
            showEmptyView();
        }
	}

	@Override
	public void onLoaderReset(Loader<LoaderResult<ListData>> loader) {
		// Detaches the adapter when the loader's data is no longer valid.
		listView.setAdapter(null);
	}
	
	public void setListType(DatesListType datesListType) {
		listType = datesListType;
	}

    private void showEmptyView() {
        // Animates only when the view is not already visible; FadeInListener makes the view
        // visible as the fade starts.
        if (emptyView.getVisibility() != View.VISIBLE){
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fadeInAnimation.setAnimationListener(new FadeInListener(this));
            emptyView.startAnimation(fadeInAnimation);
        }
    }
    
    private void hideEmptyView() {
        // Animates only when the view is not already GONE; FadeOutListener is given this fragment.
        if (emptyView.getVisibility() != View.GONE){
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fadeOutAnimation.setAnimationListener(new FadeOutListener(this));
            emptyView.startAnimation(fadeOutAnimation);
        }
    }

	final void highlightSelectedDate() {
		// Checks the first row whose order equals listType's value and puts that row's label in
		// the activity title; later matches are ignored. Null entries are skipped, and nothing
		// changes without a listType or an adapter.
		if (listType != null && adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				ContentMenuItem item = adapter.getList(i);
				if (item != null && listType.getValue() == item.getOrder()) {
					listView.setItemChecked(i, true);
					getActivity().setTitle(item.getLabel());
					break;
				}
			}
		}
	}

	public void reloadData() {
		// Needs loader 0 to exist, which onActivityCreated ensures; before that, getLoader returns
		// null. onContentChanged makes the loader load again.
		getLoaderManager().getLoader(0).onContentChanged();
	}
}
