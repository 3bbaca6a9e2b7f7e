/*
 * Holds a private copy of a received status message and decodes fields from it using definitions
 * of type, byte offset and size. Subclasses supply those definitions as static tables keyed by the
 * field-name constants. getValue dispatches on the type: big-endian unsigned ints, UTF-8 strings
 * with NUL bytes turned into spaces, int or string arrays, and raw byte slices. Data that is too
 * short yields null, which intFromInteger turns into -1. The class also defines the protocol's
 * value constants and hex formatting helpers for logging.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/************************************************************
 * 全通信共通処理クラス。(上位クラス)
 ************************************************************/
public class AllCommunicationStatus implements IMcuControlValue {
	/**
	 * [内部クラス]フィールド定義クラス
	 */
	protected static class FieldDefinitionItem {
		/**
		 * フィールド種別
		 */
		public final static int FIELD_TYPE_INT = 0;
		/**
		 * These are the codes getValue switches on; any other code reaches its default branch and
		 * yields null.
		 */
		public final static int FIELD_TYPE_STRING = 1;
		public final static int FIELD_TYPE_INT_ARRAY = 2;
		public final static int FIELD_TYPE_BYTE_ARRAY = 3;
		public final static int FIELD_TYPE_STRING_ARRAY = 4;
		
		/**
		 * mPosition is a zero-based byte offset into the message. mSize is the byte count of one
		 * value, and for the array types also the stride between consecutive elements.
		 */
		private final int mFieldType;
		private final int mPosition;
		private final int mSize;
		
		/**
		 * All fields are final, so one static definition can serve every instance.
		 */
		public FieldDefinitionItem(int inFieldType, int inPosition, int inSize) {
			mFieldType = inFieldType;
			mPosition = inPosition;
			mSize = inSize;
		}
		
		public int getFieldType() {
			return mFieldType;
		}
		public int getPosition() {
			return mPosition;
		}
		public int getSize() {
			return mSize;
		}
	}
	
