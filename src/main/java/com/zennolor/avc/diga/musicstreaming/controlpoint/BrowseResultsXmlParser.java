/*
 * Turns the XML of a ContentDirectory browse or search result into a list of ContentsData, one per
 * container or item element, in a single pass of an XmlPullParser. A container or item start tag
 * creates the current entry. The child tags that follow (title, date, album, artist, albumArtURI,
 * res, class) write into that entry, and its end tag appends it to the list. The current entry and
 * the album art rank countId are the only state carried between events. Malformed input at
 * setInput or any IOException yields null, while a parse error midway returns the entries
 * completed so far.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

import android.util.Xml;

import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * デバイスのDLNA ContentDirectory ブラウズ、検索要求時の結果を解析するためのクラス.<br>
 * 注）コンストラクタが無いので、クラスからインスタンスを生成できません。
 * 　　parse()メソッドから直接共通の方法でアクセスして下さい。
 */
public class BrowseResultsXmlParser {

    /*
     * コンテントのResデータ中にProtocolInfo情報を持つ属性名.
     */
    private static final String ATTRIBUTE_NAME_PROTOCOL_INFO = "protocolInfo";
    /*
     * コンテントのContainerデータ中にID情報を持つ属性名.
     */
    private static final String ATTRIBUTE_NAME_ID = "id";
    /*
     * コンテントのContainerデータ中に親のID情報を持つ属性名.
     */
    private static final String ATTRIBUTE_NAME_PARENT_ID = "parentID";
    /*
     * コンテントの時間情報を持つ属性名.
     */
    private static final String ATTRIBUTE_NAME_DURATION = "duration";
    /*
     * コンテントのファイルサイズ情報を持つ属性名.
     */
    private static final String ATTRIBUTE_NAME_SIZE = "size";
    /*
     * コンテントのProfileID情報を持つ属性名.
     */
    private static final String ATTRIBUTE_NAME_PROFILE_ID = "profileID";
    /*
     * コンテントのビットレートを持つ属性名.
     */
    private static final String ATTRIBUTE_BITRATE = "bitrate";
    /*
     * コンテントのサンプリング周波数を持つ属性名.
     */
    private static final String ATTRIBUTE_FREQUENCY = "sampleFrequency";
    /*
     * コンテントのビット深度を持つ属性名.
     */
    private static final String ATTRIBUTE_BIT = "bitsPerSample";
    /*
     * コンテントの解像度を持つ属性名.
     */
    private static final String ATTRIBUTE_RESOLUTION = "resolution";
    /*
     * XMLのコンテント名情報を持つタグ名.
     */
    private static final String TAG_NAME_TITLE = "title";
    /*
     * XMLのClass情報を持つタグ名.
     */
    private static final String TAG_NAME_CLASS = "class";
    /*
     * XMLのRes情報を持つタグ名.
     */
    private static final String TAG_NAME_RES = "res";
    /*
     * XMLのContainer情報を持つタグ名.
     */
    private static final String TAG_NAME_CONTAINER = "container";
    /*
     * XMLのItem情報を持つタグ名.
     */
    private static final String TAG_NAME_ITEM = "item";
    /*
     * XMLのDate情報を持つタグ名.
     */
    private static final String TAG_NAME_DATE = "date";
    /*
     * XMLのAlbumArtURI情報を持つタグ名.
     */
    private static final String TAG_NAME_ALBUM_ART_URI = "albumArtURI";
    /*
     * DLNAメタデータの名前空間.
     */
    private static final String NAME_SPACE_DLNA = "urn:schemas-dlna-org:metadata-1-0/";
    /*
     * DLNAメタデータの名前空間(末尾スラッシュなし).
     */
    private static final String NAME_SPACE_DLNA2 = "urn:schemas-dlna-org:metadata-1-0";
    /*
     * XMLのAlbum情報を持つタグ名.
     */
    private static final String TAG_NAME_ALBUM = "album";
    /*
     * XMLのArtist情報を持つタグ名.
     */
    private static final String TAG_NAME_ARTIST = "artist";
    /*
     * オーディオコンテントのClass情報を持つタグ内文字列.
     */
    private static final String ELEMENT_CLASS_AUDIO = "object.item.audioItem";
    /*
     * アルバムコンテントのClass情報を持つタグ内文字列.
     */
    private static final String ELEMENT_CLASS_ALBUM = "object.container.album.musicAlbum";

