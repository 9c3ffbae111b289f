package com.brivedex.genzip;

import com.brivedex.genzip.impl.JavaGenzip;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * A small source package for the tests: a .pkg with a package info section and two sections, and
 * the files of section "generic" spread over two source folders, "one" and "two".
 */
public class PkgFixture {

	public static final String PKG =
			"<package info>\n   name = demo\n   version = 0.0\n   author = nobody\n</package info>\n"
			+ "<generic>\n   type = generic\n   update = beat tick\n"
			+ "   <files>\n      <a.txt>\n         type = text\n      </a.txt>\n"
			+ "      <b.txt>\n         dir = doc\n      </b.txt>\n   </files>\n"
			+ "   <beat>\n      command = a.txt\n      active = yes\n   </beat>\n"
			+ "   <tick>\n      timespec = 5 min\n   </tick>\n"
			+ "   <environment>\n      HOME_DIR = /opt/demo\n      EMPTY =\n   </environment>\n"
			+ "   <dependencies>\n      <base>\n         version = 1.0\n         type = ge\n         on_update = restart\n      </base>\n"
			+ "      <extra>\n         version = 2.0\n      </extra>\n   </dependencies>\n"
			+ "</generic>\n<other>\n   type = other\n</other>\n";

	/** Writes the .pkg and the files under dir and returns the .pkg. */
	public static File write(File dir) throws IOException {
		write(new File(dir, "one/a.txt"), "file a");
		write(new File(dir, "two/b.txt"), "file b");
		return write(new File(dir, "demo.pkg"), PKG);
	}

	/** The source paths of section "generic", in the form both starts take. */
	public static String sourcePaths(File dir) {
		return new File(dir, "one") + ";" + new File(dir, "two");
	}

	/** Opens the zip with the package password into a new folder beside it. */
	public static File unzip(File zip) throws ZipException {
		File to = new File(zip.getParentFile(), "unzipped");
		ZipFile zipFile = new ZipFile(zip);
		zipFile.setPassword(JavaGenzip.HEI_OG_HOPP);
		zipFile.extractAll(to.getPath());
		return to;
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
