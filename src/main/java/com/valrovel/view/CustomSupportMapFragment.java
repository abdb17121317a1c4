/*
 * Wraps the map fragment's view in a MapTouchEventWrapper, so the wrapper sees touches before the
 * map does. The wrapper is what onCreateView hands to the layout, while getView returns the inner
 * map view. Callers can reach the wrapper through touchWrapper to set its swipe listener.
 */
package com.valrovel.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class CustomSupportMapFragment extends SupportMapFragment {

    public MapTouchEventWrapper touchWrapper;
    public View innerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        innerView = super.onCreateView(inflater, container, savedInstanceState);
        touchWrapper = new MapTouchEventWrapper(getActivity());
        // The map view becomes the wrapper's only child, so every touch on the map passes through
        // the wrapper's dispatchTouchEvent first.
        touchWrapper.addView(innerView);
        return touchWrapper;
    }

    @Override
    public View getView() {
        return innerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GoogleMap map = getMap();
        if( map != null ){
            map.getCameraPosition();
        }
    }
}
