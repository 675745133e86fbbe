/*
 * JPA entity mapped to dmx_qcstrategy that records, for one metadata item, which quality checks
 * apply: not-null, length, format, range, code, uniqueness and foreign key. Each check is a boxed
 * Boolean, so a stored row may leave a check unset. A strategy is either loaded from the table or
 * built in memory by createByMetadata, which copies the package name and switches every check on.
 * The service uses that factory to fill in metadata items that have no stored row.
 */
package design.driver.qc.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.Table;

import mda.metadata.entites.Metadata;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "dmx_qcstrategy")
@NamedQueries({})
public class QcStrategy implements Serializable{

    private static final long serialVersionUID = -3841908597534202905L;
   
    @Id
    @GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
    @GeneratedValue(generator = "system-uuid", strategy = GenerationType.IDENTITY)
    private String id;
    // Joined through the metadata column. The DAO's name lookup filters on this association's
    // enDisplayName.
    @ManyToOne
    @JoinColumn(name = "metadata")
    private Metadata metadata;
    // Copied from the metadata by createByMetadata and matched directly by the package-name query,
    // so a row is found only when this value equals the package asked for.
    private String packageName;
    // Boxed Booleans: null means the check was never set, which is not the same as false.
    private Boolean checkNotNull;
    private Boolean checkLength;
    private Boolean checkFormat;
    private Boolean checkRange;
    private Boolean checkCode;
    private Boolean checkUnique;
    private Boolean checkForeignKey;
    
    
    public QcStrategy(){
    	
    }
    
    // Builds an instance with only its id set and every other field left null.
    public QcStrategy(String id){
    	this.id = id;
    }

    // Turns on all seven checks. The metadata must be non-null because its package name is read
    // here. The result has no id, so a caller that needs one must assign it, as the service does
    // with a "new:" prefix.
    public static QcStrategy createByMetadata(final Metadata metadata){
    	QcStrategy strategy = new QcStrategy();
    	strategy.setMetadata(metadata);
    	strategy.setPackageName(metadata.getPackageName());
    	strategy.setCheckNotNull(true);
    	strategy.setCheckCode(true);
    	strategy.setCheckForeignKey(true);
    	strategy.setCheckFormat(true);
    	strategy.setCheckLength(true);
    	strategy.setCheckRange(true);
    	strategy.setCheckUnique(true);
    	return strategy;
    }
    
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public Boolean getCheckNotNull() {
		return checkNotNull;
	}

	public void setCheckNotNull(Boolean checkNotNull) {
		this.checkNotNull = checkNotNull;
	}

	public Boolean getCheckLength() {
		return checkLength;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}


	public void setCheckLength(Boolean checkLength) {
		this.checkLength = checkLength;
	}

	public Boolean getCheckFormat() {
		return checkFormat;
	}

	public void setCheckFormat(Boolean checkFormat) {
		this.checkFormat = checkFormat;
	}

	public Boolean getCheckRange() {
		return checkRange;
	}

	public void setCheckRange(Boolean checkRange) {
		this.checkRange = checkRange;
	}

	public Boolean getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(Boolean checkCode) {
		this.checkCode = checkCode;
	}

	public Boolean getCheckUnique() {
		return checkUnique;
	}

	public void setCheckUnique(Boolean checkUnique) {
		this.checkUnique = checkUnique;
	}

	public Boolean getCheckForeignKey() {
		return checkForeignKey;
	}

	public void setCheckForeignKey(Boolean checkForeignKey) {
		this.checkForeignKey = checkForeignKey;
	}
}
