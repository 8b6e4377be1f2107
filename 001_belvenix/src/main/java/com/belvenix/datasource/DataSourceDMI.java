package com.belvenix.datasource;

import com.belvenix.base.Config;
import com.belvenix.base.IScriptSource;
import com.belvenix.base.Reflection;
import com.belvenix.base.ReflectionArgument;
import com.belvenix.collections.DataTypeMap;
import com.belvenix.interfaces.ISQLDataSource;
import com.belvenix.interfaces.ISpringBeanFactory;
import com.belvenix.interfaces.InterfaceProvider;
import com.belvenix.io.ISCFile;
import com.belvenix.log.Logger;
import com.belvenix.rpc.BuiltinRPC;
import com.belvenix.rpc.RPCManager;
import com.belvenix.rpc.RPCResponse;
import com.belvenix.rpc.ServerObject;
import com.belvenix.servlet.RequestContext;
import com.belvenix.util.DataTools;

import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 *	This class provides server-side Java (Direct-Method Invocation) capabilities for the
 *	SmartClient DataSource framework.
 * <p>
 *	See {@link DSRequest} for overview information.
 *
 */
public class DataSourceDMI implements IScriptSource
{
	private static Logger log = new Logger(DataSourceDMI.class.getName());
    private static Config config = Config.getGlobal();

    /**
     * The list is read from global config on every construction; by default it holds the
     * operationTypes that have a built-in implementation: fetch, add, update and remove.
     */
    private final void initOperationTypesNotRequiringExplicitBindings(){
        // list of DataOperationTypes that don't require <operationBinding>s if they are invoked with an implicitOperationId.
    	// All of these types that have a built-in default implementation of some sort, so unless an explicit operationBinding or
    	// default serverObject has been registered, we default to looking for a server-side method with the same name as the
    	// operationType.
    	// All other operationTypes (built-in and custom) require either an explicit operationBinding or a default serverObject
    	// to all DMI to be used.
    	operationTypesNotRequiringExplicitBindings =
			config.getList("DMI.operationTypesNotRequiringExplicitBindings", DataTools.commaSeparatedStringToList("fetch,add,update,remove"));
    }
	
