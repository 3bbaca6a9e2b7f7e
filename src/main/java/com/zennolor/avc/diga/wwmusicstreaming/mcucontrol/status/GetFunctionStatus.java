/*
 * Exposes a function flag reply as booleans: two flag bytes, at starts 1 and 2 after a protocol
 * version at 0, are read as ints by getFlag1 and getFlag2, and each public isFunction method masks
 * one bit. The deprecated isSelector methods forward to the isFunction method for the same
 * feature. clone builds a new instance that holds the same data through setData(getData()).
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.util.HashMap;

/**
 * 機能フラグステータス <br>
 * 状態取得(レスポンス)
 */
public class GetFunctionStatus extends AllCommunicationStatus implements Cloneable {

  /** ステータス定義 一覧 */
  private static final HashMap<String, FieldDefinitionItem> mItemTypeList = new HashMap<String, FieldDefinitionItem>();

  static {
    /** protocolVersion */
    mItemTypeList.put("protocolVersion", new FieldDefinitionItem(0, 0, 1));
    /** selectorFunctionFlag1 */
    mItemTypeList.put("selectorFunctionFlag1", new FieldDefinitionItem(0, 1, 1));
    /** selectorFunctionFlag2 */
    mItemTypeList.put("selectorFunctionFlag2", new FieldDefinitionItem(0, 2, 1));
  }

