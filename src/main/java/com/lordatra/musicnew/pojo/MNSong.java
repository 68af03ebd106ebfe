package com.lordatra.musicnew.pojo;

import android.util.Log;

import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.extras.Utils;

import java.io.Serializable;

public class MNSong implements Serializable {

	public String id;
	
	public String album;
	
	public String artist;
	
	public String artistId;
	
	public String duration;
	
	public String image1 = null;
	
	public String albumImage1;
	
	public String mp3;
	
	public String song;
	
	public String lyrics;
	
	public String url;
	
	public String localFile;
	
	public String releaseDateAlbum;

	/**
	 * @return the localFile
	 */
	public String getLocalFile() {
		return localFile;
	}
	
	public String getAlbum() {
		return album;
	}

	/**
	 * @return the artist
	 */
	public String getArtist() {
		return artist;
	}

	/**
	 * @return the artistId
	 */
	public String getArtistId() {
		return artistId;
	}

	/**
	 * @return the duration
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the image1
	 */
	public String getImage1() {
		if (image1 == null) {
			return getArtistImage();
		}
		return Utils.ReplaceImage(image1, 1);
	}

	/**
	 * @return the image url, falling back to the album or artist image
	 */
	public String getImage() {
		
		if (image1 == null && album != null) {
			return getAlbumImage();
		}
		
		if (image1 == null && album == null) {
			return getArtistImage();
		}
		
		return Utils.ReplaceImage(image1, Config.imageToLoad);
	}

	/**
	 * @return the mp3
	 */
	public String getMp3() {
		return mp3;
	}
	
	/**
	 * @return the song
	 */
	public String getSong() {
		return song;
	}

	/**
	 * @return the lyrics
	 */
	public String getLyrics() {
		return lyrics;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	
	public String getArtistImage() {
		String[] urlInfo = getUrl().split("/");
		String urlArtistIMG = "http://cdn.gomusica.com/artists/" + urlInfo[1].substring(0, 1).toLowerCase() + "/" + urlInfo[1] + "/" + urlInfo[1] + "-1.jpg";
		return Utils.ReplaceImage(urlArtistIMG, Config.imageToLoad);
	}

	public String getAlbumImage() {
		
		if (image1 == null && album == null) {
			return getArtistImage();
		}
		
		if (albumImage1 == null) {
			String[] urlInfo = getUrl().split("/");
			String urlAlbumIMG = "http://cdn.gomusica.com/artists/" + getArtist().substring(0, 1).toLowerCase() + "/" + urlInfo[1] + "/albums/" + urlInfo[2] + "-2.jpg";
			return Utils.ReplaceImage(urlAlbumIMG, Config.imageToLoad);
		}
		Log.d("LOG", "img: " + albumImage1);
		Log.d("LOG", "value: " + Config.imageToLoad);
		return Utils.ReplaceImage(albumImage1, Config.imageToLoad);
	}
	
	/**
	 * @param album the album to set
	 */
	public void setAlbum(String album) {
		this.album = album;
	}

	/**
	 * @param artist the artist to set
	 */
	public void setArtist(String artist) {
		this.artist = artist;
	}

	/**
	 * @param artistId the artistId to set
	 */
	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param image1 the image1 to set
	 */
	public void setImage1(String image1) {
		this.image1 = image1;
	}

	/**
	 * @param mp3 the mp3 to set
	 */
	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}

	/**
	 * @param song the song to set
	 */
	public void setSong(String song) {
		this.song = song;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * @param localFile the localFile to set
	 */
	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}
	
	/**
	 * @param releaseDateAlbum the releaseDateAlbum to set
	 */
	public void setReleaseDateAlbum(String releaseDateAlbum) {
		this.releaseDateAlbum = releaseDateAlbum;
	}
	
}
