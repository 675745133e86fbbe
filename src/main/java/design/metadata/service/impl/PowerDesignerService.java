/*
 * Turns an uploaded data-model XML export into metadata entities, saves metadata lists, and offers
 * small helpers for temporary files. reflectDesigner passes the bytes to WriteFile, which writes
 * them to a timestamped file under PROJECT_PATH/tmp, then parses that file with dom4j. A first
 * pass flattens tables, columns, primary keys and references into nested maps. A second pass turns
 * each table map into a Metadata with MetadataProperty children and a numbered DO code, and
 * returns them with a primary-key map and a relation list. saveTableInfo persists such a list
 * through the metadataService bean, and tempOperateFile and deleteFile read or remove a file by
 * path.
 */
package design.metadata.service.impl;

import design.audit.domain.Audit;
import design.metadata.service.IMetadataService;
import design.metadata.service.IPowerDesignerService;
import design.util.MdaEngineUtils;

import framework.common.exception.FrameworkException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import mda.common.tools.UuidUtil;
import mda.metadata.Constants;
import mda.metadata.Engine;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.enums.DataType;
import mda.metadata.managers.MetadataManager;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.xml.sax.SAXException;

/**
 * Registered as a Spring service with no fields, so calls share state only through files under
 * PROJECT_PATH/tmp and the metadataService bean.
 */
@Service
public class PowerDesignerService implements IPowerDesignerService {
	public void importStoringModels() throws Exception {
	}

	/**
	 * 保存表结构
	 * @param metaData
	 * @param audit
	 * @throws FrameworkException
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	public void saveTableInfo(List<Metadata> metaData, Audit audit) throws FrameworkException {
		// The service is fetched by bean name from the static context on every call; the method
		// runs in a REQUIRED transaction rolled back on any Exception, so when it is called
		// through the Spring proxy, a failed save also rolls back earlier saves of the same call
		// that joined it.
		IMetadataService metadataService = (IMetadataService) Constants.context.getBean("metadataService");
		// Entries are saved in list order; an empty list saves nothing and a null list throws
		// NullPointerException.
		for (int i = 0; i < metaData.size(); i++) {
			Metadata meta = metaData.get(i);
			metadataService.saveOrUpdate(meta, audit);
		}
	}

	/**
	 * Static accessor for the engine's metadata manager from MdaEngineUtils; reflectDesigner
	 * instead asks MetadataService for a version-specific manager.
	 */
	public static MetadataManager getMetadataManager() {
		Engine engine = MdaEngineUtils.getEngine();
		MetadataManager metadataManager = engine.getMetadataManager();
		return metadataManager;
	}

