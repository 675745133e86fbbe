// Replaces a missing in-house framework class: the end point of a diagram line, <ep .../>.
package framework.basic.diagramvo;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class DendPoint {

	@XStreamAsAttribute
	private String x = "0";

	@XStreamAsAttribute
	private String y = "0";

	@XStreamAsAttribute
	private String lock = "false";

	@XStreamAsAttribute
	private String lockX = "#lockX";

	@XStreamAsAttribute
	private String lockY = "#lockY";

	@XStreamAsAttribute
	private String layout = "#layout";

	public void setLock(String lock) {
		this.lock = lock;
	}

	public void setLockX(String lockX) {
		this.lockX = lockX;
	}

	public void setLockY(String lockY) {
		this.lockY = lockY;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}
}
