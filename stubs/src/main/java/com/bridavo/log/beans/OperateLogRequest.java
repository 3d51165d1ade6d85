// Stand-in for the maker's log library (com.bridavo.log), written from this project's callers.
package com.bridavo.log.beans;

/**
 * An operation log entry sent to the log center.
 */
public class OperateLogRequest {
}
