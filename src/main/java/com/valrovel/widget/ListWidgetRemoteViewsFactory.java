/*
 * Feeds rows to a home-screen collection widget. onDataSetChanged reads the widget's own
 * SharedPreferences file to pick a content mode and list id, loads tasks from the stores and
 * converts them into TreeNode rows. getViewAt then builds one RemoteViews per row, as either a
 * section header or a task row with checkbox and row-click fill-in intents. prefs, contentMenuType
 * and rows are written by onDataSetChanged and read by getViewAt, so rendering relies on a data
 * load having happened first.
 */
package com.valrovel.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.fendeno.R;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.enumerator.WidgetListTheme;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class ListWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory{

	@Inject private Context mContext;
	@Inject private ModelConverter mConverter;
	/**
	 * Null until the first onDataSetChanged; getViewAt reads the theme from it.
	 */
	private SharedPreferences prefs;
	@Inject private SharedListStore mSharedListRepository;
	@Inject private SharedTaskStore mSharedTaskRepository;

	/**
	 * Chooses which data to load, how the date column is filled, and is sent back in every row's
	 * fill-in intents.
	 */
	private ContentMenuType contentMenuType;
	/**
	 * In DATES mode this holds a DatesListType value; in LIST and SHARED modes it holds a shared
	 * list id.
	 */
	private int widgetListId;

	private int appWidgetId;

	/**
	 * Appended to in place for TODAY and WEEK, but replaced wholesale by converter output for
	 * TOMORROW and list modes.
	 */
	private List<TreeNode> rows;

	public ListWidgetRemoteViewsFactory(Context context, Intent intent){
		// Injection runs first so the @Inject fields are filled before any other method uses them.
		RoboGuice.getInjector(context).injectMembers(this);

		// The widget id travels as the data URI's scheme-specific part; Integer.valueOf throws
		// NumberFormatException if that part is not a decimal integer.
		appWidgetId = Integer.valueOf(intent.getData().getSchemeSpecificPart());
		rows = new ArrayList<TreeNode>();
	}

	@Override
	public void onCreate() {}

	@Override
	public void onDestroy() {}

	@Override
	public int getCount() {
		return rows.size();
	}

	/**
	 * Picks a layout by theme, then binds the node at position either as a header or as a task
	 * row; when rows is empty or the entry is null the bare layout is returned unbound.
	 */
	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rowView = null;

		// Missing theme defaults to TRANSLUCENT; only WHITE selects the white layout, every other
		// value uses the standard one.
		int theme = prefs.getInt("theme", WidgetListTheme.TRANSLUCENT.getValue());

		if (WidgetListTheme.fromValue(theme) == WidgetListTheme.WHITE){
			rowView = new RemoteViews(mContext.getPackageName(),
									  R.layout.row_task_simple_white);
		}else{
			rowView = new RemoteViews(mContext.getPackageName(),
									  R.layout.row_task_simple);
		}

		if (rows.size() != 0){

			TreeNode node = rows.get(position);

			if (node != null){
				// Read-only nodes render as section headers, hiding the task content block.
				if (node.isReadOnly()){
					rowView.setViewVisibility(R.id.llHeader, View.VISIBLE);
					rowView.setViewVisibility(R.id.ll_row_task_simple_content, View.GONE);

					// Header rows hold both title parts separated by "|"
					int index = node.getName().indexOf("|");
					// The name must contain "|": with "Today|3" index is 5, giving "Today" and
					// "3"; without it indexOf returns -1 and substring(0, -1) throws.
					String rowTaskName = node.getName().substring(0, index);
					String taskPriority = node.getName().substring(index, node.getName().length()).replace("|", "");

					rowView.setTextViewText(R.id.txtHeaderFirstPart, rowTaskName);
					rowView.setTextViewText(R.id.txtHeaderSecPart, taskPriority);

					// The sign of order picks one of three colors: zero, negative and positive
					// each get their own.
					if (node.getOrder() == 0){
						rowView.setTextColor(R.id.txtHeaderFirstPart, Color.parseColor("#00aeef"));
						rowView.setTextColor(R.id.txtHeaderSecPart, Color.parseColor("#00aeef"));
					}else if (node.getOrder() < 0){
						rowView.setTextColor(R.id.txtHeaderFirstPart, Color.parseColor("#b94a48"));
						rowView.setTextColor(R.id.txtHeaderSecPart, Color.parseColor("#b94a48"));
					}else{
						rowView.setTextColor(R.id.txtHeaderFirstPart, Color.parseColor("#a0a0a0"));
						rowView.setTextColor(R.id.txtHeaderSecPart, Color.parseColor("#a0a0a0"));
					}
				}else{
					rowView.setViewVisibility(R.id.llHeader, View.GONE);
					rowView.setViewVisibility(R.id.ll_row_task_simple_content, View.VISIBLE);

					// Emptied before adding one margin view per level, so the indent matches the
					// level; level 2 adds two margin views, level 0 adds none.
					rowView.removeAllViews(R.id.ll_row_task_simple_margin);

					if (node.getLevel() > 0){
						for (int i = 0; i < node.getLevel(); i++){
							rowView.addView(R.id.ll_row_task_simple_margin,
									new RemoteViews(mContext.getPackageName(),
											R.layout.row_task_simple_margin));
						}
					}

					// Fill-in intents merge into the widget's click template; the two actions tell
					// a checkbox tap from a row tap, and both carry node.getPriority() under
					// "taskId".
					Intent fillInIntent = new Intent();
					fillInIntent.setAction("com.valrovel.widget.CHECKBOX_CHANGE");
					fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					fillInIntent.putExtra("contentMenuType", contentMenuType.getValue());
					fillInIntent.putExtra("taskId", node.getPriority());

					rowView.setOnClickFillInIntent(R.id.img_row_task_simple_checkbox, fillInIntent);

					fillInIntent = new Intent();
					fillInIntent.setAction("com.valrovel.widget.ROW_CLICK");

					fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					fillInIntent.putExtra("contentMenuType", contentMenuType.getValue());
					fillInIntent.putExtra("taskId", node.getPriority());

					rowView.setOnClickFillInIntent(R.id.ll_row_task_simple_container, fillInIntent);

					// isExpanded drives the checked box and strike-through; flags 0 clears
					// strike-through and anti-alias together.
					if (node.isExpanded()){
						rowView.setImageViewResource(R.id.img_row_task_simple_checkbox, R.drawable.ic_checkbox_checked);
						rowView.setInt(R.id.txt_row_task_simple_name, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
					}else{
						rowView.setImageViewResource(R.id.img_row_task_simple_checkbox, R.drawable.ic_checkbox);
						rowView.setInt(R.id.txt_row_task_simple_name, "setPaintFlags", 0);
					}

					rowView.setTextViewText(R.id.txt_row_task_simple_name, node.getName());

					rowView.setViewVisibility(R.id.txtTaskListName, View.GONE);
					
					// Default date color; DATES mode keeps it, and list modes override it only for
					// pinned rows that are not expanded.
					rowView.setTextColor(R.id.txtRowTaskDueDate, Color.parseColor("#a0a0a0"));
					// List modes show getCode() only for pinned nodes, DATES shows
					// getDescription() always; any other mode leaves the layout's default
					// visibility.
					if (contentMenuType == ContentMenuType.LIST || 
							contentMenuType == ContentMenuType.SHARED){
						if (node.isPinned()){
							rowView.setViewVisibility(R.id.txtRowTaskDueDate, View.VISIBLE);
							rowView.setTextViewText(R.id.txtRowTaskDueDate, node.getCode());

							if (node.isExpanded()){
								rowView.setTextColor(R.id.txtRowTaskDueDate, Color.parseColor("#a0a0a0"));
							}else{
								// Same sign rule as headers: zero, negative and positive order
								// each get a distinct color.
								if (node.getOrder() == 0){
									rowView.setTextColor(R.id.txtRowTaskDueDate, Color.parseColor("#00aeef"));
								}else if (node.getOrder() < 0){
									rowView.setTextColor(R.id.txtRowTaskDueDate, Color.parseColor("#b94a48"));
								}else{
									rowView.setTextColor(R.id.txtRowTaskDueDate, Color.parseColor("#a0a0a0"));
								}
							}
						}else{
							rowView.setViewVisibility(R.id.txtRowTaskDueDate, View.GONE);
						}
					}else if (contentMenuType == ContentMenuType.DATES){
						rowView.setViewVisibility(R.id.txtRowTaskDueDate, View.VISIBLE);
						rowView.setTextViewText(R.id.txtRowTaskDueDate, node.getDescription());
					}

					// Checked nodes show alert text from getPath() with an icon; expanded nodes
					// use the plain icon, others pick the today or overdue icon by the order sign.
					if (node.isChecked()){
						rowView.setViewVisibility(R.id.txtRowTaskAlert, View.VISIBLE);
						rowView.setViewVisibility(R.id.imgRowTaskSmallAlert, View.VISIBLE);
						rowView.setTextViewText(R.id.txtRowTaskAlert, node.getPath());

						if (node.isExpanded()){
							rowView.setTextColor(R.id.txtRowTaskAlert, Color.parseColor("#a0a0a0"));
							rowView.setImageViewResource(R.id.imgRowTaskSmallAlert, R.drawable.ic_small_alarm);
						}else{
							if (node.getOrder() == 0){
								rowView.setTextColor(R.id.txtRowTaskAlert, Color.parseColor("#00aeef"));
								rowView.setImageViewResource(R.id.imgRowTaskSmallAlert, R.drawable.ic_small_alarm_today);
							}else if (node.getOrder() < 0){
								rowView.setTextColor(R.id.txtRowTaskAlert, Color.parseColor("#b94a48"));
								rowView.setImageViewResource(R.id.imgRowTaskSmallAlert, R.drawable.ic_small_alarm_overdue);
							}else{
								rowView.setTextColor(R.id.txtRowTaskAlert, Color.parseColor("#a0a0a0"));
								rowView.setImageViewResource(R.id.imgRowTaskSmallAlert, R.drawable.ic_small_alarm);
							}
						}
					}else{
						rowView.setViewVisibility(R.id.txtRowTaskAlert, View.GONE);
						rowView.setViewVisibility(R.id.imgRowTaskSmallAlert, View.GONE);
					}

					// Each of these four flags toggles exactly one small indicator icon.
					if (node.isArchived()){
						rowView.setViewVisibility(R.id.imgRowTaskSmallNote, View.VISIBLE);
					}else{
						rowView.setViewVisibility(R.id.imgRowTaskSmallNote, View.GONE);
					}

					if (node.isDeleted()){
						rowView.setViewVisibility(R.id.imgRowTaskSmallRepeat, View.VISIBLE);
					}else{
						rowView.setViewVisibility(R.id.imgRowTaskSmallRepeat, View.GONE);
					}

					if (node.isStarred()){
						rowView.setViewVisibility(R.id.imgRowTaskSmallLocation, View.VISIBLE);
					}else{
						rowView.setViewVisibility(R.id.imgRowTaskSmallLocation, View.GONE);
					}

					if (node.isFavorite()){
						rowView.setViewVisibility(R.id.imgRowTaskSmallLink, View.VISIBLE);
					}else{
						rowView.setViewVisibility(R.id.imgRowTaskSmallLink, View.GONE);
					}
				}
			}
		}

		return rowView;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Null makes the widget host use its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Clears rows, reloads this widget's preferences, then rebuilds rows for the stored mode;
	 * DATES values other than TODAY, TOMORROW and WEEK leave rows empty.
	 */
	@Override
	public void onDataSetChanged() {
		List<SharedTask> taskList;

		rows.clear();

		// One preferences file per widget; widget 42 reads "widget_42".
		prefs = mContext.getSharedPreferences("widget_" + appWidgetId,
										  Context.MODE_PRIVATE);

		contentMenuType = ContentMenuType.LIST;
		// The contains checks keep the LIST and 0 defaults when keys are absent, instead of
		// decoding whatever getInt's fallback would map to.
		if (prefs.contains("contentMenuType")){
			contentMenuType = ContentMenuType.fromValue(prefs.getInt("contentMenuType", 0));
		}

		widgetListId = 0;
		if (prefs.contains("widgetListId")){
			widgetListId = prefs.getInt("widgetListId", 0);
		}

		if (contentMenuType == ContentMenuType.DATES){
			// In DATES mode the stored list id is decoded as a date range type.
			DatesListType datesListType = DatesListType.fromValue(widgetListId);
			Long fromDate = DateUtils.startMillisForType(datesListType);
			Long toDate = DateUtils.endMillisForType(datesListType);

			// Tasks are grouped by due date: a header is inserted whenever the due date changes.
			// Due dates d1, d1, d2 give header d1, t1, t2, header d2, t3. tempDate starts at 0L,
			// so the first task normally gets a header.
			if (datesListType == DatesListType.TODAY){
				Long tempDate = 0L;

				taskList = mSharedTaskRepository.findByUser(fromDate);

				for(SharedTask item : taskList){
					if (!tempDate.equals(item.getDueDate())){
						tempDate = item.getDueDate();
						TreeNode row = mConverter.findTaskItemById(tempDate);
						rows.add(row);
					}

					// Converting one task at a time keeps each task directly after its own header.
					List<SharedTask> innerList = new ArrayList<SharedTask>();
					innerList.add(item);
					rows.addAll(mConverter.convertTasksToRows(innerList));
				}

				// After the grouped tasks comes a header for fromDate followed by tasks from
				// findCompletedInRange over the day's range.
				TreeNode row = mConverter.findTaskItemById(fromDate);
				rows.add(row);

				taskList = mSharedTaskRepository.findCompletedInRange(fromDate, toDate);
				rows.addAll(mConverter.convertTasksToRows(taskList));

			}else if (datesListType == DatesListType.TOMORROW){
				taskList = mSharedTaskRepository.findCompletedInRange(fromDate, toDate);
				rows = mConverter.convertTasksToRows(taskList);
			}else if (datesListType == DatesListType.WEEK){
				// Same due-date grouping as TODAY, followed by seven day sections.
				Long tempDate = 0L;

				taskList = mSharedTaskRepository.findByUser(fromDate);

				for(SharedTask item : taskList){
					if (!tempDate.equals(item.getDueDate())){
						tempDate = item.getDueDate();
						TreeNode row = mConverter.findTaskItemById(tempDate);
						rows.add(row);
					}

					List<SharedTask> innerList = new ArrayList<SharedTask>();
					innerList.add(item);
					rows.addAll(mConverter.convertTasksToRows(innerList));
				}

				// For i from 0 to 6, adds a header for day i's start and the tasks found between
				// day i and day i+1.
				for (int i = 0; i < 7; i++){
					fromDate = DateUtils.dayStartOffsetMillis(i);
					toDate = DateUtils.dayStartOffsetMillis(i + 1);

					TreeNode row = mConverter.findTaskItemById(fromDate);
					rows.add(row);

					taskList = mSharedTaskRepository.findCompletedInRange(fromDate, toDate);
					rows.addAll(mConverter.convertTasksToRows(taskList));
				}
			}
		}else if ((contentMenuType == ContentMenuType.LIST) || (contentMenuType == ContentMenuType.SHARED)){
			
			// Fall back to another list when the stored one is gone
			SharedList sharedList = mSharedListRepository.findById(widgetListId);
			// The fallback id is only kept in memory, not written back to prefs, so the lookup
			// repeats on every refresh; findLatest must return a list or the next line throws.
			if (sharedList == null || (sharedList != null && sharedList.getIsDeleted())){
				SharedList newSharedList = mSharedListRepository.findLatest();
				widgetListId = newSharedList.getSharedListId();
			}
			
			taskList = mSharedTaskRepository.findByListId(widgetListId);
			// Rows are replaced with the converter's date-grouped list for the chosen list.
			rows = mConverter.convertTasksToDateRows(taskList);
		}
	}
	

}
