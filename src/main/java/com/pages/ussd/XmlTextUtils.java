/*
 * Pulls values out of XML-like reply text by plain string search, with no XML parser. It also
 * parses numbers with a fallback value and detects replies that redirect to a login page.
 */
package com.pages.ussd;

import java.util.Locale;

public class XmlTextUtils {

	public final static String extractTag(String aRawText, String aTag) {
		return extractBetween(aRawText, "<" + aTag + ">", "</" + aTag + ">");
	}

	public final static String extractBetween(String aRawText, String aStartTag, String aEndTag) {
		// Only the first start tag, and the first end tag after it, are used; if either is missing
		// the result is null. A null aRawText throws NullPointerException.
		int startIdx = aRawText.indexOf(aStartTag);
		if (startIdx == -1)
			return null;

		String subTmp = aRawText.substring(startIdx + aStartTag.length());
		int endIdx = subTmp.indexOf(aEndTag);
		if (endIdx == -1)
			return null;

		return unescapeXml(subTmp.substring(0, endIdx));
	}

	public final static String unescapeXml(String aText) {
		if (aText == null) {
			return null;
		}

		// &amp; is replaced last so that each escaped entity decodes only once: "&amp;lt;" becomes
		// "&lt;", not "<".
		return aText.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&apos;", "'")
				.replace("&quot;", "\"")
				.replace("&amp;", "&");
	}

	public final static int parseIntOrZero(String aText) {
		return parseIntOr(aText, 0);
	}

	public final static int parseIntOr(String aText, int aDefault) {
		try {
			// Null text, non-numeric text, or a value beyond int range throws
			// NumberFormatException here, and the method falls back to aDefault.
			return Integer.valueOf(aText);
		} catch (NumberFormatException e) {
		}

		return aDefault;
	}

	public final static boolean isNotLoginPage(String aText) {
		// Locale.ENGLISH keeps the lower-casing independent of the device language. The method
		// returns false only when the text holds a redirect to login.htm or login.html with the
		// _self target.
		String lower = aText.toLowerCase(Locale.ENGLISH);
		return (lower.contains("login.htm\",\"_self\"") || lower.contains("login.html\",\"_self\"")) ? false : true;
	}
}
