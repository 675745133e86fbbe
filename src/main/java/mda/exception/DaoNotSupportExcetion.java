/*
 * Framework exception for an operation that the data access method cannot perform; its error code
 * and message pass unchanged to FrameworkException.
 */
package mda.exception;

import framework.common.exception.FrameworkException;

/**
 * 数据访问方式不支持该操作
 */
public class DaoNotSupportExcetion extends FrameworkException {

	private static final long serialVersionUID = 1L;

	public DaoNotSupportExcetion(String errorCode, String message) {
		super(errorCode, message);
	}
}
