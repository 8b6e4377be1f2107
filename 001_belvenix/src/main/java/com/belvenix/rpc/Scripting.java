package com.belvenix.rpc;

import com.belvenix.base.Base;
import com.belvenix.base.IScriptSource;
import com.belvenix.collections.DataTypeMap;
import com.belvenix.interfaces.ISpringBeanFactory;
import com.belvenix.interfaces.InterfaceProvider;
import com.belvenix.io.ISCFile;
import com.belvenix.log.Logger;
import com.belvenix.servlet.RequestContext;
import com.belvenix.util.DataTools;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

import org.apache.commons.collections.LRUMap;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.ErrorCollector;
import org.codehaus.groovy.control.MultipleCompilationErrorsException;
import org.codehaus.groovy.control.ProcessingUnit;
import org.codehaus.groovy.syntax.SyntaxException;

/** 
 * Helper class for executing arbitrary server side scripts.  JSR-223 (scripting 
 * for JDK 1.6) is used for most languages.  Groovy is evaluated directly through
 * GroovyShell.
 */
public class Scripting extends Base {
	
	static protected Logger log = new Logger(Scripting.class.getName());
	//lazily populated map of compiled groovy script classes.
	static private Map groovyScriptCache = Collections.synchronizedMap(new LRUMap(
			// the max number of groovy scripts to keep around
			config.getInt("scripting.groovy.cacheMapSize", 512)));
	
	/**
	 * Used to determine what scripting engines are available to the a SmartClient 
	 * applications.  This may include installed third-party JSR-223 compatible 
	 * engines as well as Groovy (if installed as a library in 
	 * webapp/WEB-INF/lib).  Returns a map of engine name to language mapping;
	 * @return map of engine name to language.
	 * @throws Exception Not likely.
	 */
	public static Map getAvailableScriptEngines() throws Exception {
		Map scriptEngines = new HashMap();
		
		try {
			// this will fail if a JRE version earlier than 1.6 is being used
			ScriptEngineManager mgr = new ScriptEngineManager();
			List factories = mgr.getEngineFactories();
			for (int i = 0; i < factories.size(); i++) {
				ScriptEngineFactory factory = (ScriptEngineFactory) factories.get(i);
				String language = factory.getLanguageName();
				String engineName = factory.getNames().get(0);
				scriptEngines.put(engineName, language);
			}
			return scriptEngines;
		} catch (Throwable t) {			
			// JSR-223 discovery failed; fall back to checking for Groovy alone
			try {
				new GroovyShell();				
				scriptEngines.put("groovy", "Groovy");
				
			} catch (Throwable t2) {
				// unable to create groovy?.. it must not be available
				log.error("Unable to init scripting.  Make sure you're running JDK 1.6+ for " +
						"JSR223 scripting or install Groovy.", t2);
			}
			return scriptEngines;
		} 
	}

