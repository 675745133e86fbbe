/*
 * Converts filter conditions between three shapes: a flat token list, VdmConditionsVo objects, and
 * ExpressionNode records stamped with audit data. parserExpressionTree groups the flat list four
 * tokens at a time into condition objects. creteExpressionNode walks condition objects and their
 * direct children into a flat node list tagged with audit and version data. findLowestOpPos
 * locates the operator at which a token expression would be split.
 */
package design.metadata;

import design.audit.domain.Audit;
import design.metadata.vo.VdmConditionsVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.IExpressionNodeDAO;
import mda.metadata.entites.VdmProperty;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.util.CollectionUtils;

/**
 * 将vdm条件转换为ExpressionNode表达式
 * 
 */
public class ParseExpressionNodeUtils {
	@Autowired(required = false)
	@Qualifier("expressionNodeDAO")
	private IExpressionNodeDAO expressionNodeDAO;
	/**
	 * 查询的树型表达式转换为vdm表达式
	 * @param expressionNode  查询出来的vdm表达式
	 * @param treeList        转换成树后的表达式集合
	 */
	public static  List<VdmConditionsVo> parserExpressionTree(List<ExpressionNode>  expressionNode, List treeList) {
		// A "$null" marker is inserted at the front of the caller's treeList, so the first group
		// has no relation and every group reads relation, property, condition, value. The list
		// must therefore hold 3 + 4k tokens; for example, ["name","=","x","and","age",">","3"]
		// becomes two conditions: name = x, and then "and" age > 3.
		List<VdmConditionsVo> expressionTree = new ArrayList<VdmConditionsVo>();
		if (CollectionUtils.isEmpty(treeList)) {
			return expressionTree;
		} else {
			treeList.add(0, "$null");
			for (int i = 0; i < treeList.size(); i += 4) {
				VdmConditionsVo vdmConditionsVo = new VdmConditionsVo();
				int j = i;
				if (treeList.get(j) != null && treeList.get(j) != null
						&& !"$null".equals(treeList.get(j).toString())) {
					vdmConditionsVo.setRelation(treeList.get(j).toString());
				}
				j = i + 1;
				if (treeList.get(j) != null) {
					// A list token is joined into one string, while a map token carries its pieces
					// under value, plus an optional source and id.
					if (treeList.get(j) instanceof List) {
						List objs = (List) treeList.get(j);
						StringBuffer value = new StringBuffer();
						for (Object temp : objs) {
							value.append((String) temp);
						}
						vdmConditionsVo.setProperty(value.toString());
					} else if (treeList.get(j) instanceof Map) {
						List objs = (List)((Map) treeList.get(j)).get("value");
						StringBuffer value = new StringBuffer();
						for (Object temp : objs) {
							
							value.append((String) temp);
						}
						vdmConditionsVo.setProperty(value.toString());
						if (((Map) treeList.get(j)).get("source") != null) {
							vdmConditionsVo.setPropertySource(((Map) treeList
									.get(j)).get("source").toString());
						}
						if (((Map) treeList.get(j)).get("id") != null) {
							vdmConditionsVo.setId(((Map) treeList.get(j)).get(
									"id").toString());
						}
					}

				}
				j = i + 2;
				if (treeList.get(j) != null) {
					vdmConditionsVo.setCondition(treeList.get(j).toString());
				}
				j = i + 3;
				if (treeList.get(j) != null) {
					if (treeList.get(j) instanceof List) {
						List objs = (List) treeList.get(j);
						StringBuffer value = new StringBuffer();
						for (Object temp : objs) {
							value.append((String) temp);
						}
						vdmConditionsVo.setValue(value.toString());
					} else if (treeList.get(j) instanceof Map) {
						List objs = (List) ((Map) treeList.get(j)).get("value");
						StringBuffer value = new StringBuffer();
						for (Object temp : objs) {
							value.append((String) temp);
						}
						vdmConditionsVo.setValue(value.toString());
						if (((Map) treeList.get(j)).get("source") != null) {
							vdmConditionsVo.setValueSource(((Map) treeList
									.get(j)).get("source").toString());
						}

					}

				}
				// Each condition gets an empty child list; nesting is not rebuilt from the flat
				// tokens.
				vdmConditionsVo.setChildren(new ArrayList<VdmConditionsVo>());
				expressionTree.add(vdmConditionsVo);
			}

			return expressionTree;
		}
	}

	/**
	 * 将vdm表达式转 换为树型视图表达式
	 * @param filter  表达式
	 * @param vdmproertyL 
	 */

