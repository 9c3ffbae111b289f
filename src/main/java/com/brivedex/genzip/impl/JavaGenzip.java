/*
 * Builds an encrypted zip package from a sectioned package description file plus the source files
 * each section lists. runJavaGenzip reads the source description through readPkg into linked
 * PkgInfo, SectionInfo, FileInfo, ProbeInfo, EnvInfo and DepInfo chains. It then moves the
 * requested sections into a new PkgInfo, applies command-line dependency overrides, and copies
 * each section's files into a temporary folder. Next it writes info.pkg through writePkg and an
 * MD5 digest of it as info.crc, and zips the whole folder. main parses option/value pairs into
 * Property and Dependency objects before calling runJavaGenzip.
 */
package com.brivedex.genzip.impl;

import com.google.common.base.Strings;
import com.brivedex.genzip.Dependency;
import com.brivedex.genzip.DependencyType;
import com.brivedex.genzip.GenzipLogger;
import com.brivedex.genzip.Property;
import com.brivedex.nimbus.NimBase64;
import com.brivedex.nimbus.NimConfig;
import com.brivedex.nimbus.NimException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.Deflater;

import javax.xml.bind.DatatypeConverter;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;

public class JavaGenzip {
	/**
	 * Used as the zip password when runJavaGenzip encrypts the archive entries.
	 */
	public static final String HEI_OG_HOPP = "hei.og.hopp";

	/**
	 * These prefixes are matched by main while parsing arguments and are also printed by
	 * getUsageStatement, so changing one changes both.
	 */
	public static final String SECTION_OPTION = "-section:";
    public static final String SECTION_VER_OPTION = "-secDepVer:";
    public static final String SECTION_TYPE_OPTION = "-secDepType:";

    /**
     * Set per run from runJavaGenzip's debugVal. When true it turns on debug logging and also
     * stops removeFiles from deleting the temporary folder.
     */
    private boolean debug = false;

	private final GenzipLogger log;

	public JavaGenzip(GenzipLogger genzipLogger) {
		this.log = genzipLogger;
	}

	/**
	 * Returns everything after the first '/', or the input unchanged when there is none. For
	 * example "/generic" gives "generic" and "a/b/c" gives "b/c", so only the first level of a
	 * path is stripped.
	 */
	protected String getSubSectionString(String string) {
		final int iIndex = string.indexOf('/');

		if (iIndex != -1) {
			return string.substring(iIndex + 1);
		}
		return string;
	}

