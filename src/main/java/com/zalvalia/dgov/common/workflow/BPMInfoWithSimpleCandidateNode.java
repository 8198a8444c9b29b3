package com.zalvalia.dgov.common.workflow;

import java.util.List;
import java.util.Map;

/**
 * The next nodes of a definition or a task with their candidates, and the variables they were built from.
 */
public class BPMInfoWithSimpleCandidateNode
{
	private String defId;

	private String taskId;

	private Map<String, String> bpmVar;

	private List<SimpleCandidateNodeInfo> candidates;

	public String getDefId()
	{
		return defId;
	}

	public void setDefId(String defId)
	{
		this.defId = defId;
	}

	public String getTaskId()
	{
		return taskId;
	}

	public void setTaskId(String taskId)
	{
		this.taskId = taskId;
	}

	public Map<String, String> getBpmVar()
	{
		return bpmVar;
	}

	public void setBpmVar(Map<String, String> bpmVar)
	{
		this.bpmVar = bpmVar;
	}

	public List<SimpleCandidateNodeInfo> getCandidates()
	{
		return candidates;
	}

	public void setCandidates(List<SimpleCandidateNodeInfo> candidates)
	{
		this.candidates = candidates;
	}
}
