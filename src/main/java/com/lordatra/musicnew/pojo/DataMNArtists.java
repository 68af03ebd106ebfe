/*
 * Converts the public MNArtist list into Artist objects in the same order. The id goes into both
 * id and mnId, and the image comes from MNArtist.getImage rather than the raw image1.
 */
package com.lordatra.musicnew.pojo;

import java.util.ArrayList;

public class DataMNArtists {

	public ArrayList<Artist> getArtists() {
		
		ArrayList<Artist> dataArtist = new ArrayList<Artist>();
		
		for(int i = 0; i < artists.size(); i++){
			
			MNArtist mnArtist = artists.get(i);
			
			Artist data = new Artist();
			data.setId(mnArtist.getId());
			data.setName(mnArtist.getArtist());
			data.setImage(mnArtist.getImage());
			data.setMnId(mnArtist.getId());
			
			dataArtist.add(i, data);
		}

		return dataArtist;
	}
	
	public ArrayList<MNArtist> artists;

	
}
