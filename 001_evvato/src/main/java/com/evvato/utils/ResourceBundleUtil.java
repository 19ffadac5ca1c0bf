/*
 * Looks up localized strings from i18n/<bundleName> resource bundles, using the language code from
 * AppContextUtil. It falls back to English and then to a caller-supplied default. Keys join an
 * attribute and optional property parts with dots. A context-aware overload first tries the
 * attribute suffixed with the lowercased context keys, first joined together and then one at a
 * time, before the plain attribute.
 */
package com.evvato.utils;

import com.evvato.jax.AppContextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class ResourceBundleUtil {

	public static final String KEYWORD_SEPARATER = ".";
	public static final String CTX_ID_SEPARATER = "_";

	public static String getString(ResourceBundle bundle, String key) {
		String value = null;
		try {
			value = bundle.getString(key);
		} catch (MissingResourceException me) {
			value = null;
		}
		return value;
	}

	public static String getString(String bundleName, String attribute, String defaultValue, List<String> contextKeys,
			String... property) {
		String value = null;
		String attrWithCtx;
		String ctxKey;

		if (contextKeys != null && !contextKeys.isEmpty()) {
			contextKeys = contextKeys.stream().map(k -> k.toLowerCase()).collect(Collectors.toList());

			if (StringUtils.isBlank(value)) {
				ctxKey = contextKeys.stream().collect(Collectors.joining(CTX_ID_SEPARATER));
				// Example: attribute title with context keys [A, B] tries title.a_b, then title.a,
				// then title.b, and finally plain title with the default.
				attrWithCtx = attribute + KEYWORD_SEPARATER + ctxKey;

				// Passing null as the default keeps a miss null, so the later fallbacks still run.
				value = getString(bundleName, attrWithCtx, null, property);
			}

			if (StringUtils.isBlank(value)) {
				for (String k : contextKeys) {
					attrWithCtx = attribute + KEYWORD_SEPARATER + k;
					value = getString(bundleName, attrWithCtx, null, property);
					if (value != null) {
						break;
					}
				}
			}

		} else {
			value = getString(bundleName, attribute, defaultValue, property);
		}

		if (StringUtils.isBlank(value)) {
			value = getString(bundleName, attribute, defaultValue, property);
		}

		return value;
	}

	public static String getString(String bundleName, String attribute, String defaultValue, String... property) {

		Locale locale = new Locale(AppContextUtil.getLang().getCode());
		String value = null;

		List<String> keys = new ArrayList<>();
		keys.add(attribute);

		if (property != null && property.length > 0) {
			keys.addAll(Arrays.asList(property));
		}
		String key = String.join(KEYWORD_SEPARATER, keys);

		String baseName = "i18n/" + bundleName;

		ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale);

		// If the locale bundle lacks the key, the English bundle is tried instead.
		// ResourceBundle.getBundle throws MissingResourceException when no bundle exists for the
		// base name, and that is not caught here.
		if (bundle != null && bundle.containsKey(key)) {
			value = ResourceBundleUtil.getString(bundle, key);
		} else {
			ResourceBundle engBundle = ResourceBundle.getBundle(baseName, Locale.ENGLISH);
			if (engBundle != null)
				value = ResourceBundleUtil.getString(engBundle, key);
		}

		if (StringUtils.isBlank(value)) {
			value = defaultValue;
		}

		return value;
	}

	public static String getString(String bundleName, String attribute, String defaultValue) {
		// The typed null array makes the call resolve to the varargs overload with no property
		// parts, so the key is just the attribute.
		String[] property = null;
		return getString(bundleName, attribute, defaultValue, property);
	}

	public static String getQuickAddBeneString(String attribute, String... property) {
		return getString("ADDBENE_QUICK", attribute, null, property);
	}

}
