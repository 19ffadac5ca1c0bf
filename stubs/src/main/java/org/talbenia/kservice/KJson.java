// Stand-in helper for the KService library stand-in (org.talbenia.kservice): reads a one-line JSON request object
// with plain values and writes the terminal's answer object. JDK only.
package org.talbenia.kservice;

import java.util.LinkedHashMap;
import java.util.Map;

final class KJson {

	private KJson() {
	}

	/** Reads a flat JSON object ({"k":"v","n":12,"x":null}); values come back as text. */
	static Map<String, String> parse(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null) {
			return map;
		}
		int[] pos = { skip(text, 0) };
		if (pos[0] >= text.length() || text.charAt(pos[0]) != '{') {
			throw new IllegalArgumentException("not a JSON object: " + text);
		}
		pos[0] = skip(text, pos[0] + 1);
		while (pos[0] < text.length() && text.charAt(pos[0]) != '}') {
			String key = string(text, pos);
			pos[0] = skip(text, pos[0]);
			if (text.charAt(pos[0]) != ':') {
				throw new IllegalArgumentException("':' expected at " + pos[0] + ": " + text);
			}
			pos[0] = skip(text, pos[0] + 1);
			String value;
			if (text.charAt(pos[0]) == '"') {
				value = string(text, pos);
			} else {
				int start = pos[0];
				while (pos[0] < text.length() && ",} \t\r\n".indexOf(text.charAt(pos[0])) < 0) {
					pos[0]++;
				}
				value = text.substring(start, pos[0]);
				if ("null".equals(value)) {
					value = null;
				}
			}
			map.put(key, value);
			pos[0] = skip(text, pos[0]);
			if (pos[0] < text.length() && text.charAt(pos[0]) == ',') {
				pos[0] = skip(text, pos[0] + 1);
			}
		}
		return map;
	}

	private static int skip(String text, int i) {
		while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return i;
	}

	private static String string(String text, int[] pos) {
		if (text.charAt(pos[0]) != '"') {
			throw new IllegalArgumentException("'\"' expected at " + pos[0] + ": " + text);
		}
		StringBuilder sb = new StringBuilder();
		int i = pos[0] + 1;
		while (text.charAt(i) != '"') {
			char c = text.charAt(i++);
			if (c == '\\') {
				char e = text.charAt(i++);
				switch (e) {
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u': sb.append((char) Integer.parseInt(text.substring(i, i + 4), 16)); i += 4; break;
				default: sb.append(e);
				}
			} else {
				sb.append(c);
			}
		}
		pos[0] = i + 1;
		return sb.toString();
	}

	/** Writes an object whose values are text, nested objects or null. */
	static String write(Map<String, ?> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			quote(sb, entry.getKey()).append(':');
			Object value = entry.getValue();
			if (value == null) {
				sb.append("null");
			} else if (value instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, ?> inner = (Map<String, ?>) value;
				sb.append(write(inner));
			} else {
				quote(sb, String.valueOf(value));
			}
		}
		return sb.append('}').toString();
	}

	private static StringBuilder quote(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"');
	}
}
