/*
 * Sends genzip log calls to java.util.logging through one logger named after this class, mapping
 * debug to FINE, error to SEVERE and warn to WARNING.
 */
package com.brivedex.genzip.impl;

import com.brivedex.genzip.GenzipLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JavaGenzipLogger implements GenzipLogger {

	private static final Logger LOG = Logger.getLogger(JavaGenzipLogger.class.getName());

	@Override
	public void debug(String message) {
		// With the default INFO threshold, FINE messages are dropped unless logging is configured
		// lower.
		LOG.log(Level.FINE, message);
	}

	@Override
	public void error(String message) {
		LOG.log(Level.SEVERE, message);
	}

	@Override
	public void error(String message, Throwable throwable) {
		LOG.log(Level.SEVERE, message, throwable);
	}

	@Override
	public void warn(String message) {
		LOG.log(Level.WARNING, message);
	}

	@Override
	public void warn(String message, Throwable throwable) {
		LOG.log(Level.WARNING, message, throwable);
	}
}
