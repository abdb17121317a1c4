/*
 * Adapts a list of ViewState entries into member rows. Each entry is drawn in one of three ways: a
 * section title, a bare separator line, or a full member row. A full row has initials, bold name
 * text, an asynchronously loaded avatar, and either a leave or a delete button. Views are reused
 * through an ItemViewHolder stored in the row's tag. Clicks on the two buttons are forwarded to
 * the MemberActionListener. The public imageLoader is shared with the AvatarLoadTask instances
 * this adapter starts.
 */
package com.valrovel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendeno.R;
import com.valrovel.helpers.AvatarLoader;
import com.valrovel.items.ViewState;
import com.valrovel.items.ItemViewHolder;

import java.util.List;

public class MemberListAdapter<T> extends ArrayAdapter implements View.OnClickListener {

	private MemberActionListener listener;


	private List<ViewState> members;


	private LayoutInflater inflater;


	/**
	 * Public so AvatarLoadTask can read it.
	 */
	public AvatarLoader imageLoader;


	public MemberListAdapter(final Context context, final MemberActionListener listener, final List<ViewState> members) {
		super(context, R.layout.row_list_member, members);
		this.listener = listener;
		this.members = members;
		inflater = LayoutInflater.from(context);
		imageLoader = new AvatarLoader(context);
	}


	@Override
	public int getCount() {
		return members.size();
	}


	@Override
	public Object getItem(final int position) {
		return getMember(position);
	}


	public ViewState getMember(final int position) {
		return members.get(position);
	}


	@Override
	public long getItemId(final int position) {
		// The position itself is used as the id.
		return position;
	}


	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		ViewState member = getMember(position);
		ItemViewHolder holder;
		View row;

		// A new row has its views looked up once and kept in its tag; a reused row gets them back
		// from the tag.
		if (view == null) {
			row = inflater.inflate(R.layout.row_list_member, parent, false);

			holder = new ItemViewHolder();
			holder.separatorTitle = (TextView) row.findViewById(R.id.txt_row_list_member_separator_title);
			holder.dataLayout = (RelativeLayout) row.findViewById(R.id.rl_row_list_member_data);
			holder.avatar = (ImageView) row.findViewById(R.id.img_avatar);
			holder.avatarAlt = (TextView) row.findViewById(R.id.txt_avatar_alt);
			holder.infoTop = (TextView) row.findViewById(R.id.txt_row_list_user_info_top);
			holder.infoBottom = (TextView) row.findViewById(R.id.txt_row_list_user_info_bottom);
			holder.youLabel = (TextView) row.findViewById(R.id.txt_row_list_member_you);
			holder.leaveButton = (Button) row.findViewById(R.id.btn_row_list_member_leave);
			// This adapter handles both button clicks itself and sends them to the listener by
			// view id.
			holder.leaveButton.setOnClickListener(this);
			holder.deleteButton = (Button) row.findViewById(R.id.btn_row_list_member_delete);
			holder.deleteButton.setOnClickListener(this);
			holder.bottomSeparator = (View) row.findViewById(R.id.view_row_list_member_bottom_separator);
			row.setTag(holder);
		} else {
			row = view;
			holder = (ItemViewHolder) row.getTag();
		}

		// Each branch sets the visibility of the title, the data layout and the bottom separator,
		// so a reused row keeps nothing from its earlier entry.
		if (member.isVisible()) {
			holder.separatorTitle.setText(member.getLabel());
			holder.separatorTitle.setVisibility(View.VISIBLE);
			holder.dataLayout.setVisibility(View.GONE);
			holder.bottomSeparator.setVisibility(View.GONE);
		} else if (member.isEnabled()) {
			holder.bottomSeparator.setVisibility(View.VISIBLE);
			holder.dataLayout.setVisibility(View.GONE);
			holder.separatorTitle.setVisibility(View.GONE);
		} else {
			holder.separatorTitle.setVisibility(View.GONE);
			holder.dataLayout.setVisibility(View.VISIBLE);
			holder.bottomSeparator.setVisibility(View.GONE);

			// Buttons show only on checked, non-expanded entries. A pinned entry gets leave; all
			// others get delete.
			if (member.isExpanded() || !member.isChecked()) {
				holder.leaveButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
			} else {
				if (member.isPinned()) {
					holder.leaveButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.GONE);
				} else {
					holder.leaveButton.setVisibility(View.GONE);
					holder.deleteButton.setVisibility(View.VISIBLE);
				}
			}

			// Example: subtitle "anna" and summary "lee" give "AL". If both are missing or empty,
			// the first letter of the title is used, so that title must then be non-empty.
			String initial = "";
			if (member.getSubtitle() != null && !member.getSubtitle().isEmpty()) {
				initial += member.getSubtitle().substring(0, 1);
			}
			if (member.getSummary() != null && !member.getSummary().isEmpty()) {
				initial += member.getSummary().substring(0, 1);
			}
			if (initial.isEmpty()) {
				initial = member.getTitle().substring(0, 1);
			}
			holder.avatarAlt.setText(initial.toUpperCase());

			// A pinned entry loads the local user's avatar under a fixed key. Other entries load
			// from their footer value.
			if (member.isPinned()) {
				holder.youLabel.setVisibility(View.VISIBLE);
				AvatarLoadTask avatarLoadTask = new AvatarLoadTask(this, holder.avatar, holder.avatarAlt);
				avatarLoadTask.execute(new String[]{AvatarLoader.LOCAL_AVATAR_KEY}); // local user avatar
			} else {
				holder.youLabel.setVisibility(View.GONE);
				AvatarLoadTask avatarLoadTask = new AvatarLoadTask(this, holder.avatar, holder.avatarAlt);
				avatarLoadTask.execute(new String[]{member.getFooter()});
			}

			// Example: subtitle "Anna", summary "Lee", title "a@b" show "Anna Lee" in bold on top
			// and "a@b" below. With only a summary, the top line starts with a space. With
			// neither, the title moves to the top and the bottom line is hidden.
			String info1 = "";
			String info2 = "";
			if (member.getSubtitle() != null && !member.getSubtitle().isEmpty()) {
				info1 += member.getSubtitle();
			}
			if (member.getSummary() != null && !member.getSummary().isEmpty()) {
				info1 += " " + member.getSummary();
			}
			if (info1.isEmpty()) {
				info1 = member.getTitle();
			} else {
				info2 = member.getTitle();
			}

			if (!info1.isEmpty()) {
				Spannable str = new SpannableString(info1);
				str.setSpan(new StyleSpan(Typeface.BOLD), 0, info1.length(), 0);
				holder.infoTop.setText(str);
				holder.infoTop.setVisibility(View.VISIBLE);
			} else {
				holder.infoTop.setVisibility(View.GONE);
			}

			if (!info2.isEmpty()) {
				holder.infoBottom.setText(info2);
				holder.infoBottom.setVisibility(View.VISIBLE);
			} else {
				holder.infoBottom.setVisibility(View.GONE);
			}
		}

		return row;
	}


	@Override
	public void onClick(final View element) {
		// The clicked button view is passed on as is, and any other id is ignored.
		switch (element.getId()) {
			case R.id.btn_row_list_member_leave:
				listener.BtnLeaveClickListener(element);
				break;
			case R.id.btn_row_list_member_delete:
				listener.BtnDeleteClickListener(element);
				break;
			default:
				break;
		}
	}
}
