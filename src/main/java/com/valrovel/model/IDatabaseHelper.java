/*
 * Declares the database helper contract: the two SQLite lifecycle callbacks and one DAO getter per
 * entity, each DAO keyed by an Integer id and each getter able to throw java.sql.SQLException.
 */
package com.valrovel.model;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public interface IDatabaseHelper
{
	void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);
	void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion);
	
	/**
	 * DatabaseHelper builds each DAO on its first call and returns the same one after that.
	 */
	Dao<TaskList, Integer> getTaskListDao() throws SQLException;
	Dao<Task, Integer> getTaskDao() throws SQLException;
	Dao<SharedList, Integer> getSharedListDao() throws SQLException;
	Dao<SharedTask, Integer> getSharedTaskDao() throws SQLException;
	Dao<ListMember, Integer> getListMemberDao() throws SQLException;
	Dao<ListInvitation, Integer> getListInvitationDao() throws SQLException;
	Dao<Notification, Integer> getNotificationDao() throws SQLException;
	Dao<User, Integer> getUserDao() throws SQLException;
}
