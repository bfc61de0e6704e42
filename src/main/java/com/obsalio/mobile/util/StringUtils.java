package com.obsalio.mobile.util;

import com.obsalio.mobile.ObsalioException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * String helpers shared by the SDK.
 */
public final class StringUtils {

	private StringUtils() {
		throw new UnsupportedOperationException();
	}

	/**
	 * True when the text holds at least one character that is not white space.
	 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * Joins the items with the separator; null items are written as empty text.
	 */
	public static String join(Collection<?> items, String separator) {
		StringBuilder builder = new StringBuilder();
		for (Object item : items) {
			if (builder.length() > 0) {
				builder.append(separator);
			}
			builder.append(item == null ? "" : item);
		}
		return builder.toString();
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	public static String convertInputStreamToString(InputStream inputStream) throws IOException {
		try {
			return new String(HttpUtils.toByteArray(inputStream), ObsalioMobileConstants.CHARSET_UTF_8);
		} finally {
			inputStream.close();
		}
	}

	/**
	 * The text after the last occurrence of the separator, or "" when the separator is absent.
	 */
	public static String substringAfterLast(String str, String separator) {
		int index = str.lastIndexOf(separator);
		return index < 0 ? "" : str.substring(index + separator.length());
	}

	/**
	 * Parses a server date written in ObsalioMobileConstants.DATE_FORMAT, in UTC.
	 */
	public static Date convertStringToDate(String date) throws ObsalioException {
		SimpleDateFormat format = new SimpleDateFormat(ObsalioMobileConstants.DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(date);
		} catch (ParseException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_INVALID_DATE_FORMAT, "Date [" + date + "] is invalid.");
		}
	}
}
