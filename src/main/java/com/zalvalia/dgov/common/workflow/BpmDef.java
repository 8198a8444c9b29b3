/*
 * Holds a process definition's engine id, such as leave:1 in BPMClientTest.
 */
package com.zalvalia.dgov.common.workflow;

/**
 * A process definition.
 */
public class BpmDef
{
	private String actDefId;

	public String getActDefId()
	{
		return actDefId;
	}

	public void setActDefId(String actDefId)
	{
		this.actDefId = actDefId;
	}
}
