package com.zalvalia.dgov.common.workflow;

/**
 * The engine's detail of one task: the task, its definition and its user.
 */
public class TaskDetailQueryResult extends TaskInfo
{
	private String actDefId;

	private String userId;

	public String getActDefId()
	{
		return actDefId;
	}

	public void setActDefId(String actDefId)
	{
		this.actDefId = actDefId;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}
}
