/*
 * Serves generic maintenance screens and JSON endpoints for any metadata-described entity named by
 * the entityName request parameter. View endpoints convert that name with dbWordToJavaWord and
 * wrap it as "@" + name + a suffix to pick the page. List endpoints read rows through MDABaseDAO,
 * look up the entity's Vdm in the whole-version manager, and let MdaMaintainService convert the
 * rows before wrapping them for jqGrid. Write endpoints strip entityName, nonce and token from the
 * request map before handing the remaining fields to the service. toNew and toEdit create the
 * nonce for /saveData and /updateData respectively, so forms are opened through them before
 * submitting.
 */
package mda.controller;

import design.ConstantsIdse;
import design.metadata.service.impl.VdmService;

import framework.common.dao.PaginationObject;
import framework.common.exception.FrameworkException;
import framework.common.tools.map.ExtHashMap;
import framework.right.annotation.ViewResource;
import framework.right.utils.AccountHelper;
import framework.web.controller.BaseController;
import framework.web.ui.UIComponents;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import mda.dao.impl.MDABaseDAO;
import mda.metadata.MdaException;
import mda.metadata.entites.Vdm;
import mda.metadata.utils.StringConvertUtils;
import mda.service.MdaMaintainService;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 元数据维护Controller
 * 
 */
@Controller
@RequestMapping("/web/mda/mdamaintain")
public class MdaMaintainController extends BaseController {
	@Resource
	private MdaMaintainService mdaMaintainService;

	/**
	 * The DAO is used directly by the two list endpoints, while single-record reads and all writes
	 * go through the service.
	 */
	@Resource
	private MDABaseDAO mdaBaseDAO;

	/**
	 * 界面默认显示处理
	 * 
	 * @return 画面名称
	 */
	@RequestMapping("/toIndex")
	@ViewResource(name = "主界面显示", description = "新闻管理-主界面显示")
	public String toIndex(String entityName) {
		logger.debug("\n toIndex() is running!");

		// Only this endpoint returns the "-indexg" suffix; every other page endpoint returns the
		// converted name with "-updateg".
		String javaTypeWord = StringConvertUtils.dbWordToJavaWord(entityName);
		return "@" + javaTypeWord + "-indexg";
	}

	/**
	 * 新规画面跳转处理
	 * 
	 * @return 画面名称
	 */
	@RequestMapping("/toNew")
	public String toNew(String entityName, Model model) {
		logger.debug("\n toNew() is running!");

		// The nonce is tied to the save path; saveData later removes the nonce and token fields so
		// they are not stored as entity fields.
		this.createNonce("/saveData");
		Map<String, Object> data = mdaMaintainService.newObject(entityName);
		model.addAttribute("model", data);

		String javaTypeWord = StringConvertUtils.dbWordToJavaWord(entityName);
		return "@" + javaTypeWord + "-updateg";
	}

	/**
	 * 修改画面跳转处理
	 * 
	 * @return 画面名称
	 */
	@RequestMapping("/toEdit")
	public String toEdit(String entityName, String id, Model model) {
		// The check uses the update execution right, so a user without it gets "@noRight" before
		// any nonce is created or data is loaded.
		if (!AccountHelper.isPermitted("function:MdaMaintainController.updateData:exec")) {
			return "@noRight";
		}
		logger.debug("\n toEdit() is running!");
		this.createNonce("/updateData");
		// A null or empty id returns the plain "error" view, without the "@" prefix.
		if (StringUtils.isNotEmpty(id)) {
			Map<String, Object> data = mdaMaintainService.getById4Front(entityName,id);
			model.addAttribute("model", data);
			String javaTypeWord = StringConvertUtils.dbWordToJavaWord(entityName);
			return "@" + javaTypeWord + "-updateg";
		} else {
			return "error";
		}
	}
	
	/**
	 * 修改明细画面跳转处理
	 * 
	 * @return 画面名称
	 */
	@RequestMapping("/toEditSub")
	public String toEditSub(String entityName, Model model) {
		logger.debug("\n toEdit() is running!");
		// The model is built from the posted request parameters rather than a stored record, and
		// no nonce is created here.
		Map<String, Object> data = this.getRequestMap();
		data.remove("entityName");
		model.addAttribute("model", data);

		String javaTypeWord = StringConvertUtils.dbWordToJavaWord(entityName);
		return "@" + javaTypeWord + "-updateg";
	}

	/**
	 * 显示画面跳转处理
	 * 
	 * @return 画面名称
	 */
	@RequestMapping("/toShow")
	public String toShow(String entityName, String id, Model model) {
		logger.debug("\n toShow() is running!");

		// The same update page as editing is used, but without the permission check or a nonce.
		if (StringUtils.isNotEmpty(id)) {
			Map<String, Object> data = mdaMaintainService.getById4Front(entityName,id);
			model.addAttribute("model", data);

			String javaTypeWord = StringConvertUtils.dbWordToJavaWord(entityName);
			return "@" + javaTypeWord + "-updateg";
		} else {
			return "error";
		}
	}

