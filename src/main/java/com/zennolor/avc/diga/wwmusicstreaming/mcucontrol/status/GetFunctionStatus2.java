/*
 * Exposes a second function flag reply in the same way: a protocol version at start 0 and two flag
 * bytes at starts 1 and 2, stored under the keys selectorFunctionFlag2-1 and
 * selectorFunctionFlag2-2 and read by getFlag2_1 and getFlag2_2. Each public isFunction method
 * masks one bit. Only wall mount and surround in the first byte have a named meaning; every other
 * bit is a reserve test. clone builds a new instance with the same data.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.util.HashMap;

/**
 * 機能フラグステータス <br>
 * 状態取得(レスポンス)
 */
public class GetFunctionStatus2 extends AllCommunicationStatus implements Cloneable {

  /** ステータス定義 一覧 */
  private static final HashMap<String, FieldDefinitionItem> mItemTypeList = new HashMap<String, FieldDefinitionItem>();

  static {
    /** protocolVersion */
    mItemTypeList.put("protocolVersion", new FieldDefinitionItem(0, 0, 1));
    /** selectorFunctionFlag2_1 */
    mItemTypeList.put("selectorFunctionFlag2-1", new FieldDefinitionItem(0, 1, 1));
    /** selectorFunctionFlag2_2 */
    mItemTypeList.put("selectorFunctionFlag2-2", new FieldDefinitionItem(0, 2, 1));
  }

