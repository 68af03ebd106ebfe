/*
 * Holds an upgrade flag and URL, plus a read-only search flag.
 */
package com.lordatra.musicnew.pojo;

public class NeedUpgrade {

	public boolean upgrade;

	public String url;

	private boolean cansearch;

	public boolean getCansearch() {
		return cansearch;
	}
}
