/*
 * Holds the outcome of comparing one new object with one old one: the kind of change, both
 * objects, and the names of the properties that differ. The set of changed properties starts empty
 * unless the four-argument constructor supplies one. In that case the given set is stored as it
 * is.
 */
package mda.compare.domain;

import java.util.HashSet;
import java.util.Set;

import mda.compare.enums.CompareType;

/**
 * 比较结果
 */
public class CompareResult<T> {
    /**
     * 新的值
     */
    private T newObj;
    /**
     * 旧的值
     */
    private T oldObj;
    /**
     * 修改的字段集合
     */
    private Set<String> modifyProperties = new HashSet<>();
    /**
     * 操作方式
     */
    private CompareType compareType;

    public CompareResult(T newObj, T oldObj, CompareType compareType) {
        this.newObj = newObj;
        this.oldObj = oldObj;
        this.compareType = compareType;
    }

    public CompareResult(T newObj, T oldObj, CompareType compareType, Set<String> modifyProperties) {
        this.newObj = newObj;
        this.oldObj = oldObj;
        this.compareType = compareType;
        // The set is stored by reference, so later changes the caller makes to it also appear in
        // this result.
        this.modifyProperties = modifyProperties;
    }

    /**
     * 修改的字段集合
     * @return
     */
    public Set<String> getModifyProperties() {
        // Returns the stored set itself, so a caller that adds to it changes this result as well.
        return modifyProperties;
    }

    public void setModifyProperties(Set<String> modifyProperties) {
        this.modifyProperties = modifyProperties;
    }

    /**
     * 操作方式
     * @return
     */
    public CompareType getCompareType() {
        return compareType;
    }

    public void setCompareType(CompareType compareType) {
        this.compareType = compareType;
    }

    /**
     * 获取新对象，如果是删除操作，则返回null
     * @return
     */
    public T getNewObj() {
        return newObj;
    }

    /**
     * 获取旧对象，如果是新增操作，则返回空
     * @return
     */
    public T getOldObj() {
        return oldObj;
    }

}
