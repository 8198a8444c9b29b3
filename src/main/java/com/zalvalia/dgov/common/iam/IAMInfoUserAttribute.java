package com.zalvalia.dgov.common.iam;

/**
 * A user's attributes: the account (cn) and the company that IAMClient fills from a second lookup.
 */
public class IAMInfoUserAttribute
{
	private String cn;

	private String companyId;

	private String companyName;

	public String getCn()
	{
		return cn;
	}

	public void setCn(String cn)
	{
		this.cn = cn;
	}

	public String getCompanyId()
	{
		return companyId;
	}

	public void setCompanyId(String companyId)
	{
		this.companyId = companyId;
	}

	public String getCompanyName()
	{
		return companyName;
	}

	public void setCompanyName(String companyName)
	{
		this.companyName = companyName;
	}
}
