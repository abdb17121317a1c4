/*
 * Changes the state of shared tasks and persists each change through the task repository, stamping
 * the current UTC second and clearing the synchronize flag. Hierarchy operations recurse: each
 * task a repository query returns is updated and then used as the start of the same query, so
 * subtrees or parent chains are covered. Before a task is archived or completed, it is removed
 * from the injected task list view if that view holds it. Location-bound tasks have their geofence
 * removed on completion and re-added on restore.
 */
package com.valrovel.helpers;

import com.valrovel.geofence.GeofenceRemover;
import com.valrovel.geofence.GeofenceRequester;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.google.android.gms.location.Geofence;
import com.google.inject.Inject;

import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class TaskService implements TaskHelper {	
	
	@Inject
	private TaskListView mAlertHelper;
	
	@Inject
	private GeofenceRemover mGeofenceRemover;
	
	@Inject
	private GeofenceHelper mLocationHelper;
	
	@Inject
	private GeofenceRequester mGeofenceRequester;
	
	@Inject
	private SharedTaskStore mTaskRepository;
	
	@Inject
	private UserStore mUserRepository;
	
	@Override
	public SharedTask copyTask(SharedTask originalTask) {
		SharedList list = originalTask.getSharedList();
		TaskRepeatType repeatType = originalTask.getRepeatType();
		Long dueDate = originalTask.getDueDate();
		Long alertDate = originalTask.getAlertDate();
		double position = calculatePosition(originalTask, list);		
		Long newDueDate = calculateNextDate(dueDate, repeatType);
		Long newAlertDate = calculateNextDate(alertDate, repeatType);
		long currentDate = DateUtils.currentSecondUtc();
		
		SharedTask newTask = new SharedTask();
		newTask.setTaskGuid(UUID.randomUUID().toString());
		newTask.setPersonalValuesId(UUID.randomUUID().toString());			
		newTask.setParent(originalTask.getParent());			
		newTask.setIsCollapsed(originalTask.getIsCollapsed());
		newTask.setTitle(originalTask.getTitle());
		newTask.setDescription(originalTask.getDescription());
		newTask.setLink(originalTask.getLink());			
		newTask.setPosition(position);			
		newTask.setPositionModificationDate(currentDate);
		newTask.setDepth(originalTask.getDepth());			
		newTask.setCreationDate(currentDate);
		newTask.setModificationDate(currentDate);			
		// A missing date stays null after calculateNextDate, so the matching set flag becomes
		// false.
		newTask.setIsDueSet(newDueDate != null);
		newTask.setDueDate(newDueDate);
		newTask.setIsAlertSet(newAlertDate != null);
		newTask.setAlertDate(newAlertDate);
		
		newTask.setRepeatType(originalTask.getRepeatType());
		
		newTask.setDateModificationDate(currentDate);
		newTask.setPersonalValuesModificationDate(currentDate);
		
		newTask.setSharedList(list);
		mTaskRepository.add(newTask);

		return newTask;	
	}
	
	@Override
	public void archiveTask(SharedTask task) {
		// Only when the view holds the task, it is removed from the view and then selectTask is
		// called with the same id, in that order.
		if (mAlertHelper.containsTask(task)) {
			mAlertHelper.removeTask(task.getTaskId());					
			mAlertHelper.selectTask(task.getTaskId());
		}	
		
		long currentDate = DateUtils.currentSecondUtc();
		// Archiving detaches the task from its parent and marks it deleted, with the current
		// second as its deletion date.
		task.setParent(null);
		task.setDeletionDate(currentDate);
		
		task.setIsDeleted(true);
		task.setIsSynchronize(false);
		task.setModificationDate(currentDate);
		mTaskRepository.update6(task);
		
		// Each task the repository returns for this one is archived the same way, recursively.
		List<SharedTask> ancestors = mTaskRepository.findOverdueByListId(task);
		for (SharedTask s : ancestors) {
			archiveTask(s);
		}
	}

	@Override
	public int getPriorityScore(int list) {
		// Each task returned for the list id is marked deleted as in archiveTask, but without the
		// recursive step, and the count is returned; for example, three returned tasks give 3.
		List<SharedTask> array = mTaskRepository.findChildrenOf(list);
		
		long currentDate = DateUtils.currentSecondUtc();
		
		for (SharedTask s : array) {
			if (mAlertHelper.containsTask(s)) {
				mAlertHelper.removeTask(s.getTaskId());					
				mAlertHelper.selectTask(s.getTaskId());
			}	
			
			s.setParent(null);
			s.setDeletionDate(currentDate);

			s.setIsDeleted(true);
			s.setIsSynchronize(false);
			s.setModificationDate(currentDate);
			mTaskRepository.update6(s);
		}
		return array.size();
	}
	
	@Override
	public void resetTasks() {
		List<SharedTask> tasks = mTaskRepository.findAllSorted();
		
		for (SharedTask s : tasks) {
			completeTask(s);
		}
	}
	
	@Override
	public void completeTask(SharedTask task) {
		// Only the moved-to-completed flag is set here; the completed flag and the completion date
		// are left unchanged.
		if (mAlertHelper.containsTask(task)) {
			mAlertHelper.removeTask(task.getTaskId());
			mAlertHelper.selectTask(task.getTaskId());
		}
		
		long currentDate = DateUtils.currentSecondUtc();
		task.setIsSynchronize(false);
		task.setIsMovedToCompleted(true);
		task.setModificationDate(currentDate);
		mTaskRepository.update6(task);
	}
	
	@Override
	public void attachTaskToList(SharedTask parentTask, SharedList targetList, long modifiedDate) {
		// Each returned task moves to the target list one level deeper than the task it was found
		// from, and is then used to find the next level. For example, from a parent at depth 0,
		// found tasks get depth 1 and the tasks found from them get depth 2. All of them receive
		// the modifiedDate passed in.
		List<SharedTask> array = mTaskRepository.findSiblingsOf(parentTask);
		
		for (SharedTask t : array) {
			t.setSharedList(targetList);
			t.setModificationDate(modifiedDate);
			t.setDepth(parentTask.getDepth() + 1);
			t.setIsSynchronize(false);
			mTaskRepository.update6(t);
			
			attachTaskToList(t, targetList, modifiedDate);
		}
	}
	
	@Override
	public void updateCompletedTask(SharedTask task) {

		if (task == null) return;
		
		// The user's auto-move setting decides whether each task completed here is also flagged as
		// moved to completed.
		User user = mUserRepository.getUser();
		
		long currentDate = DateUtils.currentSecondUtc();
		List<SharedTask> array = mTaskRepository.findSiblingsOf(task);
		
		// Nothing changes when the repository returns null or an empty list.
		if (array == null || array.isEmpty()) return;
		
		for (SharedTask t : array) {
			t.setIsCompleted(true);
			t.setIsSynchronize(false);
			t.setModificationDate(currentDate);
			t.setCompletionDate(currentDate);
			if (user.getAutoMoveToCompleted()){
				t.setIsMovedToCompleted(true);
			}
			mTaskRepository.update6(t);
			if (t.getIsLocationSet()) {
				// Geofences are keyed by the string form of the task id, and setInProgress(false)
				// is called right before the removal.
				mGeofenceRemover.setInProgress(false);
				mGeofenceRemover.removeGeofence(t.getTaskId().toString());
			}
			mAlertHelper.selectTask(t.getTaskId());
			
			updateCompletedTask(t);
		}
	}
	
	@Override
	public void restoreTask(SharedTask task) {
		
		if (task == null) return;
		
		long currentDate = DateUtils.currentSecondUtc();
		// Restoring clears both completion flags and the completion date. For a location task it
		// also registers a new geofence built from the task.
		task.setIsMovedToCompleted(false);
		task.setIsCompleted(false);
		task.setIsSynchronize(false);
		task.setModificationDate(currentDate);
		task.setCompletionDate(null);
		mTaskRepository.update6(task);
		
		if (task.getIsLocationSet()) {
			Geofence fence = mLocationHelper.createGeofenceForTask(task);
			mGeofenceRequester.setInProgress(false);
			mGeofenceRequester.addGeofence(fence);
		}
		
		// Restore its parent as well
		SharedTask parent = task.getParent();
		if (parent != null) {
			// The parent is reloaded from the repository by id before it is restored. The chain
			// ends at a task with no parent, because restoreTask(null) returns at once.
			SharedTask first = mTaskRepository
				.findById(parent.getTaskId());
			restoreTask(first);
		}
		else {
			// parent is null on this branch, so this call returns immediately.
			restoreTask(parent);
		}
	}
	
	@Override
	public void updateTaskOrder(SharedTask taskToMove) {
		long currentDate = DateUtils.currentSecondUtc();
		// Every task returned for this one loses its completion flags and date, and the same is
		// then done for the tasks returned for it, recursively.
		List<SharedTask> array = mTaskRepository.findDescendantsOf(taskToMove);

		for (SharedTask t : array) {
			t.setIsMovedToCompleted(false);
			t.setIsCompleted(false);
			t.setCompletionDate(null);
			t.setModificationDate(currentDate);
			t.setIsSynchronize(false);
			mTaskRepository.update6(t);
			
			updateTaskOrder(t);
		}
	}
	
	private Long calculateNextDate(Long dateTime, TaskRepeatType repeatType) {
		
		// A null date is returned as null. Otherwise the repeat interval is added in the default
		// time zone and seconds and milliseconds are zeroed; for example, DAY applied to
		// 10:15:42.500 gives 10:15:00.000 on the next day.
		Long result = dateTime;
		if (dateTime != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dateTime);
			switch (repeatType) {
			case DAY:
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				break;
			case WEEK:
				// Adding one WEEK_OF_MONTH moves the date forward seven days.
				calendar.add(Calendar.WEEK_OF_MONTH, 1);
				break;
			case MONTH:
				calendar.add(Calendar.MONTH, 1);
				break;
			case QUARTER:
				calendar.add(Calendar.MONTH, 3);
				break;
			case YEAR:
				calendar.add(Calendar.YEAR, 1);
				break;
			// Any other repeat type adds nothing, so the date is only truncated to the minute.
			default:
				break;
			}
			
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			result = calendar.getTimeInMillis();
		}
		return result;
	}
	
	public double calculatePosition(SharedTask task, SharedList taskList) {
		SharedTask p = null;
		double position = task.getPosition();
		SharedTask parent = task.getParent();
		// The neighbour is looked up among the list's top-level tasks when the task has no parent,
		// and otherwise under the parent.
		if (parent == null) {
			p = mTaskRepository.findByListAndPosition(taskList.getSharedListId(), position);
		} else {
			p = mTaskRepository.findPreviousByPosition(parent.getTaskId(), position);
		}

		// The new position is a quarter of the way from the task toward its neighbour, so 100 and
		// 120 give 105. With no neighbour it is 10 above the task, so 100 gives 110. A tiny random
		// amount is then added in both cases.
		if (p == null)
			return position + 10 + getCompletionRate();
		return position
				+ ((p.getPosition() - position) / 4)
				+ getCompletionRate();
	}
	
	@Override
	public double getCompletionRate() {
		Random random = new Random();

		// Returns a value in [0.0000001, 0.000001), so two positions computed from the same inputs
		// almost never coincide.
		double min = 0.0000001, range = 0.0000009;
		return min + (range * random.nextDouble());
	}
}