	public DataSourceDMI(DSRequest dsRequest, RPCManager rpc, RequestContext context) {
        initOperationTypesNotRequiringExplicitBindings();	
		this.dsRequest = dsRequest;
		this.rpc = rpc;
		this.context = context;
	}

	
	/**
	 * Executes a DMI based on configuration, returning the response.
	 * @throws Exception if anything goes wrong.
	 * @return the DSResponse, or null if no DMI applies to the request.
	 */
    public static DSResponse execute(DSRequest dsRequest, RPCManager rpc, RequestContext context) throws Exception {
		return new DataSourceDMI(dsRequest, rpc, context).execute();
	}
    public DSResponse execute() throws Exception {
    	// The flag is set before any early return, so requests that DMI declines are marked as
    	// well.
    	dsRequest.setBeenThroughDMI(true);
		
        String dsName = dsRequest.getDataSourceName();
        if (dsName == null) return null;
		
		DataSource ds = dsRequest.getDataSource();
        if (ds == null) return null;
		
		//--- figure whether we need to do anything at all at this level ---
		String operationType = dsRequest.getOperationType();
		String operationId = dsRequest.getOperationId();
    	boolean isAutoOperationId = false;
		if (operationId != null && operationId.equals(ds.getAutoOperationId(operationType))) {
			isAutoOperationId = true;

		}
		// This description is used only in error messages about the serverObject.
		String operationBindingString = ("operationBinding for DataSource: "+ds.getName()
										+" with operationType: "+operationType
										+((isAutoOperationId || operationId == null) ? "" : ", operationId: "+operationId));
		Map operationBinding;
		boolean haveExplicitBinding;
		operationBinding = ds.getOperationBinding(operationType, operationId);
		haveExplicitBinding = (operationBinding != null);
		Map defaultServerObjectConfig = ds.getServerObjectConfig();
		// Null means DMI does not apply, leaving the request to other handling.
		if (!haveExplicitBinding && defaultServerObjectConfig == null) return null;
		
    	//--- we haven't returned, so we must do some sort of DMI ---
		if (!haveExplicitBinding) {
			// With no explicit binding, only operationTypes listed in config (by default the
			// built-in ones) may fall through to the default serverObject.
			if (!explicitBindingNotRequired(operationType)) {
				throw new Exception("attempt to call unknown operationType: "+operationType);
			}
			// A minimal binding is synthesized so that later lookups of serverObject, script,
			// serverMethod and so on find null and fall back to defaults.
			operationBinding = DataTools.buildMap("operationType", operationType);
			if (operationId != null) {
				operationBinding.put("operationId", operationId);
			}
		}
		//--- validate request before performing any DMI ---
		DSResponse validationFailure = ds.validateDSRequest(dsRequest);
		if (validationFailure != null) return validationFailure;
        
		Map serverObjectConfig = (Map)operationBinding.get("serverObject");
		if (serverObjectConfig == null) serverObjectConfig = defaultServerObjectConfig;
		
		//--- determine dropExtraFields setting - cascades slightly differently than other settings from config ---
		boolean dropExtraFields = config.getBoolean("DMI.dropExtraFields", true);
		if (ds.dropExtraFieldsDefined()) {
			dropExtraFields = ds.dropExtraFields();
		}
		if (serverObjectConfig != null) {
			if (serverObjectConfig.get("dropExtraFields") != null) {
				dropExtraFields = "true".equals(serverObjectConfig.get("dropExtraFields").toString().toLowerCase());
			}
		}
		if (operationBinding.get("dropExtraFields") != null) {
			dropExtraFields = "true".equals(operationBinding.get("dropExtraFields").toString().toLowerCase());
		}
		
		// script
		String scriptArgs = (String)operationBinding.get("args");
		String scriptLanguage = (operationBinding.get("language") == null ? "groovy" : (String)operationBinding.get("language"));
		String script = (String)operationBinding.get("script");

		Class returnValueClass = null;
		Object returnValue = null;
		DSResponse dsResponse = null;

		//--- determine the return value returnValueClass ---
		if (script != null) {
			// Values take precedence; criteria are used only when the request has no values.
			Map criteriaOrValues = (dsRequest.getValues() == null ? dsRequest.getCriteria() : dsRequest.getValues());
			Map bindings = new HashMap();
			if (context != null) {
				bindings.put("context", context);
				bindings.put("request", context.request);
				bindings.put("response", context.response);
				bindings.put("servletContext", context.servletContext);
            	try {
            		ISpringBeanFactory beanFactory = (ISpringBeanFactory)InterfaceProvider.load("ISpringBeanFactory");
                	if (beanFactory != null) bindings.put("beanFactory", beanFactory.getBeanFactory(context.servletContext));
                }
                catch (Throwable t) {}
			}
			if (rpc != null) {
				bindings.put("rpc", rpc);
				bindings.put("rpcManager", rpc);
			}
			bindings.put("ds", ds);
			bindings.put("dataSource", ds);
			bindings.put("dsRequest", dsRequest);
			bindings.put("criteria", dsRequest.getCriteria());
			bindings.put("values", dsRequest.getValues());
			bindings.put("criteriaOrValues", criteriaOrValues);
			bindings.put("log", log);

			DataTypeMap params = new DataTypeMap();
			params.put("engineName", scriptLanguage);
			params.put("script", script);
			params.put("bindings", bindings);
			//--- support ScriptException.lineOffset / .scriptFileName
			Map scriptSourceContext = new HashMap();
			scriptSourceContext.put("operationType", dsRequest.getOperationType());
			scriptSourceContext.put("operationId", dsRequest.getOperationId());
			params.put("scriptSource", this);
			params.put("scriptSourceContext", scriptSourceContext);

            // As in the method path, a transactional connection belongs to the transaction and is
            // left open. Only a fallback from getConnection() is freed after the script runs, even
            // if it throws.
            boolean connectionIsTransactional = true;
            Connection sqlConnection = null;
            if (ds instanceof ISQLDataSource) {
                sqlConnection = ((ISQLDataSource)ds).getTransactionalConnection(dsRequest);
                if (sqlConnection == null) {
                    connectionIsTransactional = false;
                    sqlConnection = ((ISQLDataSource)ds).getConnection();
                }
                bindings.put("sqlConnection", sqlConnection);
            }
            try {
                RPCResponse rpcResponse = BuiltinRPC.evalServerScript(params);
                Map result = (Map)rpcResponse.getData();
                // The script's result is read from the "evalResult" entry of the response data.
                returnValue = result.get("evalResult");
                returnValueClass = (returnValue == null ? null : returnValue.getClass());
            } finally {
                //--- close up any open db connection
                if (sqlConnection != null && !connectionIsTransactional) {
                    ((ISQLDataSource)ds).freeConnection(sqlConnection);
                }
            }
		}
        else {
        	//--- if we have an explicitBinding, we still perform DMI only if there's clearly a node within the operationBinding that conflicts with other forms of operation.
        	//--- This is a time saving optimization
        	//--- the list of "reserved keywords" here is not exhaustive - if there's any doubt, err on the side of proceeding with DMI!
	        if (haveExplicitBinding && serverObjectConfig == null) {
				if ("sql".equals(ds.getType())) {
					//--- with SQL DataSources, we try to optimize by not doing anything if there's an explicit operationBinding except when we see a node that indicates custom SQL
					if (operationBinding.containsKey("customSQL") ||
						operationBinding.containsKey("selectClause") ||
						operationBinding.containsKey("tableClause") ||
						operationBinding.containsKey("whereClause") ||
						operationBinding.containsKey("valuesClause") ||
						operationBinding.containsKey("orderClause")
					) return null;
					if (operationBinding.containsKey("criteria") || operationBinding.containsKey("values")) {
						return null;
					}
					if (operationBinding.containsKey("exportResults")) return null;
                    
                    if (operationBinding.containsKey("beanClassName")) return null;
				}
				if ("hibernate".equals(ds.getType())) {
					//--- with Hibernate DataSources, we try to optimize by not doing anything if there's an explicit operationBinding except when we see a node that indicates custom SQL/HQL
					if (operationBinding.containsKey("customSQL") || operationBinding.containsKey("customHQL")) return null;
				}
				if (operationBinding.containsKey("criteria") || operationBinding.containsKey("values")) {
					return null;
				}
				if (operationBinding.containsKey("exportResults")) return null;
				if (operationBinding.containsKey("requiresAuthentication") || operationBinding.containsKey("requiresRole") || operationBinding.containsKey("requires")) return null;
				if (operationBinding.containsKey("mail")) return null;
				if (operationBinding.containsKey("allowMultiUpdate")) return null;
				if (operationBinding.containsKey("outputs")) return null;
				if ("custom".equals(operationType)) return null;
	        }
	        
	        //--- determine invocation configuration ---
	        if (serverObjectConfig == null) {
	        	throw new Exception("Can't find serverObject for "+operationBindingString+" - you must define a <serverObject> in the <operationBinding> or provide a default one at the same level as the <operationBindings> declaration.");
	        }
	        // The RPCManager and DSRequest are offered to ServerObject along with its config.
	        ReflectionArgument[] factoryOptionalArgs = {
	            new ReflectionArgument(RPCManager.class, rpc, false, false),
	            new ReflectionArgument(DSRequest.class, dsRequest, false, false)
	        };
	        ServerObject serverObject = new ServerObject(serverObjectConfig, context, factoryOptionalArgs, operationBindingString);
	        String explicitMethodName = (String)operationBinding.get("serverMethod");
	        String methodName = explicitMethodName;
	        // With no serverMethod, the method name is the operationType, e.g. "fetch".
	        if (methodName == null) {
	        	methodName = operationType;
	        }
	        Class serverObjectClass = serverObject._getClass();
	        Method method = serverObject.getMethod(methodName);
	        // A missing method is tolerated only when its name was derived from the operationType;
	        // null then lets the built-in operation run. An explicitly named serverMethod that
	        // cannot be found is a configuration error.
	        if (method == null) {
	        	if (explicitMethodName == null) {
	        		log.debug("DataSourceDMI: no public method name: "+methodName+" available on class: "+
	        				serverObjectClass.getName()+" - defaulting to builtin operations.");
	        		return null;
	        	}
	        	else {
	        		throw new Exception("DataSourceDMI: operationBinding specifies methodName=\""+explicitMethodName+
	        				"\", but no such public method is available on class: "+
	        				serverObjectClass.getName());
	        	}
	        }
	        Object serverObjectInstance = serverObject.getInstance(method);
			String methodArguments = (String)operationBinding.get("methodArguments");
			ReflectionArgument[] requiredArgs = null;
			ReflectionArgument[] optionalArgs = null;
			Map criteriaOrValues = (dsRequest.getValues() == null ? dsRequest.getCriteria() : dsRequest.getValues());
			
			Connection sqlConnection = null;
			//--- a Connection to a SQL DataSource, if any
            boolean connectionIsTransactional = true;           
			
			// methodArguments is split on every comma, so an expression containing a comma is
			// broken apart. Each piece is evaluated as a Velocity "#set($iscResult = ...)" and
			// read back. For example "$dsRequest, $criteriaOrValues" gives two required arguments.
			if (methodArguments != null) {
				List methodArgList = DataTools.simpleSplit(methodArguments, ",");
				requiredArgs = new ReflectionArgument[methodArgList.size()];

		        VelocityEngine vEngine = getVelocityEngine();
		        VelocityContext vContext = new VelocityContext();
		        if (context != null) {
					vContext.put("context", context);
					vContext.put("request", context.request);
					vContext.put("response", context.response);
					vContext.put("servletContext", context.servletContext);
				}
				if (rpc != null) {
					vContext.put("rpc", rpc);
					vContext.put("rpcManager", rpc);
				}
	        	vContext.put("dsRequest", dsRequest);
	        	vContext.put("ds", ds);
	        	vContext.put("dataSource", ds);
	        	vContext.put("criteriaOrValues", criteriaOrValues);
	        	
	        	StringWriter out = new StringWriter();
				for (int i=0; i<requiredArgs.length; i++) {
					String methodArg = (String)methodArgList.get(i);
					
					vEngine.evaluate(vContext, out, "DataSourceDMI", "#set($iscResult = " + methodArg + ")\n");
					Object value = vContext.get("iscResult");
					log.debug("assigning: " + methodArg + " type: " + (value == null ? "null" : value.getClass().getName()));
					// The declared type of a required argument is the runtime class of its value.
					// A null value carries a null type.
					requiredArgs[i] = new ReflectionArgument((value != null ? value.getClass() : null), value);
				}
			}
			else {
				// A session is created only when the target method declares an HttpSession
				// parameter and there is a servlet request; otherwise null is offered.
				HttpSession session = null;
				if (context != null && Reflection.methodTakesArgType(method, HttpSession.class)) {
					session = context.request.getSession(true);
				}
				// A Connection is obtained only if the method takes one and the DataSource is
				// SQL-based. The transactional connection is preferred; only a fallback from
				// getConnection() is freed in the finally below.
				if (Reflection.methodTakesArgType(method, Connection.class) && ds instanceof ISQLDataSource) {
					sqlConnection = ((ISQLDataSource)ds).getTransactionalConnection(dsRequest);
					if (sqlConnection == null) {
						connectionIsTransactional = false;
						sqlConnection = ((ISQLDataSource)ds).getConnection();
					}
				}
				// Without a RequestContext, the servlet, request, response and session arguments
				// are left out of the optional list.
				if (context != null) {
					ReflectionArgument[] optionalArguments = {
							new ReflectionArgument(RequestContext.class, context, false, false), 
							new ReflectionArgument(HttpServletRequest.class, context.request, false, false), 
							new ReflectionArgument(HttpServletResponse.class, context.response, false, false), 
							new ReflectionArgument(ServletContext.class, context.servletContext, false, false), 
							new ReflectionArgument(HttpSession.class, session, false, false),
							new ReflectionArgument(RPCManager.class, rpc, false, false),
							new ReflectionArgument(DSRequest.class, dsRequest, false, false),
							new ReflectionArgument(DataSource.class, ds, false, false),
							new ReflectionArgument(Connection.class, sqlConnection, false, false),
							new ReflectionArgument(Logger.class, log, false, false),
							new ReflectionArgument(Map.class, criteriaOrValues, true, true)
					};
					optionalArgs = optionalArguments;
				}
				else {
					ReflectionArgument[] optionalArguments = {
							new ReflectionArgument(RPCManager.class, rpc, false, false),
							new ReflectionArgument(DSRequest.class, dsRequest, false, false),
							new ReflectionArgument(DataSource.class, ds, false, false),
							new ReflectionArgument(Connection.class, sqlConnection, false, false),
							new ReflectionArgument(Logger.class, log, false, false), 
							new ReflectionArgument(Map.class, criteriaOrValues, true, true)
					};
					optionalArgs = optionalArguments;
				}
			}
			//--- invoke the server method
			try {
	        	returnValue = Reflection.adaptArgsAndInvoke(serverObjectInstance, method, requiredArgs, optionalArgs, ds);
			} catch (InvocationTargetException e) {
                // The exception thrown by the invoked method is unwrapped so callers see it
                // directly. Exceptions and Errors are rethrown as they are; any other Throwable is
                // logged and wrapped in an Exception.
                Throwable t = Reflection.getRealTargetException(e);
                log.debug("Invocation threw exception", t);
                if (t instanceof Exception)
                    throw (Exception)t;
                else if (t instanceof Error) {
                    throw (Error)t;
                } else {
                    log.error("Invocation threw exception", t);
                    Exception x = new Exception(
                        "RPCDMI invocation threw a: "+t.getClass().getName()+" with error: "+t.getMessage());
                    throw x;
                }
            } finally {
				//--- close up any open db connection
				if (sqlConnection != null && !connectionIsTransactional) {
					((ISQLDataSource)ds).freeConnection(sqlConnection);
				}
			}
			returnValueClass = (returnValue == null ? null : returnValue.getClass());
		}
		
		//--- if the returnValueClass is already a DSResponse, just return it
		
		if (returnValueClass != null && DSResponse.class.isAssignableFrom(returnValueClass))
		{
			dsResponse = (DSResponse)returnValue;
		} else {
			//--- otherwise wrap the below in a DSResponse
			dsResponse = new DSResponse(ds);
			dsResponse.setData(returnValue);
			dsResponse.setStatus(DSResponse.STATUS_SUCCESS);
		}
		
		if (dsResponse != null) {
			// possible override any value passed by the user (either automatic from
			// operationBinding, or via the DataSource Java API
			dsResponse.dropExtraFields = new Boolean(dropExtraFields);
		}
		return dsResponse;
	}