  /**
   * @return バージョン情報の取得
   */
  private int getVersion() {
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("protocolVersion")));
  }

  /**
   * @return Flag1フラグ情報の取得
   */
  private int getFlag1() {
    // Each call rereads the byte from the current data, so its results follow any later setData.
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("selectorFunctionFlag1")));
  }

  /**
   * @return Flag2フラグ情報の取得
   */
  private int getFlag2() {
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("selectorFunctionFlag2")));
  }

  /** Flag1:DLNAキーコントロールフラグ位置 <br> */
  private static final int FUNCTION_FLAG_DLNA_KEY_CONTROL = 0x01;

  /** Flag1:クロックタイマーフラグ位置 <br> */
  private static final int FUNCTION_FLAG_CLOCK_TIMER = 0x02;

  /** Flag1:サラウンドフラグのサラウンドch位置 <br> */
  private static final int FUNCTION_FLAG_SURROUND_SURR = 0x04;

  /** Flag1:サラウンドフラグのメインch位置 <br> */
  private static final int FUNCTION_FLAG_SURROUND_MAIN = 0x08;

  /** Flag1:MemoryClearModeDialog表示フラグ位置 <br> */
  private static final int FUNCTION_FLAG_CLEAR_MODE_DIALOG = 0x10;

  /** Flag1:再ストリーミングフラグ位置 <br> */
  private static final int FUNCTION_FLAG_RE_STREAMING = 0x20;

  /** Flag1:イコライザ設定表示フラグ位置 <br> */
  private static final int FUNCTION_FLAG_EQ_SETTING = 0x40;

  /** Flag1:L/R設定表示フラグ位置 <br> */
  private static final int FUNCTION_FLAG_LR_SETTING = 0x80;

  /** Flag2:RESERVE_B0 <br> */
  private static final int FUNCTION_FLAG_RESERVE_B0 = 0x01;

  /** Flag2:RESERVE_B1 <br> */
  private static final int FUNCTION_FLAG_RESERVE_B1 = 0x02;

  /** Flag2:RESERVE_B2 <br> */
  private static final int FUNCTION_FLAG_RESERVE_B2 = 0x04;

  /** Flag2:RESERVE_B3 <br> */
  private static final int FUNCTION_FLAG_RESERVE_B3 = 0x08;

  /** Flag2:RESERVE_B4 <br> */
  private static final int FUNCTION_FLAG_RESERVE_B4 = 0x10;

  /** Flag2:モデル情報フラグ位置 <br> */
  private static final int FUNCTION_FLAG_MODEL_NUMBER = 0x20;

  /** Flag2:クロック設定表示フラグ位置 <br> */
  private static final int FUNCTION_FLAG_CLOCK = 0x40;

  /** Flag2:L/R・MONO設定表示フラグ位置 <br> */
  private static final int FUNCTION_FLAG_LRMONO_SETTING = 0x80;

  /**
   * @return DLNAキーコントロールフラグがあれば True
   */
  @Deprecated
  public boolean isSelectorDlnaKeyControl() {
    // Gives the same answer as isFunctionDlnaKeyControl, which it simply calls.
    return isFunctionDlnaKeyControl();
  }

  /**
   * @return DLNAキーコントロールフラグがあるか
   */
  public boolean isFunctionDlnaKeyControl() {
    // A nonzero AND with the mask means the bit is set. For example, with Flag1 0x29 (bits 0x20,
    // 0x08 and 0x01), this test, isFunctionSurroundMain and isFunctionReStreaming are true, while
    // isFunctionClockTimer is false.
    return (getFlag1() & FUNCTION_FLAG_DLNA_KEY_CONTROL) != 0;
  }

  /**
   * @return クロックタイマーフラグがあれば True
   */
  @Deprecated
  public boolean isSelectorClockTimer() {
    return isFunctionClockTimer();
  }

  /**
   * @return クロックタイマーフラグがあるか
   */
  public boolean isFunctionClockTimer() {
    return (getFlag1() & FUNCTION_FLAG_CLOCK_TIMER) != 0;
  }

  /**
   * @return サラウンドフラグのサラウンドch位置があれば True
   */
  @Deprecated
  public boolean isSelectorSurroundSurr() {
    return isFunctionSurroundSurr();
  }

  /**
   * @return サラウンドフラグのサラウンドch位置があるか
   */
  public boolean isFunctionSurroundSurr() {
    return (getFlag1() & FUNCTION_FLAG_SURROUND_SURR) != 0;
  }

  /**
   * @return サラウンドフラグのメインch位置があれば True
   */
  @Deprecated
  public boolean isSelectorSurroundMain() {
    return isFunctionSurroundMain();
  }

  /**
   * @return サラウンドフラグのメインch位置があるか
   */
  public boolean isFunctionSurroundMain() {
    // Surround main (0x08) and surround channel (0x04) are separate bits, so both, either or
    // neither can be set.
    return (getFlag1() & FUNCTION_FLAG_SURROUND_MAIN) != 0;
  }

  /**
   * @return MemoryClearModeDialog表示フラグ位置があれば True
   */
  @Deprecated
  public boolean isSelectorClearModeDialog() {
    return isFunctionClearModeDialog();
  }

  /**
   * @return MemoryClearModeDialog表示フラグ位置があるか
   */
  public boolean isFunctionClearModeDialog() {
    // MemoryClearModeDialog is bit 0x10 of Flag1; for example, Flag1 0x10 alone makes only this
    // Flag1 test true.
    return (getFlag1() & FUNCTION_FLAG_CLEAR_MODE_DIALOG) != 0;
  }

  /**
   * @return 再ストリーミングフラグ場所があれば True
   */
  @Deprecated
  public boolean isSelectorReStreaming() {
    return isFunctionReStreaming();
  }

  /**
   * @return 再ストリーミングフラグ場所があるか
   */
  public boolean isFunctionReStreaming() {
    return (getFlag1() & FUNCTION_FLAG_RE_STREAMING) != 0;
  }

  /**
   * @return イコライザ設定表示フラグ場所があれば True
   */
  @Deprecated
  public boolean isSelectorEqSetting() {
    return isFunctionEqSetting();
  }

  /**
   * @return イコライザ設定表示フラグ場所があるか
   */
  public boolean isFunctionEqSetting() {
    // EQ setting is bit 0x40, and Flag1 0xC0 sets it together with the L/R bit.
    return (getFlag1() & FUNCTION_FLAG_EQ_SETTING) != 0;
  }

  /**
   * @return L/R設定表示フラグ位置があるか
   */
  public boolean isFunctionLrSetting() {
    // The L/R bit 0x80 has no deprecated isSelector alias, unlike the seven Flag1 bits above it.
    return (getFlag1() & FUNCTION_FLAG_LR_SETTING) != 0;
  }

  /**
   * @return RESERVE_B0フラグ位置があるか
   */
  public boolean isFunctionFlag2ReserveB0() {
    // The Flag2 tests read the byte at start 2, and the five reserve bits 0x01 to 0x10 are
    // reported as they arrive.
    return (getFlag2() & FUNCTION_FLAG_RESERVE_B0) != 0;
  }

  /**
   * @return RESERVE_B1フラグ位置があるか
   */
  public boolean isFunctionFlag2ReserveB1() {
    return (getFlag2() & FUNCTION_FLAG_RESERVE_B1) != 0;
  }

  /**
   * @return RESERVE_B2フラグ位置があるか
   */
  public boolean isFunctionFlag2ReserveB2() {
    return (getFlag2() & FUNCTION_FLAG_RESERVE_B2) != 0;
  }

  /**
   * @return RESERVE_B3フラグ位置があるか
   */
  public boolean isFunctionFlag2ReserveB3() {
    return (getFlag2() & FUNCTION_FLAG_RESERVE_B3) != 0;
  }

  /**
   * @return RESERVE_B4フラグ位置があるか
   */
  public boolean isFunctionFlag2ReserveB4() {
    return (getFlag2() & FUNCTION_FLAG_RESERVE_B4) != 0;
  }

  /**
   * @return モデル情報フラグ位置があるか
   */
  public boolean isFunctionModelNumber() {
    // With Flag2 0xE0, the model number, clock and L/R-mono tests are all true and every reserve
    // test is false.
    return (getFlag2() & FUNCTION_FLAG_MODEL_NUMBER) != 0;
  }

  /**
   * @return クロック設定表示フラグ位置があるか
   */
  public boolean isFunctionClock() {
    return (getFlag2() & FUNCTION_FLAG_CLOCK) != 0;
  }

  /**
   * @return L/R・MONO設定表示フラグ位置があるか
   */
  public boolean isFunctionLrMonoSetting() {
    return (getFlag2() & FUNCTION_FLAG_LRMONO_SETTING) != 0;
  }

  @Override
  public GetFunctionStatus clone() {
    try {
      // The result of super.clone is discarded and CloneNotSupportedException is ignored; the copy
      // below is built by hand instead.
      super.clone();
    } catch (CloneNotSupportedException e) {
    }
    // A fresh instance is filled through setData with this object's current data, so its flag
    // getters answer as this one does at the time of the call.
    GetFunctionStatus status = new GetFunctionStatus();
    // 同じデータを設定した新しいインスタンスを返す
    status.setData(getData());
    return status;
  }
}
