/*
 * FrameworkException subtype built from an error code and message, a message alone, or a cause.
 */
package mda.metadata;

import framework.common.exception.FrameworkException;

/**
 * 公共异常处理类
 * 
 */
public class MdaException extends FrameworkException {

    private static final long serialVersionUID = -4230401402923290327L;

    public MdaException(String errorCode, String message) {
        super(errorCode, message);
    }

    public MdaException(String msg) {
        super(msg);
    }

    public MdaException(Throwable t) {
        // Only the message of t is passed on, under code framework-000, not t itself; a null t
        // throws NullPointerException here.
        super("framework-000", t.getMessage());
    }
}
