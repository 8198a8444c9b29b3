/*
 * Exercises BPMClient against the engine reached through Stubbed.bean, whose data the tests rely
 * on: a leave:1 definition whose start leads to review and then sign, users u1 to u5, and notice
 * and trip types for edge cases. The helpers start a leave instance, find a user's task in it and
 * read its approval opinions, so most tests chain start, taskOf and a query. Instances from
 * earlier tests stay open for the same users, which is why every lookup filters by instance id
 * instead of taking the first task listed.
 */
package com.zalvalia.dgov.common.HTTP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.zalvalia.dgov.common.general.Option;
import com.zalvalia.dgov.common.workflow.BPMInfoWithSimpleCandidateNode;
import com.zalvalia.dgov.common.workflow.BPMNodeDetail;
import com.zalvalia.dgov.common.workflow.DetailQueryResult;
import com.zalvalia.dgov.common.workflow.ProcessCMD;
import com.zalvalia.dgov.common.workflow.Result;
import com.zalvalia.dgov.common.workflow.SimpleCandidateNodeInfo;
import com.zalvalia.dgov.common.workflow.TaskDetailQueryResult;
import com.zalvalia.dgov.common.workflow.TaskInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

public class BPMClientTest
{
	/**
	 * One client for every test, so tasks opened by one test can still be listed in the next.
	 */
	private static final BPMClient bpm = Stubbed.bean(BPMClient.class);

	/**
	 * Next users for a completion that names nobody for the following node.
	 */
	private static final Map<String, String> NONE = Collections.emptyMap();

	/**
	 * Builds a mutable single-entry map from node id to comma-separated user ids; mutable so
	 * nextUsersAndVotes can add further nodes.
	 */
	private static Map<String, String> next(String node, String users)
	{
		Map<String, String> next = new HashMap<String, String>();
		next.put(node, users);
		return next;
	}

	/** Starts a leave process for u1 whose review goes to the given users; the instance id. */
	private static String start(Map<String, Object> desc, String reviewers)
	{
		// System.nanoTime gives each instance its own business key, which instanceDetail checks by
		// its leave- prefix.
		Result result = bpm.doStart("leave-" + System.nanoTime(), "leave:1", "u1", desc, next("review", reviewers));
		// Checks the result code before reading the map, so a failed start fails here rather than
		// on the cast below.
		assertEquals(Result.RESULT_SUCCESS, result.getResult());
		// The map holds untyped values, hence the cast.
		return (String) result.getMap().get("actInstId");
	}

	/** The id of the user's open task in the instance. */
	private static String taskOf(String user, String instId)
	{
		// Page 1 with size 1000 lists every task of the user; get throws NoSuchElementException
		// when the user has no task in that instance.
		return bpm.getCurTasksPageInfo(user, "leave", "1", "1000").getList().stream().filter(t -> t.getActInstId().equals(instId)).findFirst().get().getTaskId();
	}

	private static List<String> opinions(String instId, String field)
	{
		// The opinions value is untyped, so it is round-tripped through fastjson into a list of
		// maps; each chosen field becomes a string, so numbers compare as text such as 1.
		return JSON.parseArray(JSON.toJSONString(bpm.getApprovalList("u1", instId).getMap().get("opinions"))).stream().map(o -> ((Map<?, ?>) o).get(field).toString()).collect(Collectors.toList());
	}

	/**
	 * The keys of a node's options, in the order the client lists them.
	 */
	private static List<String> keys(SimpleCandidateNodeInfo node)
	{
		return node.getCandidates().stream().map(Option::getKey).collect(Collectors.toList());
	}

	@Test
	public void definitionsOfType()
	{
		// leave:1 is the first definition listed for type leave.
		assertEquals("leave:1", bpm.getBpmDefList("u1", "leave").get(0).getActDefId());
	}

	@Test
	public void pendingTasksOfUser()
	{
		// An extra instance first, so u4 has at least two tasks for the paging check below.
		start(null, "u4");
		String instId = start(null, "u4");
		List<TaskInfo> all = bpm.getCurTasksPageInfo("u4", "leave", "1", "1000").getList();
		TaskInfo task = all.stream().filter(t -> t.getActInstId().equals(instId)).findFirst().get();
		assertEquals("review", task.getNodeId());
		// Page 2 with size 1 must give the second task of the full list, so pages count from 1 and
		// the size caps each page.
		assertEquals(all.get(1).getTaskId(), bpm.getCurTasksPageInfo("u4", "leave", "2", "1").getList().get(0).getTaskId());
		// A type with no open tasks for u4 gives an empty list, not an error.
		assertTrue(bpm.getCurTasksPageInfo("u4", "notice", "1", "1000").getList().isEmpty());
	}

