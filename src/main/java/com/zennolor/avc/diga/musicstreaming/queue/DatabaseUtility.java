/*
 * Static helpers that open or create SQLite databases, drop and recreate tables from
 * DatabaseIndexData column lists, query the tables recorded in a DatabaseData, and delete a
 * database file together with its sidecar files. The DatabaseData returned by createDatabaseTable
 * or openDatabaseTable carries the connection for later calls until closeDatabaseTable closes it.
 * Column lists come from getIndexList, which fills a class's INDEX_LIST by reflection and feeds
 * both CREATE TABLE and insert strings.
 */
package com.zennolor.avc.diga.musicstreaming.queue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.util.List;

public class DatabaseUtility {

	private static final String TAG = DatabaseUtility.class.getSimpleName();

	/**
	 * Regex patterns, escaped where needed, for the characters that changeTableName strips; the
	 * last entry removes spaces.
	 */
	private static String[] NOT_TABLE_NAME_WORD = { "\\!", "\"", "\\#", "\\$",
			"\\%", "\\&", "'", "\\(", "\\)", "\\-", "\\=", "\\^", "\\~",
			"\\\\", "\\|", "\\[", "\\]", "\\{", "\\}", "\\`", "\\@", "\\+",
			"\\*", "\\;", "\\:", "\\,", "\\.", "\\<", "\\>", "\\?", " " };

	/**
	 * Opens or creates the file, then replaces table 0 with the given columns; returns null on bad
	 * arguments, open failure or create failure, and closes the connection in the last case.
	 */
	public static DatabaseData createDatabaseTable(String dbPath,
			String tableName,
			List<DatabaseIndexData> listDatabaseIndexData) {
		if (dbPath == null || tableName == null || listDatabaseIndexData == null) {
			return null;
		}

		SQLiteDatabase database = null;
		try {
			database = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READWRITE
							| SQLiteDatabase.CREATE_IF_NECESSARY);
		} catch (Exception e) {
		}
		if (database == null) {
			return null;
		}
		boolean success = false;
		DatabaseData data = null;
		database.beginTransaction();
		try {
			data = new DatabaseData(database, tableName);
			// Dropping first means an existing table of that name, with its rows, is gone before
			// the new definition is applied.
			deleteDatabaseTableCommand(data, 0);
			success = createDatabaseTableCommand(data, 0,
					listDatabaseIndexData); // テーブル生成
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();
		}

