/*
 * Declares a remote AllJoyn bus interface. Each @BusMethod is a call whose arguments and reply are
 * marshalled by their signature strings: y is a byte, ay a byte array and q an unsigned 16-bit
 * value. Each @BusSignal is a one-way notification carried under the same interface name. Replies
 * with several values arrive in the nested classes, whose public fields are filled in @Position
 * order, so field order and reply signature must stay aligned. Most setters return one status
 * byte, and several getters return raw byte arrays whose layout this interface does not define.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;
import org.alljoyn.bus.annotation.BusSignal;
import org.alljoyn.bus.annotation.Position;

/**
 * The name string is the interface's identity on the bus, and both ends must use exactly this
 * name; renaming the Java interface does not change it.
 */
@BusInterface(name = "com.zennolor.mcu.service.interface")
interface McuServiceInterface
{
	class FunctionStatus
	{
		@Position(0)
		public byte		protocolVersion;	// Protocol version
		@Position(1)
		public byte		functionFlag1;		// functions that "On protocol V1" are valid
		@Position(2)
		public byte		functionFlag2;		// functions that "All version" are valid
		/**
		 * The first three checks also need protocolVersion to be exactly 1: with protocolVersion 2
		 * and functionFlag1 0xFF, isSupportedLRMode is false while isSupportedClearModeDialog is
		 * true.
		 */
		public boolean isSupportedLRMode()			{ return (protocolVersion == 1 && ((functionFlag1 & 0x80) != 0)); }
		public boolean isSupportedEQSetting()		{ return (protocolVersion == 1 && ((functionFlag1 & 0x40) != 0)); }
		public boolean isSupportedRestreaming()		{ return (protocolVersion == 1 && ((functionFlag1 & 0x20) != 0)); }
		/**
		 * From here on the version byte is ignored and only the bit counts, e.g. functionFlag1
		 * 0x11 makes ClearModeDialog and DlnaKeyControl true and the other flag1 tests false.
		 */
		public boolean isSupportedClearModeDialog()	{ return ((functionFlag1 & 0x10) != 0); }
		public boolean isSupportedSurroundMain()	{ return ((functionFlag1 & 0x08) != 0); }
		public boolean isSupportedSurroundSurr()	{ return ((functionFlag1 & 0x04) != 0); }
		public boolean isSupportedClockTimer()		{ return ((functionFlag1 & 0x02) != 0); }
		public boolean isSupportedDlnaKeyControl()	{ return ((functionFlag1 & 0x01) != 0); }
		/**
		 * Java bytes are signed, so a flag byte of 0x80 holds -128, but after widening to int and
		 * masking it still leaves 0x80, so the top-bit tests work.
		 */
		public boolean isSupportedLRMonoMode()		{ return ((functionFlag2 & 0x80) != 0); }
		public boolean isSupportedClock()			{ return ((functionFlag2 & 0x40) != 0); }
		public boolean isSupportedModelNumber()		{ return ((functionFlag2 & 0x20) != 0); }
		/**
		 * CDDAInfo is bit 0x10 and BatteryStandby bit 0x08, so these methods are not listed in bit
		 * order.
		 */
		public boolean isSupportedBatteryStandby()	{ return ((functionFlag2 & 0x08) != 0); }
		public boolean isSupportedCDDAInfo()		{ return ((functionFlag2 & 0x10) != 0); }
		public boolean isSupportedPresetEQ()		{ return ((functionFlag2 & 0x04) != 0); }
		public boolean isSupportedDBass()			{ return ((functionFlag2 & 0x02) != 0); }
		public boolean isSupportedFunction2()		{ return ((functionFlag2 & 0x01) != 0); }
	};
	class McuGetSelectorStatus
	{
		@Position(0)
		public byte	protocolVersion;	// Protocol version
		@Position(1)
		public byte	selector;			// Current selector
	}
	/**
	 * GetSoundStatus reply; the four bytes stay 0 until a reply fills them.
	 */
	class SoundStatus
	{
		@Position(0)
		public byte stereoMode = 0;
		@Position(1)
		public byte equalizerMode = 0;
		@Position(2)
		public byte bass = 0;
		@Position(3)
		public byte treble = 0;
	}
	/**
	 * GetTotalTracksOfFolder reply; the two shorts travel as q, an unsigned 16-bit value, so
	 * counts above 32767 appear negative unless masked with 0xFFFF.
	 */
	class McuTotalTracksOfFolderStatus
	{
		@Position(0)
		public byte selector;
		@Position(1)
		public byte media;
		@Position(2)
		public short folderNumber;
		@Position(3)
		public short trackNumber;
	}
	/**
	 * GetSurroundSetting reply; NotifySurroundSetting carries the same fields as separate
	 * arguments in the same order, so adding or moving a field means changing the Position
	 * numbers, the reply signature and the signal together.
	 */
	class McuSurroundSetting
	{
		@Position(0)
		public byte SurroundMode;
		@Position(1)
		public byte MAC70T_B0;
		@Position(2)
		public byte MAC70T_B1;
		@Position(3)
		public byte MAC70T_B2;
		@Position(4)
		public byte MAC70T_B3;
		@Position(5)
		public byte MAC70T_B4;
		@Position(6)
		public byte MAC70T_B5;
		@Position(7)
		public byte MACSL_B0;
		@Position(8)
		public byte MACSL_B1;
		@Position(9)
		public byte MACSL_B2;
		@Position(10)
		public byte MACSL_B3;
		@Position(11)
		public byte MACSL_B4;
		@Position(12)
		public byte MACSL_B5;
		@Position(13)
		public byte MACSR_B0;
		@Position(14)
		public byte MACSR_B1;
		@Position(15)
		public byte MACSR_B2;
		@Position(16)
		public byte MACSR_B3;
		@Position(17)
		public byte MACSR_B4;
		@Position(18)
		public byte MACSR_B5;
	}
	// Method calls
	@BusMethod(replySignature = "yyy")
	public FunctionStatus GetFunction() throws BusException;

