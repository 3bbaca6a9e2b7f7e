/*
 * Describes one column (its name, SQLite type and primary-key flag) and turns it into a column
 * definition for CREATE TABLE.
 */
package com.zennolor.avc.diga.musicstreaming.queue;

public class DatabaseIndexData {

	private String mKey;
	private Sqlite3DataType mType;
	private boolean mIsPrimary;

	public DatabaseIndexData(String key, Sqlite3DataType type, boolean isPrimary) {
		mKey = key;
		mIsPrimary = isPrimary;
		mType = type;
	}

	public String getKey() {
		return mKey;
	}

	public Sqlite3DataType getType() {
		return mType;
	}

	public String makeCommand() {
		// The output always ends in a space, e.g. "_id <type> PRIMARY KEY ".
		String command = mKey + " " + mType.getString() + " ";
		if (mIsPrimary) {
			command += "PRIMARY KEY ";
		}
		return command;
	}
}
