/*
 * Drives the Maven goal Genzip by setting its private parameter fields through reflection, the way
 * Maven would, and then calling execute. It checks the password-protected zip that execute builds
 * from the fixture package, along with convertVersion, the generated plugin descriptor, skip and
 * the refusal of bad parameters.
 */
package com.brivedex.genzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Calendar;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenzipTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new test instance for each test method, so the parameters set in one test do
	 * not carry over to the next.
	 */
	private final Genzip genzip = new Genzip();

	/** Sets a parameter field the way Maven does, by reflection. */
	private void set(String name, Object value) throws Exception {
		Field field = Genzip.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(genzip, value);
	}

	/**
	 * Configures only the "generic" section, so the fixture's "other" section must be left out of
	 * the zip, and gives it one dependency, base gt 3.0, in place of the fixture's base ge 1.0.
	 */
	private void configure(File dir) throws Exception {
		Dependency base = new Dependency();
		base.setName("base");
		base.setVersion("3.0");
		base.setType(DependencyType.GT);
		Property section = new Property();
		section.setName("generic");
		section.setValue(PkgFixture.sourcePaths(dir));
		section.setDependencies(new Dependency[] {base});

		set("outputDirectory", new File(dir, "out"));
		set("version", "2.1.3-beta");
		set("timestamp", "now");
		set("buildNumber", "42");
		set("copyrightStartYear", 2010);
		set("zipFile", "demo.zip");
		set("pkgFile", PkgFixture.write(dir).getPath());
		set("author", "Tester");
		set("hotFix", 2);
		set("sections", new Property[] {section});
	}

	@Test
	public void executeBuildsTheZip() throws Exception {
		File dir = tmp.getRoot();
		configure(dir);
		genzip.execute();

		File out = PkgFixture.unzip(new File(dir, "out/demo.zip"));
		String info = PkgFixture.read(new File(out, "info.pkg"));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// "2.1.3-beta" with hotFix 2 becomes "2.13hf2": the part after '-' is dropped, the first
		// separator becomes a dot, the later ones are removed, and the hot fix is added as hf2.
		assertTrue(info, info.contains("version = 2.13hf2\n"));
		assertTrue(info, info.contains("build = 42\n"));
		assertTrue(info, info.contains("copyright = Copyright \u00A9 2010-" + year + ", CA. All rights reserved.\n"));
		assertTrue(info, info.contains("author = Tester\n"));
		assertTrue(info, info.contains("<generic>"));
		assertFalse(info, info.contains("<other>"));
		assertTrue(info, info.contains("<base>\n         version = 3.0\n         type = gt\n"));
		// info.crc holds the Base64 text of the MD5 of info.pkg's UTF-8 bytes.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(info.getBytes("UTF-8"));
		assertEquals(Base64.getEncoder().encodeToString(md5), PkgFixture.read(new File(out, "info.crc")));
		// Files from both source folders end up together under the section's folder.
		assertEquals("file a", PkgFixture.read(new File(out, "generic/a.txt")));
		assertEquals("file b", PkgFixture.read(new File(out, "generic/b.txt")));
	}

	@Test
	public void convertVersion() {
		// The third argument is added as "T7" only when there is no hot fix, as "beta" and "1.2"
		// with hot fix 2 show, and a lone "5" gets ".0".
		assertEquals("1.23", genzip.convertVersion("1.2.3-beta", null, null));
		assertEquals("1.23", genzip.convertVersion("1-2_3", null, null));
		assertEquals("5.0", genzip.convertVersion("5", null, null));
		assertEquals(".5-x", genzip.convertVersion(".5-x", null, null));
		assertEquals("betaT7", genzip.convertVersion("beta", null, 7));
		assertEquals("1.2hf2", genzip.convertVersion("1.2", 2, 7));
	}

	@Test
	public void pkgFileIsRequired() throws Exception {
		// Maven checks the goal's parameters against the descriptor built from the javadoc tags
		String descriptor = PkgFixture.read(new File(Genzip.class.getResource("/META-INF/maven/plugin.xml").toURI()));
		// Requires pkgFile to be marked required in the descriptor.
		assertTrue(descriptor.matches("(?s).*<name>pkgFile</name>\\s*<type>[^<]*</type>\\s*<required>true</required>.*"));
	}

	@Test
	public void skipBuildsNothing() throws Exception {
		File dir = tmp.getRoot();
		configure(dir);
		set("skip", true);
		genzip.execute();
		assertFalse(new File(dir, "out/demo.zip").exists());
	}

	/**
	 * Each bad value is set alone: the start year goes back to 2010 before hotFix 0 is tried, so
	 * only the hot fix can cause that last refusal.
	 */
	@Test
	public void refusesBadStartYearAndHotFix() throws Exception {
		configure(tmp.getRoot());
		set("copyrightStartYear", 1984);
		assertRefused();
		set("copyrightStartYear", Calendar.getInstance().get(Calendar.YEAR) + 1);
		assertRefused();
		set("copyrightStartYear", 2010);
		set("hotFix", 0);
		assertRefused();
	}

	/**
	 * Expects MojoExecutionException and no zip left behind.
	 */
	private void assertRefused() {
		try {
			genzip.execute();
			fail("execute accepted a bad parameter");
		} catch (MojoExecutionException expected) {
			assertFalse(new File(tmp.getRoot(), "out/demo.zip").exists());
		}
	}
}
