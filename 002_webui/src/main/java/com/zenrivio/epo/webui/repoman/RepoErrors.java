/*
 * Defines the integer result codes used by the repository lock and by repoman web actions, grouped
 * as lock results, web action errors, replicate-now, mirror-now and agent package failures.
 * Success is 0. Every other constant is a hex literal with the high bit set, so it is a negative
 * int and callers can tell failure from success by comparing with 0.
 */
package com.zenrivio.epo.webui.repoman;

/**
 * The RepoErrors class is a centralized location where all repoman error codes are stored and defined.
 */
public class RepoErrors
{
	/* Results of repository lock requests */
	public static final int REPOMAN_LOCKRESULT_SUCCESS                          = 0x00000000;
	/**
	 * LockRepository also returns this code from its default case when the stored lock state
	 * matches no known value.
	 */
	public static final int REPOMAN_ERROR_LOCKED_FOR_MIRROR                     = 0xfffff447;
	/**
	 * Returned when another operation tries to lock during replication, and when a new replication
	 * site list overlaps sites already being replicated.
	 */
	public static final int REPOMAN_ERROR_LOCKED_FOR_REPLICATION                = 0xfffff446;
	public static final int REPOMAN_ERROR_LOCKED_FOR_PACKAGECHECKIN             = 0xfffff445;
	public static final int REPOMAN_ERROR_LOCKED_FOR_REMOVEPACKAGE              = 0xfffff444;
	public static final int REPOMAN_ERROR_LOCKED_FOR_COPYPACKAGE                = 0xfffff443;
	
	/* Repoman errors */
	public static final int REPOMAN_GENERIC_SUCCESS                                          = 0;
	public static final int REPOMAN_ERROR_WEBACTION_UNKNOWN_PARAMETER                        = 0xfffff3e4;
	public static final int REPOMAN_ERROR_WEBACTION_MISSING_REQUIRED_PARAMETER               = 0xfffff3e3;
	/**
	 * Starting value of RepositoryManager's two public debug last-result fields.
	 */
	public static final int REPOMAN_TASKNOTRUN						                         = 0xfffff254;
	
	public static final int REPOMAN_REPLICATENOW_UNKNOWN_PROBLEM							= 0xfffff37f;
	public static final int REPOMAN_REPLICATENOW_TASK_NOT_IN_DB								= 0xfffff37e;
	public static final int REPOMAN_REPLICATENOW_CANT_CONNECT_DB							= 0xfffff37d;
	public static final int REPOMAN_REPLICATENOW_FAIL_STORE_TASK_SETTINGS_IN_DB				= 0xfffff37c;
	public static final int REPOMAN_REPLICATENOW_SCHEDULE_IMMEDIATE_FAILED					= 0xfffff37b;
	
	public static final int REPOMAN_MIRRORNOW_UNKNOWN_PROBLEM								= 0xfffff31b;
	public static final int REPOMAN_MIRRORNOW_TASK_NOT_IN_DB								= 0xfffff31a;
	public static final int REPOMAN_MIRRORNOW_CANT_CONNECT_DB								= 0xfffff319;
	public static final int REPOMAN_MIRRORNOW_FAIL_STORE_TASK_SETTINGS_IN_DB				= 0xfffff318;
	public static final int REPOMAN_MIRRORNOW_SCHEDULE_IMMEDIATE_FAILED						= 0xfffff317;

	public static final int REPOMAN_AGENTPACKAGE_GENERIC_ERROR							    = 0xfffff2b7;
}
