/*
 * Holds compile-time constants for the game: identifiers for ad services, the list of video ad
 * provider class names, and a table of millisecond vibration patterns.
 */
package com.selvoro.talking;

import com.selvoro.marketing.Kaufcom;
import com.selvoro.marketing.VideoAdEmpty;
import com.selvoro.marketing.YuMe;

public class Options {

	public static final int GAME_ID = 18;

	public static final String ADMOB_ID = "a151222fef8368e";

	public static final String YUME_DOMAINID = "516tGUgFXKK";
	public static final String YUME_QSPARAMS = "pubchannel=talkingcat";
	public static final String YUME_ADSERVERURL = "http://plg1.yumenetworks.com/";

	public static final int IMAGEFAKER_START = 2;

	/**
	 * Derives the names from class literals with getName, so renaming a provider class keeps the
	 * entry in step with it.
	 */
	public static final String[] VIDEOAD_PROVIDER_LOCAL = {YuMe.class.getName(), Kaufcom.class.getName(), VideoAdEmpty.class.getName()};

	/**
	 * Vibrator Settings;
	 * Every entry of the arrays is a time in milliseconds.
	 */
	public static final long[][] VIBRATOR_POOL = {
		new long[] {}
		, new long[] {}
		, new long[] {}
		, new long[] {}
		, new long[] {700, 300}
		, new long[] {100, 200, 100, 200, 200, 100, 200, 200, 100, 200,
			700, 200, 100, 200, 200, 100, 200, 200, 100, 200,
			700, 200, 100, 200, 200, 100, 200, 200, 100, 200,
			700, 200, 100, 200, 200, 100, 200, 200, 100, 200,
			700, 200, 100, 200, 200, 100, 200, 200, 100, 200}
		, new long[] {1600, 300}
		, new long[] {}
		, new long[] {900, 300}
	};
}
