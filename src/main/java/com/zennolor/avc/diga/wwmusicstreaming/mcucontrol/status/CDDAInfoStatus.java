/*
 * Reads a CD-DA info status reply through the inherited getValue, looking each field up by name in
 * a static table of FieldDefinitionItem entries, and casts each result to Integer or to a List as
 * the field needs. setData stores the bytes and returns this object so that calls can be chained.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.util.HashMap;
import java.util.List;

public class CDDAInfoStatus extends AllCommunicationStatus {

  /** ステータス定義 一覧 */
  private static final HashMap<String, FieldDefinitionItem> mItemTypeList = new HashMap<String, FieldDefinitionItem>();

  static {
    mItemTypeList.put("selector", new FieldDefinitionItem(0, 0, 1));
    mItemTypeList.put("media", new FieldDefinitionItem(0, 1, 1));
    mItemTypeList.put("folderNumber", new FieldDefinitionItem(0, 2, 2));
    // The TOC entry begins at 4, right where the two-unit folderNumber entry starting at 2 ends.
    // Its getter is the only one in this class that casts its result to a List.
    mItemTypeList.put("CDDAToc", new FieldDefinitionItem(2, 4, 4));
  }

  @Override
  public AllCommunicationStatus setData(byte[] data) {
    super.setData(data);
    return this;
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

  /**
   * Folder Number取得
   */
  public int getFolderNumber() {
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("folderNumber")));
  }

  /**
   * CDDA TOC取得
   */
  @SuppressWarnings("unchecked")
  public List<Integer> getCDDAToc() {
    return (List<Integer>) getValue(getData(), mItemTypeList.get("CDDAToc"), 100);
  }

  @Override
  public String toString() {
    String str = "";
    str += ", Selector=`" + getSelector() + "`";
    str += ", Media=`" + getMedia() + "`";
    str += ", folderNumber=`" + getFolderNumber() + "`";
    return str;
  }
}
