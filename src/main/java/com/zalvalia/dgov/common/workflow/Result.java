package com.zalvalia.dgov.common.workflow;

import java.util.Map;

/**
 * The BPM engine's answer: its result code, a message and the answer's data.
 */
public class Result
{
	public static final String RESULT_SUCCESS = "1";

	private String result;

	private String message;

	private Map<String, Object> map;

	public String getResult()
	{
		return result;
	}

	public void setResult(String result)
	{
		this.result = result;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public Map<String, Object> getMap()
	{
		return map;
	}

	public void setMap(Map<String, Object> map)
	{
		this.map = map;
	}
}
