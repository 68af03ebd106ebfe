/*
 * Pairs a DataHeader with a list of Album results through plain getters and setters, with no
 * processing.
 */
package com.lordatra.musicnew.pojo;

import java.util.ArrayList;

public class DataAlbum {

	private DataHeader headers;
	public DataHeader getHeaders() {
		return headers;
	}

	public void setHeaders(DataHeader headers) {
		this.headers = headers;
	}

	private ArrayList<Album> results;

	public ArrayList<Album> getResults() {
		return results;
	}

	public void setResults(ArrayList<Album> results) {
		this.results = results;
	}

}
