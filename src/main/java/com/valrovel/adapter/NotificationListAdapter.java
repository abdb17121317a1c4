/*
 * Adapts Record notifications into rows. Each row has a background set by active state, a cleaned
 * title, a date line from the record's name, an initial, and an avatar loaded asynchronously.
 * Active invitations show accept and reject buttons; every other row shows a delete button. Row
 * views are kept in a CardViewHolder stored in the tag. The three button clicks go to the
 * NotificationActionListener by view id.
 */
package com.valrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendeno.R;
import com.valrovel.helpers.AvatarLoader;
import com.valrovel.enumerator.NotificationType;
import com.valrovel.items.Record;
import com.valrovel.items.CardViewHolder;

import java.util.List;

public class NotificationListAdapter<T> extends ArrayAdapter implements View.OnClickListener {

	private NotificationActionListener listener;


	private List<Record> notifications;


	private LayoutInflater inflater;


	/**
	 * Public so NotificationAvatarTask can read it.
	 */
	public AvatarLoader imageLoader;


	public NotificationListAdapter(final Context context, final NotificationActionListener listener, final List<Record> notifications) {
		super(context, R.layout.row_notification, notifications);
		this.listener = listener;
		this.notifications = notifications;
		inflater = LayoutInflater.from(context);
		imageLoader = new AvatarLoader(context);
	}


	@Override
	public int getCount() {
		return notifications.size();
	}


	@Override
	public Object getItem(final int position) {
		return getNotification(position);
	}


	public Record getNotification(final int position) {
		return notifications.get(position);
	}


	@Override
	public long getItemId(final int position) {
		return position;
	}


	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		Record notification = getNotification(position);
		View row;
		CardViewHolder holder;

		// Fresh rows look their views up once and store them in the tag; reused rows read them
		// back.
		if (view == null) {
			row = inflater.inflate(R.layout.row_notification, parent, false);

			holder = new CardViewHolder();
			holder.rowLayout = (RelativeLayout) row.findViewById(R.id.rl_row_notification);
			holder.avatar = (ImageView) row.findViewById(R.id.img_avatar);
			holder.avatarAlt = (TextView) row.findViewById(R.id.txt_avatar_alt);
			holder.title = (TextView) row.findViewById(R.id.txt_row_notification_title);
			holder.date = (TextView) row.findViewById(R.id.txt_row_notification_date);
			holder.actionButtons = (LinearLayout) row.findViewById(R.id.ll_row_notification_action_buttons);
			holder.acceptButton = (Button) row.findViewById(R.id.btn_row_notification_accept);
			holder.rejectButton = (Button) row.findViewById(R.id.btn_row_notification_reject);
			holder.deleteButton = (ImageButton) row.findViewById(R.id.img_btn_row_notification_delete);

			holder.acceptButton.setOnClickListener(this);
			holder.rejectButton.setOnClickListener(this);
			holder.deleteButton.setOnClickListener(this);

			row.setTag(holder);
		} else {
			row = view;
			holder = (CardViewHolder) row.getTag();
		}

		// Active rows are white and inactive rows light grey. Both cases set a color, so a reused
		// row never keeps the old one.
		if (notification.isActive()) {
			holder.rowLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		} else {
			holder.rowLayout.setBackgroundColor(getContext().getResources().getColor(R.color.light_grey));
		}

		// Only an active record whose rank equals the invitation value gets accept and reject. An
		// inactive invitation shows delete instead.
		if (notification.isActive() && notification.getRank() == NotificationType.INVITATION.getValue()) {
			holder.actionButtons.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			holder.actionButtons.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.VISIBLE);
		}

		String title = notification.getDescription();
		if (title != null) {
			// Each CR or LF becomes one space, so "a\r\nb" becomes "a  b" with two spaces.
			title = title.replaceAll("(\\r|\\n)", " ");
		}
		holder.title.setText(title);
		holder.date.setText(notification.getName());

		// The initial is empty when getDescription is null or empty.
		String initial = (title == null || title.isEmpty()) ? "" : notification.getDescription().substring(0, 1);
		holder.avatarAlt.setText(initial.toUpperCase());
		NotificationAvatarTask notificationAvatarTask = new NotificationAvatarTask(this, holder.avatar, holder.avatarAlt);
		// Rows with no avatar fall back to the initial set just above.
		notificationAvatarTask.execute(new String[]{notification.getLink()});

		return row;
	}


	@Override
	public void onClick(final View element) {
		// The button view is passed on unchanged, and unknown ids are ignored.
		switch (element.getId()) {
			case R.id.img_btn_row_notification_delete:
				listener.ImgBtnRemoveClickListener(element);
				break;
			case R.id.btn_row_notification_accept:
				listener.BtnAcceptClickListener(element);
				break;
			case R.id.btn_row_notification_reject:
				listener.BtnRejectClickListener(element);
				break;
			default:
				break;
		}
	}
}
