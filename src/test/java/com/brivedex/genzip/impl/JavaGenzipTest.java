/*
 * Tests JavaGenzip in two ways. readPkg turns the fixture .pkg into a PkgInfo whose sections,
 * files, probes, environment entries and dependencies are linked lists in file order. main, driven
 * by command-line options, either builds the zip or leaves none when a named section or one of its
 * files is missing.
 */
package com.brivedex.genzip.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivedex.genzip.PkgFixture;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaGenzipTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readPkgBuildsLinkedLists() throws Exception {
		PkgInfo pkg = new JavaGenzip(new JavaGenzipLogger()).readPkg(PkgFixture.write(tmp.getRoot()).getPath());
		assertEquals("demo", pkg.getName());
		assertEquals("nobody", pkg.getAuthor());
		// Attributes absent from the package info section stay null.
		assertNull(pkg.getGroup());

		// every root section is listed, in file order
		assertEquals("package info", pkg.getSection().getName());
		SectionInfo generic = pkg.getSection().getNext();
		assertEquals("generic", generic.getName());
		assertEquals("other", generic.getNext().getName());
		assertNull(generic.getNext().getNext());

		FileInfo file = generic.getFile();
		assertEquals("a.txt", file.getName());
		assertEquals("text", file.getType());
		assertEquals("b.txt", file.getNext().getName());
		assertEquals("doc", file.getNext().getDir());
		assertNull(file.getNext().getNext());

		ProbeInfo probe = generic.getProbe();
		assertEquals("beat", probe.getName());
		assertEquals("a.txt", probe.getCommand());
		assertEquals("yes", probe.getActive());
		assertEquals("tick", probe.getNext().getName());
		assertEquals("5 min", probe.getNext().getTimespec());
		assertNull(probe.getNext().getNext());

		EnvInfo env = generic.getEnv();
		assertEquals("HOME_DIR", env.getName());
		assertEquals("/opt/demo", env.getValue());
		assertEquals("EMPTY", env.getNext().getName());
		// "EMPTY =" gives an empty string, not null.
		assertEquals("", env.getNext().getValue());
		assertNull(env.getNext().getNext());

		DepInfo dep = generic.getDep();
		assertEquals("base", dep.getName());
		assertEquals("1.0", dep.getVersion());
		assertEquals("ge", dep.getType());
		assertEquals("restart", dep.getOnUpdate());
		assertEquals("extra", dep.getNext().getName());
		// extra has no type line, so its type is null.
		assertNull(dep.getNext().getType());
		assertNull(dep.getNext().getNext());
	}

	/**
	 * Builds the option list for main. The -secDepVer and -secDepType options for the section name
	 * its dependency extra and give it version 2.5 and type any. The zip's File is returned
	 * whether or not main created it.
	 */
	private File runMain(String section, String paths) throws Exception {
		File dir = tmp.getRoot();
		File pkg = PkgFixture.write(dir);
		File zip = new File(dir, "demo.zip");
		List<String> args = new ArrayList<String>(Arrays.asList("-date", "Thu Dec 17 12:00:00 2026",
				"-version", "4.5.6", "-build", "7", "-copyright", "Copyright Tester", "-author", "Tester",
				"-secDepVer:" + section + ":extra", "2.5", "-secDepType:" + section + ":extra", "any",
				"-zipfile", zip.getPath(), "-pkgfile", pkg.getPath()));
		// null paths leave out the -section option
		if (paths != null) {
			args.addAll(Arrays.asList("-section:" + section, paths));
		}
		JavaGenzip.main(args.toArray(new String[args.size()]));
		return zip;
	}

	@Test
	public void mainBuildsTheZip() throws Exception {
		File out = PkgFixture.unzip(runMain("generic", PkgFixture.sourcePaths(tmp.getRoot())));
		String info = PkgFixture.read(new File(out, "info.pkg"));
		assertTrue(info, info.contains("version = 4.5.6\n"));
		assertTrue(info, info.contains("date = Thu Dec 17 12:00:00 2026\n"));
		assertTrue(info, info.contains("update = beat tick\n"));
		// The dependency type any is written out as an empty type.
		assertTrue(info, info.contains("<extra>\n         version = 2.5\n         type = \n      </extra>"));
		// Only a section named by the options goes into the zip.
		assertFalse(info, info.contains("<other>"));
		assertEquals("file b", PkgFixture.read(new File(out, "generic/b.txt")));
		assertTrue(new File(out, "info.crc").exists());
	}

	@Test
	public void mainLeavesNoZipWhenSectionOrFileIsMissing() throws Exception {
		// An unknown section name leaves no zip, and so does giving only folder "one", where b.txt
		// cannot be found.
		assertFalse(runMain("nosuch", PkgFixture.sourcePaths(tmp.getRoot())).exists());
		assertFalse(runMain("generic", new File(tmp.getRoot(), "one").getPath()).exists());
		// named only by the dependency options, the section's files are looked for in the working folder
		assertFalse(runMain("generic", null).exists());
	}
}
