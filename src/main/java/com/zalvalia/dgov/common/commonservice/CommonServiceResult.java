/*
 * Carries the common service's answer, whose data list holds entries read as type T.
 */
package com.zalvalia.dgov.common.commonservice;

import java.util.List;

/**
 * The common service's answer.
 */
public class CommonServiceResult<T>
{
	private List<T> data;

	public List<T> getData()
	{
		return data;
	}

	public void setData(List<T> data)
	{
		this.data = data;
	}
}
