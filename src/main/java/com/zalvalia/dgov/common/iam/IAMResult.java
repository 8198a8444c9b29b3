package com.zalvalia.dgov.common.iam;

/**
 * The identity service's answer; data holds the answer's JSON text (fastjson keeps an object's text in a String field).
 */
public class IAMResult
{
	private boolean querySuccess;

	private String data;

	public boolean isQuerySuccess()
	{
		return querySuccess;
	}

	public void setQuerySuccess(boolean querySuccess)
	{
		this.querySuccess = querySuccess;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public String getDataInJSONStr()
	{
		return data;
	}
}
