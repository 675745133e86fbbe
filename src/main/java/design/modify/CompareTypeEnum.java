package design.modify;

/**
 * 比较类别
 *
 */
public enum CompareTypeEnum {

    /**
     * 新增
     */
    NEW,

    /**
     * 修改
     */
    MODITY,

    /**
     * 删除
     */
    DEL

}
