package com.zalvalia.dgov.common.workflow;

/**
 * The BPM engine's answer with its map read as T.
 */
public class TypeResult<T>
{
	private String result;

	private String message;

	private T map;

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

	public T getMap()
	{
		return map;
	}

	public void setMap(T map)
	{
		this.map = map;
	}
}
