package com.ralvatix.core;

/**
 * The signed-in platform user.
 */
public class GPUser {

	public String platformUID = "";
	/**
	 * Stays "" until push registration has a token to store here.
	 */
	public String pushToken = "";
}