	/**
	 * 生成临时文件
	 * 
	 * @param data
	 * @param fileName
	 */
	public void WriteFile(byte[] data, String fileName) {
		File ret = null;
		BufferedOutputStream stream = null;
		try {
			// This path must match the one rebuilt in reflectDesigner; the tmp directory is not
			// created here, so if it is missing FileOutputStream throws FileNotFoundException.
			ret = new File(Constants.PROJECT_PATH + "tmp/" + fileName + ".xml");
			FileOutputStream fstream = new FileOutputStream(ret);
			stream = new BufferedOutputStream(fstream);
			stream.write(data);
		} catch (Exception e) {
			// Write errors are only printed, so the caller continues and sees the failure only
			// when reading the file fails.
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					// Closing the buffered stream flushes its buffer and closes the wrapped
					// FileOutputStream; without it the bytes could stay in the buffer.
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 反向设计
	 */
	@Override
	public Map<String, Object> reflectDesigner(byte[] data, Audit audit, String packageName) throws ParserConfigurationException, SAXException, IOException {
		// The name is built from the current time in milliseconds.
		String fileName = "file" + new Date().getTime();
		WriteFile(data, fileName);

		// Rebuilds the exact path WriteFile wrote to.
		String mdmPath = Constants.PROJECT_PATH + "tmp/" + fileName + ".xml";
		Document document = null;
		SAXReader reader = new SAXReader();
		// 禁止解析外部实体
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Also stops the parser from loading an external DTD, so parsing needs only the file on
		// disk.
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			// If parsing fails the error is passed to the caller as an IOException.
			document = reader.read(new File(mdmPath));
		} catch (DocumentException e) {
			throw new IOException(e);
		}

		// Pass one fills one map per table here and one map per foreign-key column pair in
		// releation; pass two converts the table maps into entities.
		List<Map<String, Object>> list_tableInfo = new ArrayList<Map<String, Object>>();// 整个数据库所有表结构
		List<Map<String, Object>> releation = new ArrayList<Map<String, Object>>();// 存在的主外键关系链表
		try {
			String start_node = "";// 起始节点路径
			// 判断表结构节点
			List<Element> list_tables = (List) document.selectNodes("/Model/o:RootObject/c:Children/o:Model/c:Packages/o:Package/c:Tables/o:Table");
			// 表位于Package节点下时使用
			if (list_tables != null && list_tables.size() > 0) {
				// When tables sit under packages, every later table and column lookup is rooted
				// here, and this path matches every o:Package, so all packages are searched.
				start_node = "/Model/o:RootObject/c:Children/o:Model/c:Packages/o:Package";
			} else {
				// The trailing slash turns later paths into '.../o:Model//c:Tables/...', the XPath
				// descendant step, which matches c:Tables at any depth below the model.
				start_node = "/Model/o:RootObject/c:Children/o:Model/";
				list_tables = (List) document.selectNodes(start_node + "/c:Tables/o:Table");
			}

			// selectNodes returns an untyped node list, hence the raw iterator and casts.
			Iterator it = list_tables.iterator();
			Map<String, Object> t_map = null;// 临时单张表
			List<Map<String, Object>> cols_list = null;// 字段list
			Map<String, Object> col_map = null;// 临时单个字段
			List<Map<String, Object>> col_cell = null;// 字段信息
			Map<String, Object> primary_key = null;// 主键

			while (it.hasNext()) {
				// Each table map may hold table_id, table_name, table_code, table_comment, cols,
				// key_code and key; an entry is put only when the matching child element exists.
				t_map = new HashMap<String, Object>();
				Element el = (Element) it.next();
				// Every table element needs an Id attribute; otherwise attribute returns null,
				// getValue throws, and the catch below turns that into an IOException.
				String pdm_tablesId = el.attribute("Id").getValue();
				t_map.put("table_id", pdm_tablesId);

				List<Element> list_table_childrens = el.elements();// 单张表信息
				// 循环读取该表中的结构
				for (int i = 0; i < list_table_childrens.size(); i++) {
					Element el_table_children = list_table_childrens.get(i);
					// getName gives the local name without prefix, so an element written 'a:Name'
					// compares equal to 'Name'.
					String el_table_childName = el_table_children.getName();
					String el_table_childText = null;
					String el_table_name = null;

					if ("".equals(el_table_childName) || null == el_table_childName) {
						// Don't do anything
					} else if ("Name".equals(el_table_childName)) {
						// 表节点的中文名称信息
						el_table_childText = el_table_children.getText();
						if (null != el_table_childText && !"".equals(el_table_childText)) {
							// Empty text is stored as an empty string rather than left out, so the
							// second pass finds the key either way.
							t_map.put("table_name", el_table_childText);
							el_table_name = el_table_childText;
						} else {
							t_map.put("table_name", "");
						}
					} else if ("Code".equals(el_table_childName)) {
						// 表节点的英文名称信息
						el_table_childText = el_table_children.getText();
						if (null != el_table_childText && !"".equals(el_table_childText)) {
							t_map.put("table_code", el_table_childText);
						} else {
							t_map.put("table_code", "");
						}
					} else if ("Comment".equals(el_table_childName)) {
						// 表节点的注释信息
						el_table_childText = el_table_children.getText();
						if (null != el_table_childText && !"".equals(el_table_childText)) {
							t_map.put("table_comment", el_table_childText);
						} else {
							t_map.put("table_comment", "");
						}
					} else if ("Columns".equals(el_table_childName)) {
						// 字段信息
						Iterator it_columns = el_table_children.elementIterator(); // 迭代Columns下的下一层节点
						// A fresh list per Columns element; a second Columns element in one table
						// would replace the earlier list in t_map.
						cols_list = new ArrayList<Map<String, Object>>();
						// col_index counts only columns that produced at least one cell, so keys
						// run col0, col1 and so on without gaps.
						int col_index = 0;
						while (it_columns.hasNext()) {
							Element el_column = (Element) it_columns.next();

							List<Element> list_column_childrens = el_column.elements();// 字段详细信息
							// Each column element must carry an Id attribute, otherwise getValue
							// throws.
							String el_column_id = el_column.attribute("Id").getValue();
							col_map = new HashMap<String, Object>();// 每个字段Map
							col_cell = new ArrayList<Map<String, Object>>();// 每个字段信息
							Map<String, Object> cellInfo_map = null;// 单元格的具体信息
							for (int j = 0; j < list_column_childrens.size(); j++) {
								Element column_children = list_column_childrens.get(j);
								String el_column_childName = column_children.getName();
								String el_column_childText = null;

								if ("".equals(el_column_childName) || null == el_column_childName) {
									// Don't do anything
								} else if ("Name".equals(el_column_childName) || "Code".equals(el_column_childName) || "Comment".equals(el_column_childName) || "DataType".equals(el_column_childName) || "Length".equals(el_column_childName) || "Column.Mandatory".equals(el_column_childName)) {
									// Each recognised child yields its own one-entry map, e.g.
									// Name 'Customer', Code 'CUST_ID' and DataType 'NUMBER(10)'
									// give [{column_name=Customer}, {column_code=CUST_ID},
									// {column_datatype=NUMBER(10)}] under col0; other children are
									// ignored.
									cellInfo_map = new HashMap<String, Object>();
									if ("Name".equals(el_column_childName)) {
										el_column_childText = column_children.getText();
										if (null != el_column_childText && !"".equals(el_column_childText)) {
											cellInfo_map.put("column_name", el_column_childText);
										} else {
											cellInfo_map.put("column_name", "");
										}
									} else if ("Code".equals(el_column_childName)) {
										el_column_childText = column_children.getText();
										if (null != el_column_childText && !"".equals(el_column_childText)) {
											cellInfo_map.put("column_code", el_column_childText);
										} else {
											cellInfo_map.put("column_code", "");
										}
									} else if ("Comment".equals(el_column_childName)) {
										el_column_childText = column_children.getText();
										if (null != el_column_childText && !"".equals(el_column_childText)) {
											cellInfo_map.put("column_comment", el_column_childText);
										} else {
											cellInfo_map.put("column_comment", "");
										}
									} else if ("DataType".equals(el_column_childName)) {
										el_column_childText = column_children.getText();
										if (null != el_column_childText && !"".equals(el_column_childText)) {
											cellInfo_map.put("column_datatype", el_column_childText);
										} else {
											cellInfo_map.put("column_datatype", "");
										}
									} else if ("Length".equals(el_column_childName)) {
										el_column_childText = column_children.getText();
										if (null != el_column_childText && !"".equals(el_column_childText)) {
											cellInfo_map.put("column_length", el_column_childText);
										} else {
											cellInfo_map.put("column_length", "");
										}
									} else if ("Column.Mandatory".equals(el_column_childName)) {
										el_column_childText = column_children.getText();
										if (null != el_column_childText && !"".equals(el_column_childText)) {
											cellInfo_map.put("column_isNull", el_column_childText);
										} else {
											cellInfo_map.put("column_isNull", "");
										}
									}
									col_cell.add(cellInfo_map);
								}
							}
							// Columns with none of the six recognised children are dropped and use
							// no index.
							if (col_cell.size() > 0) {
								col_map.put("col" + (col_index++), col_cell);
								cols_list.add(col_map);
							}
						}
						t_map.put("cols", cols_list);
					} else if ("Keys".equals(el_table_childName)) {
						// 主键
						List<Element> list_keys = el_table_children.elements();
						for (int k = 0; k < list_keys.size(); k++) {
							Element el_key = list_keys.get(k);
							String el_key_node = el_key.getName();
							if ("".equals(el_key_node) || null == el_key_node) {
								// Don't do anything
							} else if ("Key".equals(el_key_node)) {
								// Key elements need an Id attribute as well.
								String el_key_Id = el_key.attribute("Id").getValue();
								// 只取 c:PrimaryKey 指向的主键，备用键跳过
								if (el.selectSingleNode("c:PrimaryKey/o:Key[@Ref='" + el_key_Id + "']") == null) {
									continue;
								}
								// key_code is the key's own Code text and later becomes the value
								// of every mapPk entry for this table.
								t_map.put("key_code", el_key.elementText("Code"));
								// One map per primary key; if several Key elements pass the
								// filter, the last one's map stays in t_map.
								primary_key = new HashMap<String, Object>();
								// 判断Key节点下的所有对象节点
								List<Element> list_key_columns = el_key.elements();
								for (int h = 0; h < list_key_columns.size(); h++) {
									Element el_key_column = list_key_columns.get(h);
									String el_key_column_node = el_key_column.getName();
									if ("".equals(el_key_node) || null == el_key_node) {
										// Don't do anything
									} else if ("Key.Columns".equals(el_key_column_node)) {
										List<Element> list_key_column = el_key_column.elements();
										for (int d = 0; d < list_key_column.size(); d++) {
											Element el_refKey_column = list_key_column.get(d);
											// 获取到主键Id
											String el_refKey_column_id = el_refKey_column.attribute("Ref").getValue();
											// The column is found by Id across all tables under
											// start_node; get(0) throws when nothing matches,
											// which ends the parse with an IOException.
											Element list_key = (Element) document.selectNodes(start_node + "/c:Tables/o:Table/c:Columns/o:Column[@Id='" + el_refKey_column_id + "']").get(0);
											List<Element> code_list_key = list_key.elements();
											for (int j = 0; j < code_list_key.size(); j++) {
												String code_key = code_list_key.get(j).getName();
												if (code_key.equals("Code")) {
													// The primary key map is keyed by each key
													// column's Code, so a composite key keeps
													// every column.
													primary_key.put(code_list_key.get(j).getText(), code_list_key.get(j).getText());
													break;
												}
											}
											// key is put only after a key column is resolved, so a
											// Key.Columns without children leaves key unset and
											// the table gets no primary-key flags.
											t_map.put("key", primary_key);
										}
									}
								}
							}
						}
					}
				}
				list_tableInfo.add(t_map);
			}

			// 获取主外键关系 Reference
			List<Element> list_references = (List) document.selectNodes(start_node + "/c:References/o:Reference");
			Iterator it_references = list_references.iterator();
			while (it_references.hasNext()) {
				Element el_reference_node = (Element) it_references.next();
				String el_reference_id = el_reference_node.attribute("Id").getValue();// ReferenceId
				// 获取主表ID
				String reference_node_parentTable_ref_value = ((Attribute) el_reference_node.selectNodes("c:ParentTable/o:Table/@Ref").get(0)).getValue();
				String reference_node_childTable_ref_value = ((Attribute) el_reference_node.selectNodes("c:ChildTable/o:Table/@Ref").get(0)).getValue();

				// 定义主键表和外键表的Code
				String foreign_table = null;
				String main_table = null;
				// The child and parent table elements are looked up by Id only to read their Code
				// text.
				Element list_key = (Element) document.selectNodes(start_node + "/c:Tables/o:Table[@Id='" + reference_node_childTable_ref_value + "']").get(0);
				Element main_list_key = (Element) document.selectNodes(start_node + "/c:Tables/o:Table[@Id='" + reference_node_parentTable_ref_value + "']").get(0);

				Map<String, Object> foreign_key = new HashMap<String, Object>();// 临时单一外键
				List<Element> code_list_key = list_key.elements();
				List<Element> main_code_list_key = main_list_key.elements();
				for (int j = 0; j < main_code_list_key.size(); j++) {
					// 获取主表名
					String code_key = main_code_list_key.get(j).getName();
					if (code_key.equals("Code")) {
						main_table = main_code_list_key.get(j).getText();
						// As in the database reflect, the child (referencing) table becomes
						// TABLE_NAME and the parent becomes R_TABLE_NAME. Object2 (child) and
						// Object1 (parent) columns fill COLUMN_NAME and R_COLUMN_NAME the same way.
						foreign_key.put("R_TABLE_NAME", main_table);
						break;
					}
				}
				for (int j = 0; j < code_list_key.size(); j++) {
					String code_key = code_list_key.get(j).getName();
					if (code_key.equals("Code")) {
						foreign_table = code_list_key.get(j).getText();
						foreign_key.put("TABLE_NAME", foreign_table);
						break;
					}
				}

				// One UUID per reference, shared by every join row copied from foreign_key below,
				// so a multi-column foreign key keeps one constraint_name.
				foreign_key.put("constraint_name", UuidUtil.getUuid());
				// 当前ReferenceId对应的外健关系列表
				List<Element> list_referenceJoin = (List) el_reference_node.selectNodes("c:Joins/o:ReferenceJoin");
				Iterator it_referenceJoin = list_referenceJoin.iterator();
				while (it_referenceJoin.hasNext()) {
					Element el_referenceJoin_node = (Element) it_referenceJoin.next();
					String el_referenceJoin_id = el_referenceJoin_node.attribute("Id").getValue();// 获取到ReferenceJoinId
					// A copy per join keeps the column names of one join out of the next; e.g.
					// parent DEPT, child EMP, Object1 column DEPT_ID and Object2 column DEPT_NO
					// give {R_TABLE_NAME=DEPT, TABLE_NAME=EMP, R_COLUMN_NAME=DEPT_ID,
					// COLUMN_NAME=DEPT_NO, constraint_name=<uuid>}.
					Map<String, Object> join_key = new HashMap<String, Object>(foreign_key);

					List<Element> el_ReferenceJoin_children = el_referenceJoin_node.elements();
					String main_foreign_column = null;// 主表字段
					String child_foreign_column = null;// 副表即子表

					// 获取ReferenceJoin下的c:Object1,c:Object2
					for (int k = 0; k < el_ReferenceJoin_children.size(); k++) {
						Element el_ReferenceJoin_children_child = el_ReferenceJoin_children.get(k);
						String el_ReferenceJoin_children_name = el_ReferenceJoin_children_child.getName();
						if ("".equals(el_ReferenceJoin_children_name) || null == el_ReferenceJoin_children_name) {
							// Don't do anything
						} else if ("Object1".equals(el_ReferenceJoin_children_name)) {
							// 获取Object1中Column对应的Ref属性值
							String el_ReferenceJoin_c2Object1_o2Column_attr = el_ReferenceJoin_children_child.element("Column").attribute("Ref").getValue();

							// Object1 must hold a Column child with a Ref attribute; the Ref is
							// resolved to the column's Code just as key columns are.
							Element list_colomn_key = (Element) document.selectNodes(start_node + "/c:Tables/o:Table/c:Columns/o:Column[@Id='" + el_ReferenceJoin_c2Object1_o2Column_attr + "']").get(0);
							List<Element> column_list_key = list_colomn_key.elements();
							for (int j = 0; j < column_list_key.size(); j++) {
								String code_key = column_list_key.get(j).getName();
								if (code_key.equals("Code")) {
									main_foreign_column = column_list_key.get(j).getText();
									join_key.put("R_COLUMN_NAME", main_foreign_column);
									break;
								}
							}

						} else if ("Object2".equals(el_ReferenceJoin_children_name)) {
							// 获取Object2中Column对应的Ref属性值
							String el_ReferenceJoin_c2Object2_o2Column_attr = el_ReferenceJoin_children_child.element("Column").attribute("Ref").getValue();
							Element list_colomn_key = (Element) document.selectNodes(start_node + "/c:Tables/o:Table/c:Columns/o:Column[@Id='" + el_ReferenceJoin_c2Object2_o2Column_attr + "']").get(0);
							List<Element> column_list_key = list_colomn_key.elements();
							for (int j = 0; j < column_list_key.size(); j++) {
								String code_key = column_list_key.get(j).getName();
								if (code_key.equals("Code")) {
									child_foreign_column = column_list_key.get(j).getText();
									join_key.put("COLUMN_NAME", child_foreign_column);
									break;
								}
							}

						}
					}
					releation.add(join_key);
				}
				// A reference without joins still yields one row with only the table names and
				// constraint_name.
				if (list_referenceJoin.isEmpty()) {
					releation.add(foreign_key);
				}
			}
		} catch (Exception e) {
			// Any runtime failure in this first pass, such as a missing attribute or an empty
			// lookup, reaches the caller as an IOException wrapping it.
			throw new IOException(e);
		}

		List<Metadata> metaDataList = new ArrayList<Metadata>();
		Metadata metaData = null;
		MetadataProperty metadataProperty = null;
		// The manager for the audit's metadata version supplies only the project id here.
		MetadataManager mdm = MetadataService.getMetadataManager(audit.getMetadataVersion());
		IMetadataService metadataService = (IMetadataService) Constants.context.getBean("metadataService");
		for (int i = 0; i < list_tableInfo.size(); i++) {
			metaData = new Metadata();
			metaData.setId(UuidUtil.getUuid());
			metaData.setPackageName(packageName);
			metaData.setProjectId(mdm.getEngine().getProjectId());

			String code = null;
			String maxMetadateCode = null;
			// 根据包名找实体
			List<Metadata> metadataList = getInnerMetadatas(metadataService.getMetadataListByPackage(packageName, audit.getMetadataVersion()));
			if (!CollectionUtils.isEmpty(metadataList)) {
				code = metadataList.get(metadataList.size() - 1).getCode();
			}
			if (code == null)
				code = "DO000";

			// The leading 9 keeps the zeros: last code DO012 and i = 2 give '9' + '012' = 9012,
			// plus 3 = 9015, whose characters 1 to 3 are '015', so DO015; with no entities, DO000
			// and i = 0 give DO001. The code needs at least five characters.
			maxMetadateCode = "DO" + (String.valueOf(Integer.valueOf(9 + code.substring(2, 5)) + i + 1)).substring(1, 4);
			metaData.setCode(maxMetadateCode);

			Map<String, Object> t_map = list_tableInfo.get(i);
			String table_name = t_map.get("table_name") == null ? "" : t_map.get("table_name").toString();
			String table_code = t_map.get("table_code") == null ? "" : t_map.get("table_code").toString();
			String table_comment = "";
			if (t_map.containsKey("table_comment")) {
				table_comment = t_map.get("table_comment") == null ? "" : t_map.get("table_comment").toString();
			}
			// Null when the table had no primary key; the column loop then flags no column as key.
			Map<String, Object> table_key = (Map<String, Object>) t_map.get("key");

			// Name is set from Name, then Code, then Comment, so the last non-empty of the three
			// wins; EnDisplayName comes only from Code.
			if (StringUtils.isNotEmpty(table_name)) {
				metaData.setName(table_name);
			}
			if (StringUtils.isNotEmpty(table_code)) {
				metaData.setName(table_code);
				metaData.setEnDisplayName(table_code);
			}
			if (StringUtils.isNotEmpty(table_comment)) {
				metaData.setName(table_comment);
			}
			// cols is absent for a table without a Columns element; an empty list is used then.
			List<Map<String, Object>> cols = t_map.get("cols") == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) t_map.get("cols");
			List<MetadataProperty> properties = new ArrayList<MetadataProperty>();
			// Each col_map holds a single colN key, so the inner while runs once per column and
			// yields one MetadataProperty.
			for (int j = 0; j < cols.size(); j++) {
				Map<String, Object> col_map = cols.get(j);
				Iterator it_keys = col_map.keySet().iterator();
				while (it_keys.hasNext()) {
					String col_key = (String) it_keys.next();
					List<Map<String, Object>> col_info = (List<Map<String, Object>>) col_map.get(col_key);
					metadataProperty = new MetadataProperty();
					// Each cell map holds one key, so every other get returns null and only that
					// cell's field is applied; cells apply in document order.
					for (int k = 0; k < col_info.size(); k++) {
						Map<String, Object> cell_col_info = col_info.get(k);
						String column_name = (String) cell_col_info.get("column_name");
						String column_code = (String) cell_col_info.get("column_code");
						String column_comment = (String) cell_col_info.get("column_comment");
						String column_datatype = (String) cell_col_info.get("column_datatype");
						String column_length = (String) cell_col_info.get("column_length");
						String column_isNull = (String) cell_col_info.get("column_isNull");
						// The key map is keyed by each primary key column's Code, so a column is
						// flagged as primary only when its Code is found there.
						String column_key = table_key == null ? null : (String) table_key.get(column_code);// 判断是否是主键

						if (StringUtils.isNotEmpty(column_name)) {
							metadataProperty.setName(column_name);
						}
						if (StringUtils.isNotEmpty(column_code)) {
							metadataProperty.setEnDisplayName(column_code);
							// column_key is non-null only for the Code cell, the one cell with
							// column_code; e.g. Code EMP_ID found in the key map makes the column
							// primary, not null and unique.
							if (column_code.equals(column_key)) {
								metadataProperty.setIsPrimaryKey(true);
								metadataProperty.setIsNotNull(true);
								metadataProperty.setIsUnique(true);

							}
						}
						if (StringUtils.isNotEmpty(column_comment)) {
							metadataProperty.setName(column_comment);
						} else {
							// This branch runs for every cell except a non-empty Comment; while no
							// name is set, it copies that cell's column_name, which is null unless
							// the cell is the Name cell.
							if (StringUtils.isEmpty(metadataProperty.getName())) {
								metadataProperty.setName(column_name);
								metadataProperty.setEnDisplayName(column_name);
							}
						}
						if (StringUtils.isNotEmpty(column_datatype)) {
							// Types match by substring in this order, and the first hit decides:
							// NUMBER(10,2) gives INTEGER, CHAR(1) gives CHAR, VARCHAR2(50) skips
							// the CHAR branch and gives STRING, and an unmatched type such as
							// TIMESTAMP also gives STRING.
							if (column_datatype.contains("NUMBER")) {
								metadataProperty.setDataType(DataType.INTEGER);
							} else if (column_datatype.contains("CHAR") && !column_datatype.contains("VARCHAR2")) {
								metadataProperty.setDataType(DataType.CHAR);
							} else if (column_datatype.contains("BLOB")) {
								metadataProperty.setDataType(DataType.BYTE);
							} else if (column_datatype.contains("DATE")) {
								metadataProperty.setDataType(DataType.DATE);
							} else if (column_datatype.contains("CLOB")) {
								metadataProperty.setDataType(DataType.CLOB);
							} else if (column_datatype.contains("VARCHAR2")) {
								metadataProperty.setDataType(DataType.STRING);
							} else if (column_datatype.contains("INTEGER")) {
								metadataProperty.setDataType(DataType.INTEGER);
							} else if (column_datatype.contains("LONG")) {
								metadataProperty.setDataType(DataType.LONG);
							} else if (column_datatype.contains("SHORT")) {
								metadataProperty.setDataType(DataType.SHORT);
							} else {
								metadataProperty.setDataType(DataType.STRING);
							}
						}
						if (StringUtils.isNotEmpty(column_length)) {
							// Integer.valueOf throws NumberFormatException on non-numeric text;
							// this pass is outside the try, so that exception reaches the caller
							// unwrapped.
							metadataProperty.setLength(Integer.valueOf(column_length));
						}
						if (StringUtils.isNotEmpty(column_isNull)) {
							// Only the text 1 marks the column mandatory; any other non-empty
							// value clears the flag, and since cells apply in order, this can also
							// clear the flag set for a primary key.
							if ("1".equals(column_isNull)) {
								metadataProperty.setIsNotNull(true);
							} else {
								metadataProperty.setIsNotNull(false);
							}
						}
					}
					// Owner, id and project id are set once per column, after all of its cells.
					metadataProperty.setOwner(metaData);
					metadataProperty.setId(UuidUtil.getUuid());
					metadataProperty.setProjectId(mdm.getEngine().getProjectId());
					//将每个属性对象放入list
					properties.add(metadataProperty);
				}
			}
			//将list放入实体中
			metaData.setProperties(properties);
			//将实体对象放入实体list中
			metaDataList.add(metaData);
		}
		// Key maps from all tables are merged as the database reflect keys them: "table code@@column
		// code" gives the primary key's Code.
		Map<String, Object> mapPk = new HashMap<String, Object>();
		for (int i = 0; i < list_tableInfo.size(); i++) {
			Map<String, Object> t_map = list_tableInfo.get(i);
			Map<String, Object> table_key = (Map<String, Object>) t_map.get("key");
			if (table_key == null) {
				continue;
			}
			for (Map.Entry<String, Object> entry : table_key.entrySet()) {
				// Each primary key column adds one entry; e.g. table EMP with key code PK_EMP on
				// EMP_ID gives EMP@@EMP_ID = PK_EMP, and a table without Code gives a key starting
				// with null@@.
				mapPk.put(t_map.get("table_code") + "@@" + entry.getValue(), t_map.get("key_code"));
			}
		}
		// The result holds metadatas, mapPk, mapUk and relations.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("metadatas", metaDataList);
		map.put("mapPk", mapPk);
		// No unique keys are extracted from the model, so mapUk is always null.
		map.put("mapUk", null);
		map.put("relations", releation);
		return map;
	}

