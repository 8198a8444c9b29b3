/*
 * Bundles one process command: a start uses the definition id, business key, variables and first
 * users, and a completion uses the task id, approval, multi-instance flag, comment, next users and
 * back value. BPMClient.doStart and doComplete also accept this object in place of their
 * positional arguments, and fields a command does not use stay null.
 */
package com.zalvalia.dgov.common.workflow;

import java.util.Map;

/**
 * A command on a process, as a caller hands it to BPMClient.
 */
public class ProcessCMD
{
	private String procDefType;

	private String procDefId;

	private String procInstId;

	private String taskId;

	private String businessKey;

	/**
	 * Process variables for a start, such as days; BPMClientTest also passes keys like
	 * sign_role_advice that change which candidates later nodes offer.
	 */
	private Map<String, Object> desc;

	/**
	 * Maps a node id to the users who take it next, comma-separated: review mapped to u2,u4 opens
	 * a task for each.
	 */
	private Map<String, String> nextNodeUsrs;

	/**
	 * Boxed, so an unset approval stays null rather than false.
	 */
	private Boolean approval;

	private Boolean multiInstance;

	private String comment;

	/**
	 * A string, not a flag; BPMClientTest passes null, an empty string and 1.
	 */
	private String back;

	public String getProcDefType()
	{
		return procDefType;
	}

	public void setProcDefType(String procDefType)
	{
		this.procDefType = procDefType;
	}

	public String getProcDefId()
	{
		return procDefId;
	}

	public void setProcDefId(String procDefId)
	{
		this.procDefId = procDefId;
	}

	public String getProcInstId()
	{
		return procInstId;
	}

	public void setProcInstId(String procInstId)
	{
		this.procInstId = procInstId;
	}

	public String getTaskId()
	{
		return taskId;
	}

	public void setTaskId(String taskId)
	{
		this.taskId = taskId;
	}

	public String getBusinessKey()
	{
		return businessKey;
	}

	public void setBusinessKey(String businessKey)
	{
		this.businessKey = businessKey;
	}

	public Map<String, Object> getDesc()
	{
		return desc;
	}

	public void setDesc(Map<String, Object> desc)
	{
		this.desc = desc;
	}

	public Map<String, String> getNextNodeUsrs()
	{
		return nextNodeUsrs;
	}

	public void setNextNodeUsrs(Map<String, String> nextNodeUsrs)
	{
		this.nextNodeUsrs = nextNodeUsrs;
	}

	public Boolean getApproval()
	{
		return approval;
	}

	public void setApproval(Boolean approval)
	{
		this.approval = approval;
	}

	public Boolean getMultiInstance()
	{
		return multiInstance;
	}

	public void setMultiInstance(Boolean multiInstance)
	{
		this.multiInstance = multiInstance;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getBack()
	{
		return back;
	}

	public void setBack(String back)
	{
		this.back = back;
	}
}
