// Replaces a missing in-house framework class: an entry of the data-access operation log (table PUB_LOGGER).
package framework.basic.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "PUB_LOGGER")
public class Logger implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
	@GeneratedValue(generator = "system-uuid")
	private String id;

	private String operatorName;

	private String operatorMethod;

	private String operatorType;

	// "true" or "false"
	private String operatorResult;

	@Temporal(TemporalType.TIMESTAMP)
	private Date operatorTime;

	// elapsed milliseconds
	private String finishTime;

	private String vdmId;

	private String vdmName;

	private String dataSourceUrl;

	@Lob
	private String content;

	private String logType;

	public String getId() {
		return id;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setOperatorMethod(String operatorMethod) {
		this.operatorMethod = operatorMethod;
	}

	public void setOperatorType(String operatorType) {
		this.operatorType = operatorType;
	}

	public void setOperatorResult(String operatorResult) {
		this.operatorResult = operatorResult;
	}

	public void setOperatorTime(Date operatorTime) {
		this.operatorTime = operatorTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public void setVdmId(String vdmId) {
		this.vdmId = vdmId;
	}

	public void setVdmName(String vdmName) {
		this.vdmName = vdmName;
	}

	public void setDataSourceUrl(String dataSourceUrl) {
		this.dataSourceUrl = dataSourceUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}
}
