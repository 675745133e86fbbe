/* ${(mainEntity.name!mainEntity.enDisplayName)?js_string} 编辑脚本（${author} ${createDate} 生成）；BASE 由页面给出 */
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
				location.href = BASE + "toIndex?entityName=${mainEntity.enDisplayName?url('UTF-8')}";
			} else {
				alert("保存失败：" + xhr.status);
			}
		}
	};
	xhr.send(body.join("&"));
	return false;
};
