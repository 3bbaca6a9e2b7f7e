package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

/**
 * API: 「フォルダ内曲数」の通知、各データの値とString返しを持つ
 */
public class TotalTracksOfFolderStatus extends AllCommunicationStatus
{
    /** セレクタ */
    private int mSelector;
    /** メディア */
    private int mMedia;
    /** フォルダ番号 */
    private int mFolderNumber;
    /** トラック番号 */
    private int mTrackNumber;

    /**
     * セレクタの設定
     * @param i 設定値
     */
    public void setSelector(int i) {mSelector = i;}

    /**
     * Selectorの取得
     * @return Selector
     */
    public int getSelector() {return mSelector;}

    /**
     * メディアの設定
     * @param i 設定値
     */
    public void setMedia(int i) {mMedia = i;}

    /**
     * メディアの取得
     * @return Media
     */
    public int getMedia() {return mMedia;}

    /**
     * フォルダ番号の設定
     * @param i 設定値
     */
    public void setFolderNumber(int i) {mFolderNumber = i;}

    /**
     * フォルダ番号の取得
     * @return FolderNumber
     */
    public int getFolderNumber() {return mFolderNumber;}

    /**
     * トラック番号の設定
     * @param i 設定値
     */
    public void setTrackNumber(int i) {mTrackNumber = i;}

    /**
     * トラック番号の取得
     * @return TrackNumber
     */
    public int getTrackNumber() {return mTrackNumber;}
    /**
     * 情報の出力
     * @param byteFlag 16進文字列出力指定
     * @return 各情報の文字列
     */
    @Override
    public String toString( boolean byteFlag )
    {
        // When byteFlag is true, the fields are printed through toHexByteString with a width
        // argument of 1 for selector and media and 2 for folder and track numbers.
        if ( ! byteFlag )
        {
            // Without byteFlag, this falls back to the decimal listing built by toString().
            return toString();
        }
        return toHexByteString(mSelector, 1) +", "+
                toHexByteString(mMedia, 1) +", "+
                toHexByteString(mFolderNumber, 2) +", "+
                toHexByteString(mTrackNumber, 2);
    }
    /**
     * toString
     */
    @Override
    public String toString()
    {
        // With selector 1 and media 2, this starts "Selector=`1`, Media=`2`, ".
        String str = "";
        str += "Selector=`" + mSelector + "`, ";
        str += "Media=`" + mMedia + "`, ";
        str += "FolderNumber=`" + mFolderNumber + "`, ";
        str += "TrackNumber=`" + mTrackNumber;
        return str;
    }
}
