/*
 * Public, mutable holder for one category entry's four text fields.
 */
package com.torvavel.radio.centras.data;

public class MainCategory_Data {
	public String	title;
	public String	subtitle;
	public String	imageurl;
	public String	catecode;
}
