// Replaces a missing in-house framework class: the framework's checked exception, with an error code.
package framework.common.exception;

public class FrameworkException extends Exception {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	public FrameworkException(String message) {
		super(message);
	}

	public FrameworkException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
