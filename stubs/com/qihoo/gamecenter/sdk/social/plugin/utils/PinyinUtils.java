// Replacement for a helper of the Qihoo 360 SDK, which this project does not carry.
package com.qihoo.gamecenter.sdk.social.plugin.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PinyinUtils {
	/**
	 * Every reading of the text as toneless lowercase syllables joined by single spaces, one entry
	 * per combination of polyphones; a run of other characters stays one lower-cased word.
	 */
	public static List<String> getPinyinList(String text) {
		List<String> result = new ArrayList<String>();
		if (text == null || text.length() == 0) {
			return result;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		result.add("");
		StringBuilder other = new StringBuilder();
		try {
			for (char c : text.toCharArray()) {
				String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (readings != null && readings.length == 0) {
					readings = null; // pinyin4j's answer for a character that is not Chinese
				}
				if (readings == null && !Character.isWhitespace(c)) {
					other.append(Character.toLowerCase(c));
					continue;
				}
				result = append(result, other);
				if (readings != null) {
					result = append(result, readings);
				}
			}
			result = append(result, other);
			result.remove("");
		} catch (Exception e) {
			Logger.logException("PinyinUtils", "getPinyinList", e);
		}
		return result;
	}

	private static List<String> append(List<String> heads, StringBuilder other) {
		if (other.length() == 0) {
			return heads;
		}
		List<String> result = append(heads, new String[] { other.toString() });
		other.setLength(0);
		return result;
	}

	private static List<String> append(List<String> heads, String[] words) {
		Set<String> distinct = new LinkedHashSet<String>();
		for (String head : heads) {
			for (String word : words) {
				distinct.add(head.length() == 0 ? word : head + " " + word);
			}
		}
		return new ArrayList<String>(distinct);
	}
}
