<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>错误</title>
</head>
<body>
<h3>操作失败</h3>
<p>请求的数据不存在或参数不完整。</p>
<a href="javascript:history.back()">返回</a>
</body>
</html>
