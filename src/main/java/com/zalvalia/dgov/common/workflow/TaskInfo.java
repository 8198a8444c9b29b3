/*
 * Holds one open task of a process instance: its id, its instance, that instance's business key,
 * and the node it waits at. BPMClient.getCurTasksPageInfo pages these per user, and
 * TaskDetailQueryResult adds the definition and user to the same fields.
 */
package com.zalvalia.dgov.common.workflow;

/**
 * An open task of a process instance.
 */
public class TaskInfo
{
	private String taskId;

	private String actInstId;

	private String businessKey;

	private String nodeId;

	private String nodeName;

	public String getTaskId()
	{
		return taskId;
	}

	public void setTaskId(String taskId)
	{
		this.taskId = taskId;
	}

	public String getActInstId()
	{
		return actInstId;
	}

	public void setActInstId(String actInstId)
	{
		this.actInstId = actInstId;
	}

	public String getBusinessKey()
	{
		return businessKey;
	}

	public void setBusinessKey(String businessKey)
	{
		this.businessKey = businessKey;
	}

	public String getNodeId()
	{
		return nodeId;
	}

	public void setNodeId(String nodeId)
	{
		this.nodeId = nodeId;
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}
}
