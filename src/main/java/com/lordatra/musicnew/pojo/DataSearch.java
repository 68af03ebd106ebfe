/*
 * Holds search results as public MNSong and MNArtist lists. getSongsResults and getArtistResults
 * return them as they are, while getArtists and getTracks convert them into Artist and Track
 * objects in the same order.
 */
package com.lordatra.musicnew.pojo;

import java.util.ArrayList;

public class DataSearch {
	
	public ArrayList<MNSong> getSongsResults() {
		return songs;
	}

	public ArrayList<MNArtist> getArtistResults() {
		return artists;
	}

	public ArrayList<MNSong> songs;

	public ArrayList<MNArtist> artists;

	
	
	public ArrayList<Artist> getArtists() {
		
		ArrayList<Artist> dataArtist = new ArrayList<Artist>();
		
		for(int i = 0; i < artists.size(); i++){
			
			MNArtist mnArtist = artists.get(i);
			
			Artist data = new Artist();
			data.setId(mnArtist.getId());
			// Reads the artist field directly, which is the same value getArtist() returns.
			data.setName(mnArtist.artist);
			data.setImage(mnArtist.getImage());
			
			data.setMnId(mnArtist.getId());
			
			dataArtist.add(i, data);
		}

		return dataArtist;
	}
	
	
	/**
	 * album_name comes from the song's album field here. A null songs list throws
	 * NullPointerException, and a non-integer duration throws NumberFormatException.
	 */
	public ArrayList<Track> getTracks() {
		
		ArrayList<Track> trackList = new ArrayList<Track>();
		
		for(int i = 0; i < songs.size(); i++){
			
			MNSong mnSong = songs.get(i);
			
			Track song = new Track();
			song.setId(mnSong.getId());
			song.setArtist_id(mnSong.getArtistId());
			song.setMnId(mnSong.getId());
			song.setMnArtistId(mnSong.getArtistId());
			song.setName(mnSong.getSong());
			song.setDuration(Integer.parseInt(mnSong.getDuration()));
			song.setArtist_name(mnSong.getArtist());
			song.setAlbum_name(mnSong.getAlbum());
			song.setAlbum_image(mnSong.getImage());
			song.setAudio(mnSong.getMp3());
			song.setAudiodownload(mnSong.getMp3());
			song.setShareurl(mnSong.getUrl());
			song.setImage(mnSong.getImage());		
			trackList.add(i, song);
		}
		
		return trackList;
	}

	
}
