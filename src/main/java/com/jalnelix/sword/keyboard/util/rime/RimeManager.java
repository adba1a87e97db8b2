/*
 * Configures and drives the Rime engine through static wrappers. It builds traits that point
 * shared and user data at one Rime directory, initializes the engine, deploys and loads the
 * schemas and manages the session. It also keeps a preference flag keyed by the app version name.
 * Fuzziness models are turned into speller algebra strings, and those strings and the correction
 * switch are patched into the qualator_26key schema. For T9 simulation, Chinese text is turned
 * into pinyin, mapped through the database to T9 strings and fed to a simulation session; because
 * the static methods here share the class lock, patching and simulation are serialized.
 */
package com.jalnelix.sword.keyboard.util.rime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.ime.Rime;
import com.jalnelix.android.lib.ime.RimeFiles;
import com.jalnelix.sword.common.util.FuzzinessManager;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class RimeManager {

	static HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();

	static {
		// 拼音输出格式
		pinyinFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		pinyinFormat.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Runs only the deployer initialization with the same traits that init uses; it starts no
	 * session.
	 */
	public static void deploy(Context context) {
		Rime.RimeTraits traits = buildTraits(context);
		Rime.deployer_initialize(traits);
	}

	/**
	 * The listener is set before initialize, and both pinyin schemas are deployed before the
	 * session starts and the schemas are loaded.
	 */
	public static void init(Context context) {
		Rime.RimeTraits traits = buildTraits(context);
		Rime.setOnMessageListener(new Rime.OnMessageListener() {
			@Override
			public void onMessage(String type, String value) {
				Logger.error("TAG", "onMessage=>messageType:" + type + " messageValue：" + value);
			}
		});
		Rime.initialize(traits);
		Rime.deploySchema("qualator_pinyin", "qualator_input");
		Rime.deploySchema("qualator_pinyin_t9", "qualator_input");
		// 去掉routine
		Rime.setRoutine(false);
		Rime.set_notification_handler();
		Rime.startSession();
		Rime.loadSchemas();
	}

	public static void startSession() {
		Rime.startSession();
	}

	public static void closeSession() {
		Rime.closeSession();
	}

	public static void syncUserData() {
		Rime.syncUserData();
	}

	public static void shutdown() {
		Rime.destroy();
	}

	/**
	 * Shared and user data both point at the same directory.
	 */
	private static Rime.RimeTraits buildTraits(Context context) {
		File dir = RimeFiles.rimeDirFor(context, false);
		Rime.RimeTraits traits = new Rime.RimeTraits();

		traits.shared_data_dir = dir.getAbsolutePath();
		traits.user_data_dir = dir.getAbsolutePath();
		traits.app_name = "rime.qualator";
		return traits;
	}

	// ============ 以下为需要独立设置的选项 ===================

	public interface RimeToggle {
		// 是否已经处于启用状态
		boolean isActive(Context context);

		void activate(Context context);

		void deactivate(Context context);
	}

	/**
	 * Clears every per-version flag in "qualator_rime", so isApplied returns false for every
	 * version until markApplied runs again.
	 */
	public static void resetPrefs(Context context) {
		context
			.getSharedPreferences("qualator_rime", Context.MODE_PRIVATE)
			.edit()
			.clear()
			.apply();
	}

	/**
	 * Clears the file before writing, so only the current version's flag remains; after the
	 * version name changes, isApplied returns false until this runs again.
	 */
	public static void markApplied(Context context) {
		context
			.getSharedPreferences("qualator_rime", Context.MODE_PRIVATE)
			.edit()
			.clear()
			.putBoolean(getVersionName(context), true)
			.apply();
	}

	public static boolean isApplied(Context context) {
		return context
				.getSharedPreferences("qualator_rime", Context.MODE_PRIVATE)
				.getBoolean(getVersionName(context), false);
	}

	/**
	 * Flips the toggle, deactivating it if it is active and activating it otherwise; a null toggle
	 * does nothing.
	 */
	public static void applyToggle(Context context, RimeToggle toggle) {
		if (toggle == null) {
			return;
		}
		if (toggle.isActive(context)) {
			toggle.deactivate(context);
		} else {
			toggle.activate(context);
		}
	}

	/**
	 * Any failed lookup yields "unknown", so all such failures share a single flag key.
	 */
	private static String getVersionName(Context context) {
		if (context == null) return null;

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "unknown";
		}
	}

	/**
	 * Joins, with no separator, the values of every base model and then of each normal model whose
	 * enable flag is set.
	 */
	public static synchronized String buildEnabledAlgebra(Context context) {
		StringBuilder sb = new StringBuilder("");

		List<FuzzinessManager.FuzzinessModel> fuzzinessModels = FuzzinessManager.getBaseModels(context);
		if (fuzzinessModels != null) {
			for (FuzzinessManager.FuzzinessModel fuzzinessModel : fuzzinessModels) {
				sb.append(fuzzinessModel.value);
			}
		}

		List<FuzzinessManager.FuzzinessModel> normalFuzzinessModels = FuzzinessManager.getNormalModels(context);
		if (normalFuzzinessModels != null) {
			for (FuzzinessManager.FuzzinessModel fuzzinessModel : normalFuzzinessModels) {
				if (fuzzinessModel.enable) {
					sb.append(fuzzinessModel.value);
				}
			}
			return sb.toString();
		}

		return "";
	}

	/**
	 * Uses the same base concatenation but without the normal models; applyPatches uses it when
	 * fuzziness is disabled.
	 */
	public static synchronized String buildBaseAlgebra(Context context) {
		StringBuilder sb = new StringBuilder("");

		List<FuzzinessManager.FuzzinessModel> fuzzinessModels = FuzzinessManager.getBaseModels(context);
		if (fuzzinessModels != null) {
			for (FuzzinessManager.FuzzinessModel fuzzinessModel : fuzzinessModels) {
				sb.append(fuzzinessModel.value);
			}
		}

		return sb.toString();
	}

	/**
	 * Like the other single-key patch methods, deletes the schema's custom YAML file in the Rime
	 * directory first and then patches one key of qualator_26key.
	 */
	public static synchronized void enableCorrect(Context context) {
		File ruleFile = new File(RimeFiles.rimeDirFor(context, false), "qualator_26key.custom.yaml");
		if (ruleFile.exists()) {
			ruleFile.delete();
		}
		Rime.rime_apply_patch("qualator_26key", "qualator/correct_enable", "true");

	}

	public static synchronized void disableCorrect(Context context) {
		File ruleFile = new File(RimeFiles.rimeDirFor(context, false), "qualator_26key.custom.yaml");
		if (ruleFile.exists()) {
			ruleFile.delete();
		}
		Rime.rime_apply_patch("qualator_26key", "qualator/correct_enable", "false");
	}

	public static synchronized void applyEnabledAlgebra(Context context) {
		File ruleFile = new File(RimeFiles.rimeDirFor(context, false), "qualator_26key.custom.yaml");
		if (ruleFile.exists()) {
			ruleFile.delete();
		}
		Rime.rime_apply_patch("qualator_26key", "speller/algebra", buildEnabledAlgebra(context));
	}

	public static synchronized void applyBaseAlgebra(Context context) {
		File ruleFile = new File(RimeFiles.rimeDirFor(context, false), "qualator_26key.custom.yaml");
		if (ruleFile.exists()) {
			ruleFile.delete();
		}
		Rime.rime_apply_patch("qualator_26key", "speller/algebra", buildBaseAlgebra(context));
	}

	/**
	 * Chooses the full or the base algebra from the fuzziness setting and the correction value
	 * from the correction switch, then applies both to qualator_26key in one call; unlike the
	 * single-key methods, it leaves the custom file in place.
	 */
	public static synchronized void applyPatches(Context context) {
		Map<String, String> patches = new HashMap<String, String>();
		// 模糊音
		if (!ImeUserConfig.isFuzzinessDisabled(context)) {
			patches.put("speller/algebra", buildEnabledAlgebra(context));
		} else {
			patches.put("speller/algebra", buildBaseAlgebra(context));
		}
		// 容错
		if (!ImeUserConfig.isCorrectSwitchDisabled(context)) {
			patches.put("qualator/correct_enable", "true");
		} else {
			patches.put("qualator/correct_enable", "false");
		}

		Rime.rime_apply_patches("qualator_26key", patches);
	}

	/**
	 * Turns each character into its first toneless reading, joined by spaces, and returns silently
	 * as soon as any character has no reading. The readings then go through correctPinyin and,
	 * together with the original text, to simulateForT9.
	 */
	public static synchronized void simulateT9Input(String text) {
		if (!TextUtils.isEmpty(text)) {
			try {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < text.length(); i++) {
					String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(text.charAt(i), pinyinFormat);
					if (pinyinArray != null && pinyinArray.length != 0) {
						String p = pinyinArray[0];
						if (p != null) {
							sb.append(p);
							if (i != text.length() - 1) {
								sb.append(" ");
							}
						} else {
							sb.append(text.charAt(i));
						}
					} else {
						return;
					}
				}
				// 进行拼音纠错后再提交
				simulateForT9(correctPinyin(sb.toString()), text);
			} catch (BadHanyuPinyinOutputFormatCombination combination) {
				combination.printStackTrace();
			}
		}
	}

	/**
	 * Requires exactly one space-separated syllable for each character of compositionString; an
	 * empty argument, including the null that correctPinyin can return, or a count mismatch
	 * returns without calling Rime.
	 */
	private static synchronized void simulateForT9(String inputString, String compositionString) {
		Log.e("Rime.JNI", "inputString:" + inputString);
		Log.e("Rime.JNI", "compositionString:" + compositionString);
		if (TextUtils.isEmpty(inputString) || TextUtils.isEmpty(compositionString)) {
			return;
		}
		String[] inputStrings = inputString.split(" ");
		if (inputStrings == null || inputStrings.length != compositionString.length()) {
			return;
		}
		// Uses an existing simulation session if one is found; otherwise it creates one and goes
		// on only when creation returns non-zero and a second find then succeeds.
		boolean isRimeSessionExisted = Rime.rime_simulate_find_session();
		if (isRimeSessionExisted || Rime.rime_simulate_create_session() != 0) {
			if (isRimeSessionExisted || Rime.rime_simulate_find_session()) {
				// Each character becomes its own string, parallel to the syllables, which are sent
				// joined by apostrophes.
				String[] strings = new String[compositionString.length()];
				for (int i = 0; i < compositionString.length(); i++) {
					strings[i] = String.valueOf(compositionString.charAt(i));
				}
				Rime.rime_simulate_for_t9(inputString.replaceAll(" ", "\'"), strings);
			}
		}
	}

	/**
	 * Replaces each syllable with the database's T9 string for it, cut to the syllable's length;
	 * for example, a 4-character result for "hao" keeps its first 3 characters. If any syllable
	 * has no result, the whole answer is null.
	 */
	private static String correctPinyin(String raw) {
		if (raw == null) {
			return null;
		}
		String[] pinyinArray = raw.split(" ");
		if (pinyinArray == null || pinyinArray.length == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pinyinArray.length; i++) {
			String result = DatabaseHolder.getInstance().getT9ByPinyin(pinyinArray[i]);
			if (result == null) {
				return null;
			} else {
				if (result.length() > pinyinArray[i].length()) {
					result = result.substring(0, pinyinArray[i].length());
				}
				sb.append(result);

				if (i != pinyinArray.length - 1) {
					sb.append(" ");
				}
			}

		}
		return sb.toString();
	}
}
