/*
 * Framework exception for an illegal transaction operation; its error code and message pass
 * unchanged to FrameworkException.
 */
package mda.exception;

import framework.common.exception.FrameworkException;

/**
 * 非法的事务操作
 */
public class IllegalTransactionException extends FrameworkException {

	private static final long serialVersionUID = 1L;

	public IllegalTransactionException(String errorCode, String message) {
		super(errorCode, message);
	}
}
