/*
 * Spells text in pinyin through pinyin4j, using one shared output format set to lower case and no
 * tones. The instance is created once and handed out by getInstance.
 */
package com.belvovik.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音: spells Chinese text in pinyin for the A-Z brand list.
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * The pinyin of each Chinese character, without tones; other characters stay as they are. All in
	 * lower case, so "海尔" gives "haier" and "3M" gives "3m".
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] spell = null;
			try {
				// pinyin4j gives null for a character that is not Chinese. A character with
				// several readings gives several spellings, and only the first is kept.
				spell = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A failed conversion also leaves spell null, so the character is kept, lowered, as if
			// it were not Chinese.
			buffer.append(spell != null && spell.length > 0 ? spell[0] : String.valueOf(c).toLowerCase());
		}
		return buffer.toString();
	}
}
