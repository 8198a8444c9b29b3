package com.zalvalia.dgov.common.enums;

/**
 * Who executes a process node: the holders of a role, one user or a department.
 */
public enum TaskExecutorType
{
	role, user, org
}
