<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.Map"%>
<%-- ${(mainEntity.name!mainEntity.enDisplayName)?html} 组合编辑（${author} ${createDate} 生成） --%>
<%!
	private static String val(Map<?, ?> model, String key) {
		Object v = model == null ? null : model.get(key);
		return v == null ? "" : v.toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
%>
<%
	Map<?, ?> model = (Map<?, ?>) request.getAttribute("model");
	boolean isEdit = <#if mainEntity.primaryKeyProp??>val(model, "${mainEntity.primaryKeyProp.enDisplayName?js_string}").length() > 0<#else>false</#if>;
	String base = request.getContextPath() + "/web/${domainName}/mdamaintain/";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${(mainEntity.name!mainEntity.enDisplayName)?html}</title>
</head>
<body>
<h3>${(mainEntity.name!mainEntity.enDisplayName)?html}</h3>
<form id="${mainEntity.nameJavaType}-form" method="post" action="<%=base + (isEdit ? "updateData" : "saveData")%>">
	<input type="hidden" name="entityName" value="${mainEntity.enDisplayName?html}"/>
	<input type="hidden" name="nonce" value="<%=request.getAttribute("nonce") == null ? "" : request.getAttribute("nonce")%>"/>
<#list mainEntity.properties as p>
<#if (p.isPrimaryKey!"") == "true">
	<input type="hidden" name="${p.enDisplayName}" value="<%=val(model, "${p.enDisplayName?js_string}")%>"/>
</#if>
</#list>
<#list mainEntity.children as child>
	<input type="hidden" name="${child.enDisplayName}" value="<%=val(model, "${child.enDisplayName?js_string}").length() > 0 ? val(model, "${child.enDisplayName?js_string}") : "[]"%>"/>
</#list>
	<table>
<#list mainEntity.properties as p>
<#if (p.isPrimaryKey!"") == "true">
<#elseif p.isDisplayForm!true>
		<tr>
			<td><label for="${p.enDisplayName}">${(p.name!p.enDisplayName)?html}</label></td>
<#if (p.componentType!"") == "textarea">
			<td><textarea id="${p.enDisplayName}" name="${p.enDisplayName}" rows="4" cols="60"><%=val(model, "${p.enDisplayName?js_string}")%></textarea></td>
<#elseif (p.componentType!"") == "dateInput">
			<td><input type="date" id="${p.enDisplayName}" name="${p.enDisplayName}" value="<%=val(model, "${p.enDisplayName?js_string}")%>"/></td>
<#else>
			<td><input type="text" id="${p.enDisplayName}" name="${p.enDisplayName}" value="<%=val(model, "${p.enDisplayName?js_string}")%>"/></td>
</#if>
		</tr>
</#if>
</#list>
	</table>
	<button type="submit">保存</button>
	<a href="<%=base%>toIndex?entityName=${mainEntity.enDisplayName?url('UTF-8')}">返回</a>
</form>
<#if mainEntity.children?has_content>
<div>
<#list mainEntity.children as child>
	<a href="<%=base%>toIndex?entityName=${child.enDisplayName?url('UTF-8')}">${(child.name!child.enDisplayName)?html}</a>
</#list>
</div>
</#if>
<script type="text/javascript">
var BASE = "<%=base%>";
<#include "entity-updateg.js.ftl">
</script>
</body>
</html>
