package com.zalvalia.dgov.common.util;

public class StringUtil
{
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s)
	{
		return !isEmpty(s);
	}

	/**
	 * Joins a base URL and a path with exactly one "/" between them.
	 */
	public static String mergeUrl(String base, String path)
	{
		while (base.endsWith("/"))
		{
			base = base.substring(0, base.length() - 1);
		}
		while (path.startsWith("/"))
		{
			path = path.substring(1);
		}
		return base + "/" + path;
	}
}