	/**
	 * Returns a PkgInfo whose sections, files, probes, environment entries and dependencies are
	 * singly linked lists built in the order the config returns them. Keys that are absent are
	 * left null, except environment values, which default to the empty string.
	 */
	public PkgInfo readPkg(String fileName) throws NimException {
		PkgInfo pkg = null;
		SectionInfo section = null;
		SectionInfo prevSection = null;

		NimConfig cfg = new GenzipOrderedConfig();
		cfg.setFilename(fileName);
		if (cfg != null) {
			pkg = new PkgInfo();
			String zSection = "/package info";

			//Read the package info keys

			pkg.setAuthor(cfg.getValueAsString( zSection , "author", null));
			pkg.setCopyright(cfg.getValueAsString( zSection , "copyright", null));
			pkg.setDate(cfg.getValueAsString( zSection , "date", null));
			pkg.setDescription(cfg.getValueAsString( zSection , "description", null));
			pkg.setGroup(cfg.getValueAsString( zSection , "group", null));
			pkg.setName(cfg.getValueAsString( zSection , "name", null));
			pkg.setVersion( cfg.getValueAsString( zSection , "version", null));
			pkg.setBuild(cfg.getValueAsString( zSection , "build", null));
			pkg.setLicenseRequired(cfg.getValueAsString( zSection , "license_required", null));
			pkg.setNoDrop(cfg.getValueAsString( zSection , "no_drop", null));
			
			// Every entry of the root section list becomes a SectionInfo, and no name is skipped.
			// Its full path is kept in sectionList[i] for building child paths, while only the
			// stripped name is stored.
			String[] sectionList = cfg.getSectionList("");
			String[] subSectionList;

			//Check if we found any package sections
			if ((sectionList != null) && (sectionList.length > 0)) {
				//loop through all sections
				for (int i = 0; i < sectionList.length; i++) {

					if (debug) {
						log.debug("Found section: "+sectionList[i]);
					}

					if ((sectionList[i] != null) && (zSection != null && zSection.length() != 0) ) {
						//allocate new section struct
						section = new SectionInfo();

						//Link the section struct in
						if (prevSection != null) {
							// Each new node is appended after the previous one, or becomes the
							// head when it is the first. The same head/tail pattern is used below
							// for files, probes, environment entries and dependencies.
							prevSection.setNext(section);
						} else {
							pkg.setSection(section);
						}
						prevSection = section;

						//Read the section keys
						section.setName(getSubSectionString(sectionList[i]));
						section.setType(cfg.getValueAsString( sectionList[i], "type", null));
						section.setSectionGroup(cfg.getValueAsString( sectionList[i], "section_group", null));
						section.setOsType(cfg.getValueAsString( sectionList[i], "OStype", null));
						section.setOs(cfg.getValueAsString( sectionList[i], "OS", null));
						section.setPreInstall(cfg.getValueAsString( sectionList[i], "pre-install", null));
						section.setPostInstall(cfg.getValueAsString( sectionList[i], "post-install", null));
						section.setPreRemove(cfg.getValueAsString( sectionList[i], "pre-remove", null));

						if (debug) {
							log.debug(section.toString());
						}

						//read all sub sections ( files )
						subSectionList =  cfg.getSectionList(sectionList[i] + "/files");
						// A section with no files subsection leaves its file list null.
						// runJavaGenzip then has nothing to copy for that section.
						if ((subSectionList != null) && (subSectionList.length > 0)) {
							FileInfo file = null;
							FileInfo prevFile = null;

							for (int j = 0; j < subSectionList.length; j++) {
								if (debug) {
									log.debug("Found subsection: "+subSectionList[j]);
								}

								if (subSectionList[j] != null) {
									file = new FileInfo();
									if (prevFile != null) {
										prevFile.setNext(file);
									} else {
										section.setFile(file);
									}
									prevFile = file;

									String fileSubSection = sectionList[i] + "/files/" + subSectionList[j];

									//Read the file keys
									file.setName(getSubSectionString(subSectionList[j]));
									file.setType(cfg.getValueAsString( fileSubSection, "type", null));
									file.setAccess(cfg.getValueAsString( fileSubSection, "access", null));
									file.setDir(cfg.getValueAsString( fileSubSection, "dir", null));
									file.setCheck(cfg.getValueAsString( fileSubSection, "check", null));
									file.setKeepBackup(cfg.getValueAsString( fileSubSection, "keep_backup", null));
									file.setCrc(cfg.getValueAsString( fileSubSection, "CRC", null));

									if (debug) {
										log.debug(file.toString());
									}
								}
							}
						}

						//process the update list
						String updateString = cfg.getValueAsString( sectionList[i], "update", null);
						// The update value is a list of probe names separated by single spaces or
						// tabs. Runs of separators produce empty items, which the isEmpty check
						// skips, so "a  b" yields probes a and b.
						if (updateString != null && !updateString.isEmpty()) {
							//split the string into individual items
							String[] updateStrings = updateString.split(" |\t");

							ProbeInfo probe = null;
							ProbeInfo prevProbe = null;

							for (String zName : updateStrings) {
								if (zName != null && !zName.isEmpty()) {
									probe = new ProbeInfo();
									if (prevProbe != null) {
										prevProbe.setNext(probe);
									} else {
										section.setProbe(probe);
									}
									prevProbe = probe;

									//store the update probe name
									probe.setName(zName);
									// Probe settings live in a subsection named after the probe,
									// directly under the section and beside files, environment and
									// dependencies.
									String zSubSection = sectionList[i] + "/" + zName;

									//read the probe content
									probe.setActive(cfg.getValueAsString( zSubSection, "active", null));
									probe.setPreserveState(cfg.getValueAsString( zSubSection, "preserve_state", null));
									probe.setArguments(cfg.getValueAsString( zSubSection, "arguments", null));
									probe.setCommand(cfg.getValueAsString( zSubSection, "command", null));
									probe.setConfig(cfg.getValueAsString( zSubSection, "config", null));
									probe.setDatafile(cfg.getValueAsString( zSubSection, "datafile", null));
									probe.setDescription(cfg.getValueAsString( zSubSection, "description", null));
									probe.setGroup(cfg.getValueAsString( zSubSection, "group", null));
									probe.setLogfile(cfg.getValueAsString( zSubSection, "logfile", null));
									probe.setTimespec(cfg.getValueAsString( zSubSection, "timespec", null));
									probe.setType(cfg.getValueAsString( zSubSection, "type", null));
									probe.setWorkdir(cfg.getValueAsString( zSubSection, "workdir", null));

									//read security
									probe.setSecurity(cfg.getValueAsString( zSubSection, "security", null));

									//priority level
									probe.setPriorityLevel(cfg.getValueAsString( zSubSection, "priority_level", null));

									//temp directory
									probe.setTempDirectory(cfg.getValueAsString( zSubSection, "temp_directory", null));

									//no shutdown
									probe.setNoShutdown(cfg.getValueAsString( zSubSection, "no_shutdown", null));

									//start after
									probe.setStartAfter(cfg.getValueAsString( zSubSection, "start_after", null));

									//max restarts
									probe.setMaxRestarts(cfg.getValueAsString( zSubSection, "max_restarts", null));

									if (debug) {
										log.debug(probe.toString());
									}
								}
							}
						}

						//Now the environment
						String zSection1 = sectionList[i] + "/environment";
						// The environment is read as plain keys of one subsection rather than as
						// child subsections. Each key becomes an EnvInfo name with its value.
						subSectionList = cfg.getKeyList(zSection1);
						if ((subSectionList != null) && (subSectionList.length > 0)) {
							EnvInfo env = null;
							EnvInfo prevEnv = null;

							for (int j = 0; j < subSectionList.length; j++) {
								if (subSectionList[j] != null) {
									env = new EnvInfo();

									env.setName(subSectionList[j]);

									env.setValue(cfg.getValueAsString( zSection1, subSectionList[j], ""));

									env.setNext(null);
									if (prevEnv != null) {
										prevEnv.setNext(env);
									} else {
										section.setEnv(env);
									}
									prevEnv = env;
								}
							}
						}						

						//Finally process the dependency sections
						zSection1 = sectionList[i] + "/dependencies";
						// Each dependency is its own child subsection under "<section
						// path>/dependencies".
						subSectionList =  cfg.getSectionList(zSection1);
						if ((subSectionList != null) && (subSectionList.length > 0)) {
							DepInfo dep = null;
							DepInfo prevDep = null;

							for (int j = 0; j < subSectionList.length; j++) {
								if (subSectionList[j] != null) {
									dep = new DepInfo();
									if (prevDep != null) {
										prevDep.setNext(dep);
									} else {
										section.setDep(dep);
									}
									prevDep = dep;

									String dependencySubSection = sectionList[i] + "/dependencies/" + subSectionList[j]; 

									//Read the dependency keys
									dep.setName(getSubSectionString(subSectionList[j]));
									dep.setBuild(cfg.getValueAsString( dependencySubSection, "build", null));
									dep.setType(cfg.getValueAsString( dependencySubSection, "type", null));
									dep.setVersion(cfg.getValueAsString( dependencySubSection, "version", null));
									dep.setOnUpdate(cfg.getValueAsString( dependencySubSection, "on_update", null));
								}
							}
						}
					}
				}
			}
		}
		return pkg;
	}