		if (!success) {
			database.close();
			return null;
		}
		return data;
	}

	/**
	 * Without CREATE_IF_NECESSARY, a missing file makes openDatabase throw, so this returns null
	 * instead of creating a database.
	 */
	public static DatabaseData openDatabaseTable(String dbPath,
			String tableName, boolean readOnly) {
		if (dbPath == null || tableName == null) {
			return null;
		}

		SQLiteDatabase database = null;
		try {
			if (readOnly) {
				database = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.OPEN_READONLY);
			} else {
				database = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.OPEN_READWRITE);
			}
		} catch (Exception e) {
			return null;
		}
		if (database == null) {
			return null;
		}

		return new DatabaseData(database, tableName);
	}

	public static boolean addDatabaseTable(DatabaseData data, String tableName,
			List<DatabaseIndexData> listDatabaseIndexData, String selection) {
		if (data == null || data.getDatabase() == null || tableName == null
				|| listDatabaseIndexData == null || selection == null) {
			return false;
		}
		boolean success = false;
		// The count before adding is the index the new name will take; for example, with one table
		// recorded, the new one is table 1.
		int tableNo = data.getTableNum();
		data.addTableName(tableName, selection);
		SQLiteDatabase database = data.getDatabase();

		database.beginTransaction();
		try {
			deleteDatabaseTableCommand(data, tableNo);
			success = createDatabaseTableCommand(data, tableNo,
					listDatabaseIndexData); // テーブル生成
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();
		}
		if (!success) {
			// Undoes the bookkeeping so that the lists match the tables that were created.
			data.removeTableName(tableName, selection);
		}
		return success;
	}

	private static void deleteDatabaseTableCommand(DatabaseData data,
			int tableNo) {
		if (data == null || data.getDatabase() == null || tableNo < 0
				|| data.getTableNum() < tableNo) {
			return;
		}

		try {
			data.getDatabase().execSQL(
					"DROP TABLE IF EXISTS " + data.getTableName(tableNo));
		} catch (Exception e) {
			// Errors are only logged, so the caller goes on to the CREATE step.
			MyLog.d(false, TAG, "deleteDatabaseTableCommand : Error = "
					+ e.getMessage());
		}
	}

	/**
	 * データベースファイルを削除する
	 * 
	 * @return true if the database was successfully deleted.
	 */
	public static boolean deleteDatabaseFile(File file) {
		if (file == null) {
			throw new IllegalArgumentException("file must not be null");
		}

		// The result is true if any one of the files was deleted, not all of them.
		boolean deleted = false;
		deleted |= file.delete();
		deleted |= new File(file.getPath() + "-journal").delete();
		deleted |= new File(file.getPath() + "-shm").delete();
		deleted |= new File(file.getPath() + "-wal").delete();

		File dir = file.getParentFile();
		if (dir != null) {
			// Also removes master-journal files in the same directory whose names start with the
			// database name plus "-mj".
			final String prefix = file.getName() + "-mj";
			File[] files = dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File candidate) {
					return candidate.getName().startsWith(prefix);
				}
			});
			if (files != null) {
				for (File masterJournal : files) {
					deleted |= masterJournal.delete();
				}
			}
		}
		return deleted;
	}

	private static boolean createDatabaseTableCommand(DatabaseData data,
			int tableNo, List<DatabaseIndexData> listDatabaseIndexData) {
		if (data == null || data.getDatabase() == null || tableNo < 0
				|| data.getTableNum() <= tableNo || listDatabaseIndexData == null
				|| listDatabaseIndexData.size() <= 0) {
			return false;
		}
		StringBuilder tableCommand = new StringBuilder();
		boolean success = false;
		tableCommand.append("CREATE TABLE ");
		tableCommand.append(data.getTableName(tableNo));
		tableCommand.append(" ( ");
		int num = 0;

		for (DatabaseIndexData indexData : listDatabaseIndexData) {
			tableCommand.append(indexData.makeCommand());
			num++;
			// Adds a separator between columns and the closing parenthesis after the last one,
			// e.g. two columns give "CREATE TABLE t ( a <type> , b <type> ) ".
			if (num < listDatabaseIndexData.size()) {
				tableCommand.append(", ");
			} else {
				tableCommand.append(") ");
			}
		}
		MyLog.d(false, TAG,
				"makeTableCommand = " + tableCommand.toString());

		try {
			data.getDatabase().execSQL(tableCommand.toString());
			success = true;
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	public static boolean closeDatabaseTable(DatabaseData data) {
		if (data == null || data.getDatabase() == null) {
			return false;
		}
		// Closes the connection shared by every table in data, so that DatabaseData cannot be used
		// for queries afterward.
		data.getDatabase().close();
		return true;
	}

	public static Cursor getDatabaseAllData(DatabaseData data) {
		if (data == null || data.getDatabase() == null || data.getTableNum() == 0) {
			return null;
		}

		StringBuilder tableName = new StringBuilder();
		tableName.append(data.getTableName(0));
		// Table names are joined with commas into one FROM list, so all recorded tables are
		// queried together.
		for (int n = 1; n < data.getTableNum(); n++) {
			tableName.append(", ");
			tableName.append(data.getTableName(n));
		}
		StringBuilder selection = new StringBuilder();
		if (data.getSelectionList().size() > 0) {
			selection.append(data.getSelectionList().get(0));
			// Selections are joined with ", " and passed as the WHERE argument.
			for (int n = 1; n < data.getSelectionList().size(); n++) {
				selection.append(", ");
				selection.append(data.getSelectionList().get(n));
			}
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase database = data.getDatabase();
			if (selection.length() != 0) {
				cursor = database.query(tableName.toString(), null,
						selection.toString(), null, null, null, null);
			} else {
				cursor = database.query(tableName.toString(), null, null, null,
						null, null, null);
			}
		} catch (Exception e) {
			// On failure the error is logged and null is returned; a returned cursor is the
			// caller's to close.
			MyLog.d(false, TAG, "getDatabaseAllData : Error = " + e.getMessage());
		}
		
		return cursor;
	}

	public static String changeTableName(String tableName) {
		String str = tableName;
		for (String word : NOT_TABLE_NAME_WORD) {
			str = str.replaceAll(word, "");
		}
		// For example, "My List!" becomes "_MyList".
		return "_" + str;
	}

	public static String createPreCompileInsertString(String tableName,
			List<DatabaseIndexData> listDatabaseIndexData) {
		if (tableName == null || listDatabaseIndexData == null) {
			return null;
		}
		StringBuilder str = new StringBuilder();
		str.append("insert into ");
		str.append(tableName);
		str.append(" values(");
		// Adds one placeholder per column, e.g. three columns give "insert into t values(?,?,?);"
		// once the trailing comma is removed below.
		for (int n = 0; n < listDatabaseIndexData.size(); n++) {
			str.append("?,");
		}
		int lastIndex = str.lastIndexOf(",");
		if (lastIndex > 0) {
			str.deleteCharAt(lastIndex);
		}
		str.append(");");

		return str.toString();
	}

	@SuppressWarnings("unchecked")
	public static List<DatabaseIndexData> getIndexList(
			Class<? extends DatabaseBuilderBase> clazz) {
		try {
			// getField finds the class's own public INDEX_LIST before the interface's null one;
			// the method returns null when the list is null or reflection fails.
			List<DatabaseIndexData> listIndexData = (List<DatabaseIndexData>)clazz.getField(
					"INDEX_LIST").get(null);
			if (listIndexData == null) {
				return null;
			}
			// An empty list is filled in place from every public DatabaseIndexData field,
			// including the inherited ID, which is placed at index 0, so later calls return the
			// filled list unchanged.
			if (listIndexData.isEmpty()) {
				Field[] field = clazz.getFields();
				for (Field data : field) {
					if (data.getType().equals(DatabaseIndexData.class)) {
						// This is an identity comparison, because DatabaseIndexData does not
						// override equals.
						if (DatabaseBuilderBase.ID.equals(data.get(null))) {
							listIndexData.add(0, DatabaseBuilderBase.ID);
						} else {
							listIndexData.add((DatabaseIndexData) data
									.get(null));
						}
					}
				}
			}
			return listIndexData;
		} catch (Exception e) {
			MyLog.d(false, TAG,
					"getIndexList : Error = " + e.getMessage());
		}
		return null;
	}

	/**
	 * Maps null to an empty string so that it can be bound as text.
	 */
	public static String changeNoneFromNull(String str) {
		if (str == null) {
			return "";
		}
		return str;
	}
}
