package com.lordatra.musicnew.pojo;

import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.extras.Utils;

import java.io.Serializable;

public class MNAlbum implements Serializable {

	public String id;
	
	public String album;
	
	public String artist;
	
	public String image1;
	
	public String songs;
	
	public String url;
	
	public String slug;
	
	public String releaseDate;

	/**
	 * @return the releaseDate
	 */
	public String getReleaseDate() {
		return releaseDate;
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the album
	 */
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
	 * @return the image1
	 */
	public String getImage1() {
		return image1;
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
	 * @return the slug
	 */
	public String getSlug() {
		return slug;
	}
	
	public String getImage() {
		return Utils.ReplaceImage(image1, Config.imageToLoad);
	}

	
}
