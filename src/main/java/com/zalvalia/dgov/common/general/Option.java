package com.zalvalia.dgov.common.general;

/**
 * A choice offered to a user: its key and the text shown.
 */
public class Option
{
	private String key;

	private String val;

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getVal()
	{
		return val;
	}

	public void setVal(String val)
	{
		this.val = val;
	}
}
