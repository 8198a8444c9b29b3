package com.zalvalia.dgov.common.workflow;

import com.zalvalia.dgov.common.enums.TaskExecutorType;

/**
 * An executor of a node: a role, a user or a department, by id and by name.
 */
public class TaskExecutor
{
	private TaskExecutorType type;

	private String executeId;

	private String executor;

	public TaskExecutorType getType()
	{
		return type;
	}

	public void setType(TaskExecutorType type)
	{
		this.type = type;
	}

	public String getExecuteId()
	{
		return executeId;
	}

	public void setExecuteId(String executeId)
	{
		this.executeId = executeId;
	}

	public String getExecutor()
	{
		return executor;
	}

	public void setExecutor(String executor)
	{
		this.executor = executor;
	}
}
