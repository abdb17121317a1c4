/*
 * Opens and evolves the app's SQLite database through ORMLite, and hands out cached DAOs for its
 * eight entity types. On a fresh install, onCreate builds every table through createDatabase. On
 * an existing install, onUpgrade walks a chain of version-gated steps in ascending order: it adds
 * columns, rebuilds tables, copies old TaskList and Task rows into SharedList and SharedTask, and
 * finally adjusts stored preferences. The DAO getters serve outside callers and the upgrade
 * itself, so the 307 step relies on the four list and task tables already matching their entity
 * classes. The static context provider must be injected before construction, and the UserStore
 * field before an upgrade that reaches 307.
 */
package com.valrovel.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseIntArray;

import com.valrovel.infrastructure.IOCApplication;
import com.valrovel.repository.UserStore;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements IDatabaseHelper
{
	/**
	 * File name handed to the base helper; a different name opens a different file, which then
	 * goes through onCreate rather than onUpgrade.
	 */
	private static final String DATABASE_NAME = "EveryDay.db";
	/**
	 * Schema version handed to the base helper, which calls onUpgrade when the stored version is
	 * lower. The last gate in onUpgrade is oldVersion < 308, matching this value, so a new schema
	 * step needs both a larger number here and a new block at the end of onUpgrade.
	 */
	private static final int DATABASE_VERSION = 308;

	/**
	 * Resolved per instance with getClass, so a subclass logs under its own class name.
	 */
	private final String LOG_NAME = getClass().getName();
	
	/**
	 * Static so the no-argument constructor can reach a Context before any instance exists; the
	 * injector must have set it first, or the super call throws a NullPointerException.
	 */
	@Inject 
	protected static Provider<Context> contextProvider;
	/**
	 * Read only by the version 307 upgrade step, which stamps the current user's GUID as owner on
	 * every migrated list.
	 */
	@Inject protected UserStore mUserRepository;
	
	/**
	 * Each DAO field starts null, is filled by its getter on first use, and is reused after that.
	 */
	private Dao<TaskList, Integer> taskListDao;
	private Dao<Task, Integer> taskDao;
	private Dao<SharedList, Integer> sharedListDao;
	private Dao<SharedTask, Integer> sharedTaskDao;
	private Dao<ListMember, Integer> listMemberDao;
	private Dao<ListInvitation, Integer> listInvitationDao;
	private Dao<Notification, Integer> notificationDao;
	private Dao<User, Integer> userDao;
	
	/**
	 * Takes no arguments so the injector can build it; the context comes from the static provider,
	 * and the null cursor factory gives SQLite's default cursors.
	 */
	public DatabaseHelper() 
	{
		super(contextProvider.get(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The base helper calls this only when the database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) 
	{
		// Passes false, so a new install gets empty tables and fillData never runs from here.
		createDatabase(false);
	}
	
	/**
	 * Each block runs only when oldVersion is below its threshold, and the blocks run top to
	 * bottom, so steps accumulate. For example, a database at 284 runs the 285 block, then 286,
	 * 291, 292 and every later one through 308, while one at 307 runs only the preferences step.
	 * Failures are handled three ways: the earliest raw execSQL steps have no catch, so an
	 * android.database.SQLException leaves this method; the table-rebuild steps log and return,
	 * which skips every later step; the later column steps log and go on. newVersion is never
	 * read.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) 
	{
		if (oldVersion < 270)
		{
			// SQLite accepts type names such as LONG and BIT through its type-affinity rules, so
			// these columns are created as written.
			String query = "ALTER TABLE 'Task' ADD COLUMN SnoozeDate LONG;";
			db.execSQL(query);
		}
		
		if (oldVersion < 276)
		{
			String query = "UPDATE Task SET RepeatType = 0 WHERE RepeatType IS NULL;";
			db.execSQL(query);
		}
		
		if (oldVersion < 277)
		{
			// NOT NULL with DEFAULT 0 lets ALTER TABLE add the column to a table that already has
			// rows, and all existing rows read 0.
			String query = "ALTER TABLE 'Task' ADD COLUMN IsDueSet BIT NOT NULL DEFAULT 0;";
			db.execSQL(query);
			
			// Back-fills the new flag, so tasks that already carried a due date count as having
			// one set.
			query = "UPDATE 'Task' SET IsDueSet = 1 WHERE DueDate IS NOT NULL;";
			db.execSQL(query);
		}
		
		if (oldVersion < 278)
		{
			String query = "ALTER TABLE 'Task' ADD COLUMN IsMovedToCompleted BIT NOT NULL DEFAULT 0;";
			db.execSQL(query);
			
			// Trashed tasks are marked both completed and moved to completed; the subquery selects
			// the same rows that WHERE IsTrashed = 1 would.
			query = "UPDATE Task SET IsMovedToCompleted = 1, IsCompleted = 1 WHERE TaskId IN (SELECT TaskId FROM Task WHERE IsTrashed = 1);";
			db.execSQL(query);
		}
		
		if (oldVersion < 282)
		{
			String query = "ALTER TABLE 'Task' ADD COLUMN LocationName VARCHAR;";
			db.execSQL(query);

			query = "ALTER TABLE 'Task' ADD COLUMN LocationLatitude DOUBLE;";
			db.execSQL(query);

			query = "ALTER TABLE 'Task' ADD COLUMN LocationLongitude DOUBLE;";
			db.execSQL(query);

			query = "ALTER TABLE 'Task' ADD COLUMN LocationModificationDate LONG;";
			db.execSQL(query);
		}
		
		if (oldVersion < 283)
		{
			String query = "ALTER TABLE 'Task' ADD COLUMN IsLocationSet BIT NOT NULL DEFAULT 0;";
			db.execSQL(query);
			
			query = "ALTER TABLE 'Task' ADD COLUMN IsLocationNotified BIT NOT NULL DEFAULT 0;";
			db.execSQL(query);
			
			query = "ALTER TABLE 'Task' ADD COLUMN LocationNotificationType VARCHAR;";
			db.execSQL(query);
		}
		
		if (oldVersion < 285)
		{
			// Unlike the other new flags, this one defaults to 1, so every existing task starts
			// collapsed on the date list.
			String query = "ALTER TABLE 'Task' ADD COLUMN IsCollapsedOnDateList BIT NOT NULL DEFAULT 1;";
			db.execSQL(query);
		}
		
		if (oldVersion < 286)
		{
			try
			{
				// First creation of the shared tables; a failure here logs and returns, which
				// skips every later upgrade step.
				TableUtils.createTable(connectionSource, SharedList.class);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas tworzenia tabeli SharedList.", e);
				return;
			}
			
			try
			{
				TableUtils.createTable(connectionSource, SharedTask.class);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas tworzenia tabeli SharedTask.", e);
				return;
			}
		}
		
		if (oldVersion < 291)
		{
			try
			{
				// Each drop passes ignoreErrors true, so a table that does not exist yet raises no
				// exception. The three tables are then rebuilt empty, with the columns their
				// entity classes now declare, and any rows they held are gone.
				TableUtils.dropTable(connectionSource, ListMember.class, true);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas dropowania tabeli ListMember.", e);
				return;
			}
			
			try
			{
				TableUtils.dropTable(connectionSource, SharedTask.class, true);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas dropowania tabeli SharedTask.", e);
				return;
			}
			
			try
			{
				TableUtils.dropTable(connectionSource, SharedList.class, true);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas dropowania tabeli SharedList.", e);
				return;
			}

			// Recreated in the same order createDatabase uses: SharedList, then SharedTask, then
			// ListMember.
			try
			{
				TableUtils.createTable(connectionSource, SharedList.class);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas tworzenia tabeli SharedList.", e);
				return;
			}
			
			try
			{
				TableUtils.createTable(connectionSource, SharedTask.class);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas tworzenia tabeli SharedTask.", e);
				return;
			}
			
			try
			{
				TableUtils.createTable(connectionSource, ListMember.class);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas tworzenia tabeli ListMember.", e);
				return;
			}
		}
		
		if (oldVersion < 292)
		{
			try
			{
				// Adds the invitation and notification tables, which the 294 block drops and
				// rebuilds again.
				TableUtils.createTable(connectionSource, ListInvitation.class);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas tworzenia tabeli ListInvitation.", e);
				return;
			}
			
			try
			{
				TableUtils.createTable(connectionSource, Notification.class);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas tworzenia tabeli Notification.", e);
				return;
			}
		}
		
		if (oldVersion < 294)
		{
			try
			{
				// Same drop-and-recreate pattern as the 291 step; any stored notifications and
				// invitations are discarded.
				TableUtils.dropTable(connectionSource, Notification.class, true);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas dropowania tabeli Notification.", e);
				return;
			}
			
			try
			{
				TableUtils.dropTable(connectionSource, ListInvitation.class, true);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas dropowania tabeli ListInvitation.", e);
				return;
			}
			
			try
			{
				TableUtils.createTable(connectionSource, ListInvitation.class);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas tworzenia tabeli ListInvitation.", e);
				return;
			}
			
			try
			{
				TableUtils.createTable(connectionSource, Notification.class);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas tworzenia tabeli Notification.", e);
				return;
			}
		}
		
		if (oldVersion < 296)
		{
			try
			{
				// Unlike its neighbours, a failed drop here only logs and falls through, so the
				// createTable result decides whether this step returns.
				TableUtils.dropTable(connectionSource, User.class, true);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas tworzenia tabeli User.", e);
			}
			
			try
			{
				TableUtils.createTable(connectionSource, User.class);
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas tworzenia tabeli User.", e);
				return;
			}
		}
		
		if (oldVersion < 297)
		{
			try
			{
				// From here on, statements catch android.database.SQLException, the unchecked type
				// execSQL throws, rather than the java.sql.SQLException that TableUtils declares.
				// Each logged failure lets the upgrade continue.
				String query = "ALTER TABLE 'Task' ADD COLUMN LocationRadius DOUBLE;";
				db.execSQL(query);
			}
			catch (android.database.SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas modyfikowania tabeli Task.", e);
			}
		}
		
		if (oldVersion < 298)
		{
			try
			{
				String query = "ALTER TABLE 'Notification' ADD COLUMN SenderAvatar VARCHAR;";
				db.execSQL(query);
			}
			catch (android.database.SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas modyfikowania tabeli Notification.", e);
			}
		}
		
		if (oldVersion < 299)
		{
			try
			{
				String query = "ALTER TABLE 'User' ADD COLUMN IsPro BIT NOT NULL DEFAULT 0;";
				db.execSQL(query);
			}
			catch (android.database.SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas modyfikowania tabeli User.", e);
			}
		}
		
		if (oldVersion < 300)
		{
			try
			{
				String query = "ALTER TABLE 'User' ADD COLUMN PhotoShowStatus INTEGER NOT NULL DEFAULT 0;";
				db.execSQL(query);
			}
			catch (android.database.SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas modyfikowania tabeli User.", e);
			}
		}
		
		if (oldVersion < 301)
		{
			// The four statements each have their own try, so one failing does not stop the
			// others.
			try
			{
				String query = "ALTER TABLE 'Task' ADD COLUMN ExistOnServer BIT NOT NULL DEFAULT 0;";
				db.execSQL(query);
			}
			catch (android.database.SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas modyfikowania tabeli Task.", e);
			}
			
			try
			{
				String query = "UPDATE Task SET ExistOnServer = 1 WHERE TaskGuid = null;";
				db.execSQL(query);
			}
			catch (android.database.SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas modyfikowania tabeli Task.", e);
			}
			
			try
			{
				String query = "ALTER TABLE 'SharedTask' ADD COLUMN ExistOnServer BIT NOT NULL DEFAULT 0;";
				db.execSQL(query);
			}
			catch (android.database.SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas modyfikowania tabeli SharedTask.", e);
			}
			
			try
			{
				String query = "UPDATE SharedTask SET ExistOnServer = 1 WHERE TaskGuid = null;";
				db.execSQL(query);
			}
			catch (android.database.SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas modyfikowania tabeli SharedTask.", e);
			}
		}
		
		if (oldVersion < 307)
		{
			try
			{
				// Both columns share one try, so if the first ALTER fails the second is never
				// attempted.
				String query = "ALTER TABLE 'SharedList' ADD COLUMN IsInbox BIT NOT NULL DEFAULT 0;";
				db.execSQL(query);
				query = "ALTER TABLE 'SharedList' ADD COLUMN IsLeft BIT NOT NULL DEFAULT 0;";
				db.execSQL(query);
			}
			catch (android.database.SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas modyfikowania tabeli SharedTask.", e);
			}
			
			try
			{
				String query = "ALTER TABLE 'SharedList' ADD COLUMN IsShared BIT NOT NULL DEFAULT 0;";
				db.execSQL(query);
				
				// Runs before the copy loop below, so only SharedList rows that existed before
				// this step are marked shared; lists copied in from TaskList are written with
				// IsShared false.
				query = "UPDATE 'SharedList' SET IsShared = 1;";
				db.execSQL(query);
				
				query = "ALTER TABLE 'SharedTask' ADD COLUMN PersonalValuesId VARCHAR;";
				db.execSQL(query);
				
				query = "ALTER TABLE 'SharedTask' ADD COLUMN PersonalValuesModificationDate LONG;";
				db.execSQL(query);
			}
			catch (android.database.SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas modyfikowania tabeli SharedTask.", e);
			}
			
			// Copies every TaskList and its tasks into new SharedList and SharedTask rows owned by
			// the current user. The original TaskList and Task rows are left in place.
			User user = mUserRepository.getUser();
			List<TaskList> lists = new ArrayList<TaskList>();
			SparseIntArray sharedIdsByTaskId = new SparseIntArray();	//ID sharedTaska po localID taska
			try
			{
				// If the query fails, lists stays empty and the loop copies nothing.
				lists = getTaskListDao().queryForAll();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			
			for (TaskList taskList : lists)
			{
				SharedList sharedList = new SharedList();
				sharedList.setCreationDate(taskList.getModificationDate());
				sharedList.setDeletionDate(taskList.getDeletionDate());
				sharedList.setIsDeleted(taskList.getIsDeleted());
				// A list that cannot be edited is treated as the inbox.
				sharedList.setIsInbox(!taskList.getIsEditable());
				sharedList.setIsLastSyncId(false);
				sharedList.setIsOwner(true);
				sharedList.setIsShared(false);
				// Only non-inbox lists are forced unsynchronized; the inbox keeps whatever value
				// SharedList starts with.
				if (!sharedList.getIsInbox())
					sharedList.setIsSynchronize(false);
				sharedList.setModificationDate(taskList.getModificationDate());
				sharedList.setName(taskList.getName());
				// A null user from mUserRepository would throw a NullPointerException here and end
				// the upgrade.
				sharedList.setOwnerGuid(user.getUserGuid());
				sharedList.setPosition(taskList.getPosition());
				sharedList.setPositionModificationDate(taskList.getModificationDate());
				// The old list GUID is reused, so the shared copy keeps the identity the list had
				// before migration.
				sharedList.setSharedListGuid(taskList.getTaskListGuid());
				try
				{
					// A failed create is only printed; the loop still copies this list's tasks and
					// points them at this sharedList object.
					getSharedListDao().create(sharedList);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				
				List<Task> tasks = new ArrayList<Task>();
				try
				{
					QueryBuilder<Task, Integer> qBuilder = getTaskDao().queryBuilder();
					qBuilder.where().eq("TaskListId", taskList.getTaskListId());
					// Sorting by Depth first means each parent is copied before its children,
					// provided the parent's Depth is smaller than the child's. Its new id is then
					// already in sharedIdsByTaskId when a child looks it up. Within one depth,
					// rows keep their Position order.
					qBuilder.orderBy("Depth", true).orderBy("Position", true);
					PreparedQuery<Task> preparedQuery = qBuilder.prepare();
					tasks = getTaskDao().query(preparedQuery);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				
				for (Task task : tasks)
				{
					SharedTask sharedTask = new SharedTask();
					sharedTask.setAlertDate(task.getAlertDate());
					sharedTask.setCompletionDate(task.getCompletionDate());
					sharedTask.setCreationDate(task.getCreationDate());
					sharedTask.setDateModificationDate(task.getDateModificationDate());
					sharedTask.setDeletionDate(task.getDeletionDate());
					sharedTask.setDepth(task.getDepth());
					sharedTask.setDescription(task.getDescription());
					sharedTask.setDueDate(task.getDueDate());
					sharedTask.setExistOnServer(task.getExistOnServer());
					sharedTask.setIsAlertSet(task.getIsAlertSet());
					sharedTask.setIsCollapsed(task.getIsCollapsed());
					sharedTask.setIsCollapsedOnDateList(task.getIsCollapsedOnDateList());
					sharedTask.setIsCompleted(task.getIsCompleted());
					sharedTask.setIsDeleted(task.getIsDeleted());
					sharedTask.setIsDueSet(task.getIsDueSet());
					sharedTask.setIsLocationNotified(task.getIsLocationNotified());
					sharedTask.setIsLocationSet(task.getIsLocationSet());
					sharedTask.setIsMovedToCompleted(task.getIsMovedToCompleted());
					sharedTask.setIsNotified(task.getIsNotified());
					sharedTask.setIsSynchronize(task.getIsSynchronize());
					sharedTask.setLink(task.getLink());
					sharedTask.setLocationLatitude(task.getLocationLatitude());
					sharedTask.setLocationLongitude(task.getLocationLongitude());
					sharedTask.setLocationModificationDate(task.getLocationModificationDate());
					sharedTask.setLocationName(task.getLocationName());
					sharedTask.setLocationNotificationType(task.getLocationNotificationType());
					sharedTask.setLocationRadius(task.getLocationRadius());
					sharedTask.setModificationDate(task.getModificationDate());
					// The parent is looked up by its new SharedTask id, not the old Task id,
					// because the two tables number their rows independently.
					if (task.getParent() != null)
					{
						SharedTask parent = null;
						try
						{
							// SparseIntArray.get returns 0 for a key it has not seen, such as a
							// parent in another list or one whose create failed; that 0 is then
							// passed to queryForId.
							int parentId = sharedIdsByTaskId.get(task.getParent().getTaskId());
							parent = getSharedTaskDao().queryForId(parentId);
						}
						catch (SQLException e)
						{
							e.printStackTrace();
						}
						sharedTask.setParent(parent);
					}
					sharedTask.setPosition(task.getPosition());
					sharedTask.setPositionInDateList(task.getPositionInDateList());
					sharedTask.setPositionModificationDate(task.getPositionModificationDate());
					sharedTask.setRepeatType(task.getRepeatType());
					// Links each copied task to the SharedList built for its TaskList.
					sharedTask.setSharedList(sharedList);
					sharedTask.setSnoozeDate(task.getSnoozeDate());
					sharedTask.setTaskGuid(task.getTaskGuid());
					sharedTask.setTitle(task.getTitle());
					
					try
					{
						getSharedTaskDao().create(sharedTask);
					}
					catch (SQLException e)
					{
						e.printStackTrace();
					}
					
					// Maps the old Task id to the SharedTask id read after create, so deeper rows
					// can find this one as their parent. Example: if Task 12 is copied as
					// SharedTask 40, the array stores 12 → 40, and a child of Task 12 then loads
					// SharedTask 40.
					sharedIdsByTaskId.put(task.getTaskId(), sharedTask.getTaskId());
				}
			}
		}
		
		if (oldVersion < 308)
		{
			try 
			{
				// Reads preferences through the application context from IOCApplication, not
				// contextProvider.
				SharedPreferences prefs = IOCApplication.getAppContext().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
				Boolean isPro = prefs.getBoolean("IsPro", false);
				// Only Pro users get the widget switched on, and other users' preferences are left
				// as they were. commit writes synchronously, and its boolean result is ignored.
				if (isPro)
				{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("IsWidgetEnabled", true);
					editor.commit();
				}
			}
			catch (Exception e)
			{
				// Any exception from the preferences step is logged and the upgrade ends normally.
				Log.e(LOG_NAME, "Blad podczas modyfikowania SharedPreferences.", e);
			}
		}
	}

	/**
	 * Each DAO getter stores the ORMLite DAO in its field on the first call and returns that same
	 * instance afterwards. If getDao throws SQLException, the field stays null and the next call
	 * tries again.
	 */
	@Override
	public Dao<TaskList, Integer> getTaskListDao() throws SQLException
	{
		if (taskListDao == null)
			taskListDao = getDao(TaskList.class);
		return taskListDao;
	}
	
	/**
	 * Also used by the 307 upgrade step to query each list's tasks.
	 */
	@Override
	public Dao<Task, Integer> getTaskDao() throws SQLException
	{
		if (taskDao == null)
			taskDao = getDao(Task.class);
		return taskDao;
	}
	
	@Override
	public Dao<SharedList, Integer> getSharedListDao() throws SQLException
	{
		if (sharedListDao == null)
			sharedListDao = getDao(SharedList.class);
		return sharedListDao;
	}
	
	/**
	 * Also used by the 307 upgrade step to create the copies and to load parents by id.
	 */
	@Override
	public Dao<SharedTask, Integer> getSharedTaskDao() throws SQLException
	{
		if (sharedTaskDao == null)
			sharedTaskDao = getDao(SharedTask.class);
		return sharedTaskDao;
	}
	
	/**
	 * Not called anywhere else in this class.
	 */
	@Override
	public Dao<ListMember, Integer> getListMemberDao() throws SQLException
	{
		if (listMemberDao == null)
			listMemberDao = getDao(ListMember.class);
		return listMemberDao;
	}
	
	@Override
	public Dao<ListInvitation, Integer> getListInvitationDao() throws SQLException
	{
		if (listInvitationDao == null)
			listInvitationDao = getDao(ListInvitation.class);
		return listInvitationDao;
	}
	
	@Override
	public Dao<Notification, Integer> getNotificationDao() throws SQLException
	{
		if (notificationDao == null)
			notificationDao = getDao(Notification.class);
		return notificationDao;
	}
	
	@Override
	public Dao<User, Integer> getUserDao() throws SQLException
	{
		if (userDao == null)
			userDao = getDao(User.class);
		return userDao;
	}
	
	/**
	 * Creates all eight tables in a fixed order and stops at the first failure, so later tables
	 * stay uncreated and sample data is skipped. With includeSampleData true it then calls
	 * fillData. A SQLException from fillData is only logged, so rows inserted before the failure
	 * remain.
	 */
	protected void createDatabase(boolean includeSampleData)
	{
		try
		{
			TableUtils.createTable(connectionSource, TaskList.class);
		}
		catch (SQLException e)
		{
			Log.e(LOG_NAME, "Blad podczas tworzenia tabeli TaskList.", e);
			return;
		}
		
		try
		{
			TableUtils.createTable(connectionSource, Task.class);
		}
		catch (SQLException e)
		{
			Log.e(LOG_NAME, "Blad podczas tworzenia tabeli Task.", e);
			return;
		}
		
		try
		{
			TableUtils.createTable(connectionSource, SharedList.class);
		}
		catch (SQLException e)
		{
			Log.e(LOG_NAME, "Blad podczas tworzenia tabeli SharedList.", e);
			return;
		}
		
		try
		{
			TableUtils.createTable(connectionSource, SharedTask.class);
		}
		catch (SQLException e)
		{
			Log.e(LOG_NAME, "Blad podczas tworzenia tabeli SharedTask.", e);
			return;
		}
		
		try
		{
			TableUtils.createTable(connectionSource, ListMember.class);
		}
		catch (SQLException e)
		{
			Log.e(LOG_NAME, "Blad podczas tworzenia tabeli ListMember.", e);
			return;
		}
		
		try
		{
			TableUtils.createTable(connectionSource, ListInvitation.class);
		}
		catch (SQLException e)
		{
			Log.e(LOG_NAME, "Blad podczas tworzenia tabeli ListInvitation.", e);
			return;
		}
		
		try
		{
			TableUtils.createTable(connectionSource, Notification.class);
		}
		catch (SQLException e)
		{
			Log.e(LOG_NAME, "Blad podczas tworzenia tabeli Notification.", e);
			return;
		}
		
		try
		{
			TableUtils.createTable(connectionSource, User.class);
		}
		catch (SQLException e)
		{
			Log.e(LOG_NAME, "Blad podczas tworzenia tabeli User.", e);
			return;
		}
		
		// onCreate passes false; within this class, only recreateDatabase can pass true.
		if (includeSampleData)
		{
			try
			{
				fillData();
			}
			catch (SQLException e)
			{
				Log.e(LOG_NAME, "Blad podczas wypelniania bazy danych.", e);
			}
		}
	}
	
	/**
	 * Drops TaskList, Task, SharedList and SharedTask, ignoring tables that do not exist, then
	 * calls createDatabase to build the full set again. ListMember, ListInvitation, Notification
	 * and User are not dropped here. A failed drop returns before anything is recreated.
	 */
	protected void recreateDatabase(boolean includeSampleData)
	{
		try
		{
			TableUtils.dropTable(connectionSource, TaskList.class, true);
		}
		catch (SQLException e)
		{
			Log.e(LOG_NAME, "Blad podczas dropowania tabeli TaskList", e);
			return;
		}
		
		try
		{
			TableUtils.dropTable(connectionSource, Task.class, true);
		}
		catch (SQLException e)
		{
			Log.e(LOG_NAME, "Blad podczas dropowania tabeli Task", e);
			return;
		}
		
		try
		{
			TableUtils.dropTable(connectionSource, SharedList.class, true);
		}
		catch (SQLException e)
		{
			Log.e(LOG_NAME, "Blad podczas dropowania tabeli SharedList.", e);
			return;
		}
		
		try
		{
			TableUtils.dropTable(connectionSource, SharedTask.class, true);
		}
		catch (SQLException e)
		{
			Log.e(LOG_NAME, "Blad podczas dropowania tabeli SharedTask.", e);
			return;
		}
		
		createDatabase(includeSampleData);
	}
	
	/**
	 * Inserts six sample lists at positions 0 to 5 and a small task tree in the first list. Each
	 * parent is created before its child, so every setParent receives an object whose row is
	 * already stored. Each Depth equals the task's number of ancestors: task1 has 0, task5 has 1,
	 * task6 has 2 and task2 has 3.
	 */
	protected void fillData() throws SQLException
	{
		Dao<TaskList, Integer> listDao = getTaskListDao();
		Dao<Task, Integer> taskDao = getTaskDao();
		
		//lista 1
		TaskList list = new TaskList();
		list.setName("Moja lista numer 1");
		list.setPosition(0);
		list.setColor("#ADDEA0");
		listDao.create(list);
		
		//lista 2
		TaskList list2 = new TaskList();
		list2.setName("Lista numer 2");
		list2.setPosition(1);
		list2.setColor("#FFC130");
		listDao.create(list2);
		
		//lista 3
		TaskList list3 = new TaskList();
		list3.setName("D\ufffduga nazwa listy, to jest lista numer 3");
		list3.setPosition(2);
		list3.setColor("#30DDFF");
		listDao.create(list3);
		
		//lista 4
		TaskList list4 = new TaskList();
		list4.setName("Lista 4");
		list4.setPosition(3);
		list4.setColor("");
		listDao.create(list4);
		
		//lista 5
		TaskList list5 = new TaskList();
		list5.setName("Lista 5");
		list5.setPosition(4);
		list5.setColor("");
		listDao.create(list5);
		
		//lista 6
		TaskList list6 = new TaskList();
		list6.setName("Lista 6");
		list6.setPosition(5);
		list6.setColor("");
		listDao.create(list6);
		
		//zadanie nr 1
		Task task1 = new Task();
		task1.setTitle("Task nr 1");
		// Position is a double and counts from 0.0 within each parent: task1 and task3 are 0.0 and
		// 1.0 among the roots, and task4 and task5 are 0.0 and 1.0 under task1.
		task1.setPosition(0.0);
		task1.setTaskList(list);
		task1.setIsDeleted(false);
		task1.setDepth(0);
		taskDao.create(task1);
		
		//zadanie nr 3
		Task task3 = new Task();
		task3.setTitle("Task nr 3");
		task3.setPosition(1.0);
		task3.setTaskList(list);
		task3.setIsDeleted(false);
		task3.setDepth(0);
		taskDao.create(task3);
		
		//zadanie nr 4
		Task task4 = new Task();
		task4.setTitle("Task nr 4");
		task4.setPosition(0.0);
		task4.setParent(task1);
		task4.setTaskList(list);
		task4.setIsDeleted(false);
		task4.setDepth(1);
		taskDao.create(task4);
		
		//zadanie nr 5
		Task task5 = new Task();
		task5.setTitle("Task nr 5");
		task5.setPosition(1.0);
		task5.setParent(task1);
		task5.setTaskList(list);
		task5.setIsDeleted(false);
		task5.setDepth(1);
		taskDao.create(task5);
		
		//zadanie nr 6
		Task task6 = new Task();
		task6.setTitle("Task nr 6");
		task6.setPosition(0.0);
		task6.setParent(task5);
		task6.setTaskList(list);
		task6.setIsDeleted(false);
		task6.setDepth(2);
		taskDao.create(task6);
		
		//zadanie nr 2
		Task task2 = new Task();
		// Created last because its parent, task6, must exist first; the chain is task1 → task5 →
		// task6 → task2, giving depth 3.
		task2.setTitle("Task nr 2");
		task2.setPosition(0.0);
		task2.setTaskList(list);
		task2.setParent(task6);
		task2.setDepth(3);
		task2.setIsDeleted(false);
		taskDao.create(task2);
	}
}
