package com.zalvalia.dgov.common.iam;

/**
 * A department's attributes; the library reads none of them.
 */
public class IAMInfoDeptAttribute
{
}