	/**
	 * フィールド名
	 */
	protected static final String FIELD_NAME_MEMORY_PRESET_NUMBER = "memoryPresetNumber";
	/**
	 * These names serve only as map keys in subclass definition tables, where a suffix may be
	 * appended (the alarm table adds "0" to "4"). Each name plus suffix must therefore stay unique
	 * within one table.
	 */
	protected static final String FIELD_NAME_PRESET_FREQUENCY = "Frequency";
	protected static final String FIELD_NAME_PRESET_RDS_PS = "RdsProgramServiceName";
	protected static final String FIELD_NAME_PRESET = "preset";
	protected static final String FIELD_NAME_PRESET_CHANNEL = "presetChannel";
	protected static final String FIELD_NAME_PRESET_NUMBER = "presetNumber";
	protected static final String FIELD_NAME_SELECTOR = "selector";
	protected static final String FIELD_NAME_SEL_OUTPUTMODE = "outputMode";
	protected static final String FIELD_NAME_SEL_VOLUME = "volume";
	protected static final String FIELD_NAME_SEL_STATUS = "status";
	protected static final String FIELD_NAME_ALBUM = "album";
	protected static final String FIELD_NAME_ARTIST = "artist";
	protected static final String FIELD_NAME_TITLE = "title";
	protected static final String FIELD_NAME_CHANNEL_INFO = "channelInfo";
	protected static final String FIELD_NAME_CHANNEL_EXTRA_INFO = "channelExtraInfo";
	protected static final String FIELD_NAME_MEDIA = "media";
	protected static final String FIELD_NAME_FOLDERNAME = "folderName";
	protected static final String FIELD_NAME_FILENAME = "fileName";
	protected static final String FIELD_NAME_CDDA_TOC = "CDDAToc";
	protected static final String FIELD_NAME_TOTALTRACK_OF_FOLDER = "TotalTrackOfFolder";
	protected static final String FIELD_NAME_SURROUND_SETTING_SURROUNDMODE = "SurroundSettingSurroundMode";
	protected static final String FIELD_NAME_SURROUND_SETTING_MAC_ALL70T = "SurroundSettingMacALL70T";
	protected static final String FIELD_NAME_SURROUND_SETTING_MAC_SR_SPEAERK = "SurroundSettingMacSrSpeaerk";
	protected static final String FIELD_NAME_SURROUND_SETTING_MAC_SL_SPEAERK = "SurroundSettingMacSlSpeaerk";
	protected static final String FIELD_NAME_FOLDER_NUMBER = "folderNumber";
	protected static final String FIELD_NAME_TRACK_NUMBER = "trackNumber";
	protected static final String FIELD_NAME_SOUND_STATUS_BASS = "BassSetting";
	protected static final String FIELD_NAME_SOUND_STATUS_TREBLE = "TrebleSetting";
	protected static final String FIELD_NAME_SOUND_STATUS_DBASS = "DBASS";
	protected static final String FIELD_NAME_SOUND_STATUS_PRESET_EQ = "PresetEQSetting";
	protected static final String FIELD_NAME_SOUND_STATUS_BGMMODE = "BGMMode";
	protected static final String FIELD_NAME_SOUND_STATUS_SURROUND = "Surround";
	protected static final String FIELD_NAME_SOUND_STATUS_CLEAR_MODE_DIALOG = "ClearModeDialog";
	protected static final String FIELD_NAME_SOUND_STATUS_WALLMOUNT = "WallMount";
	protected static final String FIELD_NAME_SOUND_STATUS_RESERVED_3 = "Reserved3";
	protected static final String FIELD_NAME_ALARM_ISENABLE = "alarmIsenable";
	protected static final String FIELD_NAME_ALARM_TIME_HOUR = "alarmTimeHour";
	protected static final String FIELD_NAME_ALARM_TIME_MINUTE = "alarmTimeMinute";
	protected static final String FIELD_NAME_ALARM_ENABLE_FLAG = "alarmEnableFlag";
	protected static final String FIELD_NAME_ALARM_REPEAT = "alarmRepeat";
	protected static final String FIELD_NAME_ALARM_TONE = "alarmTone";
	protected static final String FIELD_NAME_ALARME_VOLUME = "alarmeVolume";
	protected static final String FIELD_NAME_PROTOCOL_VERSION = "protocolVersion";
	protected static final String FIELD_NAME_RESULT = "result";
	protected static final String FIELD_NAME_SELECTOR_CAPABILITY_FLAG_1 = "selectorCapabilityFlag1";
	protected static final String FIELD_NAME_SELECTOR_CAPABILITY_FLAG_2 = "selectorCapabilityFlag2";
	protected static final String FIELD_NAME_SELECTOR_CAPABILITY_FLAG_3 = "selectorCapabilityFlag3";
	protected static final String FIELD_NAME_FUNCTION_FLAG_1 = "selectorFunctionFlag1";
	protected static final String FIELD_NAME_FUNCTION_FLAG_2 = "selectorFunctionFlag2";
	protected static final String FIELD_NAME_FUNCTION_FLAG_2_1 = "selectorFunctionFlag2-1";
	protected static final String FIELD_NAME_FUNCTION_FLAG_2_2 = "selectorFunctionFlag2-2";
	
	/**
	 * PLAYBACKSTATUS:再生ステータス
	 */
	public static final int PLAYBACKSTATUS_PLAY = 0x00;
	public static final int PLAYBACKSTATUS_PAUSE = 0x01;
	public static final int PLAYBACKSTATUS_STOP = 0x02;
	public static final int PLAYBACKSTATUS_RESUME = 0x03;
	public static final int PLAYBACKSTATUS_SKIP_FORWARD = 0x04;
	public static final int PLAYBACKSTATUS_SKIP_REVERSE = 0x05;
	public static final int PLAYBACKSTATUS_SEARCH_FORWARD = 0x06;
	public static final int PLAYBACKSTATUS_SEARCH_REVERSE = 0x07;
	public static final int PLAYBACKSTATUS_TOC_READING = 0x08;
	public static final int PLAYBACKSTATUS_POWER_OFF = 0x09;
	public static final int PLAYBACKSTATUS_RECORDING = 0x0A;
	public static final int PLAYBACKSTATUS_DELETING = 0x0B;
	public static final int PLAYBACKSTATUS_PLAY_BUT_CANNOT_RETRANSMIT = 0x0c;
	
	/**
	 * 操作キーコード
	 */
	public static final int CONTROL_KEYCODE_PLAY_PAUSE = 0x00;
	public static final int CONTROL_KEYCODE_STOP = 0x01;
	public static final int CONTROL_KEYCODE_FWD_SKIP = 0x02;
	public static final int CONTROL_KEYCODE_RWD_SKIP = 0x03;
	
