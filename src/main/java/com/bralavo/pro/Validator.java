package com.bralavo.pro;

import java.util.Arrays;

/**
 * The tests that LibraryManager and the codecs make on their arguments before each branch: a
 * branch runs only when the arguments have the shape that it reads.
 */
final class Validator {

	private Validator() {
	}

	/**
	 * True when every argument is given.
	 */
	static boolean isTrue(Object[] args) {
		for (Object arg : args) {
			if (arg == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Takes the values that a check worked with; nothing is kept.
	 */
	static void processInput(Object... args) {
	}

	/**
	 * Positive when the first argument is a number, as the byte branch reads it.
	 */
	static int computeOffset(Object... args) {
		return args.length > 0 && args[0] instanceof Integer ? 1 : 0;
	}

	/**
	 * True for a byte range (bytes, start, length), as the dump branch reads it.
	 */
	static boolean isFalse(Object... args) {
		return args.length == 3 && args[0] instanceof byte[] && args[1] instanceof Integer
				&& args[2] instanceof Integer;
	}

	/**
	 * Negative when the first argument is a hex string, as the hex branch reads it; else the count
	 * of arguments.
	 */
	static int computeLimit(Object... args) {
		return args.length > 0 && args[0] instanceof String ? -1 : args.length;
	}

	/**
	 * True when the two packed keys are the same words.
	 */
	static boolean verifyKeys(String key, long[] keyWords, long[] hashWords) {
		return key != null && Arrays.equals(keyWords, hashWords);
	}

	static boolean select(boolean flag, Object... args) {
		return flag;
	}
}
