package com.zalvalia.dgov.common.commonservice;

import java.util.List;

/**
 * The dictionary service's answer to the paged query datadic/query.
 */
public class DictQueryAllResult
{
	private List<Dict> data;

	public List<Dict> getData()
	{
		return data;
	}

	public void setData(List<Dict> data)
	{
		this.data = data;
	}
}
