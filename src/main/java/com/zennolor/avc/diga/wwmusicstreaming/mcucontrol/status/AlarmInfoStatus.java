/*
 * Decodes the stored status message into five alarm records of seven one-byte unsigned fields
 * each. The static table maps a field name plus alarm index to a byte offset. Each getter checks
 * the index, builds the key, looks up its definition and reads it through the base class's
 * getValue. It then turns a missing value into -1 via intFromInteger. getAlarmInfoItem and
 * toString call every getter for all five alarms, so setData must run first or every value comes
 * back as -1.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.util.HashMap;

/************************************************************
 * アラームの情報を保持するクラス
 ************************************************************/
public class AlarmInfoStatus extends AllCommunicationStatus {
	
	/**
	 * フィールド定義一覧
	 */
	private static final HashMap<String,AllCommunicationStatus.FieldDefinitionItem> mItemTypeList = new HashMap<String,
		AllCommunicationStatus.FieldDefinitionItem>();
	
	static {
		// Alarm n's k-th field (k from 0 to 6) sits at byte 7n + k, so the table spans offsets 0
		// to 34 and a complete message needs at least 35 bytes. Keys are the shared field name
		// with the index appended, e.g. "alarmTimeHour" + "2" maps to offset 15. The map is static
		// and filled once at class load, and all instances read through it.
		mItemTypeList.put(FIELD_NAME_ALARM_ISENABLE + "0", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 0, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TIME_HOUR + "0", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 1, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TIME_MINUTE + "0", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 2, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_ENABLE_FLAG + "0", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 3, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_REPEAT + "0", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 4, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TONE + "0", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 5, 1));
		mItemTypeList.put(FIELD_NAME_ALARME_VOLUME + "0", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 6, 1));
		// Alarm 1 starts at byte 7, directly after alarm 0's volume byte at offset 6.
		mItemTypeList.put(FIELD_NAME_ALARM_ISENABLE + "1", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 7, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TIME_HOUR + "1", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 8, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TIME_MINUTE + "1", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 9, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_ENABLE_FLAG + "1", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 10, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_REPEAT + "1", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 11, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TONE + "1", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 12, 1));
		mItemTypeList.put(FIELD_NAME_ALARME_VOLUME + "1", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 13, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_ISENABLE + "2", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 14, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TIME_HOUR + "2", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 15, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TIME_MINUTE + "2", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 16, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_ENABLE_FLAG + "2", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 17, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_REPEAT + "2", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 18, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TONE + "2", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 19, 1));
		mItemTypeList.put(FIELD_NAME_ALARME_VOLUME + "2", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 20, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_ISENABLE + "3", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 21, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TIME_HOUR + "3", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 22, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TIME_MINUTE + "3", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 23, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_ENABLE_FLAG + "3", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 24, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_REPEAT + "3", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 25, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TONE + "3", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 26, 1));
		mItemTypeList.put(FIELD_NAME_ALARME_VOLUME + "3", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 27, 1));
		// Alarm 4 is the last block; its volume byte at offset 34 is the highest offset any getter
		// reads.
		mItemTypeList.put(FIELD_NAME_ALARM_ISENABLE + "4", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 28, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TIME_HOUR + "4", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 29, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TIME_MINUTE + "4", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 30, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_ENABLE_FLAG + "4", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 31, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_REPEAT + "4", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 32, 1));
		mItemTypeList.put(FIELD_NAME_ALARM_TONE + "4", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 33, 1));
		mItemTypeList.put(FIELD_NAME_ALARME_VOLUME + "4", new AllCommunicationStatus.FieldDefinitionItem(AllCommunicationStatus.FieldDefinitionItem.FIELD_TYPE_INT, 34, 1));
	}
	
	/**
	 * アラームの有効状態の取得
	 * @param inIndex(0～4)
	 * @return
	 * 		ALARM_OFF : 無効.
	 * 		ALARM_ON : 有効.
	 * 		結果無効の場合は -1 が返却されます.
	 */
	public int isAlarmEnable(int inIndex) {
		// An index outside 0 to 4 would build a key with no table entry, which also ends in -1
		// through getValue's null check; this guard returns -1 before the lookup.
		if(inIndex < 0 || 4 < inIndex) {
			return -1;
		}
		// Reads one unsigned byte, so a real result is 0 to 255 and -1 cannot be mistaken for
		// data. Example: index 3 maps to offset 21, and a 20-byte message makes getIntData return
		// null, giving -1. The cast cannot fail because an int field yields an Integer or null.
		return intFromInteger((Integer)getValue( 
			getData(), mItemTypeList.get(FIELD_NAME_ALARM_ISENABLE + "" + inIndex)));
	}
	
	/**
	 * アラーム時間(時)の取得
	 * @param inIndex(0～4)
	 * @return アラーム時間(時) : 結果無効の場合は -1 が返却されます.
	 */
	public int getAlarmHour(int inIndex) {
		// Same 0 to 4 range rule as the other per-alarm getters.
		if(inIndex < 0 || 4 < inIndex) {
			return -1;
		}
		// Offset is 7n + 1; e.g. index 2 reads byte 15, and a byte of 0x07 there returns 7.
		return intFromInteger((Integer)getValue( 
			getData(), mItemTypeList.get(FIELD_NAME_ALARM_TIME_HOUR + "" + inIndex)));
	}
	
	/**
	 * アラーム時間(分)の取得
	 * @param inIndex(0～4)
	 * @return アラーム時間(分) : 結果無効の場合は -1 が返却されます.
	 */
	public int getAlarmMinute(int inIndex) {
		if(inIndex < 0 || 4 < inIndex) {
			return -1;
		}
		// Offset is 7n + 2; e.g. index 0 reads byte 2.
		return intFromInteger((Integer)getValue( 
			getData(), mItemTypeList.get(FIELD_NAME_ALARM_TIME_MINUTE + "" + inIndex)));
	}
	
	/**
	 * アラーム有効フラグの取得
	 * @param inIndex(0～4)
	 * @return アラーム有効フラグ : 結果無効の場合は -1 が返却されます.
	 */
	public int getEnableFlag(int inIndex) {
		if(inIndex < 0 || 4 < inIndex) {
			return -1;
		}
		// Offset is 7n + 3, a separate byte from the one isAlarmEnable reads at 7n.
		return intFromInteger((Integer)getValue( 
			getData(), mItemTypeList.get(FIELD_NAME_ALARM_ENABLE_FLAG + "" + inIndex)));
	}
	
	/**
	 * 繰り返し設定の取得
	 * @param inIndex(0～4)
	 * @return 繰り返し設定 : 結果無効の場合は -1 が返却されます.
	 */
	public int getRepeat(int inIndex) {
		if(inIndex < 0 || 4 < inIndex) {
			return -1;
		}
		// Offset is 7n + 4; the raw byte is returned without interpretation.
		return intFromInteger((Integer)getValue(
			getData(), mItemTypeList.get(FIELD_NAME_ALARM_REPEAT + "" + inIndex)));
	}
	
	/**
	 * トーン設定の取得
	 * @param inIndex(0～4)
	 * @return トーン設定 : 結果無効の場合は -1 が返却されます.
	 */
	public int getTone(int inIndex) {
		if(inIndex < 0 || 4 < inIndex) {
			return -1;
		}
		// Offset is 7n + 5.
		return intFromInteger((Integer)getValue(
			getData(), mItemTypeList.get(FIELD_NAME_ALARM_TONE + "" + inIndex)));
	}
	
	/**
	 * ボリューム設定値情報の取得
	 * @param inIndex(0～4)
	 * @return ボリューム設定値情報 : 結果無効の場合は -1 が返却されます.
	 */
	public int getVolume(int inIndex) {
		if(inIndex < 0 || 4 < inIndex) {
			return -1;
		}
		// Offset is 7n + 6; the key uses the constant spelled FIELD_NAME_ALARME_VOLUME, matching
		// the table entries.
		return intFromInteger((Integer)getValue(
			getData(), mItemTypeList.get(FIELD_NAME_ALARME_VOLUME + "" + inIndex)));
	}
	
	/**
	 * アラーム情報を配列で取得します。
	 */
	public AlarmInfoItem[] getAlarmInfoItem() {
		// Always five entries, even with no data set; every field of every item is then -1.
		AlarmInfoItem[] dstAlarmInfo = new AlarmInfoItem[5];
		for(int i = 0 ; i < 5 ; i++ ) {
			// Each getter repeats the range check and a map lookup against the shared byte array,
			// so building the array costs seven lookups per alarm. The item receives its index
			// first.
			dstAlarmInfo[i] = new AlarmInfoItem(i, isAlarmEnable(i), getAlarmHour(i),
				getAlarmMinute(i), getEnableFlag(i), getRepeat(i), getTone(i), getVolume(i));
		}
		return dstAlarmInfo;
	}
	
	/**
	 * デバッグ用データ
	 */
	@Override
	public String toString() {
		// Overrides the base hex dump: toString() and the base toString(false) now give this field
		// listing, while toString(true) still gives hex.
		StringBuilder sb = new StringBuilder();
		for(int i = 0 ; i < 5 ; i++) {
			sb.append("[" + i + "]isAlarmEnable=`" + isAlarmEnable(i) + "`");
			sb.append(", [" + i + "]getAlarmHour=`" + getAlarmHour(i) + "`");
			sb.append(", [" + i + "]getAlarmMinute=`" + getAlarmMinute(i) + "`");
			sb.append(", [" + i + "]getEnableFlag=`" + getEnableFlag(i) + "`");
			sb.append(", [" + i + "]getRepeat=`" + getRepeat(i) + "`");
			sb.append(", [" + i + "]getTone=`" + getTone(i) + "`");
			sb.append(", [" + i + "]getVolume=`" + getVolume(i) + "`");
			// Separator only between alarms, so the text does not end with a comma.
			if(i != 4) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}
}
