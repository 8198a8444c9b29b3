package com.zalvalia.dgov.common.workflow;

import java.util.List;

/**
 * An entry of the engine's nodeTranUserList: the next nodes with their executors.
 */
public class BPMNode
{
	private List<BPMNodeDetail> nodeUserMapSet;

	public List<BPMNodeDetail> getNodeUserMapSet()
	{
		return nodeUserMapSet;
	}

	public void setNodeUserMapSet(List<BPMNodeDetail> nodeUserMapSet)
	{
		this.nodeUserMapSet = nodeUserMapSet;
	}
}
