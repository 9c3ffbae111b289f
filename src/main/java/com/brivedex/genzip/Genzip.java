package com.brivedex.genzip;

import com.google.common.base.Strings;
import com.brivedex.genzip.impl.JavaGenzip;
import com.brivedex.genzip.impl.MavenGenzipLogger;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.codehaus.plexus.util.StringUtils;

/**
 * Plugin Proxy for the shared JavaGenzip implementation using maven
 *
 * @goal genzip
 *
 */
public class Genzip extends AbstractMojo {

	/**
	 * flag to skip building
	 *
	 * @parameter expression="${skip}" default-value=false
	 */
	private boolean skip;

	/**
	 * Location of the file.
	 *
	 * @parameter expression="${project.build.directory}"
	 * @required
	 */
	private File outputDirectory;

	/**
	 * String to put in the properties.list file
	 *
	 * @parameter expression="${version}"
	 *
	 */
	private String version;

	/**
	 * Flag to determine if the version should be converted
	 *
	 * @parameter expression="${convertVersion}"
	 */
	private boolean convertVersion = true;

	/**
	 * String to put in the properties.list file
	 *
	 * @parameter expression="${timestamp}" default-value="now"
	 *
	 */
	private String timestamp;

	/**
	 * String to put in the properties.list file
	 *
	 * @parameter expression="${buildNumber}"
	 *
	 */
	private String buildNumber;

	/**
	 * String to put in the properties.list file
	 *
	 * @parameter expression="${copyrightStartYear.Date}"
	 *
	 */
	private int copyrightStartYear;

	/**
	 * String to put in the properties.list file
	 *
	 * @parameter expression="${copyright}"
	 *
	 */
	private String copyright;

	/**
	 * String to put in the properties.list file
	 *
	 * @parameter expression="${zipFile}" default-value="${project.artifactId}.zip"
	 *
	 */
	private String zipFile;

	/**
	 * String to put in the properties.list file.
	 *
	 * @parameter expression="${pkgFile}"
	 * @required
	 */
	private String pkgFile;

	/**
	 * Boolean to put in the properties.list file
	 *
	 * @parameter expression="${debug}" default-value=false
	 *
	 */
	private boolean debug;

	/**
	 * String to put in the properties.list file
	 *
	 * @parameter expression="${author}" default-value="Unknown"
	 *
	 */
	private String author;

    /**
     * HotFix Number to Append to the Version
     *
     * @parameter expression="${hotFix}"
     *
     */
    private Integer hotFix;

    /**
     * Test Build Number to Append to the Version
     *
     * @parameter expression="${testBuild}"
     *
     */
    private Integer testBuild;
	/**
	 * Array of properties
	 *
	 * @parameter
	 *
	 */
	private Property[] sections;

	public void execute() throws MojoExecutionException {
		if (skip) {
			getLog().info("Detected skip in configuration. genzip processing complete.");
			return;
		}

        // The version is converted before any path handling, so a later failure still reports the
        // converted value through getVersion().
        if (convertVersion) {
            version = convertVersion(version, hotFix, testBuild);
        }

		// by creating the directories if it doesn't exist, we make
		// sure the maven file module will operate successfully.
		outputDirectory.mkdirs();

		// Both directories are made canonical in the same way before relativize. URI.relativize
		// only strips a prefix that matches exactly, and otherwise returns the target URI
		// unchanged.
		outputDirectory = hackAroundMKSPathIssues(outputDirectory);

		// end result needs output directory to be a relative path to the execution directory
		File cwd = new File(System.getProperty("user.dir"));
		cwd = hackAroundMKSPathIssues(cwd);
		// The relativized URI path uses "/" and is switched to the platform separator. For
		// example, with cwd /work/proj and output /work/proj/target, the result is "target/" or
		// "target\".
		String relativeOutputDirectory = cwd.toURI().normalize().relativize(outputDirectory.toURI().normalize()).getPath().replace("/", File.separator);
		// A separator is guaranteed at the end so the zip file name can be appended directly.
		if (!relativeOutputDirectory.endsWith(File.separator)) {
			relativeOutputDirectory += File.separator;
		}

		// A null hotFix is allowed. Zero or negative values are rejected.
		if (hotFix != null && hotFix < 1) {
			throw new MojoExecutionException("HotFix number must be positive.");
		}

		String zipFilePath = relativeOutputDirectory + zipFile;
		// Forward slashes in pkgFile are converted to the platform separator. The path is not made
		// relative.
		String pkgFilePath = pkgFile.replace("/", File.separator);

		String configuredCopyright = null;
		if (copyright != null) {
			configuredCopyright = copyright;
		} else {
			int curYear = Calendar.getInstance().get(Calendar.YEAR);

			if (copyrightStartYear < 1985 || copyrightStartYear > curYear) {
				throw new MojoExecutionException("Your copyright start year is not valid, please use one between 1985 and the current year");
			}
			// A single year is used when the start year is the current year. Otherwise the text is
			// a "start-current" range.
			if (copyrightStartYear == curYear) {
				configuredCopyright = "Copyright \u00A9 " + (curYear) + ", CA. All rights reserved.";
			} else {
				configuredCopyright = "Copyright \u00A9 " + (copyrightStartYear) + "-" +(curYear) + ", CA. All rights reserved.";
			}
		}

		// Okay, everything is resolved, time to send it to the genzip methods
		try {
			JavaGenzip javaGenzip = new JavaGenzip(new MavenGenzipLogger());
			javaGenzip.runJavaGenzip(version, timestamp, buildNumber, zipFilePath, pkgFilePath, sections, configuredCopyright, author, debug);
		} catch (Throwable e) {
			getLog().error(e);
			throw new MojoExecutionException("\nFailed ", e);
		}
	}

