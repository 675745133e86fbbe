<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%-- 选择${(mainEntity.name!mainEntity.enDisplayName)?html}（${author} ${createDate} 生成） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择${(mainEntity.name!mainEntity.enDisplayName)?html}</title>
</head>
<body>
<div>
	<input type="text" id="keyword"/>
	<button type="button" onclick="${mainEntity.nameJavaType}Index.load()">查询</button>
</div>
<table id="${mainEntity.nameJavaType}-grid" border="1" cellspacing="0" cellpadding="4">
	<thead>
		<tr>
<#list mainEntity.properties as p><#if p.isDisplayList!true>			<th>${(p.name!p.enDisplayName)?html}</th>
</#if></#list>
			<th>选择</th>
		</tr>
	</thead>
	<tbody></tbody>
</table>
<div id="${mainEntity.nameJavaType}-pager"></div>
<script type="text/javascript">
var CONTEXT_PATH = "<%=request.getContextPath()%>";
<#include "entity-indexg.js.ftl">
/* 选择页：每行一个“选择”链接，选中的行交给打开本页的窗口 */
${mainEntity.nameJavaType}Index.actions = function (cell, id) {
	var a = document.createElement("a");
	a.href = "javascript:void(0)";
	a.textContent = "选择";
	a.onclick = function () {
		var target = window.opener || window.parent;
		if (target && target.onEntitySelected) {
			target.onEntitySelected("${mainEntity.enDisplayName?js_string}", id);
		}
		if (window.opener) {
			window.close();
		}
	};
	cell.appendChild(a);
};
</script>
</body>
</html>
