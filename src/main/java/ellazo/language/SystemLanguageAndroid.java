/*
 * Maps the default locale to a fixed integer language code by matching its string form against
 * exact codes and language prefixes, falling back to English for anything not matched.
 */
package ellazo.language;

import android.util.Log;

import java.util.Locale;

public class SystemLanguageAndroid {
	
	/**
	 * Values returned by getUserDefaultLanguage; callers receive these numbers, so reassigning one
	 * changes the code reported for that language.
	 */
	private static int ENGLISH = 0;
	private static int ENGLISH_AMERICAN = 1;
	private static int SPANISH = 2;
	private static int DANISH = 3;
	private static int DUTCH = 4;
	private static int FRENCH = 5;
	private static int GERMAN = 6;
	private static int ITALIAN = 7;
	private static int NORWEGIAN = 8;
	private static int PORTUGUESE = 9;
	private static int SWEDISH = 10;
	private static int KOREAN = 11;
	private static int CHINESE_SIMPLIFIED = 12;
	private static int JAPANESE = 13;
	private static int RUSSIAN = 14;
	private static int POLISH = 15;
	private static int CZECH = 16;
	private static int TURKISH = 17;
	private static int BRAZILIAN_PORTUGUESE = 18;
	private static int GREEK = 19;
	private static int CHINESE_TRADITIONAL = 20;
	
	public static int getUserDefaultLanguage() {
		// Locale.toString gives language, then country, then extras, in forms such as "en_US",
		// "pt_BR" or "zh_TW_#Hant".
		String code = Locale.getDefault().toString();
		Log.i("SystemLanguageAndroid", "Default language code: " + code);
				
		// Order matters: exact or longer matches come before their language prefix, so "en_US"
		// gives 1 while "en_GB" gives 0, "pt_BR" gives 18 before the "pt" test, and "zh_TW_#Hant"
		// gives 20 while "zh_CN" gives 12. Danish and Korean need the exact country, so "da" alone
		// falls through to 0.
		if  (code.equals("en_US"))	
				return ENGLISH_AMERICAN;
		else if (code.startsWith("en")) 
				return ENGLISH;
		else if ( code.startsWith("es"))
				return SPANISH;
		else if (code.equals("da_DK"))
				return DANISH;
		else if (code.startsWith("nl")) 
				return DUTCH;
		else if (code.startsWith("fr"))
				return FRENCH;
		else if (code.startsWith("de")) 
				return GERMAN;
		else if (code.startsWith("it"))
				return ITALIAN;
		else if (code.startsWith("no") || code.startsWith("nb") || code.startsWith("nn"))
				return NORWEGIAN;
		else if (code.equals("pt_BR"))
				return BRAZILIAN_PORTUGUESE;
		else if (code.startsWith("pt"))
				return PORTUGUESE;
		else if (code.startsWith("sv"))
				return SWEDISH;
		else if (code.equals("ko_KR"))
				return KOREAN;
		else if (code.startsWith("zh_HK") || code.startsWith("zh_MO") || code.startsWith("zh_TW"))
			return CHINESE_TRADITIONAL;
		else if (code.startsWith("zh")) 
				return CHINESE_SIMPLIFIED;
		else if (code.startsWith("ja"))
				return JAPANESE;
		else if (code.startsWith("ru"))
				return RUSSIAN;
		else if (code.startsWith("pl"))
				return POLISH;
		else if (code.startsWith("cs"))
				return CZECH;
		else if (code.startsWith("tr"))
			return TURKISH;
		else if (code.startsWith("el"))
			return GREEK;
		else 
			return ENGLISH;
	}	
}
