package com.zalvalia.dgov.common.workflow;

/**
 * One page of the BPM engine's answer: the same thing as the common service's page.
 */
public class PageBean<T> extends com.zalvalia.dgov.common.commonservice.PageBean<T>
{
}
