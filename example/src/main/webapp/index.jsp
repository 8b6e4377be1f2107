<%@ taglib uri="/belvenix" prefix="isc" %>
<%@ taglib uri="/belvenix-hibernate" prefix="iscdb" %>
<!DOCTYPE html>
<html>
<head>
<title>Framework tags example</title>
<isc:loadISC skin="Enterprise"/>
</head>
<body>
<script>
<isc:loadDS ID="exampleItem"/>
<iscdb:loadDSFromDB tableName="exampleCustomer"/>
<isc:loadDMIStubs ID="exampleApp"/>
<isc:jsString var="exampleGreeting">Hello from "jsString"</isc:jsString>
<isc:loadApp ID="exampleApp"/>
</script>
<isc:loadAssembly URI="/exampleAll.js" assemble="false"/>
</body>
</html>
