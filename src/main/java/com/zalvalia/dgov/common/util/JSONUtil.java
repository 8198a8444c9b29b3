/*
 * Turns JSON text into a typed object with one shared Jackson mapper; the TypeReference keeps
 * generic types such as lists.
 */
package com.zalvalia.dgov.common.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JSONUtil
{
	// Unknown fields are ignored, as in UserOrgClient.parseJSON.
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static <T> T getObject(String json, TypeReference<T> type)
	{
		try
		{
			return MAPPER.readValue(json, type);
		} catch (IOException e)
		{
			// Malformed text surfaces unchecked, wrapping the IOException.
			throw new RuntimeException(e);
		}
	}
}
