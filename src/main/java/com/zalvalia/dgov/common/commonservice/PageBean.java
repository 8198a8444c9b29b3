package com.zalvalia.dgov.common.commonservice;

import java.util.List;

/**
 * One page of a query.
 */
public class PageBean<T>
{
	private List<T> list;

	public List<T> getList()
	{
		return list;
	}

	public void setList(List<T> list)
	{
		this.list = list;
	}
}