	/**
	 * Writes pkg in the same layout that readPkg reads. Section paths are "/" plus the stored
	 * name, and probe names are joined back into the space-separated update key. Returns -1 if the
	 * config cannot be opened and 0 after saving.
	 */
	private int writePkg(String fileName, PkgInfo pkg) throws NimException, IOException {
		NimConfig cfg;

		try {
			File file = new File(fileName);
			file.createNewFile();
			// Seeds the file with an empty package info section so GenzipOrderedConfig has an
			// existing file to load. Any earlier content of the file is replaced.
			BufferedWriter output = new BufferedWriter(new FileWriter(file));
			output.write("<package info>\n</package info>");
			output.close();
			
			cfg = new GenzipOrderedConfig();
			cfg.setFilename(fileName);
		} catch (NimException e) {
			log.error("Unable to open " + fileName + " for write", e);
			return -1;
		}

		//Begin with the package info section
		String zSection = "/package info";
		cfg.setValue(zSection, "name", pkg.getName());
		cfg.setValue(zSection, "description", pkg.getDescription());
		cfg.setValue(zSection, "copyright", pkg.getCopyright());
		cfg.setValue(zSection, "group", pkg.getGroup());
		cfg.setValue(zSection, "author", pkg.getAuthor());
		cfg.setValue(zSection, "date", pkg.getDate());
		cfg.setValue(zSection, "version", pkg.getVersion());
		cfg.setValue(zSection, "build", pkg.getBuild());
		cfg.setValue(zSection, "license_required", pkg.getLicenseRequired());
		cfg.setValue(zSection, "no_drop", pkg.getNoDrop());

		SectionInfo sect = pkg.getSection();
		while (sect != null) {
			// Each section subsection is written with the package name under "name", taken from
			// pkg rather than from the section.
			zSection = "/" + sect.getName();
			cfg.setValue(zSection, "name", pkg.getName());
			cfg.setValue(zSection, "type", sect.getType());
			cfg.setValue(zSection, "section_group", sect.getSectionGroup());
			cfg.setValue(zSection, "OStype", sect.getOsType());
			cfg.setValue(zSection, "OS", sect.getOs());
			cfg.setValue(zSection, "pre-install", sect.getPreInstall());
			cfg.setValue(zSection, "post-install", sect.getPostInstall());
			cfg.setValue(zSection, "pre-remove", sect.getPreRemove());

			//Build the update string from the probes
			String zUpdate = "";
			// Builds zUpdate as the probe names joined by single spaces. For probes p1 and p2 it
			// becomes "p1 p2", which readPkg splits back into two probes.
			ProbeInfo probe = sect.getProbe();
			while (probe != null) {
				if (zUpdate.length() > 0) {
					zUpdate += " ";
				}
				zUpdate += probe.getName();

				//save the probe details to the pkg builder
				String zSubSection = "/" + sect.getName() + "/" + probe.getName();
				cfg.setValue(zSubSection, "description", probe.getDescription());
				cfg.setValue(zSubSection, "group", probe.getGroup());
				cfg.setValue(zSubSection, "active", probe.getActive());
				cfg.setValue(zSubSection, "preserve_state", probe.getPreserveState());
				cfg.setValue(zSubSection, "type", probe.getType());
				cfg.setValue(zSubSection, "timespec", probe.getTimespec());
				cfg.setValue(zSubSection, "workdir", probe.getWorkdir());
				cfg.setValue(zSubSection, "command", probe.getCommand());
				cfg.setValue(zSubSection, "arguments", probe.getArguments());
				cfg.setValue(zSubSection, "config", probe.getConfig());
				cfg.setValue(zSubSection, "logfile", probe.getLogfile());
				cfg.setValue(zSubSection, "datafile", probe.getDatafile());

				//Security
				cfg.setValue(zSubSection, "security", probe.getSecurity());

				//priority level
				cfg.setValue(zSubSection, "priority_level", probe.getPriorityLevel());

				//temp directory
				cfg.setValue(zSubSection, "temp_directory", probe.getTempDirectory());

				//no shutdown
				cfg.setValue(zSubSection, "no_shutdown", probe.getNoShutdown());

				//start after
				cfg.setValue(zSubSection, "start_after", probe.getStartAfter());

				//max restarts
				cfg.setValue(zSubSection, "max_restarts", probe.getMaxRestarts());

				//move to the next probe
				probe = probe.getNext();
			}

			//Now save the update string
			cfg.setValue(zSection, "update", zUpdate);

			//Next add the files
			FileInfo file = sect.getFile();
			while (file != null) {
				String zSubSection = "/" + sect.getName() + "/files/" + file.getName();

				cfg.setValue( zSubSection, "type", file.getType());
				cfg.setValue( zSubSection, "access", file.getAccess());
				cfg.setValue( zSubSection, "dir", file.getDir());
				cfg.setValue( zSubSection, "check", file.getCheck());
				cfg.setValue( zSubSection, "keep_backup", file.getKeepBackup());
				cfg.setValue( zSubSection, "CRC", file.getCrc()); 				

				//move to the next file
				file = file.getNext();
			}

			//Then add the environment items to the section
			EnvInfo env =  sect.getEnv();
			// Environment entries are keys of one subsection rather than subsections of their own,
			// matching readPkg's getKeyList read.
			String envSection = "/" + sect.getName() + "/environment";
			while (env != null) {
				cfg.setValue( envSection, env.getName(), env.getValue());

				//Move on to the next item
				env = env.getNext();
			}

			//Then add the dependency items
			DepInfo dep =  sect.getDep();
			while (dep != null) {
				String zSubSection = "/" + sect.getName() + "/dependencies/" + dep.getName();
				cfg.setValue( zSubSection, "version", dep.getVersion());
				cfg.setValue( zSubSection, "build", dep.getBuild());
				cfg.setValue( zSubSection, "type", dep.getType());
				cfg.setValue( zSubSection, "on_update", dep.getOnUpdate());

				dep =  dep.getNext();
			}

			//loop to next section
			sect = sect.getNext();
		}
		//save everything
		cfg.save();
		return 0;
	}

