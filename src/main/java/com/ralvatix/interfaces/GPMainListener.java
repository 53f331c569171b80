package com.ralvatix.interfaces;

/**
 * Implemented by the game and handed to RALVATIX.init.
 */
public interface GPMainListener {

	void didAgreedTerms();

	void didAgreedTermsAndNightPush();

	void didReceivePushUrl(String url);
}
