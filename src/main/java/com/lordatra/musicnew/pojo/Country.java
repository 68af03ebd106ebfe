/*
 * Read-only holder for a single country code string.
 */
package com.lordatra.musicnew.pojo;

public class Country {

	private String countryCode;

	public String getCountryCode() {
		return countryCode;
	}
}
