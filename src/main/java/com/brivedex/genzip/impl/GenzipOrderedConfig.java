package com.brivedex.genzip.impl;

import com.brivedex.nimbus.NimConfig;
import com.brivedex.nimbus.NimException;
import com.brivedex.nimbus.PDS;
import com.brivedex.nimbus.extension.OrderedPDS;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implements a fully ordered config using LinkedHashMaps so that a config text dump will look more or less like the
 * input config.
 */

public class GenzipOrderedConfig extends NimConfig {
    
	/** @noinspection unused*/
	public final static Logger log = Logger.getLogger(GenzipOrderedConfig.class);
	
	public GenzipOrderedConfig() {
		super();
	}
	
	public GenzipOrderedConfig(PDS pds) throws NimException {
		super(pds);
	}
	
	public GenzipOrderedConfig(String filename) throws NimException {
		super(filename);
	}
	
	/**
	 * Parses raw config text directly, without reading a file.
	 */
	public void loadString(String content) throws NimException {
		createHashtable(content);
	}
	/**
	 * Creates an ordered map capable of holding objects
	 * @return Map
	 */
	protected Map<String, Object> createMap() {
		// LinkedHashMap keeps insertion order, so sections and keys are dumped in the order they
		// were read and not in hash order.
		return new LinkedHashMap<>();
	}


	public synchronized PDS getPDS(boolean flatformat) throws NimException {
		// return all of the config data in the form of a PDS
		PDS pds = new OrderedPDS();
		// A null section stands for the root. OrderedPDS keeps the order in which entries are
		// added.
		getPDS(null, flatformat, pds);
		return pds;
	}

	public synchronized PDS getPDSForProbeConfigSet() throws NimException {
		// return all of the config data in the form of a PDS
		PDS pds = new OrderedPDS();

		getPDSForProbeConfigSet(null, pds);

		return pds;
	}

	/**
	 * Generates the section path rather than the drill down section name form
	 * @param section	section where to add data
	 * @param pds		pds to add data to
	 * @throws NimException if a keylist cannot be obtained
	 */
	protected void getPDSForProbeConfigSet(String section, PDS pds) throws NimException {

		// The root adds no marker for itself. Every other section adds "path/" with an empty value
		// before its contents, for example "/setup/" ahead of "/setup/loglevel".
		if (section == null) {
			section = "";    // only the root is null
		} else {
		    // The section path is added exactly as it is in the configuration file, without an extra leading /.
			pds.put(section + "/", "");
		}

		// recursively get sections.
		String[] sections = getSectionList(section);

		// Subsections are emitted depth-first before this section's own keys.
		for (int i = 0; sections != null && i < sections.length; i++) {
			getPDSForProbeConfigSet(section + "/" + sections[i], pds);
		}
		// add any keys in this section.
		String[] keys = getKeyList(section);

		if (keys != null && keys.length > 0) {
		    for (String key : keys) {
	            String path = section + "/" + key;
                pds.put(path, this.getValueAsString(section, key));
            }
		}

	}

	/**
	 * Builds the PDS preserving the order of elements in the config sections.
	 * In flat format mode the full section path of each key is kept.
	 * @param section	section where to add data
	 * @param pds		pds to add data to
	 * @throws NimException if there is a problem locating a section or key list
	 */
	protected void getPDS(String section, boolean flatformat, PDS pds) throws NimException {

		// if this a recursive call, section can be NULL, so set to root section
		if (section == null) section = "";

		// recursively get sections.
		String[] sections = getSectionList(section);
		// Recursion comes first, so a section's keys always follow those of all its subsections.
		for (int i = 0; sections != null && i < sections.length; i++) {
			getPDS(section + "/" + sections[i], flatformat, pds);
		}

		// add any keys in this section.
		String[] keys = getKeyList(section);
		if (keys != null && keys.length > 0) {	        
			// In flat mode each key is stored under its full path, such as "/setup/loglevel".
			// Otherwise each section gets one sub-PDS stored under its section path, such as
			// "/setup", and root keys go under "".
			if (flatformat) { 						// Put leaf on the main PDS
                for (int i = 0; i < keys.length; i++) {
                	String path = section + "/" + keys[i];
					pds.put(path, this.getValueAsString(section, keys[i]));
                }
			} else {							        // Create the sub-PDS
                PDS subpds = new OrderedPDS();
				for (int i = 0; i < keys.length; i++) {
					subpds.put(keys[i], this.getValueAsString(section, keys[i]));				    
				}
				pds.putPDS(section, subpds);
			}
		}
	}
	
	/**
	 * Overrides the superclass setValue variant that takes a String key, so that NULL values will not be written to the
	 * hashtable.
	 * 
	 * @param sections The section tree to add this key to.
	 * @param key Name of key to set/create
	 * @param value String value.
	 * @throws NimException in case any exception occurs during value set
	 */
	@Override
	public synchronized void setValue(String sections, String key, String value) throws NimException {
		// A null value leaves the table untouched. An existing key keeps its old value and a
		// missing key is not created.
		if(value != null) {
			super.setValue(sections, key, value);
		}
	}
}
