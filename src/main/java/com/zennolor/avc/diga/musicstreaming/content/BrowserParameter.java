/*
 * Holds a search type plus positional string parameters and picks the right element for each key
 * according to the type.
 */
package com.zennolor.avc.diga.musicstreaming.content;

/**
 * コンテンツを取得処理用パラメータ.<pre>
 *
 */
public class BrowserParameter {

	// コンテンツ取得条件/検索条件

	private Browser.SearchType mSearchType; // 検索条件
	/**
	 * Layout by type: key first, artist key second for album-and-artist types, search text last.
	 */
	private String[] mParams; // キー、検索文字列などのパラメータ


	/**
	 * コンストラクタ.
	 * 
	 * @param searchType 検索条件
	 * @param params パラメータ
	 */
	public BrowserParameter(Browser.SearchType searchType,String... params) {
		mSearchType = searchType;
		mParams = params;
	}
	
	/**
	 * 検索条件取得.
	 * 
	 * @return 検索条件
	 */
	public Browser.SearchType getSearchType(){
		
		return mSearchType;
	}
	
	/**
	 * アルバムキー取得.
	 * 
	 * @return アルバムキー
	 */
	public String getAlbumKey(){
		
		// Every album type keeps its key at index 0; other types get an empty string.
		if(mSearchType == Browser.SearchType.ALBUM){
			return mParams[0];
		}else if(mSearchType == Browser.SearchType.ALBUM_AND_ARTIST){
			return mParams[0];
		}else if(mSearchType == Browser.SearchType.SEARCH_IN_ALBUM){
			return mParams[0];
		}else if(mSearchType == Browser.SearchType.SEARCH_IN_ALBUM_AND_ARTIST){
			return mParams[0];
		}
		return "";
	}
	
	/**
	 * アーティストキー取得.
	 * 
	 * @return アーティストキー
	 */
	public String getArtistKey(){
		
		if(mSearchType == Browser.SearchType.ARTIST){
			return mParams[0];
		}else if(mSearchType == Browser.SearchType.ALBUM_AND_ARTIST){
			// For combined types the artist key follows the album key, e.g. (album, artist) gives
			// index 1.
			return mParams[1];
		}else if(mSearchType == Browser.SearchType.SEARCH_IN_ARTIST){
			return mParams[0];
		}else if(mSearchType == Browser.SearchType.SEARCH_IN_ALBUM_AND_ARTIST){
			return mParams[1];
		}
		return "";
	}

	/**
	 * キー取得.
	 * 
	 * @return キー
	 */
	public String getKey(){
		
		// Returns index 0 for any type, so at least one parameter is required.
		return mParams[0];
	}
	
	/**
	 * 検索文字列取得.
	 * 
	 * @return 検索文字列
	 */
	public String getSearchStr(){
		
		if(mSearchType == Browser.SearchType.SEARCH_ALL){
			return mParams[1];
		}else if(mSearchType == Browser.SearchType.SEARCH_IN_ALBUM){
			return mParams[1];
		}else if(mSearchType == Browser.SearchType.SEARCH_IN_ARTIST){
			return mParams[1];
		}else if(mSearchType == Browser.SearchType.SEARCH_IN_ALBUM_AND_ARTIST){
			// SEARCH_IN_ALBUM_AND_ARTIST expects three parameters: album key, artist key, search
			// text.
			return mParams[2];
		}
		return "";
	}
}
