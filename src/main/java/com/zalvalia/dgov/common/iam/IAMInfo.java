/*
 * Holds one identity service entry, a user or a department, with its attributes typed by T. The
 * parent is typed with department attributes whatever T is, so following parent links climbs
 * through departments, as IAMClientTest does from user u3 to d3 and from d3 to d2.
 */
package com.zalvalia.dgov.common.iam;

/**
 * An identity service entry, a user or a department: its attributes and its parent department.
 */
public class IAMInfo<T>
{
	private String uuid;

	private String displayName;

	private T attributes;

	private IAMInfo<IAMInfoDeptAttribute> parent;

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public T getAttributes()
	{
		return attributes;
	}

	public void setAttributes(T attributes)
	{
		this.attributes = attributes;
	}

	public IAMInfo<IAMInfoDeptAttribute> getParent()
	{
		return parent;
	}

	public void setParent(IAMInfo<IAMInfoDeptAttribute> parent)
	{
		this.parent = parent;
	}
}
