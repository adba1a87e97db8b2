/*
 * Converts between Rime's pinyin strings and display text for the keyboard. It aligns a
 * candidate's characters with typed syllables through pinyin4j readings, which are given without
 * tones and with ü spelled v. It scans composition strings, treating the text before the first
 * uppercase letter as the typed pinyin and lowercase letters as marking it. It builds an
 * underlined SpannableStringBuilder for the composition. buildCandidateText ties these together
 * for the qualator_9key schema: it aligns the first candidate against the input and hands the
 * result to buildUnderlinedComposition, while the small remaining methods forward single calls to
 * the Rime engine.
 */
package com.jalnelix.sword.keyboard.util.rime;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;

import com.jalnelix.android.lib.ime.Rime;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 针对分音节拼音的工具类。
 */

public class PinyinUtil {

	/**
	 * Shared by every pinyin4j lookup in this class; the static block below configures it once at
	 * class load, before any method can use it.
	 */
	static HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();

	static {
		// 拼音输出格式
		pinyinFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		pinyinFormat.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Builds space-separated readings, one for each character of candidateText, preferring the
	 * reading whose length matches the typed syllable at the same position in comment, where
	 * apostrophes count as separators. It stops when either the text or the syllables run out.
	 * Characters with no pinyin4j reading add nothing to the result.
	 */
	public static String alignPinyin(String candidateText, String comment) throws BadHanyuPinyinOutputFormatCombination {
		if (candidateText == null) return "";
		if (comment == null) return "";

		String[] pinyinArray = comment.replaceAll("'", " ").split(" ");
		if (pinyinArray == null || pinyinArray.length == 0) return "";

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < candidateText.length() && i < pinyinArray.length; i++) {
			// pinyin4j returns null for characters that are not Chinese, so those characters are
			// skipped.
			String[] pinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(candidateText.charAt(i), pinyinFormat);
			if (pinyinStringArray != null && pinyinStringArray.length > 0) {
				String pinyin = pinyinStringArray[0];
				// 如果是最后一个汉字，判断一下情况：如果获取到的拼音长度比输入的拼音串短的话，就去多音中找到有和输入串长度一样的拼音
				String pyShorter = pinyinArray[i];
				// Example: a last typed syllable of 4 letters with a 3-letter first reading
				// triggers the search, while a 5-letter first reading is kept as it is.
				if (i == pinyinArray.length - 1) {
					if (pinyin.length() < pyShorter.length()) {
						pinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(candidateText.charAt(i), pinyinFormat);
						pyShorter = pyShorter.replaceAll(" ", "");
						for (int j = 1; j < pinyinStringArray.length; j++) {
							if (pyShorter.length() == pinyinStringArray[j].length()) {
								pinyin = pinyinStringArray[j];
								break;
							}
						}
					}
				} else {
					// Earlier syllables are replaced on any length mismatch by the first later
					// reading of equal length; if no reading matches, the first reading stays.
					if (pinyin.length() != pyShorter.length()) {
						pinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(candidateText.charAt(i), pinyinFormat);
						pyShorter = pyShorter.replaceAll(" ", "");
						for (int j = 1; j < pinyinStringArray.length; j++) {
							if (pyShorter.length() == pinyinStringArray[j].length()) {
								pinyin = pinyinStringArray[j];
								break;
							}
						}
					}
				}
				if (pinyin != null) {
					sb.append(pinyin);
					// The separator is left out only after the candidate's last character.
					if (i != candidateText.length() - 1) {
						sb.append(" ");
					}
				} else {
					sb.append(candidateText.charAt(i));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns 0 both when there is no uppercase ASCII letter and when the first one is at index 0,
	 * so callers test index > 0 before cutting; for example "niHAO" gives 2.
	 */
	public static int indexOfUpper(String pinyinStr) {
		if (!TextUtils.isEmpty(pinyinStr)) {
			for (int i = 0; i < pinyinStr.length(); i++) {
				char code = pinyinStr.charAt(i);
				if (code <= 'Z' && code >= 'A') {
					return i;
				}
			}
		}

		return 0;
	}

	/**
	 * Measures, after removing spaces, the distance from the first lowercase letter to the first
	 * uppercase letter after it; "ni hAO" becomes "nihAO", with the run starting at 0 and ending
	 * at 3, so the result is 3.
	 */
	public static int letterRunLength(String pystr) {
		if (!TextUtils.isEmpty(pystr)) {
			pystr = pystr.replaceAll(" ", "");

			int runStart = -1;
			int runEnd = 0;

			int pystrLength = pystr.length();
			for (int i = 0; i < pystrLength; i++) {
				char code = pystr.charAt(i);
				if (code <= 'z' && code >= 'a') {
					runStart = i;
					break;
				}
			}
			// 没有小写字母
			if (runStart < 0) {
				return 0;
			}
			for (int i = runStart; i < pystr.length(); i++) {
				char code = pystr.charAt(i);
				if (code <= 'Z' && code >= 'A') {
					runEnd = i;
					break;
				}
			}

			return runEnd - runStart;
		}

		return 0;
	}

	/**
	 * Checks only the basic CJK Unified Ideographs block U+4E00–U+9FFF; ideographs in extension
	 * blocks, which are stored as surrogate pairs, are not detected.
	 */
	public static boolean containsChinese(String candidateText) {
		if (!TextUtils.isEmpty(candidateText)) {
			for (int i = 0; i < candidateText.length(); i++) {
				char code = candidateText.charAt(i);
				if (code >= 0x4E00 && code <= 0x9FFF) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean containsLowercase(String pystr) {
		if (!TextUtils.isEmpty(pystr)) {
			for (int i = 0; i < pystr.length(); i++) {
				char code = pystr.charAt(i);
				if (code <= 'z' && code >= 'a') {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Sends times + 1 backspaces to Rime, so times 0 still deletes once.
	 */
	public static void backspace(int times) {
		Rime.backspace();
		for (int i = 0; i < times; i++) {
			Rime.backspace();
		}
	}

	public static void clearComposition() {
		Rime.clearComposition();
	}

	public static void commitComposition() {
		Rime.commitComposition();
	}

	/**
	 * 按指定按键输入
	 */
	public static void processKey(int keyValue) {
		Rime.process_key(keyValue, 0);
	}

	/**
	 * Returns the last non-empty syllable of the part before the first uppercase letter, splitting
	 * on apostrophes and spaces; "ni'hAO" is cut at index 4 to "ni'h" and yields "h".
	 */
	public static String lastSegment(String input) {
		String pinyinPart = input;
		int index = indexOfUpper(input);
		if (index > 0) {
			pinyinPart = input.substring(0, index);
		}
		String[] pinyinStrings = pinyinPart.replaceAll("\'", " ").split(" ");
		String output = null;
		for (int i = pinyinStrings.length; i > 0; i--) {
			String pinyinStr = pinyinStrings[i - 1];
			output = pinyinStr;
			if (!TextUtils.isEmpty(pinyinStr)) {
				break;
			}
		}

		return output;
	}

	/**
	 * Counts the typed letters before the first uppercase letter, ignoring spaces but counting
	 * apostrophes; "ni haoAB" is cut to "ni hao", becomes "nihao" and gives 5.
	 */
	public static int getInputLength(String composition) {
		String pinyin = composition;
		int index = indexOfUpper(composition);
		if (index > 0) {
			pinyin = composition.substring(0, index);
		}

		pinyin = pinyin.replaceAll(" ", "");

		return pinyin.length();
	}

	/**
	 * Finds the first ASCII letter of either case, returning -1 for null, for empty input or when
	 * there is no letter.
	 */
	public static int indexOfFirstLetter(String raw) {
		if (!TextUtils.isEmpty(raw)) {
			for (int i = 0; i < raw.length(); i++) {
				char code = raw.charAt(i);
				if (code <= 'z' && code >= 'a' || code <= 'Z' && code >= 'A') return i;
			}
		} else {
			return -1;
		}

		return -1;
	}

	/**
	 * Together with prefixBeforeLetters, splits a string at its first ASCII letter: "12ni" gives
	 * "ni" here and "12" there, and both give "" when there is no letter.
	 */
	public static String fromFirstLetter(String pinyin) {
		int index = indexOfFirstLetter(pinyin);

		if (index >= 0) {
			return pinyin.substring(index);
		} else {
			return "";
		}
	}

	public static String prefixBeforeLetters(String pinyin) {
		int index = indexOfFirstLetter(pinyin);

		if (index >= 0) {
			return pinyin.substring(0, index);
		} else {
			return "";
		}
	}

	/**
	 * Scans backwards, so "niHAO" gives 2, one past the 'i'; a string with no lowercase letter
	 * gives 0, the same as an empty one.
	 */
	public static int indexAfterLastLowercase(String pinyin) {
		if (!TextUtils.isEmpty(pinyin)) {
			int i = pinyin.length() - 1;
			while (i >= 0) {
				char c = pinyin.charAt(i);
				if (c <= 'z' && c >= 'a') {
					return i + 1;
				}
				i = i - 1;
			}
		}
		return 0;
	}

	private static CharacterStyle underlineStyle() {
		return new UnderlineSpan();
	}

	/**
	 * Shows the composition with apostrophes between syllables and underlines it from the start to
	 * just after the last lowercase letter. When a comment is given, each syllable after the
	 * leading non-letter prefix is replaced by the comment syllable at the same position, cut to
	 * the typed syllable's length. Typed syllables beyond the end of the comment are kept as
	 * typed.
	 */
	public static SpannableStringBuilder buildUnderlinedComposition(String pinyin, String comment) {
		SpannableStringBuilder composition = new SpannableStringBuilder();
		// This is measured before apostrophes become spaces; the swap keeps the length, so the
		// index still applies to the rewritten string.
		int lastLowerIndex = indexAfterLastLowercase(pinyin);
		pinyin = pinyin.replaceAll("'", " ");
		if (TextUtils.isEmpty(comment)) {
			composition.append(pinyin.replaceAll(" ", "'"));
			if (lastLowerIndex > 0 && lastLowerIndex <= pinyin.length()) {
				composition.setSpan(underlineStyle(), 0, lastLowerIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			List<String> alignedPinyinList = new ArrayList<>();

			String fromFirstLetter = fromFirstLetter(pinyin);
			if (fromFirstLetter == null) {
				composition.append(pinyin.replaceAll(" ", "'"));
				if (lastLowerIndex > 0 && lastLowerIndex <= pinyin.length()) {
					composition.setSpan(underlineStyle(), 0, lastLowerIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return composition;
			}

			// Example: pinyin "ni ha" with comment "ni hao" gives "ni'ha", and pinyin "ni hao"
			// with comment "ni" gives "ni'hao".
			String[] pinyinStringArray = fromFirstLetter.split(" ");
			String[] commentStringArray = comment.split(" ");

			if (pinyinStringArray == null || commentStringArray == null) {
				composition.append(pinyin.replaceAll(" ", "'"));
				if (lastLowerIndex > 0 && lastLowerIndex <= pinyin.length()) {
					composition.setSpan(underlineStyle(), 0, lastLowerIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return composition;
			}
			for (int i = 0; i < commentStringArray.length && i < pinyinStringArray.length; i++) {
				if (commentStringArray[i].length() <= pinyinStringArray[i].length()) {
					alignedPinyinList.add(commentStringArray[i]);
				} else {
					alignedPinyinList.add(commentStringArray[i].substring(0, pinyinStringArray[i].length()));
				}
			}
			if (pinyinStringArray.length > commentStringArray.length) {
				for (int i = commentStringArray.length; i < pinyinStringArray.length; i++) {
					alignedPinyinList.add(pinyinStringArray[i]);
				}
			}

			StringBuilder newPinyinBuilder = new StringBuilder();
			for (int i = 0; i < alignedPinyinList.size(); i++) {
				if (i == alignedPinyinList.size() - 1) {
					newPinyinBuilder.append(alignedPinyinList.get(i));
				} else {
					newPinyinBuilder.append(alignedPinyinList.get(i)).append("'");
				}
			}
			newPinyinBuilder.insert(0, prefixBeforeLetters(pinyin));
			String newPinyin = newPinyinBuilder.toString();
			composition.append(newPinyin);

			// The underline end comes from the original string, so it is applied only when it
			// still fits inside the rebuilt text.
			if (lastLowerIndex > 0 && lastLowerIndex <= newPinyin.length()) {
				composition.setSpan(underlineStyle(), 0, lastLowerIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return composition;
	}

    /**
     * Returns null unless the schema is qualator_9key and at least one candidate exists. The first
     * candidate's text is aligned against the typed pinyin; if alignment throws, the candidate's
     * own comment is used instead.
     */
    public static CharSequence buildCandidateText(String pinyin, List<Rime.RimeCandidate> candidateList) {
        CharSequence output = null;
        if (pinyin != null && candidateList != null && candidateList.size() > 0
                && TextUtils.equals("qualator_9key", Rime.getSchemaId())) {
            Rime.RimeCandidate firstCandidate = candidateList.get(0);
            if (firstCandidate != null) {
                String comment = firstCandidate.comment;
                //对字符串进行对齐
                try {
                    comment = PinyinUtil.alignPinyin(firstCandidate.text, pinyin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                output = PinyinUtil.buildUnderlinedComposition(pinyin, comment);
            }
        }
        return output;
    }
}
