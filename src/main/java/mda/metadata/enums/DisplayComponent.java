package mda.metadata.enums;

/**
 * The display component of the attribute.
 * 
 * @Description: 数据显示控件.
 */
public enum DisplayComponent {

	/**
	 * 单行文本.
	 */
	textInput,

	/**
	 * 多行文本.
	 */
	textarea,

	/**
	 * 组合框.
	 */
	combobox,

	/**
	 * 复选框.
	 */
	checkbox,

	/**
	 * 单选框.
	 */
	radiobox,

	/**
	 * 弹出框.
	 */
	popupbox,

	/**
	 * 选择账号.
	 */
	selectAccount,

	/**
	 * 选择机构.
	 */
	selectOrganization;

	/**
	 * 按序号取显示控件.
	 * 
	 * @param index index
	 * @return index在数组范围内返回对应的index的dts，否则null
	 */
	public static DisplayComponent setDataTypeByIndex(int index) {
		// Index follows declaration order, so reordering constants changes the result for stored
		// indexes.
		DisplayComponent[] dts = DisplayComponent.values();
		// A negative index is not checked and throws.
		if (dts.length > index) {
			return dts[index];
		}
		return null;
	}
}