  /**
   * @return バージョン情報の取得
   */
  private int getVersion() {
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("protocolVersion")));
  }

  /**
   * @return Flag2-1フラグ情報の取得
   */
  private int getFlag2_1() {
    // Each call rereads the byte through getData, so a later setData changes every answer.
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("selectorFunctionFlag2-1")));
  }

  /**
   * @return Flag2-2フラグ情報の取得
   */
  private int getFlag2_2() {
    // The second flag byte sits at start 2, directly after the first, and each is one unit long.
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("selectorFunctionFlag2-2")));
  }

  /** Flag2_1:RESERVE_B0 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_1_B0 = 0x01;

  /** Flag2_1:RESERVE_B1 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_1_B1 = 0x02;

  /** Flag2_1:RESERVE_B2 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_1_B2 = 0x04;

  /** Flag2_1:RESERVE_B3 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_1_B3 = 0x08;

  /** Flag2_1:RESERVE_B4 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_1_B4 = 0x10;

  /** Flag2_1:RESERVE_B5 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_1_B5 = 0x20;

  /** Flag2_1:壁掛けフラグ位置 <br> */
  private static final int FUNCTION_FLAG_WALLMOUNT = 0x40;

  /** Flag2_1:サラウンドフラグ位置 <br> */
  private static final int FUNCTION_FLAG_SURROUND = 0x80;

  /** Flag2_2:RESERVE_B0 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_2_B0 = 0x01;

  /** Flag2_2:RESERVE_B1 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_2_B1 = 0x02;

  /** Flag2_2:RESERVE_B2 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_2_B2 = 0x04;

  /** Flag2_2:RESERVE_B3 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_2_B3 = 0x08;

  /** Flag2_2:RESERVE_B4 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_2_B4 = 0x10;

  /** Flag2_2:RESERVE_B5 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_2_B5 = 0x20;

  /** Flag2_2:RESERVE_B6 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_2_B6 = 0x40;

  /** Flag2_2:RESERVE_B7 <br> */
  private static final int FUNCTION_FLAG_RESERVE_2_2_B7 = 0x80;

  /**
   * @return RESERVE_2-1_B0フラグ位置があるか
   */
  public boolean isFunctionFlag2_1ReserveB0() {
    // Reserve bits 0x01 to 0x20 of the first flag byte are reported as they arrive; for example,
    // 0x21 makes the B0 and B5 tests true.
    return (getFlag2_1() & FUNCTION_FLAG_RESERVE_2_1_B0) != 0;
  }

  /**
   * @return RESERVE_2-1_B1フラグ位置があるか
   */
  public boolean isFunctionFlag2_1ReserveB1() {
    return (getFlag2_1() & FUNCTION_FLAG_RESERVE_2_1_B1) != 0;
  }

  /**
   * @return RESERVE_2-1_B2フラグ位置があるか
   */
  public boolean isFunctionFlag2_1ReserveB2() {
    return (getFlag2_1() & FUNCTION_FLAG_RESERVE_2_1_B2) != 0;
  }

  /**
   * @return RESERVE_2-1_B3フラグ位置があるか
   */
  public boolean isFunctionFlag2_1ReserveB3() {
    return (getFlag2_1() & FUNCTION_FLAG_RESERVE_2_1_B3) != 0;
  }

  /**
   * @return RESERVE_2-1_B4フラグ位置があるか
   */
  public boolean isFunctionFlag2_1ReserveB4() {
    return (getFlag2_1() & FUNCTION_FLAG_RESERVE_2_1_B4) != 0;
  }

  /**
   * @return RESERVE_2-1_B5フラグ位置があるか
   */
  public boolean isFunctionFlag2_1ReserveB5() {
    return (getFlag2_1() & FUNCTION_FLAG_RESERVE_2_1_B5) != 0;
  }

  /**
   * @return 壁掛けフラグがあるか
   */
  public boolean isFunctionWallMount() {
    // Wall mount is bit 0x40 and surround is 0x80 of the first flag byte. With 0xC0, both tests
    // are true and all six reserve tests are false.
    return (getFlag2_1() & FUNCTION_FLAG_WALLMOUNT) != 0;
  }

  /**
   * @return サラウンドフラグがあるか
   */
  public boolean isFunctionSurround() {
    return (getFlag2_1() & FUNCTION_FLAG_SURROUND) != 0;
  }

  /**
   * @return RESERVE_2-2_B0フラグ位置があるか
   */
  public boolean isFunctionFlag2_2ReserveB0() {
    // All eight bits of the second flag byte are reserve tests, 0x01 through 0x80. With 0xFF every
    // one of them is true, and with 0 every one is false.
    return (getFlag2_2() & FUNCTION_FLAG_RESERVE_2_2_B0) != 0;
  }

  /**
   * @return RESERVE_2-2_B1フラグ位置があるか
   */
  public boolean isFunctionFlag2_2ReserveB1() {
    return (getFlag2_2() & FUNCTION_FLAG_RESERVE_2_2_B1) != 0;
  }

  /**
   * @return RESERVE_2-2_B2フラグ位置があるか
   */
  public boolean isFunctionFlag2_2ReserveB2() {
    return (getFlag2_2() & FUNCTION_FLAG_RESERVE_2_2_B2) != 0;
  }

  /**
   * @return RESERVE_2-2_B3フラグ位置があるか
   */
  public boolean isFunctionFlag2_2ReserveB3() {
    return (getFlag2_2() & FUNCTION_FLAG_RESERVE_2_2_B3) != 0;
  }

  /**
   * @return RESERVE_2-2_B4フラグ位置があるか
   */
  public boolean isFunctionFlag2_2ReserveB4() {
    return (getFlag2_2() & FUNCTION_FLAG_RESERVE_2_2_B4) != 0;
  }

  /**
   * @return RESERVE_2-2_B5フラグ位置があるか
   */
  public boolean isFunctionFlag2_2ReserveB5() {
    return (getFlag2_2() & FUNCTION_FLAG_RESERVE_2_2_B5) != 0;
  }

  /**
   * @return RESERVE_2-2_B6フラグ位置があるか
   */
  public boolean isFunctionFlag2_2ReserveB6() {
    return (getFlag2_2() & FUNCTION_FLAG_RESERVE_2_2_B6) != 0;
  }

  /**
   * @return RESERVE_2-2_B7フラグ位置があるか
   */
  public boolean isFunctionFlag2_2ReserveB7() {
    return (getFlag2_2() & FUNCTION_FLAG_RESERVE_2_2_B7) != 0;
  }

  @Override
  public GetFunctionStatus2 clone() {
    try {
      // super.clone is called, but its result is discarded and the exception is swallowed; a new
      // instance carries the copy instead.
      super.clone();
    } catch (CloneNotSupportedException e) {
    }
    // The new GetFunctionStatus2 receives this object's data through setData, so its flag tests
    // give the same answers as this one at the time it is made.
    GetFunctionStatus2 status = new GetFunctionStatus2();
    // 同じデータを設定した新しいインスタンスを返す
    status.setData(getData());
    return status;
  }
}
