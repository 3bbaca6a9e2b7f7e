/*
 * Holds one alarm's settings as plain ints, built from raw values, from booleans, or as a copy of
 * another item. The enable flag, weekly-repeat flag and day-of-week mask can each be read and
 * written either as raw ints or through boolean helpers that map to the ON/OFF and day-flag
 * constants. No constructor or setter checks ranges, so values outside the constants are stored
 * unchanged. Two toString forms render the values as readable text or as hex byte pairs.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.io.Serializable;

public class AlarmInfoItem implements IMcuControlValue, Serializable {
	/**
	 * The fixed serialVersionUID lets serialized items still load after recompiling, as long as
	 * the fields stay compatible.
	 */
	private static final long	serialVersionUID	= 2546069968092292887L;

	/**
	 * Every constructor assigns all eight fields, so these initial values are always overwritten.
	 */
	private int	mAlarmNumber			= -1;
	private int	mEnable					= 0;		// 0: OFF, 1: ON
	private int	mStartHours				= 0;
	private int	mStartMinutes			= 0;
	private int	mAlarmEnableFlags		= 0;		// Bit 6: SUNDAY, 5: SATURDAY, 4: FRIDAY ... 0: MONDAY
	private int	mWeeklyRepeat			= 0;		// 0: OFF, 1: ON
	private int	mTone					= 0;
	private int	mVolume					= 0;

	public static final int	ALARM_ENABLE_OFF		= 0;
	public static final int	ALARM_ENABLE_ON			= 1;

	/**
	 * One bit per day with Monday lowest; all seven days together make 0x7F.
	 */
	public static final int	ALARM_ENABLE_FLAG_SUNDAY	= 0x40;
	public static final int	ALARM_ENABLE_FLAG_SATURDAY	= 0x20;
	public static final int	ALARM_ENABLE_FLAG_FRIDAY	= 0x10;
	public static final int	ALARM_ENABLE_FLAG_THURSDAY	= 0x08;
	public static final int	ALARM_ENABLE_FLAG_WEDNESDAY	= 0x04;
	public static final int	ALARM_ENABLE_FLAG_TUESDAY	= 0x02;
	public static final int	ALARM_ENABLE_FLAG_MONDAY	= 0x01;

	public static final int	ALARM_WEEKLY_REPEAT_OFF	= 0;
	public static final int	ALARM_WEEKLY_REPEAT_ON	= 1;

	/**
	 * setVolume and the constructors store any int; nothing here clamps volume to this range.
	 */
	public static final int	ALARM_VOLUME_MIN		= 0;
	public static final int	ALARM_VOLUME_MAX		= 50;

	public static final int	ALARM_TONE_CD			= 0x00;
	public static final int	ALARM_TONE_USB			= 0x01;
	public static final int	ALARM_TONE_FM			= 0x02;
	public static final int	ALARM_TONE_AM			= 0x03;
	public static final int	ALARM_TONE_DAB			= 0x04;
	public static final int	ALARM_TONE_AUX			= 0x05;
	public static final int	ALARM_TONE_BLUETOOTH	= 0x06;
	public static final int	ALARM_TONE_NETWORK		= 0x07;
	public static final int	ALARM_TONE_PC			= 0x08;
	public static final int	ALARM_TONE_PRESET1		= 0x09;
	public static final int	ALARM_TONE_PRESET2		= 0x0A;
	public static final int	ALARM_TONE_PRESET3		= 0x0B;
	public static final int	ALARM_TONE_PRESET4		= 0x0C;
	public static final int	ALARM_TONE_PRESET5		= 0x0D;
	public static final int	ALARM_TONE_PRESET6		= 0x0E;
	/**
	 * BUZZER is 0xFF, which is 255 as an int; a tone taken from a signed Java byte without & 0xFF
	 * would be -1 and not match it.
	 */
	public static final int	ALARM_TONE_BUZZER		= 0xFF;

	public AlarmInfoItem(int alarmNumber, int enable,
		int startHours, int startMinutes, int alarmEnableFlags, int weeklyRepeat, int tone, int volume)
	{
		mAlarmNumber		= alarmNumber;
		mEnable				= enable;
		mStartHours			= startHours;
		mStartMinutes		= startMinutes;
		mAlarmEnableFlags	= alarmEnableFlags;
		mWeeklyRepeat		= weeklyRepeat;
		mTone				= tone;
		mVolume				= volume;
	}

	/**
	 * Maps true to ON (1) and false to OFF (0) for enable and weekly repeat; the other fields are
	 * stored as given.
	 */
	public AlarmInfoItem(int alarmNumber, boolean enable,
		int startHours, int startMinutes, int alarmEnableFlags, boolean weeklyRepeat, int tone, int volume)
	{
		mAlarmNumber		= alarmNumber;
		mEnable				= enable ? ALARM_ENABLE_ON : ALARM_ENABLE_OFF;
		mStartHours			= startHours;
		mStartMinutes		= startMinutes;
		mAlarmEnableFlags	= alarmEnableFlags;
		mWeeklyRepeat		= weeklyRepeat ? ALARM_WEEKLY_REPEAT_ON : ALARM_WEEKLY_REPEAT_OFF;
		mTone				= tone;
		mVolume				= volume;
	}

	/**
	 * Copies field by field through the getters; every field is an int, so the copy shares nothing
	 * with the source, and a null argument throws NullPointerException.
	 */
	public AlarmInfoItem(AlarmInfoItem alarmInfoItem)
	{
		mAlarmNumber		= alarmInfoItem.getAlarmNumber();
		mEnable				= alarmInfoItem.getEnable();
		mStartHours			= alarmInfoItem.getStartHours();
		mStartMinutes		= alarmInfoItem.getStartMinutes();
		mAlarmEnableFlags	= alarmInfoItem.getAlarmEnableFlags();
		mWeeklyRepeat		= alarmInfoItem.getWeeklyRepeat();
		mTone				= alarmInfoItem.getTone();
		mVolume				= alarmInfoItem.getVolume();
	}

	public int getAlarmNumber()					{ return(mAlarmNumber); }
	public void setAlarmNumber(int value)		{ mAlarmNumber = value; }

	public int getEnable()						{ return(mEnable); }
	public void setEnableValue(int value)		{ mEnable = value; }
	/**
	 * True only for exactly 1; any other stored value, such as 2 from setEnableValue, reads as
	 * disabled.
	 */
	public boolean isEnable()					{ return(mEnable == ALARM_ENABLE_ON); }
	public void setEnable(boolean value)		{ mEnable = (value ? ALARM_ENABLE_ON : ALARM_ENABLE_OFF); }
	
	public int getStartHours()					{ return(mStartHours); }
	public void setStartHours(int value)		{ mStartHours = value; }

	public int getStartMinutes()				{ return(mStartMinutes); }
	public void setStartMinutes(int value)		{ mStartMinutes = value; }

	public int getAlarmEnableFlags()			{ return(mAlarmEnableFlags); }
	public void setAlarmEnableFlags(int value)	{ mAlarmEnableFlags = value; }
	/**
	 * ORs the bits in, so adding a day that is already set changes nothing.
	 */
	public void addAlarmEnableFlags(int value)		{ mAlarmEnableFlags |= value; }
	/**
	 * Clears the given bits and keeps only the low 8 bits, e.g. flags 0x17F with 0x01 removed
	 * gives 0x7E.
	 */
	public void removeAlarmEnableFlags(int value)	{ mAlarmEnableFlags &= ~value & 0xFF; }


	// Clearing a day also drops bit 7 and above
	public boolean isAlarmEnableMonday()			{ return ((mAlarmEnableFlags & ALARM_ENABLE_FLAG_MONDAY) == ALARM_ENABLE_FLAG_MONDAY); }
	/**
	 * Example: flags 0x83 with Monday cleared become 0x83 & 0x7E = 0x02; setting a day only ORs
	 * its bit in and keeps every other bit.
	 */
	public void setAlarmEnableMonday(boolean value)				{ if (value) mAlarmEnableFlags |= ALARM_ENABLE_FLAG_MONDAY; else mAlarmEnableFlags &= (~ALARM_ENABLE_FLAG_MONDAY & 0x7F);}
	/**
	 * Each day test checks its own bit alone, so other bits in the mask never change its result.
	 */
	public boolean isAlarmEnableTuesday()		{ return ((mAlarmEnableFlags & ALARM_ENABLE_FLAG_TUESDAY) == ALARM_ENABLE_FLAG_TUESDAY); }
	public void setAlarmEnableTuesday(boolean value)			{ if (value) mAlarmEnableFlags |= ALARM_ENABLE_FLAG_TUESDAY; else mAlarmEnableFlags &= (~ALARM_ENABLE_FLAG_TUESDAY & 0x7F);}
	public boolean isAlarmEnableWednesday()		{ return ((mAlarmEnableFlags & ALARM_ENABLE_FLAG_WEDNESDAY) == ALARM_ENABLE_FLAG_WEDNESDAY); }
	public void setAlarmEnableWednesday(boolean value)		{ if (value) mAlarmEnableFlags |= ALARM_ENABLE_FLAG_WEDNESDAY; else mAlarmEnableFlags &= (~ALARM_ENABLE_FLAG_WEDNESDAY & 0x7F);}
	public boolean isAlarmEnableThursday()		{ return ((mAlarmEnableFlags & ALARM_ENABLE_FLAG_THURSDAY) == ALARM_ENABLE_FLAG_THURSDAY); }
	public void setAlarmEnableThursday(boolean value)			{ if (value) mAlarmEnableFlags |= ALARM_ENABLE_FLAG_THURSDAY; else mAlarmEnableFlags &= (~ALARM_ENABLE_FLAG_THURSDAY & 0x7F);}
	public boolean isAlarmEnableFriday()		{ return ((mAlarmEnableFlags & ALARM_ENABLE_FLAG_FRIDAY) == ALARM_ENABLE_FLAG_FRIDAY); }
	public void setAlarmEnableFriday(boolean value)				{ if (value) mAlarmEnableFlags |= ALARM_ENABLE_FLAG_FRIDAY; else mAlarmEnableFlags &= (~ALARM_ENABLE_FLAG_FRIDAY & 0x7F);}
	public boolean isAlarmEnableSaturday()		{ return ((mAlarmEnableFlags & ALARM_ENABLE_FLAG_SATURDAY) == ALARM_ENABLE_FLAG_SATURDAY); }
	public void setAlarmEnableSaturday(boolean value)			{ if (value) mAlarmEnableFlags |= ALARM_ENABLE_FLAG_SATURDAY; else mAlarmEnableFlags &= (~ALARM_ENABLE_FLAG_SATURDAY & 0x7F);}
	public boolean isAlarmEnableSunday()		{ return ((mAlarmEnableFlags & ALARM_ENABLE_FLAG_SUNDAY) == ALARM_ENABLE_FLAG_SUNDAY); }
	public void setAlarmEnableSunday(boolean value)				{ if (value) mAlarmEnableFlags |= ALARM_ENABLE_FLAG_SUNDAY; else mAlarmEnableFlags &= (~ALARM_ENABLE_FLAG_SUNDAY & 0x7F);}

	public int getWeeklyRepeat()				{ return(mWeeklyRepeat); }
	public void setWeeklyRepeatValue(int value)	{ mWeeklyRepeat = value; }
	/**
	 * Same rule as isEnable: only 1 counts as on.
	 */
	public boolean isWeeklyRepeat()				{ return(mWeeklyRepeat == ALARM_WEEKLY_REPEAT_ON); }
	public void setWeeklyRepeat(boolean value)	{ mWeeklyRepeat = value ? ALARM_WEEKLY_REPEAT_ON : ALARM_WEEKLY_REPEAT_OFF; }

	public int getTone()						{ return(mTone); }
	public void setTone(int value)				{ mTone = value; }

	public int getVolume()						{ return(mVolume); }
	public void setVolume(int value)			{ mVolume = value; }
	
	/**
	 * The alarm number is left out; flags print as two hex digits and everything else in decimal,
	 * e.g. "Enable=`1`, Start=`7 : 5`, AlarmEnableFlags=`0x1f`, ...".
	 */
	@Override
	public String toString()
	{
		String strEnable			= "Enable=`" + getEnable() + "`";
		String strStart				= ", Start=`" + getStartHours() + " : " + getStartMinutes() + "`";
		String strAlarmEnableFlags	= ", AlarmEnableFlags=`0x" + toHexByteString(getAlarmEnableFlags(), 1) + "`";
		String strWeeklyRepeat		= ", WeeklyRepeat=`" + getWeeklyRepeat() + "`";
		String strTone				= ", Tone=`" + getTone() + "`";
		String strVolume			= ", Volume=`" + getVolume() + "`";
		
		return(strEnable + strStart + strAlarmEnableFlags + strWeeklyRepeat + strTone + strVolume);
	}
	
	/**
	 * The hex form lists enable, hours, minutes, flags, repeat, tone and volume as low-byte hex
	 * pairs, again without the alarm number; tone 0xFF prints as "ff" and a volume of 300 as "2c".
	 */
	public String toString(boolean isHex)
	{
		String str = "";
		if (isHex == false)
			str = toString();
		else
		{
			str = toHexByteString(getEnable(), 1) + ", " 
					+ toHexByteString(getStartHours(), 1) + ", " 
					+ toHexByteString(getStartMinutes(), 1) + ", " 
					+ toHexByteString(getAlarmEnableFlags(), 1) + ", " 
					+ toHexByteString(getWeeklyRepeat(), 1) + ", " 
					+ toHexByteString(getTone(), 1) + ", " 
					+ toHexByteString(getVolume(), 1);
		}
		return(str);
	}

	// (ex: toHexByteString(0x1234, 2) => "12, 34")
	private String toHexByteString(int lValue, int byteCount)
	{
		String str = "";
		// Each pass takes the low byte, shifts it off and puts it in front of the text built so
		// far, so bytes come out most significant first: 0x1234 with a count of 2 builds "34",
		// then "12, 34"; a byte below 16 gets a leading zero.
		for (int i = 0 ; i < byteCount ; i++) {
			int byteValue = (lValue & 0xFF);
			// The shift is arithmetic, so a negative value fills the upper bytes with ones: -1
			// with a count of 2 prints "ff, ff".
			lValue >>= 8;
			str = (byteValue < 16 ? "0" : "") + Integer.toHexString(byteValue) + (i == 0 ? "" : ", ") + str;
		}
		return(str);
	}
}
