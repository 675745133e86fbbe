<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%-- ${(mainEntity.name!mainEntity.enDisplayName)?html} 组合列表（${author} ${createDate} 生成） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${(mainEntity.name!mainEntity.enDisplayName)?html}</title>
</head>
<body>
<h3>${(mainEntity.name!mainEntity.enDisplayName)?html}</h3>
<div>
	<input type="text" id="keyword"/>
	<button type="button" onclick="${mainEntity.nameJavaType}Index.load()">查询</button>
	<a href="<%=request.getContextPath()%>/web/${domainName}/mdamaintain/toNew?entityName=${mainEntity.enDisplayName?url('UTF-8')}">新增</a>
</div>
<table id="${mainEntity.nameJavaType}-grid" border="1" cellspacing="0" cellpadding="4">
	<thead>
		<tr>
<#list mainEntity.properties as p><#if p.isDisplayList!true>			<th>${(p.name!p.enDisplayName)?html}</th>
</#if></#list>
			<th>操作</th>
		</tr>
	</thead>
	<tbody></tbody>
</table>
<#if mainEntity.children?has_content>
<div>
<#list mainEntity.children as child>
	<a href="<%=request.getContextPath()%>/web/${domainName}/mdamaintain/toIndex?entityName=${child.enDisplayName?url('UTF-8')}">${(child.name!child.enDisplayName)?html}</a>
</#list>
</div>
</#if>
<div id="${mainEntity.nameJavaType}-pager"></div>
<script type="text/javascript">
var CONTEXT_PATH = "<%=request.getContextPath()%>";
<#include "entity-indexg.js.ftl">
</script>
</body>
</html>
