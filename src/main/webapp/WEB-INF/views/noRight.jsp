<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>无权限</title>
</head>
<body>
<h3>没有权限</h3>
<p>当前用户没有执行此操作的权限。</p>
<a href="javascript:history.back()">返回</a>
</body>
</html>
