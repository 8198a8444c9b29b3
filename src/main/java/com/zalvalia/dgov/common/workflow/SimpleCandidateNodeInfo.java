/*
 * Describes one next node as a user sees it when choosing: its id and name, the condition guarding
 * it, whether it runs as several instances, and the options to pick from.
 */
package com.zalvalia.dgov.common.workflow;

import com.zalvalia.dgov.common.general.Option;
import java.util.List;

/**
 * A next node with the candidates a user may choose for it.
 */
public class SimpleCandidateNodeInfo
{
	private String id;

	private String name;

	private String condition;

	private Boolean multipleInstance;

	/**
	 * In BPMClientTest user options have keys like user^u2^Bob, while department options have an
	 * empty key and the department name as shown text.
	 */
	private List<Option> candidates;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCondition()
	{
		return condition;
	}

	public void setCondition(String condition)
	{
		this.condition = condition;
	}

	public Boolean getMultipleInstance()
	{
		return multipleInstance;
	}

	public void setMultipleInstance(Boolean multipleInstance)
	{
		this.multipleInstance = multipleInstance;
	}

	public List<Option> getCandidates()
	{
		return candidates;
	}

	public void setCandidates(List<Option> candidates)
	{
		this.candidates = candidates;
	}
}
