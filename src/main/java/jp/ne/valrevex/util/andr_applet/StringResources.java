package jp.ne.valrevex.util.andr_applet;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Accesser to strings defined by resources.<br>
 * To use this, you need to initialize this static value:<br>
 * - packageName
 */
public class StringResources {
	private static boolean useExternal = true;
	protected Resources resources;
	private Map idCache;
	protected static String packageName;

	/**
	 * 文字列中の$message(キー)を、キーに対応した文字列に置き換える。
	 * 見つからない場合は共通の文字列リソースから探す。
	 */
	public static String expandMessages(String str, StringResources v) {
		StringResources commonText = AppContext.getCommonText();
		// Loops until no marker remains; a marker with no closing ')' gives end < start, so
		// substring throws.
		while(str.contains("$message(")){
			int start = str.indexOf("$message(");
			int end = str.substring(start).indexOf(")") + start;
			// 9 is the length of "$message(".
			String key = str.substring(start + 9, end);
			String value = v.getRawString(key);
			// A key missing from v is looked up in the shared common text, unless v is
			// that same instance.
			if(value.equals("") && v != commonText){
				value = commonText.getRawString(key);
			}
			// Replaces every occurrence of this marker; if the value itself contains "$message("
			// the loop expands it as well.
			str = str.replace("$message(" + key + ")", value);
		}
		
		return(str);
	}
	
	public static void setUseExternal(boolean useExternal) {
		StringResources.useExternal = useExternal;
	}

	/**
	 * packageNameを設定する。
	 * @param packageName
	 */
	public static void setPackageName(String packageName) {
		StringResources.packageName = packageName;
	}

	/**
	 * 指定したキーに対応した文字列をリソースから取り出す。
	 * @see #resolveResource(String, boolean) 
	 */
	public String resolveString(String key) {
		final String str = resolveResource(key, true);
		return expandMessages(str, this);
	}

	/**
	 * 指定したリソースIDに対応する文字列を取り出す。
	 * @param resId リソースID。
	 * @return リソースID（引数）に対応する文字列。
	 */
	public String getString(int resId) {
		return resources.getString(resId);
	}
	/**
	 * 指定したキーに対応した文字列をリソースから取り出す。<p>
	 * {@link #resolveString(String)}との違いは、$message(...)の展開を行わないことである。
	 * @see #resolveResource(String, boolean) 
	 */
	public String getRawString(String key) {
		return resolveResource(key, true);
	}

	public String get(String key) {
		return getRawString(key);
	}

	/**
	 * 指定したキーに対応した文字列をリソースから取り出す。<p>
	 * リソースのキー名からIDを取得する（Resources#getIdentifier()）負荷を避けるため、
	 * 取り出したIDをキャッシュに保存する。<br>
	 * 文字列を取得する際、まずキャッシュにキーが登録されていないかを調べ、登録されていたらその番号
	 * に対応したリソースから文字列を取り出す。<br>
	 * もし無ければ{@link #resources}からリソースIDを取り出して、リソースから文字列を取り出す。
	 * また、フラグに応じて外部指定の文字列を先に検索する。
	 * @param key 文字列リソースのキー。
	 * @param useExternal trueの場合、外部指定の文字列を使う場合がある。
	 * @return キーに対応した文字列。見つからなければ空文字列。
	 */
	public String resolveResource(String key, boolean useExternal) {
		/*
		 * 外部の文字列を使用する場合
		 * "ext_" ＋ キーというキーで取得できれば、それを返す。
		 */
		if (StringResources.useExternal && useExternal) {
			// An "ext_"-prefixed game string overrides the resource, but only when both the static
			// flag and the argument allow it.
			String str = AppContext.getGame().getString("ext_" + key, null);
			if (str != null) {
				return str;
			}
		}
		/*
		 * リソースＩＤを取得する。
		 * キャッシュを使う。
		 */
		if(idCache.containsKey(key)) {
			/*
			 * キャッシュに格納されていれば、そのキャッシュから
			 * リソースIDを取得する。
			 */
			int id = (Integer)idCache.get(key);
			// The cache also stores 0 for names that were not found, so a missing key is looked up
			// only once.
			if(id == 0) {
				return("");
			}
			return resources.getString(id);
		}
		// キャッシュに無ければリソース名から取得する。キーにあるハイフンをアンダーバーに変換する。
		String name = key.replaceAll("-", "_");
		// Resource names cannot contain '-', so hyphens become underscores; the cache key stays
		// the original key.
		int id = resources.getIdentifier(name, "string", packageName);
		idCache.put(key, id);
		if(id == 0) {
			return "";
		}
		return(resources.getString(id));
	}

	public StringResources(Resources resources) {
		this.resources = resources;
		idCache = new HashMap();
	}
}