	/**
	 * selector:セレクター
	 */
	public static final int SELECTOR_CD = 0x00;
	public static final int SELECTOR_USB = 0x01;
	public static final int SELECTOR_BLUETOOTH = 0x02;
	public static final int SELECTOR_AUX = 0x03;
	public static final int SELECTOR_TV = 0x04;
	public static final int SELECTOR_FM = 0x05;
	public static final int SELECTOR_AM = 0x06;
	public static final int SELECTOR_DAB_PLUS = 0x07;
	public static final int SELECTOR_NETWORK = 0x08;
	public static final int SELECTOR_PC = 0x09;
	public static final int SELECTOR_BD_DVD = 0x0A;
	public static final int SELECTOR_PRESET = 0x0B;
	public static final int SELECTOR_MEMORY = 0x0C;
	public static final int SELECTOR_REAR_SURROUND = 0x0D;
	public static final int OUTPUTMODE_NORMAL = 0;
	public static final int OUTPUTMODE_RE_TRANSMIT = 1;
	
	/**
	 * media:メディア種別
	 */
	public static final int MEDIA_DEFAULT = 0x00;
	/**
	 * Values repeat across groups: MEDIA_CD_NO_DISK, MEDIA_MEMORY_NO_PLAY and MEDIA_USB_NO_USB are
	 * all 0x00. A raw value can only be matched to a constant once the group is known.
	 */
	public static final int MEDIA_CD_NO_DISK = 0x00;
	public static final int MEDIA_CD_CDDA = 0x01;
	public static final int MEDIA_CD_MP3 = 0x02;
	public static final int MEDIA_CD_NOPLAY = 0x03;
	public static final int MEDIA_MEMORY_NO_PLAY = 0x00;
	public static final int MEDIA_MEMORY_MEMORY = 0x01;
	public static final int MEDIA_USB_NO_USB = 0x00;
	public static final int MEDIA_USB_HAVE_USB = 0x01;
	public static final int MEDIA_USB_IPOD = 0x02;
	public static final int MEDIA_USB_NOTSUPPORTED = 0x03;
	
	/**
	 * SurroundSettingMacSlSpeaerk(SL設定中スピーカー)
	 */
	public static final int SURROUND_SPEAKER_LEFT = 0x00;
	
	/**
	 * SurroundSettingMacSlSpeaerk(SL設定中スピーカー)
	 */
	public static final int SURROUND_SPEAKER_RIGHT = 0x01;
	
	/**
	 * SurroundSettingSurroundMode(サラウンド種別)
	 */
	public static final int SURROUND_SPEAKER_31CH = 0x00;
	public static final int SURROUND_SPEAKER_51CH = 0x01;
	
	/**
	 * SurroundSettingMacALL70T(ペアリング状態)/SurroundSettingMacSrSpeaerk(SR設定中スピーカー)
	 */
	public static final int SURROUND_SPEAKER_DIDNOT_PAIR =0x00;
	public static final int SURROUND_SPEAKER_PAIRED =0x01;
	
	/**
	 * Result 処理結果
	 */
	public static final int RESULT_SUCCESS = 0x00;
	public static final int RESULT_FAIL = 0x01;
	
	/**
	 * 本体種別
	 */
	public static final int ALL1C = 0x00;
	public static final int ALL3 = 0x01;
	public static final int ALL8 = 0x02;
	public static final int ALL5CD = 0x03;
	public static final int PMX100 = 0x04;
	public static final int ALL2 = 0x05;
	public static final int ALL70T = 0x06;
	public static final int ALL30T = 0x07;
	public static final int ALL6 = 0x08;
	public static final int ALL9 = 0x09;
	public static final int ALL7CD = 0x0A;
	public static final int ALL05 = 0x0B;
	public static final int RS75 = 0x0C;
	
	/**
	 * 各種ON/OFF状態
	 */
	public static final int ALARM_OFF = 0x00;
	/**
	 * These are the two values the alarm enable getter documents as its normal results.
	 */
	public static final int ALARM_ON = 0x01;
	
	/**
	 * アラーム実行曜日
	 */
	public static final int ALARM_DAYOFWEEK_SUNDAY = 0x00;
	public static final int ALARM_DAYOFWEEK_MONDAY = 0x01;
	public static final int ALARM_DAYOFWEEK_TUESDAY = 0x02;
	public static final int ALARM_DAYOFWEEK_WEDNESDAY = 0x03;
	public static final int ALARM_DAYOFWEEK_THURSDAY = 0x04;
	public static final int ALARM_DAYOFWEEK_FRIDAY = 0x05;
	public static final int ALARM_DAYOFWEEK_SATURDAY = 0x06;
	
	/**
	 * 通信データ保持用
	 */
	private byte[] mByteData = null;
	
