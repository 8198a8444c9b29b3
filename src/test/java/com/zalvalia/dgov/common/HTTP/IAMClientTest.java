/*
 * Checks IAMClient reads of users, companies and departments, how a user's company is filled in
 * from a second lookup, the client's cache, and what unknown ids give back.
 */
package com.zalvalia.dgov.common.HTTP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zalvalia.dgov.common.iam.IAMInfo;
import com.zalvalia.dgov.common.iam.IAMInfoDeptAttribute;
import com.zalvalia.dgov.common.iam.IAMInfoUserAttribute;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class IAMClientTest
{
	private static final IAMClient iamClt = Stubbed.bean(IAMClient.class);

	@Test
	public void userWithCompany()
	{
		IAMInfo<IAMInfoUserAttribute> user = iamClt.getIAMUserById("u3");
		assertEquals("Carol", user.getDisplayName());
		assertEquals("d3", user.getParent().getUuid());
		// The company comes from the second lookup: here c1, City Bureau.
		assertEquals("c1", user.getAttributes().getCompanyId());
		assertEquals("City Bureau", user.getAttributes().getCompanyName());
	}

	@Test
	public void companyOfAccount()
	{
		// Takes an account, erin here, and gives that account's company.
		assertEquals("Province Bureau", iamClt.getIAMCompanyInfo("erin").getDisplayName());
	}

	@Test
	public void department()
	{
		IAMInfo<IAMInfoDeptAttribute> dept = iamClt.getIAMDeptInfo("d3");
		assertEquals("Audit Section", dept.getDisplayName());
		assertEquals("d2", dept.getParent().getUuid());
	}

	@Test
	public void departmentsInCompany()
	{
		// false leaves out d3, which sits under d2; true includes it.
		assertEquals(Arrays.asList("d1", "d2"), uuids(iamClt.getDeptInfoInComp("c1", false)));
		assertEquals(Arrays.asList("d1", "d2", "d3"), uuids(iamClt.getDeptInfoInComp("c1", true)));
		// An empty company id gives an empty list, not an error.
		assertTrue(iamClt.getDeptInfoInComp("", true).isEmpty());
	}

	@Test
	public void clearCacheAsksAgain()
	{
		iamClt.getIAMUserById("u2");
		// A setting that does not exist makes any real request fail; finally restores
		// DEPEND_IAM_API for later tests.
		iamClt.setApiConfigVariable("NO_SUCH_SETTING");
		try
		{
			// Still answered, so it came from the cache.
			assertEquals("Bob", iamClt.getIAMUserById("u2").getDisplayName());
			iamClt.clearCache();
			assertThrows(RuntimeException.class, () -> iamClt.getIAMUserById("u2"));
		} finally
		{
			iamClt.setApiConfigVariable("DEPEND_IAM_API");
		}
	}

	@Test
	public void unknownIds()
	{
		// An unknown user gives null, but unknown companies and departments give an object with
		// null fields.
		assertNull(iamClt.getIAMUserById("nobody"));
		assertNull(iamClt.getIAMCompanyInfo("nobody").getUuid());
		assertNull(iamClt.getIAMDeptInfo("nowhere").getUuid());
	}

	private static List<String> uuids(List<IAMInfo<IAMInfoDeptAttribute>> depts)
	{
		return depts.stream().map(IAMInfo::getUuid).collect(Collectors.toList());
	}
}
