package com.brivedex.nimbus;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Nimbus SDK class PDS, which no registry serves: named entries, each a string
 * or a nested PDS.
 */
public class PDS {

	private final Map<String, Object> entries;

	public PDS() {
		this(new HashMap<String, Object>());
	}

	protected PDS(Map<String, Object> entries) {
		this.entries = entries;
	}

	public void put(String name, String value) {
		entries.put(name, value);
	}

	public void putPDS(String name, PDS pds) {
		entries.put(name, pds);
	}

	Map<String, Object> getEntries() {
		return entries;
	}

	/**
	 * Lists the entries as {name=value, ...}, nested PDS entries inside braces of their own.
	 */
	@Override
	public String toString() {
		return entries.toString();
	}
}