	public static List<ExpressionNode> creteExpressionNode(List<VdmConditionsVo> filter,List<VdmProperty> vdmproertyL,String id,Audit audit) {
		// Top-level conditions and their direct children are flattened into one list in order,
		// each parent followed by its children; deeper levels are not visited.
		List<ExpressionNode> operterList = new ArrayList<ExpressionNode>();
		for(int i = 0;i<filter.size();i++){
			VdmConditionsVo vdmConditionsVo = filter.get(i);
		    ExpressionNode node = new ExpressionNode();
		    node.setValue(vdmConditionsVo.getValue());
		    // If the id ends with the metadata version, that suffix is cut off.
		    // Example: "abc12" with version "12" gives "abc".
		    node.setId(!vdmConditionsVo.getId().endsWith(audit.getMetadataVersion())?vdmConditionsVo.getId():
		    	    vdmConditionsVo.getId().substring(0, vdmConditionsVo.getId().length()-audit.getMetadataVersion().length()));
		    node.setSource(vdmConditionsVo.getSource());
		    node.setProperty(vdmConditionsVo.getProperty());
			node.setOperator(vdmConditionsVo.getCondition());
			node.setRelation (vdmConditionsVo.getRelation());
			node.setAuditId(audit.getId().toString());
			node.setCreateTime(new Date());
			// The vdm id gets the metadata version appended unless it already contains it: with
			// version "12", "v1" becomes "v112" and "v112" stays as it is.
			node.setVdmId(id.indexOf(audit.getMetadataVersion())==-1?id+audit.getMetadataVersion():id);
			operterList.add(node);
			if(vdmConditionsVo.getChildren()!=null&&vdmConditionsVo.getChildren().size() != 0){
				for(int j =0 ;j<vdmConditionsVo.getChildren().size();j++){
					VdmConditionsVo vdmConditionsVo2 = (VdmConditionsVo) vdmConditionsVo.getChildren().get(j);
					ExpressionNode node2 = new ExpressionNode();
					node2.setValue(vdmConditionsVo2.getValue());
					node2.setId(!vdmConditionsVo2.getId().endsWith(audit.getMetadataVersion())?vdmConditionsVo2.getId():
				    	    vdmConditionsVo2.getId().substring(0, vdmConditionsVo2.getId().length()-audit.getMetadataVersion().length()));
					node2.setSource(vdmConditionsVo2.getSource());
					node2.setProperty(vdmConditionsVo2.getProperty());
					node2.setOperator(vdmConditionsVo2.getCondition());
					node2.setRelation (vdmConditionsVo2.getRelation());
					node2.setAuditId(audit.getId().toString());
					// A child's parent is set to the parent condition's id as given, without the
					// version suffix being cut off as it is for node ids.
					node2.setParent(vdmConditionsVo.getId());
					node2.setCreateTime(new Date());
					node2.setVdmId(id.indexOf(audit.getMetadataVersion())==-1?id+audit.getMetadataVersion():id);
					operterList.add(node2);
				}
			}
		}
		return operterList;
	}
	/**
	 * 查找优先级最低的操作符的位置
	 */
	private static int findLowestOpPos(List condr) {
		// Returns the position of the last and/or that sits outside all brackets. When there is
		// none, it returns the first top-level comparison among like, =, < and >, and otherwise
		// -1. For ["(","a","=","1",")","and","b","like","x"] the brackets hide the first =, so the
		// result is 5; for ["a","=","1"] it is 1.
		int result = -1;
		if (condr == null) {
			return result;
		}
		int slen = condr.size();
		// 记录可匹配括弧对数
		int matchcount = 0;
		// 与或运算符优先级最低，查找最后一个未被括弧括住的与或运算符的位置
		for (int i = 0; i < slen; i++) {
			Object conN = condr.get(i);
			if (null == conN) {
				continue;
			}
			String rel = conN.toString();
			// 对于左括弧匹配数加一
			if ("(".equals(rel)) {
				matchcount++;
			} else if (")".equals(rel)) {
				// 对于右括弧匹配数减一
				matchcount--;
			} else if ("and".equals(rel) || "or".equals(rel)) {
				// 与或运算符优先级最低,如果未被括弧扩住则找到
				if (matchcount == 0) {
					// An and/or at depth zero overwrites any earlier result, so the last one found
					// wins.
					result = i;
				}
			} else if ("like".equals(rel) || "=".equals(rel) || "<".equals(rel)
					|| ">".equals(rel)) {
				// 操作运算符在与或运算符后优先级较高如上述运算符也未被扩入括弧
				if (result == -1 && matchcount == 0) {
					// A comparison is taken only while nothing has been found yet, so it never
					// replaces an and/or, and only the first one counts.
					result = i;
				}
			}
		}
		return result;
	}
	public IExpressionNodeDAO getExpressionNodeDAO() {
		return expressionNodeDAO;
	}
	public void setExpressionNodeDAO(IExpressionNodeDAO expressionNodeDAO) {
		this.expressionNodeDAO = expressionNodeDAO;
	}
	
}
