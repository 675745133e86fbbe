/*
 * Holds one change record: the changed item's id and change kind, fixed at construction, plus
 * detail filled through setters, namely the old and new objects and, for a modification, the
 * property name with its old and new values as text.
 */
package design.modify;

/**
 * 变化记录: one change found by ChangeUtil.compareList. A MODITY change names the property and
 * its old and new values.
 */
public class ChangeVO {

    private String id;

    private CompareTypeEnum type;

    private String changeProperty;

    /**
     * The whole objects before and after the change, kept beside the property values as text.
     */
    private Object oldObj;

    private Object newObj;

    private String oldPropertyVal;

    private String newPropertyVal;

    /**
     * The only constructor, so every record has an id and a type; all detail fields start null and
     * stay null unless set.
     */
    public ChangeVO(String id, CompareTypeEnum type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CompareTypeEnum getType() {
        return type;
    }

    public void setType(CompareTypeEnum type) {
        this.type = type;
    }

    public String getChangeProperty() {
        return changeProperty;
    }

    public void setChangeProperty(String changeProperty) {
        this.changeProperty = changeProperty;
    }

    public Object getOldObj() {
        return oldObj;
    }

    public void setOldObj(Object oldObj) {
        this.oldObj = oldObj;
    }

    public Object getNewObj() {
        return newObj;
    }

    public void setNewObj(Object newObj) {
        this.newObj = newObj;
    }

    public String getOldPropertyVal() {
        return oldPropertyVal;
    }

    public void setOldPropertyVal(String oldPropertyVal) {
        this.oldPropertyVal = oldPropertyVal;
    }

    public String getNewPropertyVal() {
        return newPropertyVal;
    }

    public void setNewPropertyVal(String newPropertyVal) {
        this.newPropertyVal = newPropertyVal;
    }
}
