<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>请求被拒绝</title></head>
<body>
<h1>请求被拒绝</h1>
<p><%= String.valueOf(request.getAttribute("exption")).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") %></p>
</body>
</html>
