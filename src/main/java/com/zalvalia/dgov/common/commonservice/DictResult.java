package com.zalvalia.dgov.common.commonservice;

import com.zalvalia.dgov.common.iam.IAMResult;

/**
 * The dictionary service's answer: the same shape as the identity service's.
 */
public class DictResult extends IAMResult
{
}
