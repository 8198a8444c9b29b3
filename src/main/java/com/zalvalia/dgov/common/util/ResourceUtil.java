package com.zalvalia.dgov.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads settings from dgov-common.properties on the classpath; a JVM system property of the same
 * name takes the place of a value there.
 */
public class ResourceUtil
{
	private static final String FILE = "dgov-common.properties";

	private static Properties props;

	public static String get(String name)
	{
		return System.getProperty(name, load().getProperty(name));
	}

	private static synchronized Properties load()
	{
		if (props == null)
		{
			Properties p = new Properties();
			try (InputStream in = ResourceUtil.class.getClassLoader().getResourceAsStream(FILE))
			{
				if (in != null)
				{
					p.load(in);
				}
			} catch (IOException e)
			{
				throw new RuntimeException(e);
			}
			props = p;
		}
		return props;
	}
}