	/**
	 * @return a new VelocityEngine used to evaluate methodArguments
	 */
	protected VelocityEngine getVelocityEngine() throws Exception {
		// A new engine is created and initialized on each call, so every request using
		// methodArguments pays for initialization. Its logging is routed to log4j.
		VelocityEngine vEngine = new VelocityEngine();
		
		Properties properties = new Properties();
		properties.put("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.SimpleLog4JLogSystem");
		properties.put("runtime.log.logsystem.log4j.category", "org.apache.Velocity");
		vEngine.init(properties);
		return vEngine;
	}

	// list of DataOperationTypes that don't require <operationBinding>s if they are invoked with an implicitOperationId.
	// All of these types that have a built-in default implementation of some sort, so unless an explicit operationBinding or
	// default serverObject has been registered, we default to looking for a server-side method with the same name as the
	// operationType.
	// All other operationTypes (built-in and custom) require either an explicit operationBinding or a default serverObject
	// to all DMI to be used.
	private List operationTypesNotRequiringExplicitBindings;
	
	protected boolean explicitBindingNotRequired(String operationType) {
		// The operationType must match a list entry exactly, including case.
		return operationTypesNotRequiringExplicitBindings.contains(operationType);
	}

    //--- support ScriptException.lineOffset / .scriptFileName
    public int getScriptSourceOffset(Map scriptSourceContext) throws Exception {
        // Finds the line offset of the script inside the DataSource config file. The search takes
        // the first occurrences of the operationType and operationId (if any) and looks for the
        // script text after whichever comes later. It returns -1 when the operationType or the
        // script is not found, and throws when the file cannot be read.
        String source = null;
		DataSource ds = dsRequest.getDataSource();
        try{
            String dsConfigFile = ds.getConfigFilename();
            if (dsConfigFile != null) {
                source = new ISCFile(dsConfigFile).getAsString();
            }
        }catch(Exception e){
            // eat it - fail below
        }
        if (source == null) {
            // DataSource without a configFilename available
            throw new Exception("DataSource " + ds.getName() + " does not have source - unable to obtain line offset for script code");
        }
        String script = (String)scriptSourceContext.get("script");
        String operationType = dsRequest.getOperationType();
        String operationId = dsRequest.getOperationId();
        int operationTypeIndex = source.indexOf(operationType);
        if (operationTypeIndex == -1) return -1;
        int operationIdIndex = (operationId == null ? -1 : source.indexOf(operationId));
        int maxIndex = Math.max(operationIdIndex, operationTypeIndex);
        int scriptIndex = source.indexOf(script, maxIndex);
        if (scriptIndex == -1) return -1;
        return DataTools.countCompleteLines(source.substring(0, scriptIndex));
    }

    /**
     * Produces, for example, "DataSource orders: update/myOp"; a null operationId appears as
     * "null".
     */
    public String getScriptSourceName(Map scriptSourceContext) throws Exception {
		DataSource ds = dsRequest.getDataSource();
        return "DataSource " + ds.getName() + ": " + dsRequest.getOperationType() + '/' + dsRequest.getOperationId();
    }

	DSRequest dsRequest;
	RPCManager rpc;
	RequestContext context;

}
