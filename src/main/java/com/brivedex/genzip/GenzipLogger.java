/*
 * Logging contract for genzip code: debug, error and warning, optionally with a throwable.
 */
package com.brivedex.genzip;

public interface GenzipLogger {

	void debug(String message);

	void error(String message);

	void error(String message, Throwable throwable);

	void warn(String message);

	void warn(String message, Throwable throwable);
}
