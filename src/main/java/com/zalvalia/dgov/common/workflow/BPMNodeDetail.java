/*
 * Describes one node offered as a next step: its id, its name, whether it runs as several
 * instances, and the executors allowed to handle it; BPMClient.getNextNodeList returns a list of
 * these.
 */
package com.zalvalia.dgov.common.workflow;

import java.util.List;

/**
 * A node of a process and who may execute it.
 */
public class BPMNodeDetail
{
	private String nodeId;

	private String nodeName;

	/**
	 * Boxed, so it stays null until set and unboxing needs a check.
	 */
	private Boolean multipleInstance;

	private List<TaskExecutor> taskExecutors;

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

	public Boolean getMultipleInstance()
	{
		return multipleInstance;
	}

	public void setMultipleInstance(Boolean multipleInstance)
	{
		this.multipleInstance = multipleInstance;
	}

	public List<TaskExecutor> getTaskExecutors()
	{
		return taskExecutors;
	}

	public void setTaskExecutors(List<TaskExecutor> taskExecutors)
	{
		this.taskExecutors = taskExecutors;
	}
}
