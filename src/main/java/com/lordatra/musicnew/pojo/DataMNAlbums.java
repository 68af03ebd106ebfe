/*
 * Converts the public MNAlbum list into Album objects in the same order. The id goes into both id
 * and mnId, and the image comes from MNAlbum.getImage, which rewrites image1 through
 * Utils.ReplaceImage.
 */
package com.lordatra.musicnew.pojo;

import java.util.ArrayList;

public class DataMNAlbums {

	public ArrayList<Album> getAlbums() {
		
		ArrayList<Album> dataAlbum = new ArrayList<Album>();
	
		for(int i = 0; i < albums.size(); i++){
			
			MNAlbum mnAlbum = albums.get(i);
			
			Album data = new Album();
			data.setId(mnAlbum.getId());
			data.setName(mnAlbum.getAlbum());
			data.setArtist_name(mnAlbum.getArtist());
			data.setImage(mnAlbum.getImage());
			data.setReleasedate(mnAlbum.getReleaseDate());
			data.setMnId(mnAlbum.getId());
			data.setMnAlbumSlug(mnAlbum.getSlug());
			
			dataAlbum.add(i, data);
		}

		return dataAlbum;
	}
	
	public ArrayList<MNAlbum> albums;

	
}
