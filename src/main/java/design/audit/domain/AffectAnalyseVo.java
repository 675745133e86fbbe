/*
 * Plain holder pairing one modified entity name with a single String of affected entity names; its
 * fields are public, so the accessors are optional.
 */
package design.audit.domain;

public class AffectAnalyseVo {
    public String modifiedEntityName;
    public String affectEntityNames;

    public String getModifiedEntityName() {
        return modifiedEntityName;
    }

    public void setModifiedEntityName(String modifiedEntityName) {
        this.modifiedEntityName = modifiedEntityName;
    }

    public String getAffectEntityNames() {
        return affectEntityNames;
    }

    public void setAffectEntityNames(String affectEntityNames) {
        this.affectEntityNames = affectEntityNames;
    }
}
