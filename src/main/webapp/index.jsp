<%@ page import="com.pelvofen.acon.util.GGSObjectFactory, com.pelvofen.acon.model.*, java.util.Iterator, java.net.URLEncoder" %>
<%
  GGSObjectFactory factory = (GGSObjectFactory) session.getAttribute("factory");
  if (factory == null) {
    factory = new GGSObjectFactory();
    session.setAttribute("factory", factory);
  }
%>
<html><body>
<p>Processes: <%= factory.getProcStamp() %> | Events: <%= factory.getErrorStamp() %> | Network: <%= factory.getNetStamp() %></p>
<ul>
<% for (Iterator i = factory.getInstances(false, true).iterator(); i.hasNext();) {
     GGSInstance in = (GGSInstance) i.next(); %>
  <li><%= in.getName() %> (<%= in.getInstanceIP() %>:<%= in.getMgrPort() %>)<ul>
<%   for (Iterator p = in.getProcesses().iterator(); p.hasNext();) {
       GGSProcess pr = (GGSProcess) p.next(); %>
    <li><a href="?instance=<%= URLEncoder.encode(in.getName(), "UTF-8") %>&process=<%= URLEncoder.encode(pr.getName(), "UTF-8") %>"><%= pr.getName() %></a> <%= pr.getLastStatus() %></li>
<%   } %>
  </ul></li>
<% } %>
</ul>
<% if (request.getParameter("process") != null) {
     session.setAttribute("GGS_METER", factory.getPerformanceMeter(0, request.getParameter("instance"), request.getParameter("process"))); %>
<img src="GGSGraphImage?measure=Lag">
<% } %>
</body></html>