	@BusMethod(replySignature = "yy")
	public McuGetSelectorStatus GetSelector() throws BusException;

	/**
	 * The array's length and contents come from the service; this interface fixes no layout for
	 * them.
	 */
	@BusMethod(replySignature = "ay")
	public byte[] GetSelectorCapability() throws BusException;

	/**
	 * Arguments are sent in signature order, and the service answers with one result byte.
	 */
	@BusMethod(signature = "yy", replySignature = "y")
	public byte SetSelector(byte selector, byte media) throws BusException;

	@BusMethod(replySignature = "y")
	public byte SetWirelessMode() throws BusException;

	@BusMethod(replySignature = "y")
	public byte GetPairingStatus() throws BusException;

	@BusMethod(replySignature = "y")
	public byte StartWirelessPairing() throws BusException;

	@BusMethod(replySignature = "y")
	public byte GetSleepInfo() throws BusException;

	@BusMethod(signature = "y", replySignature = "y")
	public byte SetSleep(byte sleep) throws BusException;

	@BusMethod(signature = "yyyy", replySignature = "y")
	public byte SetClock(byte day, byte hour, byte minute, byte second) throws BusException;

	@BusMethod(signature = "yy", replySignature = "y")
	public byte SetMode(byte mode, byte select) throws BusException;

	@BusMethod(signature = "yyyy", replySignature = "y")
	public byte SetControl(byte control, byte control1, byte control2, byte control3) throws BusException;

	@BusMethod(replySignature = "ay")
	public byte[] GetLatestStatus() throws BusException;

	@BusMethod(replySignature = "y")
	public byte GetClearModeDialog() throws BusException;

	@BusMethod(replySignature = "y", signature = "y")
	public byte SetClearModeDialog(byte alternativeMode) throws BusException;

	@BusMethod(replySignature = "y", signature = "y")
	public byte SetSurroundMode(byte surroundMode) throws BusException;

	@BusMethod(replySignature = "y", signature = "y")
	public byte SetSurround(byte surround) throws BusException;

	@BusMethod(replySignature = "y", signature = "y")
	public byte SetWirelessScanningMode(byte scanningMode) throws BusException;

	@BusMethod(replySignature = "y")
	public byte CancelWirelessScanningMode() throws BusException;

	@BusMethod(replySignature = "yyyy")
	public SoundStatus GetSoundStatus() throws BusException;

	@BusMethod(signature = "ay", replySignature = "y")
	public byte SetAlarm(byte[] data) throws BusException;

	@BusMethod(signature = "ay", replySignature = "ay")
	public byte[] SetFolderMusicPlay(byte[] data) throws BusException;

	@BusMethod(signature = "ay", replySignature = "ay")
	public byte[] GetFolderMusicInfo(byte[] data) throws BusException;

	@BusMethod(replySignature = "y")
	public byte SetLrMode(byte lrMode) throws BusException;

