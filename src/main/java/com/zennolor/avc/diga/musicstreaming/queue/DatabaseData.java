/*
 * Bundles an open SQLiteDatabase with the table names and selection strings that DatabaseUtility
 * builds queries from. The constructor's table sits at index 0 with no selection; each later
 * addTableName appends a name and a selection together, so selection i belongs to table i+1.
 */
package com.zennolor.avc.diga.musicstreaming.queue;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DatabaseData {

	private SQLiteDatabase mDatabase;
	private List<String> mTableNameList;
	private List<String> mSelectConditionList;

	public DatabaseData(SQLiteDatabase database, String tableName) {
		mDatabase = database;
		mTableNameList = new ArrayList<String>();
		mTableNameList.add(tableName);
		mSelectConditionList = new ArrayList<String>();
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	public void addTableName(String tableName, String selection) {
		if (tableName == null || selection == null) {
			// Both values are required so that the two lists stay aligned.
			return;
		}
		mTableNameList.add(tableName);
		mSelectConditionList.add(selection);
	}

	public void removeTableName(String tableName, String selection) {
		if (tableName != null) {
			// List.remove(Object) drops only the first entry equal by value, and each list is
			// searched independently.
			mTableNameList.remove(tableName);
		}
		if (selection != null) {
			mSelectConditionList.remove(selection);
		}
	}

	public String getTableName(int tableNo) {
		if (tableNo < 0 || tableNo >= mTableNameList.size()) {
			return null;
		}
		return mTableNameList.get(tableNo);
	}

	public List<String> getSelectionList() {
		return mSelectConditionList;
	}

	public List<String> getTableNameList() {
		return mTableNameList;
	}

	public int getTableNum() {
		return mTableNameList.size();
	}
}
