package com.tech.bridgebetweencolleges.util;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Status texts and small string helpers shared by the screens.
 */
public class StringUtils {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Pattern IMG_SRC = Pattern.compile("src\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern DATE_TIME = Pattern.compile("^(\\d{4}[-/.]\\d{1,2}(?:[-/.]\\d{1,2})?)[ T]\\d{1,2}:\\d{2}(?::\\d{2})?.*$");

	/** Request did not get through (no network, timeout, bad status). */
	public static String getFailureString() {
		return "网络连接失败，请检查网络设置";
	}

	/** Server answered with an error or with data that could not be read. */
	public static String getErrorString() {
		return "数据加载失败，请稍后再试";
	}

	/** Failure text of a label that reloads when tapped. */
	public static String getFailure2String() {
		return "网络连接失败，点击重新加载";
	}

	/** Removes leading and trailing spaces (also full-width ones). */
	public static String removeSpaceEditText(String str) {
		if (str == null) {
			return "";
		}
		int start = 0;
		int end = str.length();
		while (start < end && isSpace(str.charAt(start))) {
			start++;
		}
		while (end > start && isSpace(str.charAt(end - 1))) {
			end--;
		}
		return str.substring(start, end);
	}

	private static boolean isSpace(char c) {
		return c <= ' ' || c == '\u3000' || c == '\u00a0';
	}

	/** Six-digit verification code. */
	public static String getRandomMethod() {
		return String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
	}

	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("^1[34578]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	}

	/** True for a non-empty string of digits only; false for null. */
	public static boolean isNumber(String str) {
		return str != null && str.matches("\\d+");
	}

	/** Plain text of an HTML piece: line breaks kept, tags dropped, common entities decoded. */
	public static String RemoveHtml(String html) {
		if (html == null) {
			return "";
		}
		String s = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
		s = s.replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n");
		s = s.replaceAll("<[^>]*>", "");
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		return s.trim();
	}

	/** The src of an img tag, "" if it has none. */
	public static String getImgStr(String imgTag) {
		if (imgTag == null) {
			return "";
		}
		Matcher m = IMG_SRC.matcher(imgTag);
		return m.find() ? m.group(1) : "";
	}

	/** Count for display: 12345 gives "1.2万", 150000000 gives "1.5亿"; other text unchanged. */
	public static String changeNumber(String count) {
		if (!isNumber(count) || count.length() > 18) {
			return count;
		}
		long n = Long.parseLong(count);
		if (n >= 100000000L) {
			return oneDecimal(n / 100000000.0) + "亿";
		}
		if (n >= 10000L) {
			return oneDecimal(n / 10000.0) + "万";
		}
		return String.valueOf(n);
	}

	private static String oneDecimal(double d) {
		String s = String.format(Locale.US, "%.1f", Math.floor(d * 10) / 10);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	/** A date with a clock time ("2016-05-01 00:00:00") gives the date; other text is returned as it is. */
	public static String splitTimeName(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = DATE_TIME.matcher(str.trim());
		return m.matches() ? m.group(1) : str;
	}
}