	/**
	 * Evaluates a Groovy script.  The configured header and footer files (if present)
	 * and any import directives are assembled around the script before evaluation.
	 * On a parse error, the reported line number is translated back to the part of the
	 * assembled script it came from (imports, header, script or footer); if a
	 * <code>scriptSource</code> is supplied, errors in the script itself are reported
	 * against that source's name and line offset.
	 * @see evalServerScript
	 * @param data The Input data should contain a script.
	 * @return The result of evaluation is returned as a Java object.
	 */
	public static RPCResponse evalGroovyScript(DataTypeMap data) throws Exception {
		final String engineName = data.getString("engineName");
		final String script = data.getString("script");
		boolean captureOutput = data.getBoolean("captureOutput", false);
		final List imports = data.getList("imports");
		final Map bindings = data.getMap("bindings");

		String importDirectives = getImportDirectives(engineName, imports);
		
		String header = "";
		final String headerFilename = config.getPath(
				"script.groovy.header");
		try {
			ISCFile headerFile = new ISCFile(headerFilename); 
			if (headerFile.exists()) {
				header = headerFile.getAsString();			
			}
		} catch (Exception e) {
			log.info("Unable to include groovy header: " + headerFilename);
			// just swallow quietly
		}
		
		String footer = "";

		final String footerFilename = config.getPath("script.groovy.footer");
		try {
			ISCFile footerFile = new ISCFile(footerFilename); 
			if (footerFile.exists()) {
				footer = footerFile.getAsString();			
			}
		} catch (Exception e) {
			log.info("Unable to include groovy footer: " + footerFilename);
			// just swallow quietly
		}
		
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Object evalResult = null;
		// we need to declare GroovyShell and String here so we can detect exceptions
		// and do offset/syntax error calculation in the exception handling block.
		GroovyShell shell = null;
		String scriptToEval = null;
		try {
			shell = new GroovyShell(cl);
		} catch (Throwable t) {
			log.error("Unable to init Groovy - is it installed?", t);
			throw new Exception(t);
		}
		try {
			// assemble a single script with the (optional imports + header + script + footer);
			// with no footer the script ends the text, so an error at its end is reported in it
			scriptToEval = 
				importDirectives + "\n" +
				header + "\n" +	
				script + (footer.length() == 0 ? "" : "\n" + footer);
			Script groovyScript = null;
			if (config.getBoolean("script.groovy.cacheScripts", true)) {
				Class groovyScriptClass = (Class) groovyScriptCache.get(scriptToEval);
				if (groovyScriptClass == null) {
					groovyScript = shell.parse(scriptToEval);
					groovyScriptCache.put(scriptToEval, groovyScript.getClass());
				} else {
					groovyScript = (Script) groovyScriptClass.newInstance();
				}
			} else {
				groovyScript = shell.parse(scriptToEval);
			}
			// get the bindings that need to be included (if any)
			if (bindings != null) {
				Binding binding = new Binding(bindings);
				groovyScript.setBinding(binding);
			}
			evalResult = groovyScript.run();

		} catch (CompilationFailedException cfe)  {
			ErrorCollector ec = null;
			if (cfe instanceof MultipleCompilationErrorsException) {
				ec = ((MultipleCompilationErrorsException) cfe).getErrorCollector();
			} else {
				ProcessingUnit pu = cfe.getUnit();
				if (pu == null) {
					log.warn("Unable to obtain ProcessingUnit to derive script offset");
					throw cfe;
				}
				ec = pu.getErrorCollector();
			}
			// precondition: ec must not be null
			if (ec == null) {
				log.warn("Unable to obtain ErrorCollector to derive script offset");
				throw cfe;
			}
			final int errorCount = ec.getErrorCount();
			if (errorCount < 1) {
				log.warn("Have error, but errorCount is " + errorCount);
				throw cfe;
			}
			
			// line counts of each assembled part, used to map the error line back
			// to the part it came from
			final int importDirectivesLines = DataTools.countCompleteLines(importDirectives);
			final int headerLines = DataTools.countCompleteLines(header);
			final int scriptLines = DataTools.countCompleteLines(script);
			// only the first error is reported; every branch below throws
			for (int i = 0; i < errorCount; i++) {
				SyntaxException se = ec.getSyntaxError(i);
				int line = se.getLine();
				String message = se.getOriginalMessage();
				if (line <= importDirectivesLines) {
					throw new Exception("Parse error in importDirectives line " + line +
							", column " + se.getStartColumn() + ": " + message);
				} else if (line <= importDirectivesLines + 1 + headerLines) {
					throw new Exception("Parse error in " + headerFilename + " line " + (line-1-importDirectivesLines ) +
							", column " + se.getStartColumn() + ": " + message);
				} else if (line <= (importDirectivesLines + 1 + headerLines + 1 + scriptLines + 1)) {
					// actual scriptSource
					IScriptSource scriptSource = (IScriptSource) data.get("scriptSource");
					if (scriptSource != null) {
						// we know what script was being evaluated; ask the scriptSource
						// for the offset of the script within its source
						int scriptOffset = -1;
						Map scriptSourceContext = (Map) data.get("scriptSourceContext");
						if (scriptSourceContext == null) {
							scriptSourceContext = new HashMap();
						}
						scriptSourceContext.put("script", script);
						try {
							scriptOffset  = scriptSource.getScriptSourceOffset(scriptSourceContext);
						} catch (Exception soe) {
							log.warn("Error obtaining script offset: ", soe.getMessage());
							throw cfe;
						}
						throw new Exception("Groovy parse error in " 
								+ scriptSource.getScriptSourceName(scriptSourceContext) 
								+ " line " +
								(line-1-importDirectivesLines -1 -headerLines + scriptOffset) + 
								", column " + se.getStartColumn() + ": " + message);
					} else {
						throw cfe;											
					}
				} else {
					// footer script
					int footerScriptLineNo = (line-1-importDirectivesLines -1 -headerLines -1 - scriptLines);
					throw new Exception("Parse error in " + footerFilename + " line " + footerScriptLineNo + 
							", column " + se.getStartColumn() + ": " + message);
				}
			}
		}

		Map result = new HashMap();
		// wrap the result in a response object, returning it as a Java object is fine.
		result.put("evalResult", evalResult);
		return new RPCResponse(result);
	}
	
