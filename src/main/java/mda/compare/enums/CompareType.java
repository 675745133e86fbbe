package mda.compare.enums;

/**
 * 比较结果的key
 */
public enum CompareType{
    /**
     * NEW and DELETE results carry one object; MODIFY carries both.
     */
    NEW,//新增
    MODIFY,//修改
    DELETE//删除
}
