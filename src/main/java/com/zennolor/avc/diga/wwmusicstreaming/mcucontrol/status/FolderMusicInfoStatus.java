/*
 * Decodes a folder music info reply whose layout after result, selector and media depends on the
 * source. MP3 or Memory sources carry folder and track numbers and text tags, FM/AM carries preset
 * and frequency text, and DAB carries preset channel text. Each getter first checks the source
 * with isMp3, isMemory, isFmAm or isDab, which reread selector and media through getData, and
 * returns -1 or null when the source does not match.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.util.HashMap;

public class FolderMusicInfoStatus extends AllCommunicationStatus {

  /** ステータス定義 一覧 */
  private static final HashMap<String, FieldDefinitionItem> mItemTypeList = new HashMap<String, FieldDefinitionItem>();
  /** 動作結果：無効なコンテンツ */
  public static final int RESULT_INVALID_CONTENT = 3;
  /** 動作結果：無効な選局 */
  public static final int RESULT_INVALID_SELECTOR = 2;

  /** 動作結果：プリセットなし */
  public static final int RESULT_NO_PRESET = 4;

  /** 動作結果：チャンネル利用不可 */
  public static final int RESULT_CHANNEL_NOT_AVAILABLE = 5;

  static {
    mItemTypeList.put("result", new FieldDefinitionItem(0, 0, 1));
    mItemTypeList.put("selector", new FieldDefinitionItem(0, 1, 1));
    mItemTypeList.put("media", new FieldDefinitionItem(0, 2, 1));
    mItemTypeList.put("folderNumber", new FieldDefinitionItem(0, 3, 2));
    mItemTypeList.put("trackNumber", new FieldDefinitionItem(0, 5, 2));
    // folderName and fileName share one span starting at 7. trackNumber decides which of the two
    // the bytes mean, as getFolderName and getFileName test it.
    mItemTypeList.put("folderName", new FieldDefinitionItem(1, 7, 32));
    mItemTypeList.put("fileName", new FieldDefinitionItem(1, 7, 32));
    // The text tags chain end to end, each 32 long: 7+32 gives 39 for title, then 71, 103 and 135.
    mItemTypeList.put("title", new FieldDefinitionItem(1, 39, 32));
    mItemTypeList.put("artist", new FieldDefinitionItem(1, 71, 32));
    mItemTypeList.put("album", new FieldDefinitionItem(1, 103, 32));
    mItemTypeList.put("genre", new FieldDefinitionItem(1, 135, 32));

    // presetNumber reuses start 3, the same start as folderNumber, so the FM/AM entries are
    // meaningful only when isFmAm holds. Frequency follows at 4 with length 10, and the RDS PS
    // name at 14 with length 8.
    mItemTypeList.put("presetNumber", new FieldDefinitionItem(0, 3, 1));
    mItemTypeList.put("Frequency", new FieldDefinitionItem(1, 4, 10));
    mItemTypeList.put("RdsProgramServiceName", new FieldDefinitionItem(1, 14, 8));

    // The DAB entries start at 3 again; channelInfo starts at 4 with length 16, so
    // channelExtraInfo begins at 20.
    mItemTypeList.put("presetChannel", new FieldDefinitionItem(0, 3, 1));
    mItemTypeList.put("channelInfo", new FieldDefinitionItem(1, 4, 16));
    mItemTypeList.put("channelExtraInfo", new FieldDefinitionItem(1, 20, 16));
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

  /**
   * folder番号取得
   */
  public int getFolderNumber() {
    // Returns -1 for any source other than MP3 or Memory, because start 3 holds preset fields for
    // radio and DAB.
    if (!isMp3() && !isMemory()) {
      return -1;
    }
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("folderNumber")));
  }

  /**
   * track番号取得
   */
  public int getTrackNumber() {
    if (!isMp3() && !isMemory()) {
      return -1;
    }
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("trackNumber")));
  }

  /**
   * フォルダ名取得
   */
  public String getFolderName() {
    if (!isMp3() && !isMemory()) {
      return null;
    }
    // A trackNumber of 65535 marks a reply with no track, and the folder name is returned only
    // then, and only if folderNumber is not also 65535. For example, folder 3 with track 65535
    // gives the name, while folder 3 with track 5 gives null.
    if (getFolderNumber() != 65535 && getTrackNumber() == 65535) {
      return (String) getValue(getData(), mItemTypeList.get("folderName"));
    }
    return null;
  }

  /**
   * ファイル名取得
   */
  public String getFileName() {
    if (!isMp3() && !isMemory()) {
      return null;
    }
    // This is the opposite test from getFolderName: with trackNumber 65535 the shared span holds
    // no file name, so null is returned.
    if (getTrackNumber() == 65535) {
      return null;
    }
    return (String) getValue(getData(), mItemTypeList.get("fileName"));
  }

  /**
   * タイトル取得
   */
  public String getTitle() {
    if (!isMp3() && !isMemory()) {
      return null;
    }
    // Title, artist, album and genre all use the same two guards: null outside MP3/Memory, and
    // null when trackNumber is 65535.
    if (getTrackNumber() == 65535) {
      return null;
    }
    return (String) getValue(getData(), mItemTypeList.get("title"));
  }

  /**
   * アーチスト名取得
   */
  public String getArtist() {
    if (!isMp3() && !isMemory()) {
      return null;
    }
    if (getTrackNumber() == 65535) {
      return null;
    }
    return (String) getValue(getData(), mItemTypeList.get("artist"));
  }

  /**
   * アルバム名取得
   */
  public String getAlbum() {
    if (!isMp3() && !isMemory()) {
      return null;
    }
    if (getTrackNumber() == 65535) {
      return null;
    }
    return (String) getValue(getData(), mItemTypeList.get("album"));
  }

  /**
   * ジャンル取得
   */
  public String getGenre() {
    if (!isMp3() && !isMemory()) {
      return null;
    }
    if (getTrackNumber() == 65535) {
      return null;
    }
    return (String) getValue(getData(), mItemTypeList.get("genre"));
  }

  /**
   * プリセット番号取得
   */
  public int getPresetNumber() {
    if (!isFmAm()) {
      return -1;
    }
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("presetNumber")));
  }

  /**
   * 周波数取得
   */
  public String getFrequency() {
    if (!isFmAm()) {
      return null;
    }
    return (String) getValue(getData(), mItemTypeList.get("Frequency"));
  }

  /**
   * RDS PS取得
   */
  public String getRdsPs() {
    if (!isFmAm()) {
      return null;
    }
    return (String) getValue(getData(), mItemTypeList.get("RdsProgramServiceName"));
  }

  /**
   * プリセットチャンネル取得
   */
  public int getPresetChannel() {
    // Only selector 7 reads the DAB fields; other selectors give -1 here and null in the two text
    // getters below.
    if (!isDab()) {
      return -1;
    }
    return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("presetChannel")));
  }

  /**
   * チャンネル情報取得
   */
  public String getPresetInfo() {
    if (!isDab()) {
      return null;
    }
    return (String) getValue(getData(), mItemTypeList.get("channelInfo"));
  }

  /**
   * チャンネル補足情報取得
   */
  public String getPresetExtraInfo() {
    if (!isDab()) {
      return null;
    }
    return (String) getValue(getData(), mItemTypeList.get("channelExtraInfo"));
  }

  /** MP3 の場合 true */
  private boolean isMp3() {
    // Selector 0 counts only with media 2, while selector 1 counts with any media except 0. For
    // example, selector 1 with media 3 is true, and selector 0 with media 1 is false.
    return (getSelector() == 0 && getMedia() == 2)
        || (getSelector() == 1 && getMedia() != 0);
  }

  /** Memory の場合 true */
  private boolean isMemory() {
    return getSelector() == 12 && getMedia() == 1;
  }

  /** FM/AM の場合 true */
  private boolean isFmAm() {
    return getSelector() == 5 || getSelector() == 6;
  }

  /** DAB の場合 true */
  private boolean isDab() {
    return getSelector() == 7;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Result=`" + getResult() + "`");
    builder.append(", Selector=`" + getSelector() + "`");
    builder.append(", Media=`" + getMedia() + "`");

    // The branches are disjoint by selector. A Memory source (selector 12) takes none of them, so
    // only result, selector and media are printed for it.
    if (isMp3()) {
      builder.append(", FolderNumber=`" + getFolderNumber() + "`");
      builder.append(", TrackNumber=`" + getTrackNumber() + "`");
      builder.append(", FolderName=`" + getFolderName() + "`");
      builder.append(", FileName=`" + getFileName() + "`");
      builder.append(", Title=`" + getTitle() + "`");
      builder.append(", Artist=`" + getArtist() + "`");
      builder.append(", Genre=`" + getGenre() + "`");
    } else if (isFmAm()) {
      builder.append(", PresetNumber=`" + getPresetNumber() + "`");
      builder.append(", Frequency=`" + getFrequency() + "`");
      builder.append(", RdsPs=`" + getRdsPs() + "`");
    } else if (isDab()) {
      builder.append(", PresetChannel=`" + getPresetChannel() + "`");
      builder.append(", PresetInfo=`" + getPresetInfo() + "`");
      builder.append(", ExtraInfo=`" + getPresetExtraInfo() + "`");
    }
    return builder.toString();
  }

}