	/**
	 * 查询模式查询数据
	 * 
	 * @return 响应结果
	 */
	@RequestMapping(value = "/listData", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> listData(String entityName, String keyword)
			throws Exception {
		logger.debug("\n listData() is running!");

		// Only rows whose delete flag differs from "0" are selected, paged by the request's
		// pagination parameters.
		PaginationObject<Map<String, Object>> tmpPaginObject = mdaBaseDAO
				.findPaginationObject4Map(
						entityName,
						" " + entityName + "." + ConstantsIdse.FIELD_DELETE_FLAG + " <>:deleteFlag",
						new ExtHashMap().putValue("deleteFlag", "0"),
						getPaginationParam());

		Vdm vdm = VdmService
				.getVdmManager(ConstantsIdse.VERSION_WHOLE)
				.findByName(entityName);
		// The converted rows are read back from the same result list when building the grid data.
		mdaMaintainService.transformToFrontObj(
				tmpPaginObject.getResultList(), vdm);
		mdaMaintainService.transformRelateObj(
				tmpPaginObject.getResultList(), vdm, true);
		
		Map<String, Object> map = UIComponents
				.transformJqGridData(tmpPaginObject);
		return map;
	}

	/**
	 * 树形数据查询
	 * @param entityName	模型名称
	 * @param parentProp	父属性
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value = "/listTreeGridData", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> listTreeGridData(String entityName, String parentProp)
			throws Exception {
		logger.debug("\n listData() is running!");

		// Same delete-flag filter as listData but unpaged, because the tree levels need every row.
		List<Map<String, Object>> list = mdaBaseDAO.findMapList(
				entityName, " " + entityName + "." + ConstantsIdse.FIELD_DELETE_FLAG + " <>:deleteFlag", new ExtHashMap().putValue("deleteFlag", "0"));

		Vdm vdm = VdmService.getVdmManager(ConstantsIdse.VERSION_WHOLE).findByName(entityName);
		mdaMaintainService.transformToFrontObj(list, vdm);
		mdaMaintainService.transformRelateObj(list, vdm, true);
		
		// 如是父属性非ID类型，需要repalce
		if (!parentProp.equals("pId")) {
			Map<String, Map<String, Object>> mapDataKey4data = new HashMap<String, Map<String, Object>>();
			for (Map<String, Object> data : list) {
				data.put("pId", data.get(parentProp));
				// Rows are indexed by the string value of the primary key property so a child can
				// find its parent by its parent property value.
				mapDataKey4data.put(ObjectUtils.toString(data.get(vdm.getMasterMetadata().getPrimaryKeyProp().getEnDisplayName())), data);
				if(StringUtils.isBlank(ObjectUtils.toString(data.get(parentProp)))) {
					data.put("level", "1");
				}
			}
			// 反复遍历，直到所有节点都确定了层级
			int k = list.size();
			while(k > 0){
				k = list.size();
				for (Map<String, Object> data : list) {
					data.put("expanded", "true");
					data.put("loaded", "true");
					// isLeaf defaults to "true" only when unset; any row that finds its parent
					// later sets that parent to "false".
					if(data.get("isLeaf") == null) {
						data.put("isLeaf", "true");
					}
					if(StringUtils.isBlank(ObjectUtils.toString(data.get(parentProp)))) {
						k--;
						data.put("pId", "0");
						continue;
					}
					Map<String, Object> parentData = mapDataKey4data.get(ObjectUtils.toString(data.get(parentProp)));
					// A parent key that matches no loaded row makes this row a root with pId "0"
					// and level 1.
					if(parentData == null) {
						k--;
						data.put("pId", "0");
						data.put("level", "1");
						continue;
					}
					if(parentData.get("level") != null) {
						k--;
						int level = NumberUtils.toInt(ObjectUtils.toString(parentData.get("level")));
						data.put("level", String.valueOf(level + 1));
						parentData.put("isLeaf", "false");
					}
				}
			}
		}
		// The parent transform runs only after pId and level are set on every row.
		mdaMaintainService.transformParentProperty4AllData(list, vdm, true);
		
		Map<String, Object> map = UIComponents.transformJqGridData(list);
		return map;
	}
	
	/**
	 * 数据保存
	 * 
	 * @return 响应结果
	 */
	@RequestMapping(value = "/saveData", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveData(String entityName)
			throws FrameworkException {
		logger.debug("\n saveData() is running!");

		// Only the record fields are left after the framework parameters are removed, and the
		// service saves the map under entityName.
		Map<String, Object> data = this.getRequestMap();
		data.remove("entityName");
		data.remove("nonce");
		data.remove("token");

		mdaMaintainService.save(data, entityName);
		return UIComponents.SUCCESS;
	}

	/**
	 * 数据更新
	 * 
	 * @return 响应结果
	 */
	@RequestMapping(value = "/updateData", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> updateData(String entityName)
			throws FrameworkException {
		logger.debug("\n updateData() is running!");
		Map<String, Object> data = this.getRequestMap();
		data.remove("entityName");
		data.remove("nonce");
		data.remove("token");
		mdaMaintainService.update(data, entityName);

		// The optimistic token is cleared only after a successful update; saveData does not clear
		// it.
		clearOptimisticToken();
		return UIComponents.SUCCESS;
	}

	/**
	 * 数据删除
	 * 
	 * @return 响应结果
	 */
	@RequestMapping(value = "/deleteDatas", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteDatas(String entityName, String id)
			throws MdaException {
		logger.debug("\n deleteDatas() is running!");

		// As with save and update, only record fields are passed to the logical delete.
		Map<String, Object> data = this.getRequestMap();
		data.remove("entityName");
		data.remove("nonce");
		data.remove("token");
		mdaMaintainService.deleteLogical(data, entityName);
		return UIComponents.SUCCESS;
	}

}
