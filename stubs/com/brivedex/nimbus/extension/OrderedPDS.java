package com.brivedex.nimbus.extension;

import com.brivedex.nimbus.PDS;

import java.util.LinkedHashMap;

/**
 * Stand-in for the Nimbus SDK class OrderedPDS, which no registry serves: a PDS that keeps its
 * entries in insertion order.
 */
public class OrderedPDS extends PDS {

	public OrderedPDS() {
		super(new LinkedHashMap<String, Object>());
	}
}
