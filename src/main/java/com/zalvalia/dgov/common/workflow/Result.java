package com.zalvalia.dgov.common.workflow;

import java.util.Map;

/**
 * The BPM engine's answer: its result code, a message and the answer's data as a map.
 */
public class Result extends TypeResult<Map<String, Object>>
{
	public static final String RESULT_SUCCESS = "1";
}
