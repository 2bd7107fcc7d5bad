<%@ page pageEncoding="UTF-8" %><%--
	The end of a progress window (testemail.do, testnottarget.do): the action has already written
	the top of the page, its steps and the Close button (ActionValidatorBase) into the response;
	this closes the page.
--%>
</div>
</body>
</html>
