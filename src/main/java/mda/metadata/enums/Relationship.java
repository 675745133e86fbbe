package mda.metadata.enums;

/**
 * The Relationship of logic model and PDM.
 *
 * @Description: VDM与关联PDM实体的关联关系.
 */
public enum Relationship {
	
	/**
	 * 继承.
	 */
	INHERITENCE(0),
	/**
	 * 1对1.
	 */
	ONE_TO_ONE(1),
	/**
	 * 1对多.
	 */
	ONE_TO_MANY(2),
	/**
	 * 多对1.
	 */
	MANY_TO_ONE(3),
	/**
	 * 多对多.
	 */
	MANY_TO_MANY(4);
	
	/**
	 * Explicit index kept equal to ordinal; keep them in step when adding constants.
	 */
	private int index;
	
	Relationship(int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
}
