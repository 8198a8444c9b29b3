package com.zalvalia.dgov.common.commonservice;

/**
 * A user of a unit, as the common service lists it.
 */
public class CommonServiceUserOrg
{
	private String userId;

	private String userName;

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}
}
