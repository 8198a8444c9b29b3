/*
 * Checks DictClient lookups of dictionary entries by code, by parent code and across all pages,
 * its per-parent cache, and what unknown codes give back.
 */
package com.zalvalia.dgov.common.HTTP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.zalvalia.dgov.common.commonservice.Dict;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class DictClientTest
{
	private static final DictClient dicClt = Stubbed.bean(DictClient.class);

	@Test
	public void entryById()
	{
		Dict dict = dicClt.getById("LEAVE_TYPE_2");
		assertEquals("LEAVE_TYPE_2", dict.getDcCode());
		assertEquals("LEAVE_TYPE", dict.getDcPcode());
	}

	@Test
	public void entriesByParentAreCached()
	{
		List<Dict> sexes = dicClt.getByParentId("SEX");
		assertEquals(Arrays.asList("SEX_1", "SEX_2"), codes(sexes));
		// assertSame shows the second call returns the very list cached by the first.
		assertSame(sexes, dicClt.getByParentId("SEX"));
	}

	@Test
	public void allEntriesByParent()
	{
		assertEquals(Arrays.asList("LEAVE_TYPE_1", "LEAVE_TYPE_2", "LEAVE_TYPE_3"), codes(dicClt.getByParentIdAll("LEAVE_TYPE")));
	}

	@Test
	public void clearCacheAsksAgain()
	{
		dicClt.getByParentId("SEX");
		// Points the client at a setting that does not exist so any real request fails; finally
		// restores DEPEND_DIC_API for later tests.
		dicClt.setApiConfigVariable("NO_SUCH_SETTING");
		try
		{
			// Still answered, so it came from the cache.
			assertEquals(2, dicClt.getByParentId("SEX").size());
			dicClt.clearCache();
			// After clearCache the request really goes out and fails.
			assertThrows(RuntimeException.class, () -> dicClt.getByParentId("SEX"));
		} finally
		{
			dicClt.setApiConfigVariable("DEPEND_DIC_API");
		}
	}

	@Test
	public void unknownCodes()
	{
		// An unknown code yields an entry with null fields, but an unknown parent yields null
		// itself.
		assertNull(dicClt.getById("SEX_9").getDcCode());
		assertNull(dicClt.getById("NOPE_1").getDcCode());
		assertNull(dicClt.getByParentId("NOPE"));
	}

	private static List<String> codes(List<Dict> dicts)
	{
		return dicts.stream().map(Dict::getDcCode).collect(Collectors.toList());
	}
}
