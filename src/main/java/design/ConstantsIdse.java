/*
 * Holds shared string codes for audit statuses, modelling modules and audit types, two preset
 * Audit instances, and a few mutable static settings that any code in the process can read and
 * reassign.
 */
package design;

import design.audit.domain.Audit;

import org.springframework.context.ApplicationContext;

public class ConstantsIdse {
	//元数据状态
	//草稿
	public static final String AUDIT_STATUS_DRAFT = "0";
	//待审核
	public static final String AUDIT_STATUS_AUDIT = "1";
	//审核通过
	public static final String AUDIT_STATUS_PASS = "2";
	//审核驳回
	public static final String AUDIT_STATUS_NOTPASS = "3";
	//判断是否是标准审核用户的标志
	public static final String AUDIT_ROLE_MARK = "standardAudit";
	
	//数据建模模块
	public static final String MODULE_METADATA = "metadata";//基础元数据模块
	public static final String MODULE_LDM = "ldm";//逻辑;
	public static final String MODULE_PDM = "pdm";//物理;
	public static final String MODULE_VDM = "vdm";//视图;
	
	public static final String SUCCESS = "success";
	public static final String FAIL = "fail";
	public static final String AUDIT_TYPE_METADATA = "3";//基础元数据审核
	public static final String AUDIT_TYPE_MODEL = "4";//数据建模模块审核
	public static final String AUDIT_TYPE_PHYSICS = "6";//数据物理模型审核
	public static final String AUDIT_TYPE_DATAVIEW = "7";//数据视图模型审核
	//手动创建临时审核元模型
	public static final Audit TMP_METADATA_AUDIT = new Audit("1", "00001");//临时基础元数据版本
	public static final Audit TMP_PDM_AUDIT = new Audit("2", "1", "00001");//临时数据物理模型版本

	/**
	 * Starts as null; because these static fields are not final, a reassignment by any caller is
	 * seen by every other reader.
	 */
	public static String currentVersion=null;
	public static String VERSION_WHOLE="00001";
	
	/**
	 * Stays null until some caller assigns it, so reading it before then yields null.
	 */
	public static ApplicationContext context;
	
	public static boolean HAS_PROJECT_MANAGER=false;
	
	public static String FIELD_DELETE_FLAG = "OPERATION_FLAG";
	public static String BASIC_METADATA_ID = "1001";
}// end class