	@Test
	public void approvalList()
	{
		String instId = start(null, "u2");
		// u2 approves the review with comment fine and names nobody next.
		bpm.doComplete(taskOf("u2", instId), "u2", null, true, "fine", false, NONE, null);
		// One opinion per completed task: u2's vote, with its comment stored as voteContent.
		assertEquals(Arrays.asList("u2"), opinions(instId, "userId"));
		assertEquals(Arrays.asList("fine"), opinions(instId, "voteContent"));
	}

	@Test
	public void taskDetail()
	{
		String instId = start(null, "u2");
		TaskDetailQueryResult detail = bpm.getTaskDetailResult(taskOf("u2", instId), "u2");
		assertEquals("review", detail.getNodeId());
		// The detail reports u2, the user the review was sent to.
		assertEquals("u2", detail.getUserId());
		assertEquals(instId, detail.getActInstId());
	}

	@Test
	public void nextNodesFromStartAndFromTask()
	{
		// A definition id with an empty task id asks from the start; below, an empty definition id
		// with a task id asks from that task.
		List<BPMNodeDetail> fromStart = bpm.getNextNodeList("u1", "leave:1", "");
		assertEquals(Arrays.asList("review", "sign"), fromStart.stream().map(BPMNodeDetail::getNodeId).collect(Collectors.toList()));
		List<BPMNodeDetail> fromTask = bpm.getNextNodeList("u2", "", taskOf("u2", start(null, "u2")));
		// From review only sign follows, so exactly one node comes back.
		assertEquals("sign", fromTask.get(0).getNodeId());
		assertEquals(1, fromTask.size());
	}

	@Test
	public void startGivesChosenUserTheFirstTask()
	{
		ProcessCMD cmd = new ProcessCMD();
		cmd.setBusinessKey("leave-cmd");
		cmd.setProcDefId("leave:1");
		cmd.setNextNodeUsrs(next("review", "u5"));
		// The command form starts as u1 and sends review to the user named in nextNodeUsrs.
		String instId = (String) bpm.doStart("u1", cmd).getMap().get("actInstId");
		// The business key set on the command reaches the task u5 received.
		assertEquals("leave-cmd", bpm.getTaskDetailResult(taskOf("u5", instId), "u5").getBusinessKey());
	}

	@Test
	public void completePassesTaskOn()
	{
		String instId = start(null, "u2");
		ProcessCMD cmd = new ProcessCMD();
		cmd.setTaskId(taskOf("u2", instId));
		cmd.setApproval(true);
		cmd.setMultiInstance(false);
		cmd.setNextNodeUsrs(next("sign", "u5"));
		bpm.doComplete("u2", cmd);
		// With sign mapped to u5, the instance is left with exactly one open task, at sign.
		List<TaskInfo> tasks = bpm.queryDetail("u1", instId).getMap().getTasks();
		assertEquals(1, tasks.size());
		assertEquals("sign", tasks.get(0).getNodeId());
		assertEquals("sign", bpm.getTaskDetailResult(taskOf("u5", instId), "u5").getNodeId());
	}

	@Test
	public void deleteEndsInstance()
	{
		String instId = start(null, "u2");
		assertEquals(Result.RESULT_SUCCESS, bpm.doDelete(instId, "u1").getResult());
		// The deleted instance can still be queried; it just has no open tasks.
		assertTrue(bpm.queryDetail("u1", instId).getMap().getTasks().isEmpty());
	}

	@Test
	public void instanceDetail()
	{
		String instId = start(null, "u2");
		DetailQueryResult detail = bpm.queryDetail("u1", instId).getMap();
		assertEquals("leave:1", detail.getActDefId());
		// start built the key from the leave- prefix and System.nanoTime.
		assertTrue(detail.getBusinessKey().startsWith("leave-"));
		assertEquals("review", detail.getTasks().get(0).getNodeId());
	}

	@Test
	public void nodeConditionsOfTask()
	{
		String taskId = taskOf("u2", start(null, "u2"));
		// The review task's next node sign carries the condition days > 3, keyed by node id.
		assertEquals(Collections.singletonMap("sign", "days > 3"), bpm.getTaskUserAndNodeConditionWithOrg("u2", taskId).getConditions());
	}

	@Test
	public void candidatesToStart()
	{
		// Start mode for type leave: the client picks definition leave:1, and the empty last
		// argument names no node for a company-wide role lookup.
		BPMInfoWithSimpleCandidateNode info = bpm.getNextNodeListWithConditionAsStart("u1", "leave", "");
		assertEquals("leave:1", info.getDefId());
		List<SimpleCandidateNodeInfo> nodes = info.getCandidates();
		// Review offers users, each keyed as type^id^name.
		assertEquals(Arrays.asList("user^u2^Bob", "user^u4^Dan"), keys(nodes.get(0)));
		// Sign offers departments: empty keys, with the department names as shown text.
		assertEquals(Arrays.asList("", ""), keys(nodes.get(1)));
		assertEquals(Arrays.asList("Finance Division", "Legal Division"), nodes.get(1).getCandidates().stream().map(Option::getVal).collect(Collectors.toList()));
		// Sign is a multi-instance node, so several departments may be chosen.
		assertTrue(nodes.get(1).getMultipleInstance());
	}

