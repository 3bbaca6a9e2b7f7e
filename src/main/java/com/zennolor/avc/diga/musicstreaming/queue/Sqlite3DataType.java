/*
 * Maps each column data category to its SQLite type name, such as TEXT for STRING and BLOB for
 * NONE.
 */
package com.zennolor.avc.diga.musicstreaming.queue;

/**
 * テーブルカラム用データ型
 * 
 *
 */
public enum Sqlite3DataType {
	INT("INTEGER"),
	FLOAT("REAL"),
	STRING("TEXT"),
	NONE("BLOB"); // sqliteのデータがバイナリデータの時のtype

	private String mDataString;
	
	private Sqlite3DataType(String str) {
		mDataString = str;
	}
	
	public String getString() {
		return mDataString;
	}
}
