/*
 * Serializable artist record with profile strings, a Track list and an Album list. getArtistTracks
 * returns new Track copies of the stored tracks, each stamped with this artist's id and name, and
 * leaves the originals unchanged. The other members are plain accessors.
 */
package com.lordatra.musicnew.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class Artist implements Serializable {

	private String id;
	private String name;
	private String website;
	private String joindate;
	private String image;
	private String shorturl;
	private String shareurl;
	/**
	 * Set by DataMNArtists.getArtists and DataSearch.getArtists. Both copy the MNArtist id into id
	 * and into mnId.
	 */
	private String mnId;
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getWebsite() {
		return website;
	}

	public String getJoindate() {
		return joindate;
	}

	public String getImage() {
		return image;
	}

	public String getShorturl() {
		return shorturl;
	}

	public String getShareurl() {
		return shareurl;
	}

	private ArrayList<Track> tracks;
	
	public String getMnId() {
		return mnId;
	}

	public ArrayList<Track> getTracks() {
		return tracks;
	}
	
	/**
	 * Throws NullPointerException when tracks is null; an empty list gives an empty result. Each
	 * copy keeps the track's own album fields and image, and no position or mnId is copied.
	 */
	public ArrayList<Track> getArtistTracks() {
		
		ArrayList<Track> trackList = new ArrayList<Track>();
		
		for(int i = 0; i < tracks.size(); i++){
			
			Track song = tracks.get(i);
			
			Track songArtist = new Track();
			songArtist.setId(song.getId());
			songArtist.setAlbum_id(song.getAlbum_id());
			songArtist.setAlbum_name(song.getAlbum_name());
			songArtist.setName(song.getName());
			songArtist.setDuration(song.getDuration());
			songArtist.setReleasedate(song.getReleasedate());
			songArtist.setLicense_ccurl(song.getLicense_ccurl());
			songArtist.setAlbum_image(song.getAlbum_image());
			songArtist.setImage(song.getImage());
			songArtist.setAudio(song.getAudio());
			songArtist.setAudiodownload(song.getAudiodownload());
			//SET ARTIST VALUES
			songArtist.setArtist_id(id);
			songArtist.setArtist_name(name);
			
			// add(i, ...) with i equal to the current size appends, so the order follows tracks.
			trackList.add(i, songArtist);
		}
		
		
		return trackList;
	}

	public ArrayList<Album> getAlbums() {
		return albums;
	}

	private ArrayList<Album> albums;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setJoindate(String joindate) {
		this.joindate = joindate;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setShorturl(String shorturl) {
		this.shorturl = shorturl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public void setMnId(String mnId) {
		this.mnId = mnId;
	}
}
