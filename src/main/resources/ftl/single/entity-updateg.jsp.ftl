<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.Map"%>
<%-- ${(mainEntity.name!mainEntity.enDisplayName)?html} 编辑（${author} ${createDate} 生成） --%>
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
<script type="text/javascript">
document.getElementById("${mainEntity.nameJavaType}-form").onsubmit = function () {
	var form = this, xhr = new XMLHttpRequest(), body = [];
	for (var i = 0; i < form.elements.length; i++) {
		var e = form.elements[i];
		if (e.name && (e.value || e.name != "${(mainEntity.parentProp.enDisplayName?js_string)!}")) {
			body.push(encodeURIComponent(e.name) + "=" + encodeURIComponent(e.value));
		}
	}
	xhr.open("POST", form.action, true);
	xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
	xhr.onreadystatechange = function () {
		if (xhr.readyState === 4) {
			if (xhr.status === 200) {
				location.href = "<%=base%>toIndex?entityName=${mainEntity.enDisplayName?url('UTF-8')}";
			} else {
				alert("保存失败：" + xhr.status);
			}
		}
	};
	xhr.send(body.join("&"));
	return false;
};
</script>
</body>
</html>
