/* ${(mainEntity.name!mainEntity.enDisplayName)?js_string} 列表脚本（${author} ${createDate} 生成） */
var ${mainEntity.nameJavaType}Index = {
	url: (typeof CONTEXT_PATH === "undefined" ? "" : CONTEXT_PATH) + "/web/${domainName}/mdamaintain/",
	entityName: "${mainEntity.enDisplayName?js_string}",
	primaryKey: "<#if mainEntity.primaryKeyProp??>${mainEntity.primaryKeyProp.enDisplayName?js_string}</#if>",
	columns: [<#list mainEntity.properties as p><#if p.isDisplayList!true>"${p.enDisplayName?js_string}",</#if></#list>],
	post: function (action, params, callback) {
		var xhr = new XMLHttpRequest(), body = [];
		for (var k in params) {
			body.push(encodeURIComponent(k) + "=" + encodeURIComponent(params[k] == null ? "" : params[k]));
		}
		xhr.open("POST", this.url + action, true);
		xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		xhr.onreadystatechange = function () {
			if (xhr.readyState === 4) {
				if (xhr.status === 200) {
					callback(JSON.parse(xhr.responseText));
				} else {
					alert("操作失败：" + xhr.status);
				}
			}
		};
		xhr.send(body.join("&"));
	},
	load: function (page) {
		var me = this, keyword = document.getElementById("keyword");
		me.post("listData", { entityName: me.entityName, keyword: keyword ? keyword.value : "", page: page || 1, rows: 20 }, function (data) {
			var tbody = document.getElementById("${mainEntity.nameJavaType}-grid").tBodies[0];
			tbody.innerHTML = "";
			for (var i = 0; i < data.rows.length; i++) {
				var row = data.rows[i], tr = tbody.insertRow(-1);
				for (var j = 0; j < me.columns.length; j++) {
					tr.insertCell(-1).textContent = row[me.columns[j]] == null ? "" : row[me.columns[j]];
				}
				me.actions(tr.insertCell(-1), row[me.primaryKey]);
			}
			document.getElementById("${mainEntity.nameJavaType}-pager").textContent = "第 " + data.page + " / " + data.total + " 页，共 " + data.records + " 条";
		});
	},
	actions: function (cell, id) {
		var me = this, edit = document.createElement("a"), del = document.createElement("a");
		edit.href = me.url + "toEdit?entityName=" + encodeURIComponent(me.entityName) + "&id=" + encodeURIComponent(id);
		edit.textContent = "修改";
		del.href = "javascript:void(0)";
		del.textContent = "删除";
		del.onclick = function () {
			if (confirm("确定删除？")) {
				var params = { entityName: me.entityName };
				params[me.primaryKey] = id;
				me.post("deleteDatas", params, function () { me.load(); });
			}
		};
		cell.appendChild(edit);
		cell.appendChild(document.createTextNode(" "));
		cell.appendChild(del);
	}
};
window.onload = function () { ${mainEntity.nameJavaType}Index.load(); };
