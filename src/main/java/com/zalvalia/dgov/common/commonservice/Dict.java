package com.zalvalia.dgov.common.commonservice;

/**
 * One data dictionary entry and the code of its parent.
 */
public class Dict
{
	private String dcCode;

	private String dcPcode;

	public String getDcCode()
	{
		return dcCode;
	}

	public void setDcCode(String dcCode)
	{
		this.dcCode = dcCode;
	}

	public String getDcPcode()
	{
		return dcPcode;
	}

	public void setDcPcode(String dcPcode)
	{
		this.dcPcode = dcPcode;
	}
}
