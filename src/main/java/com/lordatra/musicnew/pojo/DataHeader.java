/*
 * Public-field holder for a response's status, errors and result count.
 */
package com.lordatra.musicnew.pojo;

public class DataHeader {

	public String status;

	public int code;

	public String error_message;

	public String warnings;

	public int results_count;
}