	@BusMethod(replySignature = "ay")
	public byte[] GetAlarmInfo() throws BusException;

	/**
	 * Sends three bytes and one q value; the reply maps field for field onto
	 * McuTotalTracksOfFolderStatus.
	 */
	@BusMethod(replySignature = "yyqq", signature = "yyyq")
	public McuTotalTracksOfFolderStatus GetTotalTracksOfFolder(byte selector, byte media, byte folder, short track) throws BusException;

	@BusMethod(signature = "y", replySignature = "y")
	public byte SetSnooze(byte snooze) throws BusException;

	@BusMethod(replySignature = "y")
	public byte GetSnoozeInfo() throws BusException;

	@BusMethod(signature = "yyyyyyyy", replySignature = "y")
	public byte SetIndividualAlarm(byte alarmNumber, byte onOff, byte hour, byte minute, byte week, byte repeat, byte wave, byte volume) throws BusException;

	@BusMethod(signature = "y", replySignature = "y")
	public byte SetPresetEQ(byte mode) throws BusException;

	@BusMethod(replySignature = "y")
	public byte GetPresetEQ() throws BusException;

	@BusMethod(replySignature = "y")
	public byte SetEqMode(byte bass, byte treble, byte graphic) throws BusException;

	@BusMethod(replySignature = "ay", signature = "yyyq")
	public byte[] GetCDDAInfo(byte request0, byte request1, byte request2, short request3) throws BusException;

	@BusMethod(replySignature = "ay")
	public byte[] GetTOCinfo() throws BusException;

	@BusMethod(replySignature = "y", signature = "y")
	public byte SetBGMMode(byte mode) throws BusException;

	@BusMethod(replySignature = "y")
	public byte GetBGMMode() throws BusException;

	@BusMethod(replySignature = "y", signature = "y")
	public byte SetBatteryStandby(byte batteryStandby) throws BusException;

	@BusMethod(replySignature = "y")
	public byte GetBatteryStandby() throws BusException;

	@BusMethod(replySignature = "ay")
	public byte[] GetFunction2() throws BusException;

	@BusMethod(replySignature = "y")
	public byte GetModelNumber() throws BusException;

	@BusMethod(replySignature = "y", signature = "y")
	public byte SetDBass(byte dBass) throws BusException;

	@BusMethod(replySignature = "y")
	public byte GetDBass() throws BusException;

	@BusMethod(replySignature = "y")
	public byte GetSurround() throws BusException;

	@BusMethod(replySignature = "yyyyyyyyyyyyyyyyyyy")
	public McuSurroundSetting GetSurroundSetting() throws BusException;

	@BusMethod(replySignature = "y")
	public byte GetWallMount() throws BusException;

	@BusMethod(replySignature = "y", signature = "y")
	public byte SetWallMount(byte wallMount) throws BusException;

	/**
	 * Signals have no reply; they are declared here so the bus can match incoming notifications to
	 * handler methods with the same argument types.
	 */
	@BusSignal()
	public void NotifyKeyPressed(byte keyCode, byte onOff);

	@BusSignal()
	public void NotifyTocInfoChange(byte request0, byte request1);

	@BusSignal()
	public void PairingStatus(byte state);

	@BusSignal()
	public void SetWirelessSpeaker(byte speakerId);

	/**
	 * Byte-array signals pass their payloads through unparsed.
	 */
	@BusSignal()
	public void NotifySoundStatus(byte[] bytes);

	@BusSignal()
	public void NotifyIndividualAlarm(byte status0, byte status1, byte status2, byte status3, byte status4, byte status5, byte status6, byte status7);

	@BusSignal()
	public void NotifyLatestStatus(byte[] bytes);

	/**
	 * Despite sitting among the signals, this is an ordinary two-byte call with a byte reply.
	 */
	@BusMethod(signature = "yy", replySignature = "y")
	public byte SetSpeakerStatus(byte identifier, byte status) throws BusException;

	@BusSignal()
	public void NotifySurroundSetting(byte SurroundMode, byte MAC70T_B0, byte MAC70T_B1, byte MAC70T_B2, byte MAC70T_B3, byte MAC70T_B4, byte MAC70T_B5, byte MACSL_B0, byte MACSL_B1, byte MACSL_B2, byte MACSL_B3, byte MACSL_B4, byte MACSL_B5, byte MACSR_B0, byte MACSR_B1, byte MACSR_B2, byte MACSR_B3, byte MACSR_B4, byte MACSR_B5) throws BusException;
}
