/*
 * Holds a DataHeader and a list of Track results. It derives either the first num tracks or one
 * track per distinct artist id.
 */
package com.lordatra.musicnew.pojo;

import java.util.ArrayList;
import java.util.Collections;

public class DataTrack {
	
	/**
	 * Persists across getArtist calls: it collects deduplicated tracks and is returned itself, not
	 * as a copy.
	 */
	private ArrayList<Track> dataArtist = new ArrayList<Track>();
	
	@Override
	public String toString() {
		return "Response [list=" + results + "]";
	}
	
	private DataHeader headers;
	public DataHeader getHeaders() {
		return headers;
	}

	public void setHeaders(DataHeader headers) {
		this.headers = headers;
	}


	private ArrayList<Track> results;

	public ArrayList<Track> getResults() {
		return results;
	}
	
	/**
	 * Returns the first num tracks in stored order, capped at the list size. A zero or negative
	 * num gives an empty list.
	 */
	public ArrayList<Track> getResults(int num) {
		
		if (num > results.size()) {
			num = results.size();
		}
		
		
		ArrayList<Track> trackList = new ArrayList<Track>();
				
		for(int i = 0; i < num; i++){
			
			Track track = results.get(i);
			trackList.add(i, track);
		}

		return trackList;
	}

	public ArrayList<Track> getArtist() {
		
		ArrayList<Track> tracks = results;
		int position = 0;
		
		for(int i = 0; i < tracks.size(); i++){
			
			Track song = tracks.get(i);
			
			String artistId = song.getArtist_id();
			
			// Keeps only the first track seen for each artist id, so the ids a, b, a, c keep
			// tracks 0, 1 and 3. Calling again on the same results adds nothing and only
			// reshuffles.
			if (!verifyArtistId(artistId)) {
				
				dataArtist.add(position, song);
				position ++;
			}
		}
		
		Collections.shuffle(dataArtist);

		return dataArtist;
	}
	
	private boolean verifyArtistId(String artistId) {
		
		for(int i = 0; i < dataArtist.size(); i++){
			
			Track song = dataArtist.get(i);
			
			String songArtistId = song.getArtist_id();
			
			if (songArtistId.equals(artistId)) {
				
				return true;
			}
			
		}
		
		return false;
	}

	public void setResults(ArrayList<Track> tracks) {
		this.results = tracks;
	}

}