	@Override
	public StringBuffer tempOperateFile(String filePath) {
		String readFileName = filePath;
		File readFile = new File(readFileName);

		String line = null;
		BufferedReader br = null;
		StringBuffer re_sb = new StringBuffer();
		// A missing path returns an empty buffer without error.
		if (readFile.exists()) {
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(readFile), "UTF-8"));
				while ((line = br.readLine()) != null) {
					// replaceAll takes a regex, but a colon has no special meaning there, so every
					// colon becomes the digit 2, e.g. 'o:Table' becomes 'o2Table'.
					line = line.replaceAll(":", "2");
					// readLine strips line endings, so each line is re-terminated with \n, the
					// last one included.
					line += "\n";
					re_sb.append(line);
				}
			} catch (FileNotFoundException e) {
				// Read errors are only printed, and whatever text was read so far is returned.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return re_sb;
	}

	/**
	 * Copies the elements into a new ArrayList in the same order; a null argument throws
	 * NullPointerException in the for-each.
	 */
	public List<Metadata> getInnerMetadatas(List<Metadata> list) {
		List<Metadata> metadataList = new ArrayList<Metadata>();
		for (Metadata md : list) {
			metadataList.add(md);
		}
		return metadataList;
	}

	@Override
	public boolean deleteFile(String delteFilePath) {
		File file = new File(delteFilePath);
		boolean flag = false;
		// isFile already implies exists; directories and missing paths return false.
		if (file.isFile() && file.exists()) {
			file.delete();
			// flag is set whenever a regular file was found before the delete call.
			flag = true;
		}
		return flag;
	}
}
