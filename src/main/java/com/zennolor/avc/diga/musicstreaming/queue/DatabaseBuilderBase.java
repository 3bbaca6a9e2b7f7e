/*
 * Shared constants for table-definition classes: a primary-key _id column and a null INDEX_LIST
 * that implementing classes redeclare.
 */
package com.zennolor.avc.diga.musicstreaming.queue;

import java.util.List;

public interface DatabaseBuilderBase {

	public static final int TABLE_NO = 0;

	public static final DatabaseIndexData ID = new DatabaseIndexData("_id",
			Sqlite3DataType.INT, true);

	public static final List<DatabaseIndexData> INDEX_LIST = null;

}
