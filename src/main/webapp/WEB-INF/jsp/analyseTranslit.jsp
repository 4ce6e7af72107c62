<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Transliteration Miner</title>
</head>
<body>
<form method="post" action="<%= request.getContextPath() %>/translit" accept-charset="UTF-8">
Term: <input type="text" name="newterm">
Threshold (empty: 0.95): <input type="text" name="newtheta">
<input type="submit" value="Search">
</form>
<p>Term: <%= request.getAttribute("term") %></p>
<p>Threshold: <%= request.getAttribute("theta") %></p>
<% if (request.getAttribute("time") != null) { %>
<p>Time (s): <%= request.getAttribute("time") %></p>
<% } %>
<% List<String> list = (List<String>) request.getAttribute("list");
   if (list != null) { %>
<ol>
<% for (String s : list) { %>
<li><%= s %></li>
<% } %>
</ol>
<% } %>
</body>
</html>