	/**
	 * Returns a new File built from the canonical path. An IOException becomes a
	 * MojoExecutionException.
	 */
	private File hackAroundMKSPathIssues(File file) throws MojoExecutionException {
		try {
			file = new File(file.getCanonicalPath());
		} catch (IOException e) {
			throw new MojoExecutionException("Something really weird happened with your paths!", e);
		}
		return file;
	}

    /**
	 * Converts the version to its numeric form and appends the hotfix or test build suffix.
	 *
	 * @param ver the version to be converted before appending hotfix
     * @param hotFix the hotFix number to append to the version
     * @param testBuild the testBuild number append to the version
	 * @return the converted version
	 */
	protected String convertVersion(String ver, Integer hotFix, Integer testBuild) {
		String generatedVersion = "";
		// A version starting with "." is kept exactly as given.
		if (ver.startsWith(".")) {
			generatedVersion = ver;
		} else {
			// Only the first numeric part is followed by a dot, and later numeric parts are
			// appended without separators. For example "1.2.3-beta" gives "1." then "1.2" then
			// "1.23", and "beta" is dropped.
			String[] versionParts = ver.split("[.\\-_]");
			for (String value : versionParts) {
				try {
					Integer.parseInt(value);
					generatedVersion += value + ((generatedVersion.indexOf(".") > 0) ? "" : ".");
				} catch (NumberFormatException e) {
                    //This happens when the value cannot be formatted into an integer ie. "beta"
					getLog().info(String.format("Dropping value %s from generated version because it cannot be formatted as a number", value));
                }
			}

		 	// A trailing dot means a single numeric part. For example "5" becomes "5." and then
		 	// "5.0", and "12" becomes "12.0".
		 	if (generatedVersion.endsWith(".")) {
				generatedVersion += "0";
         }
		}
        String append = "";
        if (hotFix != null) {
            //Hotfix number is prefixed with "hf"
            append = "hf" + hotFix;
        }
        // A hotfix takes precedence over a test build. For example hotFix 2 with testBuild 7 gives
        // the suffix "hf2".
        if (testBuild != null && hotFix == null) {
            //Test build number is prefixed with "T", only when there is no hotfix
            append = "T" + testBuild;
        }
        if (!Strings.isNullOrEmpty(append)) {
            //Only log when there is a suffix to append
            getLog().info("Appending " + append + " to version");
        }
        // If no part was numeric, the original version is kept and the suffix appended. For
        // example "beta" with testBuild 7 gives "betaT7".
        return ( StringUtils.isEmpty(generatedVersion) ? ver : generatedVersion) + append;
	}

	public boolean getSkip() {
		return skip;
	}

	public File getOutputDirectory() {
		return outputDirectory;
	}

	public String getVersion() {
		return version;
	}

	public boolean getConvertVersion() {
		return convertVersion;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getBuildNumber() {
		return buildNumber;
	}

	public int getCopyrightStartYear() {
		return copyrightStartYear;
	}

	public String getCopyright() {
		return copyright;
	}

	public String getPkgFile() {
		return pkgFile;
	}

	public String getZipFile() {
		return zipFile;
	}

	public Property[] getSections() {
		return sections;
	}
}