	/**
	 * 通信情報をセットします。
	 * @param inData
	 */
	public AllCommunicationStatus setData(byte[] inData) {
		// A null input returns null and leaves any previously stored bytes in place, so callers
		// chaining on the return value must check it.
		if(inData == null) {
			return null;
		}
		AllCommunicationStatus dst = this;
		// Arrays.copyOf makes a private copy, so later writes to the caller's array do not change
		// what the getters decode.
		mByteData = Arrays.copyOf(inData, inData.length);
		return dst;
	}
	
	/**
	 * 通信ステータスを取得します。
	 * @return
	 */
	protected byte[] getData() {
		// Returns the internal array itself, which stays null until setData succeeds.
		return mByteData;
	}
	
	/**
	 * 値情報を取得します。
	 */
	protected Object getValue(final byte[] inData,
			final FieldDefinitionItem inItem) {
		// Passes 0 as the element count, so the array types read nothing here and return an empty
		// list; only the three-argument form reads array elements.
		return getValue(inData, inItem, 0);
	}

	/**
	 * 値情報を取得します。
	 */
	protected Object getValue(final byte[] inData,
			final FieldDefinitionItem inItem, final int inParam1) {
		// No data, or a key missing from a subclass table, gives null here; int getters report
		// that as -1.
		if(inData == null || inItem == null) {
			return null;
		}
		Object dst = null;
		switch(inItem.getFieldType()) {
		case FieldDefinitionItem.FIELD_TYPE_INT:// 数値
			dst = getIntData(inData, inItem.getPosition(), inItem.getSize());
			break;
		case FieldDefinitionItem.FIELD_TYPE_STRING:// 文字列
			dst = getStrData(inData, inItem.getPosition(), inItem.getSize());
			break;
		case FieldDefinitionItem.FIELD_TYPE_STRING_ARRAY:// 文字列配列
			ArrayList<String> arrStr = new ArrayList<String>();
			int position = inItem.getPosition();
			// inParam1 is the number of elements to read, each starting inItem.getSize() bytes
			// after the previous one.
			for (int i = 0; i < inParam1; i++) {
				String token = getStrData(inData, position, inItem.getSize());
				// Reading stops at the first element that starts past the end of the data; the
				// break leaves only the for loop. If no element was read, the method returns null
				// rather than an empty list. Example: 10 bytes, size 4, count 3 reads elements at
				// 0, 4 and 8, and the last holds just 2 bytes because getStrData truncates.
				if (token == null) {
					if(arrStr.size() == 0) {
						return dst;
					} else {
						break;
					}
				}
				arrStr.add(token);
				position = position + inItem.getSize();
			}
			dst = arrStr;
			break;
		case FieldDefinitionItem.FIELD_TYPE_INT_ARRAY:// 数値配列
			ArrayList<Integer> arrInt = new ArrayList<Integer>();
			position = inItem.getPosition();
			for (int i = 0; i < inParam1; i++) {
				Integer token = getIntData(inData, position, inItem.getSize());
				// An int element must fit whole: with 10 bytes, size 4 and count 3, elements at 0
				// and 4 are read and the one at 8 fails, giving a two-element list.
				if (token == null) {
					if(arrInt.size() == 0) {
						return dst;
					} else {
						break;
					}
				}
				arrInt.add(token);
				position = position + inItem.getSize();
			}
			dst = arrInt;
			break;
		case FieldDefinitionItem.FIELD_TYPE_BYTE_ARRAY:// バイト配列
			// Gives a new array of exactly inSize bytes, or null if the data is too short.
			dst = subsequenceByteArray(inData, inItem.getPosition(), inItem.getSize());
			break;
		default:
			break;
		}
		return dst;
	}
	
	/**
	 * 指定の位置/サイズでサブシーケンスでバイト配列を取得します。
	 */
	private byte[] subsequenceByteArray(final byte[] inData, int inPosition, final int inSize) {
		// Requires inPosition + inSize to be at most the length; e.g. offset 8 with size 4 needs
		// at least 12 bytes.
		if(inData.length <= inPosition + inSize-1) {
			return null;
		}
		byte[] tmp = new byte[inSize];
		for(int i=0 ; i < inSize ; i++) {
			tmp[i] = inData[inPosition + i];
		}
		return tmp;
	}
	
