/*
 * Wraps a list of Genre values behind a getter, with no setter.
 */
package com.lordatra.musicnew.pojo;

import java.util.ArrayList;

public class DataGenre {

	public ArrayList<Genre> getGenres() {
		return genres;
	}

	private ArrayList<Genre> genres;

}