	@Test
	public void variablesOfTask()
	{
		// Variables given at start come back as the task's variables; days stays the string 5.
		String taskId = taskOf("u2", start(Collections.<String, Object> singletonMap("days", "5"), "u2"));
		assertEquals("5", bpm.getVariable(taskId).get("days"));
	}

	@Test
	public void nextUsersAndVotes()
	{
		// Review gets u2 and u4, while sign, archive and start get null, a blank and the text
		// NULL; the start leaves exactly two open tasks.
		Map<String, String> nextUsrs = next("review", "u2,u4");
		nextUsrs.put("sign", null);
		nextUsrs.put("archive", " ");
		nextUsrs.put("start", "NULL");
		String instId = (String) bpm.doStart("leave-votes", "leave:1", "u1", null, nextUsrs).getMap().get("actInstId");
		assertEquals(2, bpm.queryDetail("u1", instId).getMap().getTasks().size());
		// u2 approves and names u4 and u5 for sign, with an empty back value.
		bpm.doComplete(taskOf("u2", instId), "u2", null, true, "yes", false, next("sign", "u4,u5"), "");
		// taskOf first finds u4's review task, then, once that is done, the sign task u2 named u4
		// for; only the second vote sets the multi-instance flag.
		bpm.doComplete(taskOf("u4", instId), "u4", null, false, "no", false, NONE, null);
		bpm.doComplete(taskOf("u4", instId), "u4", null, false, "no", true, NONE, null);
		// u5 rejects with back set to 1.
		bpm.doComplete(taskOf("u5", instId), "u5", null, false, "back", false, NONE, "1");
		// Opinions come back in the order the votes were cast.
		assertEquals(Arrays.asList("review", "review", "sign", "sign"), opinions(instId, "nodeId"));
		assertEquals(Arrays.asList("1", "3", "2", "3"), opinions(instId, "voteAgree"));
		assertEquals(Arrays.asList("0", "2", "0", "1"), opinions(instId, "back"));
		// After the last vote no task remains open.
		assertTrue(bpm.queryDetail("u1", instId).getMap().getTasks().isEmpty());
	}

	@Test
	public void candidateRules()
	{
		// nodeCompLevel naming the node takes role holders from the whole company.
		List<SimpleCandidateNodeInfo> nodes = bpm.getNextNodeListWithConditionAsStart("u1", "leave", "review").getCandidates();
		// With review named, Carol appears beside Bob and Dan.
		assertEquals(Arrays.asList("user^u2^Bob", "user^u3^Carol", "user^u4^Dan"), keys(nodes.get(0)));

		// The task's variables keep only the departments of the user's company and fill their key from the advised role.
		Map<String, Object> desc = new HashMap<String, Object>();
		desc.put("sign_use_comp_level_filter_for_org", "true");
		desc.put("sign_role_advice", "clerk");
		String taskId = taskOf("u2", start(desc, "u2"));
		// Task mode builds candidates from the task's variables and echoes the task id back.
		BPMInfoWithSimpleCandidateNode info = bpm.getNextNodeListWithConditionAsTask("u1", taskId, "");
		assertEquals(taskId, info.getTaskId());
		assertEquals(Arrays.asList("user^u4^Dan"), keys(info.getCandidates().get(0)));
		assertEquals("Finance Division", info.getCandidates().get(0).getCandidates().get(0).getVal());

		// A node without executors is skipped, and the nodes after it stay.
		nodes = bpm.getNextNodeListWithConditionAsStart("u1", "notice", "").getCandidates();
		// notice's first node has no executors and is left out; check remains.
		assertEquals(Arrays.asList("check"), nodes.stream().map(SimpleCandidateNodeInfo::getId).collect(Collectors.toList()));
	}

	@Test
	public void failedAnswersThrow()
	{
		// An unknown user, definition or type gives a failed engine answer, which each call turns
		// into a RuntimeException.
		assertThrows(RuntimeException.class, () -> bpm.getBpmDefList("nobody", "leave"));
		assertThrows(RuntimeException.class, () -> bpm.getCurTasksPageInfo("nobody", "leave", "1", "10"));
		assertThrows(RuntimeException.class, () -> bpm.getNextNodeList("u1", "none:1", ""));
		assertThrows(RuntimeException.class, () -> bpm.getNextNodeListWithConditionAsStart("u1", "trip", ""));
	}
}
