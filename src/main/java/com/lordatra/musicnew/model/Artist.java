/*
 * ActiveAndroid model stored in the "Artists" table, with one string column per field. The getters
 * only return the stored values, and saving and loading come from the inherited Model methods.
 */
package com.lordatra.musicnew.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Artists")
public class Artist extends Model {
	@Column(name = "artistId")
	public String artistId;
	@Column(name = "artistName")
	public String artistName;
	@Column(name = "artistImage")
	public String artistImage;
	@Column(name = "artistIdmn")
	public String artistIdmn;
	
	public String getArtistId()
	{
		return this.artistId;
	}
	
	public String getArtistName()
	{
		return this.artistName;
	}
	
	public String getArtistImage()
	{
		return this.artistImage;
	}
	
	public String getArtistIdmn()
	{
		return this.artistIdmn;
	}
	

}
