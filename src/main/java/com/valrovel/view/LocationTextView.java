package com.valrovel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendeno.R;
import com.valrovel.enumerator.LocationNotificationType;

/**
 * A compound view that shows a location name with an icon and a notification-type label, inflated
 * from its own layout. setLocation switches between two states. A non-empty name shows the pressed
 * icon and the label looked up from the given key. A null or empty name shows the plain icon and
 * hides the label. All three constructors inflate the layout first, so the child views exist
 * before any setLocation call.
 */
public class LocationTextView extends LinearLayout {

    private ImageView leftIcon;
    private TextView nameView;
    private TextView notificationTypeView;
    private int iconResId = R.drawable.ic_details_location;
    private int pressedIconResId = R.drawable.ic_details_location_pressed;

    public LocationTextView(Context context) {
        super(context);
        initViews(context);
    }

    public LocationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LocationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflates the layout and looks up its child views.
     */
    private void initViews(Context context) {
        LayoutInflater mInflater;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated children are added to this layout and the returned
        // view is this layout, so the lookups search its children.
        View view = mInflater.inflate(R.layout.view_location_textview, this, true);
        leftIcon = (ImageView) view.findViewById(R.id.img_drawable_left);
        nameView = (TextView) view.findViewById(R.id.txt_location_name);
        notificationTypeView = (TextView) view.findViewById(R.id.txt_location_notification_type);

    }

    public void setLocation( String name, String notificationType ){
        // The name is set even when null, which clears the text.
        nameView.setText( name );
        if( name != null && name.length() > 0 ){
            leftIcon.setImageResource( pressedIconResId );
            // The key is converted only when a name is present; in the empty case the
            // notificationType argument is never read.
            LocationNotificationType notificationModel = LocationNotificationType.fromKey(notificationType);
            String typeLabel = notificationModel.getLabel( getContext() );
            notificationTypeView.setText( typeLabel );
            // VISIBLE is restored here because the empty branch sets GONE.
            notificationTypeView.setVisibility( View.VISIBLE );
        } else {
            leftIcon.setImageResource( iconResId );
            notificationTypeView.setText( null );
            notificationTypeView.setVisibility( View.GONE );
        }
    }



}
