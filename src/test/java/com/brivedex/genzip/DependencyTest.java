/*
 * Checks that an unknown dependency type and an unknown on-update value are each refused with
 * NimException.
 */
package com.brivedex.genzip;

import static org.junit.Assert.fail;

import com.brivedex.nimbus.NimException;

import org.junit.Test;

public class DependencyTest {

	@Test
	public void refusesUnknownTypeAndOnUpdate() {
		try {
			DependencyType.resolveDependencyType("between");
			fail("unknown type accepted");
		} catch (NimException expected) {
		}
		// The setter takes the unknown value, and only the getter refuses it.
		Dependency dependency = new Dependency();
		dependency.setOnUpdate("reboot");
		try {
			dependency.getOnUpdate();
			fail("unknown on_update accepted");
		} catch (NimException expected) {
		}
	}
}
