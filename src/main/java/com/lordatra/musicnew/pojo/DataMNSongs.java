/*
 * Converts the public MNSong list into Track objects, either in stored order or sorted by song
 * name. Both getTracks overloads map fields the same way, copying id into id and mnId and copying
 * artistId into artist_id and mnArtistId.
 */
package com.lordatra.musicnew.pojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DataMNSongs {

	public ArrayList<Track> getTracks() {
		
		ArrayList<Track> trackList = new ArrayList<Track>();
		
		for(int i = 0; i < songs.size(); i++){
			
			MNSong mnSong = songs.get(i);
			
			Track song = new Track();
			song.setId(mnSong.getId());
			song.setName(mnSong.getSong());
			// duration must be a decimal integer string: "215" becomes 215. A null value or "3:35"
			// throws NumberFormatException and aborts the whole conversion.
			song.setDuration(Integer.parseInt(mnSong.getDuration()));
			song.setArtist_name(mnSong.getArtist());
			song.setAlbum_name(mnSong.getArtist());
			song.setAlbum_image(mnSong.getImage());
			song.setAudio(mnSong.getMp3());
			song.setAudiodownload(mnSong.getMp3());
			song.setShareurl(mnSong.getUrl());
			song.setImage(mnSong.getImage());		
			song.setArtist_id(mnSong.getArtistId());
			
			song.setMnId(mnSong.getId());
			song.setMnArtistId(mnSong.getArtistId());
			
			trackList.add(i, song);
		}
		
		return trackList;
	}

	
	public ArrayList<Track> getTracks(boolean sorted) {
		
		// sortedSongs is the same list object as songs, so sorting reorders songs itself, and a
		// later getTracks() returns that sorted order too.
		ArrayList<MNSong> sortedSongs = songs;
		
		if (sorted) {
			
			// Sorts the songs in place by song name
			Collections.sort(sortedSongs, new Comparator<MNSong>() {
				@Override
				public int compare(MNSong s1, MNSong s2) {
					// String.compareTo is case-sensitive, so the names "b", "A", "a" sort as "A",
					// "a", "b".
					return s1.getSong().compareTo(s2.getSong());
				}
			});
		}
		
		
		ArrayList<Track> trackList = new ArrayList<Track>();
		
		for(int i = 0; i < sortedSongs.size(); i++){
			
			MNSong mnSong = sortedSongs.get(i);
			
			Track song = new Track();
			song.setId(mnSong.getId());
			song.setName(mnSong.getSong());
			song.setDuration(Integer.parseInt(mnSong.getDuration()));
			song.setArtist_name(mnSong.getArtist());
			song.setAlbum_name(mnSong.getArtist());
			song.setAlbum_image(mnSong.getImage());
			song.setAudio(mnSong.getMp3());
			song.setAudiodownload(mnSong.getMp3());
			song.setShareurl(mnSong.getUrl());
			song.setImage(mnSong.getImage());		

			song.setMnId(mnSong.getId());
			song.setMnArtistId(mnSong.getArtistId());
			song.setArtist_id(mnSong.getArtistId());
			
			trackList.add(i, song);
		}
		
		return trackList;
	}

	
	public ArrayList<MNSong> songs;

	
}