    /*
     * 自クラスと識別するためのデバッグ用タグ文字列.
     */
    private static final String TAG = "BrowseResultsXmlParser";

    /*
     * privateコンストラクタ.
     * <br>インスタンスを生成できないようにするため定義
     */
    private BrowseResultsXmlParser() {
    }

    /*
     * XMLデータの解析処理.
     * <br>・CONTAINER/ITEMタグの解析を行い、リストに格納する
     *
     * @param xml 解析するXMLデータ
     * @return ブラウズ、検索結果リスト
     * @see { @link android.util.Xml }
     */
    public static ArrayList<ContentsData> parse(String xml) {
        // 戻り値用変数宣言
        ArrayList<ContentsData> contentsList = new ArrayList<>();
        // コンテントクラス保持用変数宣言
        ContentsData contents = null;
        // Xml.newPullParser returns a namespace-aware parser, so getName gives local names such as
        // title for a dc:title element, and profileID can be looked up by the DLNA namespace URI.
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(new StringReader(xml));
        } catch (XmlPullParserException e) {
            // 引数として受け取ったXMLデータに不備があり、XmlPullParserで解析できない場合エラーログを出力し、nullを返す
            MyLog.e(false, TAG, "Parse Error:" + xml);
            // This null, like the one from an IOException below, differs from an empty list, which
            // means well-formed input with no container or item.
            return null;
        }

