/*
 * Plain serializable value object holding a name, an id and attId. It stands alone rather than
 * extending BaseComponentVO, but repeats that class's id-based equals and hashCode and its set of
 * static arrays, of which only convertVO4UpdateNoCopy is non-empty.
 */
package mda.designer.vo;

import java.io.Serializable;

/**
 * 表单设计器
 *
 */
public class FormDesignerVO implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String[] convertVOMapping4List = {};

    public static final String[] convertVOMapping4Edit = {};

    /**
     * Holds the field name id, as the same-named array in BaseComponentVO does.
     */
    public static final String[] convertVO4UpdateNoCopy = {
            "id"
    };

    public static final String[] convertPOMapping1 = {};

    public static final String[] convertVO4Search = {};

    public static final String[] convertVO4SearchNotCopy = {};
    /**
     * 页面名称
     */
    private String name;

    private String id;

    private String attId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getAttId() {
        return attId;
    }

    public void setAttId(String attId) {
        this.attId = attId;
    }

    /**
     * Equal only by id; hashCode follows the id, so hashed collections treat equal VOs as one.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;

        // Because this is a separate hierarchy, a BaseComponentVO with the same id never equals a
        // FormDesignerVO.
        if (obj instanceof FormDesignerVO) {
            // equals if identifications are equal
            FormDesignerVO target = (FormDesignerVO) obj;
            // Returns false when the argument's id is null.
            if (target.getId() != null && target.getId().equals(this.getId())) {
                isEquals = true;
            }
        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        // Once id is set, the hash becomes id.hashCode(), so an instance added to a hash set
        // before its id is set will not be found there afterwards.
        return id == null ? super.hashCode() : id.hashCode();
    }
}
