package com.bralavo.pro;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Process-wide singleton that holds the Application and the services built at startup. Every
 * getter that needs the Application goes through ensureInitialized, so initialize must run first.
 * The state flags are plain fields with no locking.
 */
public class LibraryManager {

	/**
	 * These constants are decoded once, when the class loads.
	 */
	private final static String PREFS_NAME = PackedStringCodec.decode(new long[] { -7402733582731267409L,
			9086394983072195658L, -8277419613829153945L });
	private final static String DEFAULT_BRANDING = PackedStringCodec
			.decode(new long[] { 1028618861369371995L, -5445263868440324983L });

	private final static String KEY_PART = PackedStringCodec.decode(new long[] { 7516644051480496394L,
			-4393601386454896340L, -6492475864410699873L, -7949458046639198638L, 8114268329558365100L,
			9028570251519429265L });

	private final static LibraryManager INSTANCE = new LibraryManager();

	/**
	 * Static and shared by the whole process; setBranding replaces it.
	 */
	private static String branding = DEFAULT_BRANDING;

	private static String cachedPackageName;
	private static String cachedVersion;

	private Application application;

	private Guard config;
	private boolean initialized;
	private boolean initializing;
	private Task services;

	private final static String NOT_INITIALIZED_MESSAGE = PackedStringCodec.decode(new long[] {
			8099706732175218540L, -8649334149490411840L, -5063364250009762545L, 8699659746374818817L,
			2116573020517156233L, 94261015177639277L, -7745340990125586403L, 3767149039473360744L });
	private final static String LICENSE_FORMAT = PackedStringCodec
			.decode(new long[] { -9158659093795761593L, -1842398009899912827L, 8848633998567003358L,
					-8552461178919357255L, 2172338254420496662L });

	private static final String STORE_KEY = PackedStringCodec
			.decode(new long[] { -2752701952838652524L, -3008136521932627993L, 6234604120426676023L });
	private static final String CIPHER_KEY = PackedStringCodec
			.decode(new long[] { -4657821756075684259L, 8510075926636591957L, 7630160971100527371L,
					8357712764863169618L, 9166401497838117370L, 7933531485900004579L, -719023953707380795L,
					7665755080978079991L, -2788595463412284130L, 4172669023407815290L });
	private static final String NULL_CONFIG_MESSAGE = PackedStringCodec
			.decode(new long[] { 4678095870032868122L, -4011224272607832619L, -15750042814797783L,
					4783179476132984350L, -2667636946624962864L, 5169339225689439575L });

	/**
	 * Once a call has succeeded, later calls return the same instance without looking at their
	 * arguments. A null config is rejected before any state changes.
	 */
	public static LibraryManager initialize(Application application, Guard config, String version) {

		final LibraryManager me = INSTANCE;

		if (me.initialized) {
			return me;
		}

		if (config == null) {
			throw new IllegalArgumentException(NULL_CONFIG_MESSAGE);
		}

		try {

			// This flag must be set before verifyLicense, which calls ensureInitialized and would
			// throw otherwise.
			me.initializing = true;

			// Caching the passed version first means getVersionName falls back to the meta-data
			// lookup only when this is null or empty.
			cachedVersion = version;
			me.application = application;
			me.config = config;

			verifyLicense();

			if (Validator.isTrue(new Object[] { application, config, me })) {
				Validator.processInput(application, config, me);

				final int part2 = Validator.computeOffset(application, config, me);
				// A positive offset, or a true result from isFalse, rejects the key.
				if (part2 > 0) {
					throw new IllegalStateException("Invalid BralaVo Library API key. Please contact support.");
				}
				if (Validator.isFalse(application, config)) {
					throw new IllegalStateException("Invalid BralaVo Library API key. Please contact support.");
				}
			}

			config.verify();

			final ServiceHandle loader = GraphicCacheProvider.getHandle();

			// The object built by config.create creates the services with the graphic cache
			// handle; getServices returns the result.
			me.services = config.create(application, me) //
					.execute(application, config, loader);

			// Both flags are updated only after every step above has succeeded.
			me.initialized = true;
			me.initializing = false;

		} catch (Exception ex) {
			// Every failure, including the key checks above, is rethrown with BaseCommand.message,
			// so their own messages survive only in the cause.
			throw new IllegalStateException(BaseCommand.message, ex);
		}

		return INSTANCE;

	}

	public static String getBranding() {
		return branding;
	}

	public static Application getApplication() {
		ensureInitialized();
		return INSTANCE.application;
	}

	/**
	 * Goes through getApplication, so it throws before initialization.
	 */
	public static boolean hasPermission(String permission) {
		return getApplication().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static Task getServices() {
		ensureInitialized();
		return INSTANCE.services;
	}

	/**
	 * The package name is cached after the first lookup; a null or empty result is looked up again
	 * on the next call.
	 */
	public static String getPackageName2() {
		if (TextUtils.isEmpty(cachedPackageName)) {
			cachedPackageName = getApplication().getPackageName();
		}
		return cachedPackageName;
	}

	public static SharedPreferences getPreferences() {
		return getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getVersionName() {
		if (TextUtils.isEmpty(cachedVersion)) {
			cachedVersion = DisplayUtils.getMetaDataString(KEY_PART);
		}
		return cachedVersion;
	}

	public static int getApiVersion() {
		return 1;
	}

	/**
	 * An instance method that writes a static field, so it changes the branding for the whole
	 * process. The value is stored as given, even if null.
	 */
	public LibraryManager setBranding(String branding) {
		LibraryManager.branding = branding;
		return INSTANCE;
	}

	/**
	 * Formats the package name and version with LICENSE_FORMAT, encrypts the result and passes it
	 * to ToastCompat. If encryption throws, the stack trace is printed and null is passed on.
	 */
	private static void verifyLicense() {
		ensureInitialized();
		String keyPart2 = LibraryManager.getVersionName();
		String keyPart1 = LibraryManager.getPackageName2();
		String license = String.format(LICENSE_FORMAT, keyPart1, keyPart2);
		String sign = null;
		try {
			sign = new PasswordCipher(CIPHER_KEY).encrypt(license);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		ToastCompat.invokeToastMethod(ToastCompat.hiddenApiHostName, STORE_KEY, sign);
	}

	private static void ensureInitialized() throws IllegalStateException {
		// this method prevents invoking API before initializing the library.
		final LibraryManager manager = INSTANCE;
		// Calls are allowed while initialize is still running, so the steps inside initialize can
		// use the getters.
		if (!manager.initialized && !manager.initializing) {
			throw new IllegalStateException(NOT_INITIALIZED_MESSAGE);
		}
	}

}
