package com.zalvalia.dgov.common.workflow;

import java.util.Map;

/**
 * A task's next nodes with their conditions, by node id.
 */
public class TaskUserNodeCondResult
{
	private Map<String, String> conditions;

	public Map<String, String> getConditions()
	{
		return conditions;
	}

	public void setConditions(Map<String, String> conditions)
	{
		this.conditions = conditions;
	}
}
