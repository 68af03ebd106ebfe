/*
 * Holds a DataHeader and a list of Artist results, and can return a random subset of them.
 */
package com.lordatra.musicnew.pojo;

import java.util.ArrayList;
import java.util.Collections;

public class DataArtist {
	
	private DataHeader headers;
	public DataHeader getHeaders() {
		return headers;
	}

	public void setHeaders(DataHeader headers) {
		this.headers = headers;
	}

	private ArrayList<Artist> results;

	public ArrayList<Artist> getResults() {
		return results;
	}
	
	/**
	 * Caps num at the list size, shuffles results in place, then copies the first num entries.
	 * With 8 results and num 5, the caller gets 5 distinct random entries, and results stays
	 * shuffled afterwards.
	 */
	public ArrayList<Artist> getSimilarResults(int num) {
		
		if (num > results.size()) {
			num = results.size();
		}
		
		
		Collections.shuffle(results);
		
		ArrayList<Artist> dataArtist = new ArrayList<Artist>();
				
		for(int i = 0; i < num; i++){
			
			Artist artist = results.get(i);
			dataArtist.add(i, artist);
		}

		return dataArtist;
	}

	public void setResults(ArrayList<Artist> results) {
		this.results = results;
	}

}
