package com.ralvatix.core;

import java.util.Locale;

/**
 * The device facts the SDK sends to the platform pages.
 */
public class GPDevice {

	/**
	 * Only the language code, such as "en", read when the GPDevice is built.
	 */
	public String locale = Locale.getDefault().getLanguage();
}
