/*
 * Keeps HTTP headers in a QueryParams keyed by the lower-cased name, so lookups ignore case. Each
 * value list is a HolderList that also holds a spelling of the name. add and addLine append
 * values, set replaces them, and get, getFirst and remove lower-case the name before the lookup.
 * buildHeaderText writes one "Name: value" line per value, using the held spelling, and ends with
 * a blank line.
 */
package net.jalvovia.util;

import buffers.HolderList;

import java.util.List;

public class HttpHeaders {
	/**
	 * Its newValueList override makes every list a HolderList, which the casts below rely on.
	 */
	final QueryParams params;

	/**
	 * Adds the header with the given name.
	 */
	public HttpHeaders add(String name, String value) {
		String key = name.toLowerCase();
		params.addValue(key, value);
		// Retain original casing.
		((HolderList<String>) params.get(key)).setValueIfAbsent(name);
		return this;
	}

	public HttpHeaders addLine(String line) {
		if (null != line) {
			// Splits at the first colon only, so "Host: a:b" gives name "Host" and value "a:b". A
			// line with no colon becomes a header with an empty value.
			String[] tokens = line.trim().split(":", 2);
			if (tokens.length == 2)
				add(tokens[0].trim(), tokens[1].trim());
			else
				add(tokens[0].trim(), "");
		}
		return this;
	}

	public String get(String name) {
		return params.getFirst(name.toLowerCase());
	}

	public QueryParams getParams() {
		return params;
	}

	public String getFirst(String name) {
		List<String> values = (List<String>) params.get(name.toLowerCase());
		if (null == values || values.size() == 0)
			return null;
		return values.get(0);
	}

	public List<String> remove(String name) {
		return params.remove(name.toLowerCase());
	}

	public HttpHeaders set(String name, String value) {
		String key = name.toLowerCase();
		// Replaces the whole list, dropping earlier values, while the key keeps its original
		// position in the LinkedHashMap.
		params.setValue(key, value);
		// Retain original casing.
		((HolderList<String>) params.get(key)).setValueIfAbsent(name);
		return this;
	}

	public HttpHeaders() {
		params = new QueryParams() {
			protected List<String> newValueList() {
				return new HolderList<String>();
			}
		};
	}

	public String toStringWithStatusLine(String statusLine) {
		StringBuilder builder = buildHeaderText();
		// For example, "HTTP/1.1 200 OK" gives "HTTP/1.1 200 OK\r\nName: v\r\n\r\n".
		builder.insert(0, statusLine + "\r\n");
		return builder.toString();
	}

	public StringBuilder buildHeaderText() {

		StringBuilder builder = new StringBuilder(256);

		for (String key : params.keySet()) {
			HolderList<String> values = (HolderList<String>) params.get(key);
			// A name with two values produces two separate lines. Keys come out in their
			// first-insertion order.
			for (String value : values) {
				builder.append(values.<String>getValue());
				builder.append(": ");
				builder.append(value);
				builder.append("\r\n");
			}
		}
		builder.append("\r\n");
		return builder;
	}

	@Override
	public String toString() {
		return buildHeaderText().toString();
	}
}
