/*
 * Holds the engine's view of one process instance: its ids, its business key and its open tasks.
 * BPMClient.queryDetail wraps it in a result's map; in BPMClientTest the task list is empty once
 * the instance is deleted or its last vote is cast.
 */
package com.zalvalia.dgov.common.workflow;

import java.util.List;

/**
 * The engine's detail of a process instance, with its open tasks.
 */
public class DetailQueryResult
{
	private String actInstId;

	private String actDefId;

	private String businessKey;

	private List<TaskInfo> tasks;

	public String getActInstId()
	{
		return actInstId;
	}

	public void setActInstId(String actInstId)
	{
		this.actInstId = actInstId;
	}

	public String getActDefId()
	{
		return actDefId;
	}

	public void setActDefId(String actDefId)
	{
		this.actDefId = actDefId;
	}

	public String getBusinessKey()
	{
		return businessKey;
	}

	public void setBusinessKey(String businessKey)
	{
		this.businessKey = businessKey;
	}

	public List<TaskInfo> getTasks()
	{
		return tasks;
	}

	public void setTasks(List<TaskInfo> tasks)
	{
		this.tasks = tasks;
	}
}
