/*
 * Decodes the reply to a folder music play request: a result code at start 0, followed by selector
 * and media, each one unit long, read by name from the static table through the inherited
 * getValue. The RESULT_ constants are the codes callers can compare against getResult, and
 * toString lists all three fields.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.util.HashMap;

public class FolderMusicPlayStatus extends AllCommunicationStatus {

  /** ステータス定義 一覧 */
  private static final HashMap<String, FieldDefinitionItem> mItemTypeList = new HashMap<String, FieldDefinitionItem>();

  /** 動作結果：無効な選局 */
  public static final int RESULT_INVALID_SELECTOR = 2;

  /** 動作結果：無効なコンテンツ */
  public static final int RESULT_INVALID_CONTENT = 3;

  /** 動作結果：プリセットなし */
  public static final int RESULT_NO_PRESET = 4;

  /** 動作結果：チャンネル利用不可 */
  public static final int RESULT_CHANNEL_NOT_AVAILABLE = 5;

  /** 動作結果：RANDOM再生中のため再生不可 */
  public static final int RESULT_CANNOT_PLAY_IN_RANDOM = 6;

  /** 動作結果：PROGRAM再生中のため再生不可 */
  public static final int RESULT_CANNOT_PLAY_IN_PROGRAM = 7;

  static {
    // Only these three entries are defined, so no getter here reads past start 2.
    mItemTypeList.put("result", new FieldDefinitionItem(0, 0, 1));
    mItemTypeList.put("selector", new FieldDefinitionItem(0, 1, 1));
    mItemTypeList.put("media", new FieldDefinitionItem(0, 2, 1));
  }

  /**
   * Result取得
   */
  public int getResult() {
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("result")));
  }

  /**
   * Selector取得
   */
  public int getSelector() {
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("selector")));
  }

  /**
   * Media取得
   */
  public int getMedia() {
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("media")));
  }

  @Override
  public String toString() {
    // The three fields are joined with comma separators, for example Result=`0`, Selector=`1`,
    // Media=`2`.
    String str = "";
    str += "Result=`" + getResult() + "`";
    str += ", Selector=`" + getSelector() + "`";
    str += ", Media=`" + getMedia() + "`";
    return str;
  }

}
