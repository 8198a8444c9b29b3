/*
 * Plain stand-in, for the tests and the example only, of the BPM workflow engine that BPMClient calls:
 * the process definitions of stubs/data.json, with instances, tasks and opinions kept in memory. Each
 * answer is the engine's Result, {"result":"1","message":"","map":{...}}; an unknown id answers result
 * "0" with a message.
 */
package com.zalvalia.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BpmStub
{
	private final StubServer stub;

	private final Map<String, JSONObject> instances = new LinkedHashMap<String, JSONObject>();

	private final Map<String, JSONObject> tasks = new LinkedHashMap<String, JSONObject>();

	private int lastId;

	BpmStub(StubServer stub)
	{
		this.stub = stub;
	}

	JSONObject handle(String path, String method, Map<String, List<String>> q)
	{
		JSONObject task = tasks.get(StubServer.first(q, "taskId"));
		JSONObject inst = instances.get(StubServer.first(q, "actInstId"));
		JSONObject map = new JSONObject();
		switch (path)
		{
			case "bpmDefinition/getBpmDefinitionByOrgAndType.do":
				if (stub.find("users", "uuid", StubServer.first(q, "userId")) == null)
				{
					return failed("unknown user");
				}
				JSONArray defList = new JSONArray();
				for (JSONObject def : stub.select("defs", "processType", StubServer.first(q, "processType")))
				{
					JSONObject bpmDef = new JSONObject();
					bpmDef.put("actDefId", def.getString("actDefId"));
					defList.add(bpmDef);
				}
				map.put("defList", defList);
				break;
			case "task/getSettings/taskUser.do":
				boolean start = "1".equals(StubServer.first(q, "isStart"));
				JSONObject def = start ? stub.find("defs", "actDefId", StubServer.first(q, "actDefId")) : definition(task);
				if (def == null)
				{
					return failed("unknown definition or task");
				}
				JSONObject nodeTranUser = new JSONObject();
				nodeTranUser.put("nodeUserMapSet", nextNodes(def, start ? "start" : task.getString("nodeId")));
				map.put("nodeTranUserList", new JSONArray().fluentAdd(nodeTranUser));
				break;
			case "task/getSettings/taskUserAndNodeConditionWithOrg.do":
				if (task == null)
				{
					return failed("unknown task");
				}
				JSONObject conditions = new JSONObject();
				for (JSONObject node : nextNodes(definition(task), task.getString("nodeId")))
				{
					conditions.put(node.getString("nodeId"), node.getString("condition"));
				}
				map.put("conditions", conditions);
				break;
			case "processInstance/start.do":
				JSONObject startDef = stub.find("defs", "actDefId", StubServer.first(q, "actDefId"));
				if (startDef == null)
				{
					return failed("unknown definition");
				}
				inst = new JSONObject();
				inst.put("actInstId", "inst" + (++lastId));
				inst.put("actDefId", startDef.getString("actDefId"));
				inst.put("businessKey", StubServer.first(q, "businessKey"));
				inst.put("variables", new JSONObject());
				inst.put("opinions", new JSONArray());
				instances.put(inst.getString("actInstId"), inst);
				moveOn(inst, q);
				map.put("actInstId", inst.getString("actInstId"));
				break;
			case "task/complete.do":
				if (task == null)
				{
					return failed("unknown task");
				}
				inst = instances.get(task.getString("actInstId"));
				JSONObject opinion = new JSONObject();
				opinion.put("taskId", task.getString("taskId"));
				opinion.put("nodeId", task.getString("nodeId"));
				for (String name : new String[] { "userId", "voteAgree", "voteContent", "back" })
				{
					opinion.put(name, StubServer.first(q, name));
				}
				inst.getJSONArray("opinions").add(opinion);
				tasks.remove(task.getString("taskId"));
				moveOn(inst, q);
				map.put("actInstId", inst.getString("actInstId"));
				break;
			case "processInstance/delete.do":
				if (!"DELETE".equals(method))
				{
					return null;
				}
				if (inst == null)
				{
					return failed("unknown instance");
				}
				tasks.values().removeAll(openTasks(inst));
				break;
			case "task/search.do":
				String user = StubServer.first(q, "Q_userId_S");
				if (stub.find("users", "uuid", user) == null)
				{
					return failed("unknown user");
				}
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject open : tasks.values())
				{
					if (user.equals(open.getString("userId")) && definition(open).getString("processType").equals(StubServer.first(q, "typeId")))
					{
						found.add(open);
					}
				}
				JSONObject page = new JSONObject();
				page.put("list", StubServer.page(found, StubServer.first(q, "page"), StubServer.first(q, "pageSize")));
				map.put("page", page);
				break;
			case "task/detail.do":
				if (task == null)
				{
					return failed("unknown task");
				}
				map.putAll(task);
				break;
			case "processInstance/detail.do":
				if (inst == null)
				{
					return failed("unknown instance");
				}
				for (String name : new String[] { "actInstId", "actDefId", "businessKey" })
				{
					map.put(name, inst.getString(name));
				}
				map.put("tasks", openTasks(inst));
				break;
			case "task/getOpinion.do":
				if (inst == null)
				{
					return failed("unknown instance");
				}
				map.put("opinions", inst.getJSONArray("opinions"));
				break;
			case "task/getVariable.do":
				if (task == null)
				{
					return failed("unknown task");
				}
				map.put("variables", instances.get(task.getString("actInstId")).getJSONObject("variables"));
				break;
			default:
				return null;
		}
		JSONObject result = new JSONObject();
		result.put("result", "1");
		result.put("message", "");
		result.put("map", map);
		return result;
	}

	/**
	 * Keeps the businessDescription among the instance's variables and opens a task on each
	 * lastDestTaskId node for each of that node's <node>_userId users.
	 */
	private void moveOn(JSONObject inst, Map<String, List<String>> q)
	{
		String desc = StubServer.first(q, "businessDescription");
		if (desc != null)
		{
			inst.getJSONObject("variables").putAll(JSON.parseObject(desc));
		}
		List<String> nodes = q.get("lastDestTaskId");
		JSONObject def = stub.find("defs", "actDefId", inst.getString("actDefId"));
		for (String nodeId : nodes == null ? new ArrayList<String>() : nodes)
		{
			for (String userId : q.get(nodeId + "_userId"))
			{
				JSONObject task = new JSONObject();
				task.put("taskId", "task" + (++lastId));
				for (String name : new String[] { "actInstId", "actDefId", "businessKey" })
				{
					task.put(name, inst.getString(name));
				}
				task.put("nodeId", nodeId);
				task.put("nodeName", def.getJSONObject("nodes").getJSONObject(nodeId).getString("name"));
				task.put("userId", userId);
				tasks.put(task.getString("taskId"), task);
			}
		}
	}

	/** The nodes that follow a node, each with its executors. */
	private List<JSONObject> nextNodes(JSONObject def, String nodeId)
	{
		JSONObject nodes = def.getJSONObject("nodes");
		List<JSONObject> next = new ArrayList<JSONObject>();
		JSONArray ids = nodes.getJSONObject(nodeId).getJSONArray("next");
		for (int i = 0; ids != null && i < ids.size(); i++)
		{
			JSONObject node = nodes.getJSONObject(ids.getString(i));
			JSONObject detail = new JSONObject();
			detail.put("nodeId", ids.getString(i));
			detail.put("nodeName", node.getString("name"));
			detail.put("condition", node.getString("condition"));
			detail.put("multipleInstance", node.getBooleanValue("multipleInstance"));
			detail.put("taskExecutors", node.getJSONArray("executors"));
			next.add(detail);
		}
		return next;
	}

	private List<JSONObject> openTasks(JSONObject inst)
	{
		List<JSONObject> open = new ArrayList<JSONObject>();
		for (JSONObject task : tasks.values())
		{
			if (task.getString("actInstId").equals(inst.getString("actInstId")))
			{
				open.add(task);
			}
		}
		return open;
	}

	private JSONObject definition(JSONObject task)
	{
		return task == null ? null : stub.find("defs", "actDefId", task.getString("actDefId"));
	}

	private static JSONObject failed(String message)
	{
		JSONObject result = new JSONObject();
		result.put("result", "0");
		result.put("message", message);
		return result;
	}
}