	/**
	 * Creates all missing parent directories of the given path. The path must have a parent, which
	 * holds for every target built in runJavaGenzip because each contains '/'.
	 */
	private void createDirs(String file) {
		new File(file).getParentFile().mkdirs();
	}

	/**
	 * Returns true on success and false on IOException. When silent is true the failure is not
	 * logged, which lets callers try several source paths quietly before a final, logged attempt.
	 */
	private boolean copyFile(String section, String from, String to, int iMode, boolean silent) {
		try {
			if (debug) {
				log.debug("from: " + from);
				log.debug("to: " + to);
			}

			FileUtils.copyFile(new File(from), new File(to));

			return true;
		} catch (IOException e) {
			if (!silent) {
				log.error(section + ": Unable to copy file from '" + from + "' to '" + to + "'", e);
			}

			return false;
		}
	}

	/**
	 * Deletes the folder and everything in it, logging rather than throwing on failure. In debug
	 * mode the folder is kept for inspection.
	 */
	private void removeFiles(String path) {

		if (debug) {
			log.debug("Not removing files as debug=true");
		} else {
			File directory = new File(path);

			try {
				FileUtils.deleteDirectory(directory);
			} catch (IOException e) {
				log.error("Unable to remove directory " + directory, e);
			}
		}
	}
	
