/*
 * GenzipOrderedConfig keeps the order of the loaded text in each of its PDS dumps.
 */
package com.brivedex.genzip.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GenzipOrderedConfigTest {

	private static final String TEXT = "<zeta>\n   b = 2\n   <inner>\n      z = x\n   </inner>\n   a = 1\n</zeta>\n"
			+ "<alpha>\n   k = v\n</alpha>\ntop = t\n";

	@Test
	public void keepsFileOrderInEveryDump() throws Exception {
		GenzipOrderedConfig cfg = new GenzipOrderedConfig();
		cfg.loadString(TEXT);
		// Each path's own keys follow its subsections, so /zeta/inner/z comes before /zeta/b even
		// though b is written first.
		assertEquals("{/zeta/inner/z=x, /zeta/b=2, /zeta/a=1, /alpha/k=v, /top=t}", cfg.getPDS(true).toString());
		// Keys are grouped by section path, and the root keys sit under "".
		assertEquals("{/zeta/inner={z=x}, /zeta={b=2, a=1}, /alpha={k=v}, ={top=t}}", cfg.getPDS(false).toString());
		// An empty "path/=" entry marks each section ahead of its contents.
		assertEquals("{/zeta/=, /zeta/inner/=, /zeta/inner/z=x, /zeta/b=2, /zeta/a=1, /alpha/=, /alpha/k=v, /top=t}",
				cfg.getPDSForProbeConfigSet().toString());
	}

	@Test
	public void setValueWithNullChangesNothing() throws Exception {
		GenzipOrderedConfig cfg = new GenzipOrderedConfig();
		cfg.loadString(TEXT);
		// A null value removes nothing, adds no key and creates no section.
		cfg.setValue("/zeta", "b", null);
		cfg.setValue("/zeta", "c", null);
		cfg.setValue("/new", "c", null);
		assertEquals("2", cfg.getValueAsString("/zeta", "b"));
		assertArrayEquals(new String[] {"b", "a"}, cfg.getKeyList("/zeta"));
		assertNull(cfg.getSectionList("/new"));
	}
}
