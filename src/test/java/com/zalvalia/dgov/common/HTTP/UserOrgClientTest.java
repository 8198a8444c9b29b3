/*
 * Checks UserOrgClient's role-holder lookups against the stub server that Stubbed starts once and
 * shares through a static field. The expected ids and names come from the stub's data, so changing
 * that data changes these results.
 */
package com.zalvalia.dgov.common.HTTP;

import static org.junit.Assert.assertEquals;

import com.zalvalia.dgov.common.commonservice.CommonServiceUserOrg;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class UserOrgClientTest
{
	/**
	 * Resolved when the class loads, so the server and context exist before the first test runs;
	 * if the server cannot start, the whole class fails to initialise.
	 */
	private static final UserOrgClient userOrgClt = Stubbed.bean(UserOrgClient.class);

	@Test
	public void roleHoldersOfUnit()
	{
		List<CommonServiceUserOrg> users = userOrgClt.getUserByOrg("approver", "d1");
		assertEquals(1, users.size());
		assertEquals("u2", users.get(0).getUserId());
		assertEquals("Bob", users.get(0).getUserName());
	}

	@Test
	public void roleHoldersOfCompanyAndBelow()
	{
		// The lists are compared element by element, so the lookup must return u2 before u3.
		assertEquals(Arrays.asList("u2", "u3"), userOrgClt.getUserByComp("approver", "c1").stream().map(CommonServiceUserOrg::getUserId).collect(Collectors.toList()));
	}
}
