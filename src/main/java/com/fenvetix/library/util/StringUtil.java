/*
 * String helpers for form input, most of which turn null into "" or false rather than throwing.
 * Two builders at the end colour parts of a text for display; these need a non-null text.
 */
package com.fenvetix.library.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.text.DecimalFormat;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static String trim(String str) {
		return str == null ? "" : str.trim();
	}

	public static String removeSpaces(String str) {
		// Only the ASCII space is removed; tabs and other whitespace stay.
		return str == null ? "" : str.replace(" ", "");
	}

	public static boolean isNumeric(String str) {
		// Only ASCII digits pass; a sign, a decimal point or a space makes it false.
		return isNotEmpty(str) && str.matches("[0-9]+");
	}

	/**
	 * A name of 2 to 20 Chinese characters, letters or the dot used between parts of a name.
	 */
	public static boolean isValidName(String str) {
		// The class has to match the whole string, so a single character or a 21-character name
		// fails.
		return isNotEmpty(str) && str.matches("[\\u4e00-\\u9fa5a-zA-Z·•.]{2,20}");
	}

	public static float toFloat(String str) {
		try {
			// A null string throws on trim and lands here as 0, as does text that will not parse,
			// so 0 cannot tell a bad value from a real zero.
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0.0F;
		}
	}

	/**
	 * An amount with two decimals and thousands separators, e.g. "1234.5" gives "1,234.50".
	 */
	public static String formatAmount(String amount) {
		try {
			// parseDouble also accepts forms like "1e3", which prints "1,000.00". On null or
			// unparsable text the input is handed back unchanged, so null stays null.
			return new DecimalFormat("#,##0.00").format(Double.parseDouble(amount.trim()));
		} catch (Exception e) {
			return amount;
		}
	}

	/**
	 * Replaces the characters from start (inclusive) to end (exclusive) with '*'.
	 */
	public static String mask(String str, int start, int end) {
		if (str == null) {
			return "";
		}
		start = Math.max(0, start);
		// Clamping keeps both indices inside the string, and a range that is empty after clamping
		// changes nothing. Example: mask("13812345678", 3, 7) stars indices 3 to 6 and gives
		// "138****5678".
		end = Math.min(str.length(), end);
		StringBuilder sb = new StringBuilder(str);
		for (int i = start; i < end; i++) {
			sb.setCharAt(i, '*');
		}
		return sb.toString();
	}

	/**
	 * The text with the first occurrence of part drawn in the given colour.
	 */
	public static SpannableStringBuilder highlight(String text, String part, int color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// A null part means no span, and only the first occurrence is coloured; later ones stay
		// plain.
		int index = part == null ? -1 : text.indexOf(part);
		if (index >= 0) {
			builder.setSpan(new ForegroundColorSpan(color), index, index + part.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * The text with every run of digits drawn in the given colour.
	 */
	public static CharSequence toColoredText(String text, int color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[0-9]+").matcher(text);
		// Each maximal run of digits gets its own span; "Pay 30 in 2 days" colours "30" and "2".
		while (matcher.find()) {
			builder.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
