/*
 * Framework exception signalling that a transaction was rolled back; its error code and message
 * pass unchanged to FrameworkException.
 */
package mda.exception;

import framework.common.exception.FrameworkException;

/**
 * 事务已回滚
 */
public class MdaRollbackException extends FrameworkException {

	private static final long serialVersionUID = 1L;

	public MdaRollbackException(String errorCode, String message) {
		super(errorCode, message);
	}
}