	/**
	 * Steps run in this order: validate arguments, delete any old zip, read the source package,
	 * move the requested sections, copy their files, write info.pkg and info.crc, then zip and
	 * clean up. If any section is missing or any file fails to copy, the method returns without
	 * creating the zip and without throwing.
	 */
	public void runJavaGenzip(String version, String date, String build, String zipFile, String sourcePkgFile, Property[] sections, String copyRight, String author, boolean debugVal) throws NimException, ZipException, IOException, NoSuchAlgorithmException {
		debug = debugVal;

		String sourceFile;
		String zTargetFile;
		String zFileName;

		int iRes = 0;
		File cwd = new File(System.getProperty("user.dir"));
		// Files are staged under target/genzip.tmp in the JVM working directory. The same folder
		// is zipped at the end, so anything left there from an earlier debug run is included too.
		String tempDir = cwd.toString() + "/target/genzip.tmp";
		
		PkgInfo sourcePkg = null;
		PkgInfo resultPkg = null;

		SectionInfo section;
		SectionInfo resSect;

		FileInfo file;
		int iFileNotCopied = 0;
		int iSectionNotFound = 0;
		
		boolean bAddVersionToFileName = false;

		//Prepare the output directory.
		new File(tempDir).mkdirs();
		
		// A null zipFile only sets an error code here. The usage message and early return happen
		// below, after the source package argument is checked as well.
		if (zipFile == null) {
			log.error("genzip: Missing zipfile argument");
			iRes = -1;
		}
		else
		if (bAddVersionToFileName && sourcePkgFile != null) {
			if (Strings.isNullOrEmpty(version))
			{
				NimConfig cfg = new GenzipOrderedConfig();
				cfg.setFilename(sourcePkgFile);
				version = cfg.getValueAsString("/package info", "version");
			}
			if (!Strings.isNullOrEmpty(version))
			{
				if (zipFile.endsWith(".zip"))
					zipFile = zipFile.substring(0,zipFile.lastIndexOf(".zip"));
				zipFile += version + ".zip";
			}
		}

		if (Strings.isNullOrEmpty(sourcePkgFile)) {   
			log.error("genzip: Missing source pkg argument");
			iRes = -1;
		}

		// On bad arguments the method logs usage, removes the temp folder and returns without
		// throwing.
		if (iRes != 0) {
			log.error("Usage: genzip [ -date <date> ][ -version <version> ][ -build <build> ][ -addversiontofilename ] <zipfile> <source pkg> ( <section> < file directory> )*");
			log.error("Usage: genzip [ -list | -info ] <zipfile>");
			removeFiles(tempDir);
			return;
		} else {
			File zFile = new File(zipFile);

			// An existing archive is deleted first so the zip holds only this run's entries. If
			// the delete fails the run stops with an IOException.
			if (zFile.exists()) {
				if (zFile.delete() == false) {
					log.error("Unable to delete zip file: " + zFile.toString());
					throw new IOException("Unable to delete zip file: " + zFile.toString());
				}
			}
		}

		if (resultPkg == null)
			resultPkg =  new PkgInfo();

		if (sourcePkgFile == null) {
			log.error("genzip: No source pkg");
			removeFiles(tempDir);

			throw new FileNotFoundException("No source pkg");
		}

		// Parsing errors from the config surface here as NimException. No temp cleanup is done on
		// that path.
		sourcePkg = readPkg(sourcePkgFile);

		//Start to build up the new pkg
		resultPkg.setAuthor(author);
		resultPkg.setCopyright(copyRight);
		resultPkg.setDate(sourcePkg.getDate());
		resultPkg.setDescription(sourcePkg.getDescription());
		resultPkg.setGroup(sourcePkg.getGroup());
		resultPkg.setName(sourcePkg.getName());
		resultPkg.setVersion(sourcePkg.getVersion());
		resultPkg.setBuild(sourcePkg.getBuild());
		resultPkg.setLicenseRequired(sourcePkg.getLicenseRequired());
		resultPkg.setNoDrop(sourcePkg.getNoDrop());

		//Loop through all sections on command line.
		for (int i = 0; i < sections.length; i++) {

			//Find the source section
			section = sourcePkg.getSection();
			// Linear search by stored section name. Command-line names must match the name after
			// its leading path part was stripped by readPkg.
			while (section != null) {
				if (section.getName().equals(sections[i].getName())) {
					break;
				}
				section = section.getNext();
			}

			//Check if we found the section
			if (section != null) {
				//Check if the target section exist.
				resSect = resultPkg.getSection();
				// A result section with the same name is reused if present, so repeating a name in
				// sections updates one entry instead of adding a second.
				while (resSect != null) {
					if (resSect.getName().equals(section.getName())) {
						break;
					}
					resSect = resSect.getNext();
				}

				//Check if we need to add the section
				if (resSect == null) {

					// New sections are appended at the tail, so the output keeps the order in
					// which sections were requested.
					resSect = new SectionInfo();

					//Move to last entry and add it there
					SectionInfo lastSection = resultPkg.getSection();
					while (lastSection != null) {
						if (lastSection.getNext() == null) {
							break;
						}
						lastSection = lastSection.getNext();
					}

					//Save away the section
					if (lastSection != null) {
						lastSection.setNext(resSect);
					} else {
						resultPkg.setSection(resSect);
					}
				}

				//Move entries from source pkg
				resSect.setName(section.getName());
				resSect.setType(section.getType());
				resSect.setSectionGroup(section.getSectionGroup());
				resSect.setOsType(section.getOsType());
				resSect.setOs(section.getOs());
				resSect.setPreInstall(section.getPreInstall());
				resSect.setPostInstall(section.getPostInstall());
				resSect.setPreRemove(section.getPreRemove());
				
				// The dependency, environment, file and probe chains are moved, not copied. The
				// source section's references are cleared so each chain has a single owner. If a
				// name is repeated in sections, the second pass therefore moves null lists.
				resSect.setDep(section.getDep());
				section.setDep(null);
				
				resSect.setEnv(section.getEnv());
				section.setEnv(null);
				
				resSect.setFile(section.getFile());
				section.setFile(null);
				
				resSect.setProbe(section.getProbe());
				section.setProbe(null);

                // Must run after the dependency chain has been moved, because it edits resSect's
                // DepInfo nodes in place.
                setSectionDependencies(resSect, sections[i]);

				//Need to update each file
				file = resSect.getFile();
				while (file != null) {

					//Create dir for target file
					zTargetFile = tempDir + "/" + resSect.getName() + "/" + file.getName();
					createDirs(zTargetFile);

					//Build source file and try to copy
					boolean fileCopied = false;
					// Source paths are tried in the order given, separated by ';', and the first
					// that copies wins. An empty entry ends the search rather than being skipped:
					// with "a;;b", "b" is never tried. A trailing ';' is harmless because split
					// drops trailing empty strings. A section with no paths goes straight to the last
					// attempt.
					final String[] srcDirs = Strings.nullToEmpty(sections[i].getValue()).split(";");
					for (String srcDir : srcDirs)
					{
						if (Strings.isNullOrEmpty(srcDir))
							break;
						sourceFile = srcDir + "/" + file.getName();
						fileCopied = copyFile(sections[i].getName(), sourceFile, zTargetFile, 0644, true);
						if (fileCopied)
							break;
					}

					if (!fileCopied) {
						// Last attempt: the file name is used as a path relative to the working
						// directory. This attempt is logged on failure.
						fileCopied = copyFile(sections[i].getName(), file.getName(), zTargetFile, 0644, false);
					}

					// Copy failures are counted rather than thrown, so every missing file gets
					// reported before the run gives up below.
					if (!fileCopied) {
						iFileNotCopied++;
					}
					else {
						file.setFileCopied(true);
					}

					file = file.getNext();
				}

			} else {
				log.error("genzip: Section " + sections[i].getName() +
				" not found");

				iSectionNotFound++;
			}
		}

		// Any missing section or file aborts before info.pkg or the zip is written. The temp
		// folder is removed unless debug is set.
		if (iFileNotCopied > 0 || iSectionNotFound > 0) {
			iRes = 1;
			
			removeFiles(tempDir);

			return;
		}

		//write out the pkg
		resultPkg.setBuild(build);
		// Overrides the source package's values with the caller's arguments, even when they are
		// null.
		resultPkg.setVersion(version);
		resultPkg.setDate(date);

		// info.pkg sits at the root of the temp folder, beside the section folders, so it lands at
		// the root of the archive.
		zFileName = tempDir + "/info.pkg";
		writePkg(zFileName, resultPkg);

		// Zip4j settings: every entry is encrypted with standard zip encryption using HEI_OG_HOPP
		// and deflated at the highest level.
		ZipFile zip = new ZipFile(new File(zipFile));
		ZipParameters parameters = new ZipParameters();
		parameters.setPassword(HEI_OG_HOPP);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Deflater.BEST_COMPRESSION);
		// Without the root folder, entries are stored relative to the temp folder, e.g. "info.pkg"
		// and "generic/..." rather than "genzip.tmp/...".
		parameters.setIncludeRootFolder(false);
		// Must run after writePkg, because it digests info.pkg, and before addFolder, so info.crc
		// is included in the archive.
		generateInfoCRC(tempDir);
		zip.addFolder(new File(tempDir), parameters);

