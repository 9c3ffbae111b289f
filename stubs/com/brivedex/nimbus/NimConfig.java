package com.brivedex.nimbus;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Nimbus SDK class NimConfig, which no registry serves. It keeps a config as
 * nested sections and keys, read from and saved to text of this form:
 *
 * <pre>
 * &lt;section&gt;
 *    key = value
 *    &lt;subsection&gt;
 *    &lt;/subsection&gt;
 * &lt;/section&gt;
 * </pre>
 *
 * A section path is its names joined with '/', with an optional leading '/'; "" is the root.
 */
public class NimConfig {

	private String filename;
	private Map<String, Object> root;

	public NimConfig() {
		root = createMap();
	}

	public NimConfig(String filename) throws NimException {
		this();
		setFilename(filename);
	}

	/**
	 * A nested PDS becomes a section of that name, any other entry a key.
	 */
	public NimConfig(PDS pds) {
		this();
		fill(root, pds);
	}

	private void fill(Map<String, Object> section, PDS pds) {
		for (Map.Entry<String, Object> entry : pds.getEntries().entrySet()) {
			if (entry.getValue() instanceof PDS) {
				Map<String, Object> sub = createMap();
				section.put(entry.getKey(), sub);
				fill(sub, (PDS) entry.getValue());
			} else {
				section.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
	}

	/**
	 * Makes every map of the config, the root and each section.
	 */
	protected Map<String, Object> createMap() {
		return new HashMap<>();
	}

	/**
	 * Loads the config from this file.
	 */
	public void setFilename(String filename) throws NimException {
		this.filename = filename;
		try {
			createHashtable(new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new NimException(1, "Unable to read config file " + filename, e);
		}
	}

	/**
	 * Replaces the config with the sections and keys parsed from the text.
	 */
	@SuppressWarnings("unchecked")
	protected void createHashtable(String content) throws NimException {
		Map<String, Object> newRoot = createMap();
		List<Map<String, Object>> open = new ArrayList<>();
		List<String> names = new ArrayList<>();
		open.add(newRoot);
		String[] lines = content.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			Map<String, Object> current = open.get(open.size() - 1);
			if (line.isEmpty()) {
				continue;
			} else if (line.startsWith("</") && line.endsWith(">")) {
				String name = line.substring(2, line.length() - 1);
				if (names.isEmpty() || !names.get(names.size() - 1).equals(name)) {
					throw new NimException(2, "Unexpected " + line + " at line " + (i + 1));
				}
				names.remove(names.size() - 1);
				open.remove(open.size() - 1);
			} else if (line.startsWith("<") && line.endsWith(">")) {
				String name = line.substring(1, line.length() - 1);
				Object sub = current.get(name);
				if (!(sub instanceof Map)) {
					sub = createMap();
					current.put(name, sub);
				}
				names.add(name);
				open.add((Map<String, Object>) sub);
			} else if (line.indexOf('=') > 0) {
				int index = line.indexOf('=');
				current.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
			} else {
				throw new NimException(2, "Unreadable config line " + (i + 1) + ": " + line);
			}
		}
		if (!names.isEmpty()) {
			throw new NimException(2, "Section <" + names.get(names.size() - 1) + "> is not closed");
		}
		root = newRoot;
	}

	/**
	 * Finds the section map of a path, creating the missing sections when asked; null when it is
	 * missing and not created.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> findSection(String section, boolean create) {
		Map<String, Object> current = root;
		for (String name : section.split("/")) {
			if (name.isEmpty()) {
				continue;
			}
			Object sub = current.get(name);
			if (!(sub instanceof Map)) {
				if (!create) {
					return null;
				}
				sub = createMap();
				current.put(name, sub);
			}
			current = (Map<String, Object>) sub;
		}
		return current;
	}

	private String[] list(String section, boolean sections) {
		Map<String, Object> map = findSection(section, false);
		if (map == null) {
			return null;
		}
		List<String> names = new ArrayList<>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if ((entry.getValue() instanceof Map) == sections) {
				names.add(entry.getKey());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * The bare names of the subsections, in map order; null when the section does not exist.
	 */
	public String[] getSectionList(String section) {
		return list(section, true);
	}

	/**
	 * The names of the keys, in map order; null when the section does not exist.
	 */
	public String[] getKeyList(String section) {
		return list(section, false);
	}

	public String getValueAsString(String section, String key) {
		return getValueAsString(section, key, null);
	}

	public String getValueAsString(String section, String key, String defaultValue) {
		Map<String, Object> map = findSection(section, false);
		Object value = map == null ? null : map.get(key);
		return value instanceof String ? (String) value : defaultValue;
	}

	/**
	 * Sets the key, creating the sections of the path that are missing.
	 */
	public void setValue(String section, String key, String value) throws NimException {
		findSection(section, true).put(key, value);
	}

	/**
	 * Writes the config back to its file in the text form that it is read from.
	 */
	public void save() throws NimException {
		StringBuilder text = new StringBuilder();
		write(text, root, "");
		try {
			Files.write(Paths.get(filename), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new NimException(1, "Unable to write config file " + filename, e);
		}
	}

	@SuppressWarnings("unchecked")
	private void write(StringBuilder text, Map<String, Object> section, String indent) {
		for (Map.Entry<String, Object> entry : section.entrySet()) {
			if (entry.getValue() instanceof Map) {
				text.append(indent).append('<').append(entry.getKey()).append(">\n");
				write(text, (Map<String, Object>) entry.getValue(), indent + "   ");
				text.append(indent).append("</").append(entry.getKey()).append(">\n");
			} else {
				text.append(indent).append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
			}
		}
	}
}
