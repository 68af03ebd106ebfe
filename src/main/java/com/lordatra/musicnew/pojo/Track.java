package com.lordatra.musicnew.pojo;

import java.io.Serializable;

public class Track implements Serializable {

	private String id;
	private String artist_id;
	private String artist_idstr;
	private String album_name;
	private String album_id;
	private String name;
	private int duration;
	private String artist_name;
	private String license_ccurl;
	private int position;
	private String releasedate;
	private String album_image;
	private String audio;
	private String audiodownload;
	private String prourl;
	private String shorturl;
	private String shareurl;
	private String waveForm;
	private String image;
	private String mnId;
	private String mnArtistId;
	private String localFile;

	/**
	 * @return the localFile
	 */
	public String getLocalFile() {
		return localFile;
	}

	/**
	 * @param localFile the localFile to set
	 */
	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * @return the artist_id
	 */
	public String getArtist_id() {
		return artist_id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param artist_id the artist_id to set
	 */
	public void setArtist_id(String artist_id) {
		this.artist_id = artist_id;
	}

	/**
	 * @param mnId the mnId to set
	 */
	public void setMnId(String mnId) {
		this.mnId = mnId;
	}
	
	/**
	 * @param mnArtistId the mnArtistId to set
	 */
	public void setMnArtistId(String mnArtistId) {
		this.mnArtistId = mnArtistId;
	}
	
	/**
	 * @return the mnId
	 */
	public String getMnId() {
		return mnId;
	}
	
	/**
	 * @return the mnArtistId
	 */
	public String getMnArtistId() {
		return mnArtistId;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}
	
	/**
	 * @return the artist_name
	 */
	public String getArtist_name() {
		return artist_name;
	}

	/**
	 * @return the artist_idstr
	 */
	public String getArtist_idstr() {
		return artist_idstr;
	}
	
	/**
	 * @return the album_name
	 */
	public String getAlbum_name() {
		return album_name;
	}
	
	/**
	 * @return the album_id
	 */
	public String getAlbum_id() {
		return album_id;
	}

	/**
	 * @return the license_ccurl
	 */
	public String getLicense_ccurl() {
		return license_ccurl;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @return the releasedate
	 */
	public String getReleasedate() {
		return releasedate;
	}

	/**
	 * @return the album_image
	 */
	public String getAlbum_image() {
		return album_image;
	}

	/**
	 * @return the audio
	 */
	public String getAudio() {
		return audio;
	}

	/**
	 * @return the audiodownload
	 */
	public String getAudiodownload() {
		return audiodownload;
	}

	/**
	 * @return the prourl
	 */
	public String getProurl() {
		return prourl;
	}

	/**
	 * @return the shorturl
	 */
	public String getShorturl() {
		return shorturl;
	}

	/**
	 * @return the shareurl
	 */
	public String getShareurl() {
		return shareurl;
	}

	/**
	 * @return the waveForm
	 */
	public String getWaveForm() {
		return waveForm;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * @param artist_name the artist_name to set
	 */
	public void setArtist_name(String artist_name) {
		this.artist_name = artist_name;
	}
	
	/**
	 * @param artist_idstr the artist_idstr to set
	 */
	public void setArtist_idstr(String artist_idstr) {
		this.artist_idstr = artist_idstr;
	}

	/**
	 * @param album_name the album_name to set
	 */
	public void setAlbum_name(String album_name) {
		this.album_name = album_name;
	}
	
	/**
	 * @param album_id the album_id to set
	 */
	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	/**
	 * @param license_ccurl the license_ccurl to set
	 */
	public void setLicense_ccurl(String license_ccurl) {
		this.license_ccurl = license_ccurl;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @param releasedate the releasedate to set
	 */
	public void setReleasedate(String releasedate) {
		this.releasedate = releasedate;
	}

	/**
	 * @param album_image the album_image to set
	 */
	public void setAlbum_image(String album_image) {
		this.album_image = album_image;
	}

	/**
	 * @param audio the audio to set
	 */
	public void setAudio(String audio) {
		this.audio = audio;
	}

	/**
	 * @param audiodownload the audiodownload to set
	 */
	public void setAudiodownload(String audiodownload) {
		this.audiodownload = audiodownload;
	}
	
	/**
	 * @param prourl the prourl to set
	 */
	public void setProurl(String prourl) {
		this.prourl = prourl;
	}

	/**
	 * @param shorturl the shorturl to set
	 */
	public void setShorturl(String shorturl) {
		this.shorturl = shorturl;
	}

	/**
	 * @param shareurl the shareurl to set
	 */
	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	/**
	 * @param waveForm the waveForm to set
	 */
	public void setWaveForm(String waveForm) {
		this.waveForm = waveForm;
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

	
}