	/**
	 * Execute a DevConsole script on the server side.
	 * @param context Request context.
	 * @param data Data.
	 * @return Evaluation result.
	 * @throws Exception
	 */
	public static RPCResponse devConsoleEvalServerScript(RequestContext context, DataTypeMap data) throws Exception {
		// retrieve the user-specified bindings, if any.
		Map bindings = (Map) data.get("bindings");
		if (bindings == null) {
			bindings = new HashMap();
			data.put("bindings", bindings);
		}
		
		bindings.put("context", context);
		bindings.put("request", context.request);
		bindings.put("response", context.response);
		bindings.put("servletContext", context.servletContext);
		try {
			ISpringBeanFactory beanFactory = (ISpringBeanFactory)InterfaceProvider.load("ISpringBeanFactory");
			if (beanFactory != null) {
				bindings.put("beanFactory", beanFactory.getBeanFactory(context.servletContext));
			}
		} catch (Exception e) {}
		bindings.put("log", log);
		return evalServerScript(data);
	}
	
	
	/**
	 * Evaluate a script on the server side.
	 * @param data The Input data should contain a script.
	 * @return
	 * @throws Exception
	 */
	public static RPCResponse evalServerScript(DataTypeMap data) throws Exception {
		final String engineName = data.getString("engineName");
		String script = data.getString("script");
		boolean captureOutput = data.getBoolean("captureOutput", false);
		final List imports = data.getList("imports");
		final Map bindings = data.getMap("bindings");

			
		if ("groovy".equals(engineName)) {
			return evalGroovyScript(data);
		} 
		Object factory = null;
		try {
			// this will fail if a JRE version earlier than 1.6 is being used
			factory = new ScriptEngineManager();
		} catch (Throwable t) {			
			log.error("Unable to init scripting - make sure you are running JDK 1.6+?", t);
			throw new Exception("Unable to init scripting.  Make sure you're running JDK 1.6+");
		}
		
		ScriptEngine engine = null;
		
		log.info("Initializing scripting engine: " + engineName);		
		try {
			engine = ((ScriptEngineManager) factory).getEngineByName(engineName);
		} catch (Error err) {
			log.error("Unable to load engine: " + engineName, err);
			throw new Exception("Unable to load engine: " + engineName + 
					".  Please make sure you have the required JARs for this engine in WEB-INF/lib");
		}
		if (engine == null) {
			throw new Exception("Unable to load engine: " + engineName + 
					".  Please make sure you have the required JARs for this engine in WEB-INF/lib");	
		}
		
		
		String importDirectives = getImportDirectives(engineName, imports);
		StringWriter stdout = new StringWriter();
		StringWriter stderr = new StringWriter();
		
		ScriptContext sc = engine.getContext();

		if (bindings != null) {
			// add the bindings to the script context			
			Iterator i = bindings.keySet().iterator();
			while (i.hasNext()) {
				final String key = (String) i.next();
				sc.setAttribute(key, bindings.get(key), ScriptContext.ENGINE_SCOPE);					
			}
		}

		if (captureOutput) {
			sc.setWriter(stdout);
			sc.setErrorWriter(stderr);
		} 
		
		
		engine.setContext(sc);
		
		Object evalResult = null;
		
		/*
		 * JSR-223 handling. 
		 * 
		 * java: the user script is wrapped in a 'doExec' method of a temporary class,
		 * whose main method stores the returned value as "evalResult" in the ScriptContext.
		 * 
		 * other engines: the script is evaluated directly after the import directives.
		 */
		if (engineName.toLowerCase().equals("java")) {
			// wrap the class being used with special stuff to allow evalResult to be put into ScriptContext
			String classWrapperStart = 
				"import javax.script.*;\n" +
				"class iscTmpClass {\n" +
				"private static ScriptContext ctx;\n" + 
				"public static void setScriptContext(ScriptContext context) {ctx = context;}\n" +
				"public static void main(String[] args) { " +
					"Object result = doExec(args); " +
					"ctx.setAttribute(\"evalResult\",result,ScriptContext.ENGINE_SCOPE);"
			+ "}\n" +
			"public static Object doExec(String[] args) {\n";
			String classWrapperEnd = "\n}}";
			// rewrite the script if "return " isn't seen, so that a value is always returned.
			if (script.indexOf("return ") == -1) {
				script = script + "\nreturn null;";			
			}
			
			String evalScript = importDirectives + classWrapperStart + script + classWrapperEnd;
			log.info("Evaluating assembled script:\n" + evalScript);
			// pass the context classloader to the engine as its parent loader
			sc.setAttribute("parentLoader", Thread.currentThread().getContextClassLoader(), ScriptContext.ENGINE_SCOPE);
			engine.eval(evalScript);
			evalResult = sc.getAttribute("evalResult");

		} else {
			String evalScript = importDirectives + script;				
			log.info("Evaluating assembled script:\n" + evalScript);
			evalResult = engine.eval(evalScript);
		}

		Map result = new HashMap();
		result.put("evalResult", evalResult);
		if (captureOutput) {
			result.put("stdout", stdout.toString());
			result.put("stderr", stderr.toString());
		}

		return new RPCResponse(result);		
	}

