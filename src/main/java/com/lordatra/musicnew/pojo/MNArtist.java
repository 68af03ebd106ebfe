package com.lordatra.musicnew.pojo;

import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.extras.Utils;

import java.io.Serializable;

public class MNArtist implements Serializable {

	public String id;
	
	public String artist;
	
	public String image1;
	
	public String image7 = "0";
	
	public String songs;
	
	public String url;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the artist
	 */
	public String getArtist() {
		return artist;
	}

	/**
	 * @return the image1
	 */
	public String getImage1() {
		return image1;
	}	
	
	public String getImage() {
		return Utils.ReplaceImage(image1, Config.imageToLoad);
	}
	
	/**
	 * @return the songs
	 */
	public String getSongs() {
		return songs;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * @return the image7 status
	 */
	public boolean hasImage7() {
		 
		if ( image7.equals("1")) {			
			return true;
		} 
		
		return false;
	}
	/**
	 * @return the image7 real
	 */
	public String getImage7() {
		return Utils.ReplaceImage(image1, 7);
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param artist the artist to set
	 */
	public void setArtist(String artist) {
		this.artist = artist;
	}

	/**
	 * @param image1 the image1 to set
	 */
	public void setImage1(String image1) {
		this.image1 = image1;
	}

	/**
	 * @param songs the songs to set
	 */
	public void setSongs(String songs) {
		this.songs = songs;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @param image7 the image7 to set
	 */
	public void setImage7(String image7) {
		this.image7 = image7;
	}

	
	
}
