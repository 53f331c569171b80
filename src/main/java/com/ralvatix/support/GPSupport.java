package com.ralvatix.support;

/**
 * Holds the night-push consent given on the agreement screen.
 */
public class GPSupport {

	/**
	 * Already set when didAgreedTerms fires, so the listener can read it.
	 */
	public static boolean isAgreedNightPush = false;
}