		removeFiles(tempDir);
	}


    /**
     * For each DepInfo in the section, the first command-line Dependency with the same name
     * overrides its fields. Names that match no DepInfo are only warned about, not added. For
     * example, overriding "core" in a section that has core and util changes only core.
     */
    private void setSectionDependencies(SectionInfo resSect, Property section) throws NimException {
        Set<String> updatedDependencies = new HashSet<String>();
        DepInfo sectionDependency = resSect.getDep();
        Dependency[] dependencies = section.getDependencies();
        if (dependencies == null) {
            dependencies = new Dependency[0];
        }

        while (sectionDependency != null)
        {

            for (Dependency dependency : dependencies) {
                if (dependency.getName() != null && dependency.getName().equals(sectionDependency.getName())) {
                    setSectionDependencyValues(sectionDependency, dependency);
                    updatedDependencies.add(dependency.getName());
                    break;
                }
            }

            sectionDependency = sectionDependency.getNext();
        }

        // Runs once after the whole chain has been walked, so a name counts as found if it matched
        // any DepInfo in the section.
        logWarningAboutMissingDependencies(updatedDependencies, dependencies, resSect.getName());
    }

    /**
     * Warns once per command-line dependency whose name was not applied. Dependencies with a null
     * name are ignored.
     */
    private void logWarningAboutMissingDependencies(Set<String> updatedDependencies, Dependency[] dependencies, String sectionName) {
        for (Dependency dependency : dependencies) {
            if (dependency.getName() != null && !updatedDependencies.contains(dependency.getName())) {
                log.warn("Missing dependency '" + dependency.getName() + "' in section '" + sectionName + "'.  This dependency will not be updated by genzip.");
            }
        }
    }

    /**
     * Only non-null fields overwrite, so a type-only option keeps the version read from the pkg
     * file, and a version-only option keeps its type.
     */
    private void setSectionDependencyValues(DepInfo sectionDependency, Dependency dependency) throws NimException {
        if (dependency.getType() != null) {
            sectionDependency.setType(dependency.getType().getTypeName());
        }
        if (dependency.getVersion() != null) {
            sectionDependency.setVersion(dependency.getVersion());
        }
        if (dependency.getBuild() != null) {
            sectionDependency.setBuild(dependency.getBuild().toString());
        }
        if (dependency.getOnUpdate() != null) {
            sectionDependency.setOnUpdate(dependency.getOnUpdate());
        }
    }

    /**
     * Builds the help text printed by main and invalidArg. The valid dependency types are listed
     * from DependencyType at call time.
     */
    static String getUsageStatement() {

        String classpath = (System.getProperty("os.name").startsWith("Windows"))? "\"lib\\*\"" : "lib/*";
        StringBuilder usage = new StringBuilder();
        String sectionLabel = " <paths to find source files for that section>";
        usage.append("Usage: java -cp ").append(classpath)
                .append(" JavaGenzip -date <date> -version <version> -build <build number> -copyright <copyright> -author <author> ")
                .append("[")
                .append(SECTION_OPTION).append("<section name>").append(sectionLabel)
                .append("]* ")
                .append("[")
                .append(SECTION_VER_OPTION).append("<section name>:<dependency name> <version>")
                .append("]* ")
                .append("[")
                .append(SECTION_TYPE_OPTION).append("<section name>:<dependency name> <type>")
                .append("]* ")
                .append("-zipfile <zipfile> -pkgfile <source pkg> ")
                .append("\n");
        usage.append("Example: java -cp ").append(classpath)
                .append(" JavaGenzip -date \"Wed Jun 11 12:02:30 2014\" -version 4.5.6 -build 99 ")
                .append("-copyright \"Copyright 2008-2013, Acme. All rights reserved.\" -author Acme ")
                .append(SECTION_OPTION).append("generic").append(" src/bin ")
                .append("-zipfile target/ump_acme.zip -pkgfile src/acme.pkg")
                .append("\n\n");
        usage.append("   -date        The build date formatted like 'Wed Jun 11 12:02:30 2014'.\n");
        usage.append("   -version     The package version.\n");
        usage.append("   -build       The build number.\n");
        usage.append("   -copyright   Copyright statement.\n");
        usage.append("   -author      The company or person that created the package.\n");
        usage.append("   ").append(SECTION_OPTION).append("    The package section to specify source paths for.  Paths are separated by a ';'.\n");
        usage.append("   ").append(SECTION_VER_OPTION).append("  Specify the version for a section dependency.\n");
        usage.append("   ").append(SECTION_TYPE_OPTION).append(" Specify the version comparison type for a section dependency.  Valid types are:\n");
        usage.append(getDependencyTypeList());
        usage.append("   -zipfile     The package zip file to create.\n");
        usage.append("   -pkgfile     The source package file.");

        return usage.toString();
    }

    /**
     * Puts each description on its own line, indented to line up under the option descriptions.
     */
    private static String getDependencyTypeList()
    {
        StringBuilder dependencyTypeList = new StringBuilder();
        for (String dependencyTypeDescription : DependencyType.getDependencyTypeDescriptions()) {
            dependencyTypeList.append("                   ").append(dependencyTypeDescription).append("\n");
        }
        return dependencyTypeList.toString();
    }

	/**
	 * Arguments are read strictly as option/value pairs. Seven options are required, hence at
	 * least 14 arguments and an even count. Any bad input prints usage and exits with status 1.
	 */
	public static void main(String... args) throws NimException, ZipException, NoSuchAlgorithmException, IOException {
		if (args.length < 14 || args.length % 2 != 0) {
			System.err.println(getUsageStatement());
			System.exit(1);
		}

		String version = null;
		String date = null;
		String build = null;
		String zipFile = null;
		String sourcePkgFile = null;
		List<Property> sections = new ArrayList<Property>();
		String copyright = null;
		String author = null;


		// Steps by two, so args[i] is always an option and args[i+1] its value. The parity check
		// above guarantees that args[i+1] exists.
		for (int i = 0; i < args.length; i+=2) {
			if ("-version".equals(args[i])) {
				version = args[i+1];
			} else if ("-date".equals(args[i])) {
				date = args[i+1];
			} else if ("-build".equals(args[i])) {
				build = args[i+1];
			} else if ("-copyright".equals(args[i])) {
				copyright = args[i+1];
			} else if ("-author".equals(args[i])) {
				author = args[i+1];
			} else if ("-zipfile".equals(args[i])) {
				zipFile = args[i+1];
			} else if ("-pkgfile".equals(args[i])) {
				sourcePkgFile = args[i+1];
			} else if ((args[i].startsWith(SECTION_OPTION)) && (args[i].length() > SECTION_OPTION.length())) {
				String name = args[i].substring(SECTION_OPTION.length());
				setSectionProperty(sections, args[i+1], name);
			} else if ((args[i].startsWith(SECTION_TYPE_OPTION)) && (args[i].length() > SECTION_TYPE_OPTION.length())) {
				resolveSectionProperty(args[i], args[i + 1], SECTION_TYPE_OPTION, sections, true);
			} else if ((args[i].startsWith(SECTION_VER_OPTION)) && (args[i].length() > SECTION_VER_OPTION.length())) {
				resolveSectionProperty(args[i], args[i + 1], SECTION_VER_OPTION, sections, false);
			} else {
				invalidArg(args[i]);
			}
		}

		// Options may appear in any order, but all seven must be present before any work starts.
		if (version == null ||
				date == null ||
				build == null ||
				zipFile == null ||
				sourcePkgFile == null ||
				copyright == null ||
				author == null) {
			System.err.println(getUsageStatement());
			System.exit(1);
		}

		// Debug is always off from the command line, so the temporary folder is removed after each
		// run.
		JavaGenzip javaGenzip = new JavaGenzip(new JavaGenzipLogger());
		javaGenzip.runJavaGenzip(version, date, build, zipFile, sourcePkgFile,
                sections.toArray(new Property[sections.size()]), copyright, author, false);
	}

	/**
	 * Records a version or type override for a named dependency of a section. If the section has
	 * no -section option yet, an entry with no paths is created, so option order does not matter.
	 */
	private static void resolveSectionProperty(String arg, String argValue, String argCompare, List<Property> sections, boolean setSectionDependencyType) throws NimException {
        // The search for ':' starts after the prefix. It rejects names with no second colon and
        // names ending in one, such as "-secDepType:generic:". invalidArg exits, so execution
        // never continues past a failure.
        int index = arg.indexOf(':', argCompare.length());
        if (index == -1 || index == arg.length() - 1) {
            invalidArg(arg);
        }
        // For "generic:core" the split gives ["generic", "core"]. With more colons, as in
        // "generic:core:x", only the first two parts are used.
        String[] names = arg.substring(argCompare.length()).split(":");
        Property property = setSectionProperty(sections, null, names[0]);
        if (setSectionDependencyType) {
            setSectionPropertyDependency(property, null, argValue, names[1]);
        } else {
            setSectionPropertyDependency(property, argValue, null, names[1]);
        }
    }

    /**
     * Ends the JVM with status 1 after printing the offending option and the usage text.
     */
    private static void invalidArg(String arg) {
		System.err.println("Unknown or incomplete option: " + arg + "\n");
		System.err.println(getUsageStatement());
		System.exit(1);
	}

	/**
	 * Returns the Property with this name, creating and appending it if none exists. A null value
	 * leaves any existing path list untouched, which is how dependency options find a section
	 * without changing its paths.
	 */
	private static Property setSectionProperty(List<Property> sections, String value, String name) {
		for (Property sectionProperty : sections) {
			if (sectionProperty.getName().equals(name)) {
                if (value != null)
				    sectionProperty.setValue(value);
				return sectionProperty;
			}
		}
		Property property = new Property();
        if (value != null)
		    property.setValue(value);
        property.setName(name);
		sections.add(property);
		return property;
	}

    private static void setSectionPropertyDependency(Property property, String sectionDependencyVersion, String sectionDependencyType, String sectionDependencyName) throws NimException {

        boolean foundDependency = false;
        // A null array is replaced by an empty one so that Arrays.copyOf below always has an array
        // to grow.
        if (property.getDependencies() != null)
        {

            for (Dependency dependency : property.getDependencies())
            {
                if (dependency.getName().equals(sectionDependencyName))
                {
                    setDependencyValues(sectionDependencyVersion, sectionDependencyType, dependency);
                    foundDependency = true;
                    break;
                }
            }
        }
        else
        {
            property.setDependencies(new Dependency[0]);
        }

        // A version option and a type option for the same dependency name end up merged into one
        // Dependency, because the second finds the first here.
        if (!foundDependency)
        {
            Dependency dependency = new Dependency();
            dependency.setName(sectionDependencyName);
            setDependencyValues(sectionDependencyVersion, sectionDependencyType, dependency);

            // Grows the array by one and puts the new dependency last, keeping command-line order.
            Dependency[] dependencies = Arrays.copyOf(property.getDependencies(), property.getDependencies().length + 1);
            dependencies[property.getDependencies().length] = dependency;
            property.setDependencies(dependencies);
        }
    }

    /**
     * Only non-null arguments are applied. Callers pass exactly one of version or type, so each
     * call sets a single field and keeps the other.
     */
    private static void setDependencyValues(String sectionDependencyVersion, String sectionDependencyType, Dependency dependency) throws NimException {
        if (sectionDependencyType != null) {
            dependency.setType(DependencyType.resolveDependencyType(sectionDependencyType));
        }
        if (sectionDependencyVersion != null) {
            dependency.setVersion(sectionDependencyVersion);
        }
    }

    /**
     * Despite the name, returns the MD5 digest of the file's bytes encoded with NimBase64.
     */
    protected String getCrc(String fileName) throws NimException,
            NoSuchAlgorithmException, IOException {
        byte[] md5;
        FileInputStream fis = new FileInputStream(new File(fileName));
        md5 = DigestUtils.md5(fis);
        if (debug)
            log.debug("Debug MD5 bytes:" + DatatypeConverter.printHexBinary(md5));
        fis.close();
        // Returns the encoded text of the 16-byte digest. The debug hex print above shows the same
        // bytes before encoding.
        return NimBase64.encode(md5);
    }


    /**
     * Writes the encoded digest of info.pkg, with no trailing newline, into info.crc in the same
     * folder. info.pkg must already exist.
     */
    private void generateInfoCRC(String tempDir) throws IOException, NimException, NoSuchAlgorithmException {
        File file = new File(tempDir + "/info.crc");
        file.createNewFile();
        BufferedWriter output = new BufferedWriter(new FileWriter(file));
        output.write(getCrc(tempDir + "/info.pkg"));
        output.close();
    }

}
