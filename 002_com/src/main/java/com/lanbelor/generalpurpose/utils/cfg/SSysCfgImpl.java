/*
 * Loads system settings once, when the class is initialised, from a class-path properties resource
 * into one shared Properties object. A failed read is rethrown as IllegalStateException, and the
 * getters return raw strings, null for absent keys.
 */
package com.lanbelor.generalpurpose.utils.cfg;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * System settings, loaded once from the first SSysCfg.properties found on the class path.
 */
public class SSysCfgImpl {

	private static final SSysCfgImpl instance = new SSysCfgImpl();

	private Properties props = new Properties();

	public static SSysCfgImpl instance() {
		return instance;
	}

	private SSysCfgImpl() {
		try (InputStream in = SSysCfgImpl.class.getResourceAsStream("/SSysCfg.properties")) {
			props.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("SSysCfg.properties cannot be read", e);
		}
	}

	public String getSoapConnectionTimeout() {
		return props.getProperty("soapConnectionTimeout");
	}

	public String getSoapReadTimeout() {
		return props.getProperty("soapReadTimeout");
	}

	/**
	 * The default applies only when the key is absent; any text other than true, in any letter
	 * case, parses to false.
	 */
	public boolean getPropBool(String key, String defaultValue) {
		return Boolean.parseBoolean(props.getProperty(key, defaultValue));
	}

}