	/**
	 * 指定の位置/サイズで数値を取得します。
	 */
	private Integer getIntData(final byte[] inData, int inPosition, final int inSize) {
		// Same fit rule as subsequenceByteArray: a value that would run past the end gives null
		// rather than a partial number.
		if(inData.length <= inPosition + inSize-1) {
			return null;
		}
		int tmp = 0;
		for(int i=0 ; i < inSize ; i++) {
			// Bytes are combined most significant first, each masked to 0 to 255. For example
			// {0x01, 0x2C} gives (1 << 8) + 0x2C = 300. A four-byte value whose top byte is 0x80
			// or more wraps to a negative int.
			tmp = (tmp << 8) + (inData[inPosition + i] & 0xFF);
		}
		return tmp;
	}
	
	/**
	 * 指定の位置/サイズで文字列を取得します。(0x00 は空白に置き換えられます。)
	 */
	private String getStrData(final byte[] inData, int inPosition, final int inSize) {
		// Only a start past the end fails; a field that runs off the end is cut to the bytes that
		// remain.
		if(inData.length <= inPosition) {
			return null;
		}
		int readLimit  = 0;
		int remainSize = inData.length - inPosition;
		if(remainSize < inSize) {
			readLimit = remainSize;
		} else {
			readLimit = inSize;
		}
		String tmpStr = null;
		byte[] values = new byte[readLimit];
		for(int i=0; i < readLimit ; i++) {
			if(inData.length <= inPosition + i) {
				break;
			}
			// A NUL byte becomes a space instead of ending the text, so a padded field keeps its
			// full length with trailing spaces.
			if(inData[inPosition + i] == '\0') {
				values[i] = (byte) ' ';
			} else {
				values[i] = inData[inPosition + i];
			}
		}
		try {
			// A multibyte UTF-8 character cut at the field boundary decodes to the replacement
			// character rather than throwing.
			tmpStr = new String(values, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return tmpStr;
	}
	
	/**
	 * Integer型 → int型変換
	 */
	protected int intFromInteger(final Integer val) {
		// Non-null values are unboxed; -1 is the shared no-value marker for every int getter.
		return (val == null) ? -1 : val;
	}
	
	/**
	 * データ内容を表現します。
	 */
	public String toString(final boolean inHex) {
		// With false, this calls the overridable toString(), so a subclass override decides the
		// output; the base toString() itself returns here with true.
		if(!inHex) {
			return toString();
		}
		// No data gives an empty string, not null.
		if(getData() == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int limit = getData().length;
		for(int i=0 ; i < limit ; i++) {
			// Masking keeps a negative byte from printing as eight hex digits, and values below
			// 0x10 get a leading zero, so {0x0A, (byte)0xFF} prints "0a, ff".
			int value = getData()[i] & 0xff;
			String times = (i == limit - 1)? "" : ", ";
			sb.append((value < 0x10) ? "0" : "");
			sb.append(Integer.toHexString(value));
			sb.append(times);
		}
		return sb.toString();
	}
	
	/**
	 * データ内容を表現します。
	 */
	@Override
	public String toString() {
		// For the base class, both toString() and toString(false) therefore end in the hex dump.
		return toString(true);
	}
	
	/**
	 * 指定のバイト数で16進配列表現します。
	 */
	protected String toHexByteString(int inData, final int inByteSize) {
		String dst = "";
		for(int i=0 ; i < inByteSize ; i++) {
			// Takes the low inByteSize bytes, least significant first, and prepends each one, so
			// the output reads most significant first. Example: 0x012C with size 2 gives "2c" and
			// then "01, 2c". Size 0 gives "".
			int tmp = inData & 0xFF;
			// The shift is arithmetic, so asking for more than four bytes adds "ff" bytes for a
			// negative number and "00" bytes for a positive one.
			inData = inData >> 8;
			String times = (i == 0)? "" : ", ";
			String token = ((tmp < 0x10) ? "0" : "") + Integer.toHexString(tmp) + times;
			dst = token + dst;
		}
		return dst;
	}
	
	/**
	 * 指定のバイト配列データを16進配列表現します。
	 */
	protected String byteArrayToString(final byte[] inData) {
		String dst = "";
		// Each token is appended to the text built so far, so bytes come out first to last:
		// {0x01, 0x02} gives "01, 02". An empty array gives "".
		for(int i=0 ; i < inData.length ; i++) {
			// The mask stops Integer.toHexString from printing a negative byte sign-extended;
			// inData must not be null, since its length is read.
			int tmp = inData[i] & 0xFF;
			String times = (i == 0)? "" : ", ";
			String token = times + ((tmp < 0x10) ? "0" : "") + Integer.toHexString(tmp);
			dst = dst + token;
		}
		return dst;
	}
}
