/*
 * Serializable album record holding album-level strings and a list of Track objects.
 * getAlbumTracks builds new Track copies from that list and stamps each one with this album's
 * artist name, artist id and image. Callers get tracks that carry album context, and the stored
 * tracks are left unchanged.
 */
package com.lordatra.musicnew.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class Album implements Serializable{

	private String id;
	private String name;
	private String releasedate;
	private String artist_id;
	private String artist_name;
	private String image;
	private String zip;
	private String shorturl;
	private String shareurl;
	/**
	 * Both are set by DataMNAlbums.getAlbums from an MNAlbum. That conversion leaves artist_id,
	 * zip, shorturl, shareurl and tracks unset.
	 */
	private String mnId;
	private String mnAlbumSlug;
	
	public String getMnAlbumSlug() {
		return mnAlbumSlug;
	}

	public void setMnAlbumSlug(String mnAlbumSlug) {
		this.mnAlbumSlug = mnAlbumSlug;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getReleasedate() {
		return releasedate;
	}

	public String getArtist_id() {
		return artist_id;
	}

	public String getArtist_name() {
		return artist_name;
	}

	public String getImage() {
		return image;
	}

	public String getZip() {
		return zip;
	}

	public String getShorturl() {
		return shorturl;
	}

	public String getShareurl() {
		return shareurl;
	}
	
	private ArrayList<Track> tracks;

	public ArrayList<Track> getTracks() {
		return tracks;
	}
	
	/**
	 * Requires tracks to be non-null, or the loop throws NullPointerException. An empty list
	 * yields an empty result. Output order and position values match the source list.
	 */
	public ArrayList<Track> getAlbumTracks() {
		
		ArrayList<Track> trackList = new ArrayList<Track>();
		
		for(int i = 0; i < tracks.size(); i++){
			
			Track song = tracks.get(i);
			
			// A fresh Track for each entry, so the album fields set below never change the objects
			// held in tracks.
			Track songArtist = new Track();
			songArtist.setId(song.getId());
			songArtist.setPosition(song.getPosition());
			songArtist.setName(song.getName());
			songArtist.setDuration(song.getDuration());
			songArtist.setLicense_ccurl(song.getLicense_ccurl());
			songArtist.setAudio(song.getAudio());
			songArtist.setAudiodownload(song.getAudiodownload());
			//SET ALBUM VALUES
			songArtist.setArtist_name(artist_name);
			songArtist.setArtist_id(artist_id);
			songArtist.setImage(image);
			
			// mnId takes the track's own id, not the album's mnId.
			songArtist.setMnId(song.getId());
			
			trackList.add(i, songArtist);
		}

		return trackList;
	}
	
	public String getMnId() {
		return mnId;
	}

	public void setMnId(String mnId) {
		this.mnId = mnId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReleasedate(String releasedate) {
		this.releasedate = releasedate;
	}

	public void setArtist_id(String artist_id) {
		this.artist_id = artist_id;
	}

	public void setArtist_name(String artist_name) {
		this.artist_name = artist_name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setShorturl(String shorturl) {
		this.shorturl = shorturl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}
}