	/**
	 * Return the import directives used for script evaluation.
	 * @param engineName script engine name.
	 * @param imports list of imports.
	 * @return imports writtent to script.
	 * @throws Exception import failure.
	 */
	private static final String getImportDirectives(String engineName, List imports) throws Exception {
		// special handling to add imports if specified.
		String lce = engineName.toLowerCase();
		String importDirectives = "";
		if (imports != null && 
				(lce.equals("groovy") ||
				 lce.equals("ecmascript") ||
				 lce.equals("js") || 
				 lce.equals("java"))) {
			
			Iterator i = imports.iterator();
			while (i.hasNext()) {
				String imp = (String) i.next();
				// skip over empty entries
				if (imp == null) continue;
				imp = imp.trim();
				if (imp.equals("")) continue;
				if (imp.endsWith(";")) {
					// strip off the ending semicolon
					imp = imp.substring(0, imp.length() - 1);
				}
				if (lce.equals("groovy") || lce.equals("java")) {						
					importDirectives += "import " + imp + ";\n";							
				} else if (lce.equals("ecmascript") || lce.equals("js")) {
					// javascript
					//check for .* which isn't used in rhino
					if (imp.endsWith(".*")) {
						imp =imp.substring(0, imp.length() - 2);
					}
					importDirectives += "importPackage(" + imp + ");\n";
				} 
			}
		}
		return importDirectives;
	}

}