        try {
            // The loop starts at START_DOCUMENT and advances with next(); text and other event
            // types fall to the default branch.
            int eventType = parser.getEventType();
            // Rank of the album art already chosen for the current item: 0 none, 1 TN, 2 SM, 3
            // MED, 4 LRG, 5 art without a profileID. It is reset at each new container or item. A
            // profiled candidate replaces the art only when its rank is higher than the current
            // one, while unprofiled art always replaces it.
            int countId = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Tags are compared case-insensitively, so Title or TITLE also match, and
                        // every child tag writes into the most recently started container or item.
                        String tagName = parser.getName();
                        MyLog.d(false, TAG, "tagName[" + tagName + "]");
                        // タグ区分に応じて以降の処理を振り分け
                        if (tagName.equalsIgnoreCase(TAG_NAME_CONTAINER)) {
                            // Containerのタグであれば、Container区分(0)のContentsDataクラスを生成
                            contents = new ContentsData(0);
                            // A missing id or parentID attribute is stored as null.
                            contents.setId(parser.getAttributeValue(null, ATTRIBUTE_NAME_ID));
                            contents.setParentId(parser.getAttributeValue(null, ATTRIBUTE_NAME_PARENT_ID));

                            MyLog.d(false, TAG, "CONTAINER");
                            MyLog.d(false, TAG, "ID : " + contents.getId());
                            MyLog.d(false, TAG, "PARENT ID : " + contents.getParentId());
                            countId = 0;
                        } else if (tagName.equalsIgnoreCase(TAG_NAME_ITEM)) {
                            // Itemのタグであれば、Item区分(1)のContentsDataクラスを生成
                            contents = new ContentsData(1);
                            contents.setId(parser.getAttributeValue(null, ATTRIBUTE_NAME_ID));
                            contents.setParentId(parser.getAttributeValue(null, ATTRIBUTE_NAME_PARENT_ID));

                            MyLog.d(false, TAG, "ITEM");
                            MyLog.d(false, TAG, "ID : " + contents.getId());
                            MyLog.d(false, TAG, "PARENT ID : " + contents.getParentId());
                            countId = 0;
                        } else if (tagName.equalsIgnoreCase(TAG_NAME_TITLE)) {
                            // タイトルのタグであれば、タイトルを設定
                            contents.setTitle(parser.nextText());

                            MyLog.d(false, TAG, "TITLE : " + contents.getTitle());
                        } else if (tagName.equalsIgnoreCase(TAG_NAME_DATE)) {
                            // 日付のタグであれば、日付を設定
                            String date = parser.nextText();
                            if (date != null) {
                                // Every T is replaced, turning a value shaped like
                                // YYYY-MM-DDThh:mm:ss into YYYY-MM-DD hh:mm:ss; a T anywhere else
                                // in the text is replaced too.
                                date = date.replaceAll("T", " ");
                            }
                            contents.setDate(date);

                            MyLog.d(false, TAG, "DATE : " + contents.getDate());
                        } else if (tagName.equalsIgnoreCase(TAG_NAME_ALBUM)) {
                            // ALBUMのタグであれば、アルバムを設定
                            String album = parser.nextText();
                            // Unlike artist, a later album tag overwrites an earlier one.
                            if (album != null) {
                                contents.setAlbum(album);
                                MyLog.d(false, TAG, "ALBUM : " + contents.getAlbum());
                            }
                        } else if (tagName.equalsIgnoreCase(TAG_NAME_ARTIST)) {
                            // ARTISTのタグであれば、未設定の場合のみアーティストを設定
                            String artist = parser.nextText();
                            if (artist != null) {
                                if (contents.getArtist() == null) {
                                    contents.setArtist(artist);
                                }
                                MyLog.d(false, TAG, "ARTIST : " + artist);
                            }
                        } else if (tagName.equalsIgnoreCase(TAG_NAME_ALBUM_ART_URI)) {
                            // AlbumArtUriのタグであれば、AlbumArtUriを設定
                            // profileIDの取得(存在しない場合もあるためnullを許容する)
                            String profileId = parser.getAttributeValue(NAME_SPACE_DLNA, ATTRIBUTE_NAME_PROFILE_ID);
                            if (profileId == null) {
                                profileId = parser.getAttributeValue(NAME_SPACE_DLNA2, ATTRIBUTE_NAME_PROFILE_ID);
                            }
                            // The attributes are read before nextText because they are only
                            // available while the parser sits on the start tag.
                            String albumArtUri = parser.nextText();
                            if (albumArtUri != null) {
                                if (profileId != null) {
                                    // For items, every thumbnail also becomes the list art, and
                                    // the main art follows the ranks. Example: TN then LRG moves
                                    // the rank from 1 to 4 and ends on the LRG URI. LRG then TN
                                    // stops at 4, because TN needs a rank below 1. The list art is
                                    // the TN URI in both cases.
                                    if (!contents.isContainer()) {
                                        if (profileId.equals("JPEG_TN") || profileId.equals("PNG_TN")) {
                                            contents.setAlbumArtUriForList(albumArtUri);
                                        }
                                        if (countId < 1
                                                && (profileId.equals("JPEG_TN") || profileId.equals("PNG_TN"))) {
                                            countId = 1;
                                            contents.setAlbumArtURI(albumArtUri);
                                        } else if (countId < 2
                                                && (profileId.equals("JPEG_SM") || profileId.equals("PNG_SM"))) {
                                            countId = 2;
                                            contents.setAlbumArtURI(albumArtUri);
                                        } else if (countId < 3
                                                && (profileId.equals("JPEG_MED") || profileId.equals("PNG_MED"))) {
                                            countId = 3;
                                            contents.setAlbumArtURI(albumArtUri);
                                        } else if (countId < 4
                                                && (profileId.equals("JPEG_LRG") || profileId.equals("PNG_LRG"))) {
                                            countId = 4;
                                            contents.setAlbumArtURI(albumArtUri);
                                        }
                                    } else {
                                        // Containers keep only a thumbnail as list art; their main
                                        // album art is never set here.
                                        if (profileId.equals("JPEG_TN") || profileId.equals("PNG_TN")) {
                                            contents.setAlbumArtUriForList(albumArtUri);
                                        }
                                    }
                                } else if (!contents.isContainer()) {
                                    // Rank 5 is above every threshold used above, so no profiled
                                    // art can replace this, though another unprofiled URI still
                                    // does.
                                    countId = 5;
                                    contents.setAlbumArtURI(albumArtUri);
                                }
                            }
                            if (profileId == null || albumArtUri == null) {
                                if (profileId == null) {
                                    MyLog.d(false, TAG, "profileID : null");
                                } else {
                                    MyLog.d(false, TAG, "profileID : " + profileId);
                                }

                                if (albumArtUri == null) {
                                    MyLog.d(false, TAG, "albumArtURI : null");
                                } else {
                                    MyLog.d(false, TAG, "albumArtURI : " + albumArtUri);
                                }
                            } else {
                                MyLog.d(false, TAG, "profileID : " + profileId);
                                MyLog.d(false, TAG, "albumArtURI : " + albumArtUri);
                            }
                        } else if (tagName.equalsIgnoreCase(TAG_NAME_RES)) {
                            // タグがresの場合はコンテント保持用クラスを生成し、
                            // 解析してきた情報を設定する。
                            ContentsItemResData contentsItemData = new ContentsItemResData();

                            // DURATION：コンテントの時間
                            contentsItemData.setDuration(parser.getAttributeValue(null, ATTRIBUTE_NAME_DURATION));

                            // SIZE：コンテントのサイズ
                            contentsItemData.setContentSize(parser.getAttributeValue(null, ATTRIBUTE_NAME_SIZE));

                            // Bitrate：ビットレート
                            contentsItemData.setBitrate(parser.getAttributeValue(null, ATTRIBUTE_BITRATE));

                            // SampleFrequency：サンプリング周波数
                            contentsItemData.setSampleFrequency(parser
                                    .getAttributeValue(null, ATTRIBUTE_FREQUENCY));

                            // BitsPerSample：ビット深度（量子化ビット数）
                            contentsItemData.setBitsPerSample(parser.getAttributeValue(null, ATTRIBUTE_BIT));

                            // Resolution：解像度
                            contentsItemData.setResolution(parser.getAttributeValue(null, ATTRIBUTE_RESOLUTION));

                            // ProtocolInfo：コンテントに関する情報(MIME種別を含む)
                            contentsItemData.setProtocolInfo(parser.getAttributeValue(null, ATTRIBUTE_NAME_PROTOCOL_INFO));

                            // コンテントURL
                            contentsItemData.setContentUri(parser.nextText());

                            // コンテントの実情報保持用クラスに対して生成クラスを設定
                            contents.addResData(contentsItemData);

                            // At this point the entry's resource list has grown by one; each res
                            // tag appends in document order. Any attribute missing from the tag
                            // was stored as null, because getAttributeValue returns null for it.
                            MyLog.d(false, TAG, "PROTOCOL INFO : " + contentsItemData.getProtocolInfo());
                            MyLog.d(false, TAG, "MIME TYPE : " + contentsItemData.getMimeType());
                            MyLog.d(false, TAG, "DURATION : " + contentsItemData.getDuration());
                            MyLog.d(false, TAG, "SIZE : " + contentsItemData.getContentSize());
                            MyLog.d(false, TAG, "CONTENT URL : " + contentsItemData.getContentUri());
                        } else if (tagName.equalsIgnoreCase(TAG_NAME_CLASS)) {
                            // The class text is matched case-insensitively by prefix.
                            // object.item.audioItem.musicTrack gives class 1 and
                            // object.container.album.musicAlbum gives 3, while any other class,
                            // such as object.container.storageFolder, leaves the class unchanged.
                            String tempTag = parser.nextText();
                            // タグの文中の文字を全て大文字にして比較し、
                            // クラスが一致すれば区分を設定(1:オーディオ、3:アルバム)
                            if (tempTag.toUpperCase(Locale.getDefault()).startsWith(
                                    ELEMENT_CLASS_AUDIO.toUpperCase(Locale.getDefault()))) {
                                contents.setContentsClass(1);
                                MyLog.d(false, TAG, "CLASS : AUDIO_CLASS");
                            } else if (tempTag.toUpperCase(Locale.getDefault()).startsWith(
                                    ELEMENT_CLASS_ALBUM.toUpperCase(Locale.getDefault()))) {
                                contents.setContentsClass(3);
                                MyLog.d(false, TAG, "CLASS : ALBUM_CLASS");
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        // タグがcontainer/item終了タグの場合はリストに追加する
                        if (tagName.equalsIgnoreCase(TAG_NAME_CONTAINER)
                                || tagName.equalsIgnoreCase(TAG_NAME_ITEM)) {
                            // Entries are appended only at their end tag, so the list keeps
                            // document order, and an entry cut off by a parse error midway is left
                            // out of the returned list.
                            contentsList.add(contents);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // 解析途中でエラーとなった場合はエラーログを出力し、それまでの結果を返す
            MyLog.e(false, TAG, "XmlPullParserException text is empty?" + e);
        } catch (IOException e) {
            // Exceptionが発生した場合エラーログを出力し、nullを返す
            MyLog.e(false, TAG, "IOException");
            return null;
        }

        // 処理完了後はコンテントクラスのリストを返し、正常終了させる。
        return contentsList;
    }
}
