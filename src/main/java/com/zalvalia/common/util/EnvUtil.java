package com.zalvalia.common.util;

/**
 * Reads settings from the process environment.
 */
public class EnvUtil
{
	/**
	 * The environment variable of that name or, where it is not set, the JVM system property of
	 * that name; null when neither is set.
	 */
	public static String getVal(String name)
	{
		String val = System.getenv(name);
		return val != null ? val : System.getProperty(name);
	}
}
