/*
 * Shows a caller wiring the HTTP clients with Spring and driving a short workflow through them
 * against the stub server, which must already be running. Config supplies RestTemplate and
 * BPMClient as beans and lets component scanning of the HTTP package supply the other clients;
 * Stubbed reuses the same Config for the tests. main reads a dictionary entry and a user, lists
 * the start candidates of the leave process, starts an instance with the review node given to u2,
 * then lists u2's open tasks.
 */
package com.zalvalia.dgov.example;

import com.zalvalia.dgov.common.HTTP.BPMClient;
import com.zalvalia.dgov.common.HTTP.DictClient;
import com.zalvalia.dgov.common.HTTP.IAMClient;
import com.zalvalia.dgov.common.general.Option;
import com.zalvalia.dgov.common.iam.IAMInfo;
import com.zalvalia.dgov.common.iam.IAMInfoUserAttribute;
import com.zalvalia.dgov.common.workflow.BPMInfoWithSimpleCandidateNode;
import com.zalvalia.dgov.common.workflow.Result;
import com.zalvalia.dgov.common.workflow.SimpleCandidateNodeInfo;
import com.zalvalia.dgov.common.workflow.TaskInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * A caller of the library: it wires the clients as the README says and calls a few client methods
 * against the stub server of stubs/ (started first, as the README says).
 */
public class Example
{
	@Configuration
	@ComponentScan("com.zalvalia.dgov.common.HTTP")
	public static class Config
	{
		@Bean
		public RestTemplate restTemplate()
		{
			return new RestTemplate();
		}

		@Bean
		public BPMClient bpmClient()
		{
			return new BPMClient();
		}
	}

	public static void main(String[] args)
	{
		// Try-with-resources closes the context, and so its singleton beans, when main ends or
		// throws.
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(Config.class))
		{
			System.out.println("Dictionary entry SEX_1 has parent " + ctx.getBean(DictClient.class).getById("SEX_1").getDcPcode());
			IAMInfo<IAMInfoUserAttribute> user = ctx.getBean(IAMClient.class).getIAMUserById("u1");
			System.out.println("User u1 is " + user.getDisplayName() + " of " + user.getAttributes().getCompanyName());

			BPMClient bpm = ctx.getBean(BPMClient.class);
			BPMInfoWithSimpleCandidateNode start = bpm.getNextNodeListWithConditionAsStart("u1", "leave", "");
			for (SimpleCandidateNodeInfo node : start.getCandidates())
			{
				System.out.println("To start " + start.getDefId() + ", node " + node.getName() + " may go to " + node.getCandidates().stream().map(Option::getVal).collect(Collectors.joining(", ")));
			}
			// Keyed by node id of the started definition, valued by the user who is to get that
			// node's task.
			Map<String, String> nextUsrs = new HashMap<String, String>();
			nextUsrs.put("review", "u2");
			// The current time makes a new business key on each run, so repeated runs against one
			// server do not reuse one.
			Result started = bpm.doStart("leave-" + System.currentTimeMillis(), start.getDefId(), "u1", null, nextUsrs);
			System.out.println("Started instance " + started.getMap().get("actInstId"));
			// Pages count from 1, so "1" and "10" ask for the first ten of u2's tasks.
			for (TaskInfo task : bpm.getCurTasksPageInfo("u2", "leave", "1", "10").getList())
			{
				System.out.println("u2 has task " + task.getTaskId() + " at " + task.getNodeName() + " of " + task.getBusinessKey());
			}
		}
	}
}
