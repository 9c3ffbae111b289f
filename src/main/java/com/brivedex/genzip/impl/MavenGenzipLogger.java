/*
 * Sends genzip log calls to a Plexus console logger, passing each throwable along with its
 * message.
 */
package com.brivedex.genzip.impl;

import com.brivedex.genzip.GenzipLogger;

import org.codehaus.plexus.logging.Logger;
import org.codehaus.plexus.logging.console.ConsoleLogger;

public class MavenGenzipLogger implements GenzipLogger {

	/**
	 * One static logger shared by all instances, set to debug so every level prints, and named
	 * after JavaGenzip rather than this class.
	 */
	private static final Logger LOG = new ConsoleLogger(Logger.LEVEL_DEBUG, JavaGenzip.class.getSimpleName());

	@Override
	public void debug(String message) {
		LOG.debug(message);
	}

	@Override
	public void error(String message) {
		LOG.error(message);
	}

	@Override
	public void error(String message, Throwable throwable) {
		LOG.error(message, throwable);
	}

	@Override
	public void warn(String message) {
		LOG.warn(message);
	}

	@Override
	public void warn(String message, Throwable throwable) {
		LOG.warn(message, throwable);
	}
}
