/*
 * Carries title, artist, album and duration for a file passed to addContentDMS. Each text setter
 * turns null into an empty string and cuts longer text to DETAIL_LEN_MAX characters, so a
 * 50-character title keeps its first 42. Getters return null before their setter runs, and
 * duration is stored unchanged.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

public class DmsContentDetail {
	private static final int DETAIL_LEN_MAX = 42;
	
	private String title;
	private String artist;
	private String album;
	private long duratin;
	
	public DmsContentDetail() {
	}
	public void setTitle(String title) {
		if (title != null) {
			this.title = title.length() > DETAIL_LEN_MAX ? title.substring(0, DETAIL_LEN_MAX) : title;
		} else {
			this.title = "";
		}
	}
	public String getTitle() {
		return title;
	}
	public void setArtist(String artist) {
		if (artist != null) {
			this.artist = artist.length() > DETAIL_LEN_MAX ? artist.substring(0, DETAIL_LEN_MAX) : artist;
		} else {
			this.artist = "";
		}
	}
	public String getArtist() {
		return artist;
	}
	public void setAlbum(String album) {
		if (album != null) {
			this.album = album.length() > DETAIL_LEN_MAX ? album.substring(0, DETAIL_LEN_MAX) : album;
		} else {
			this.album = "";
		}
	}
	public String getAlbum() {
		return album;
	}
	public void setDuration(long duratin) {
		this.duratin = duratin;
	}
	public long getDuration() {
		return duratin;
	}
}
