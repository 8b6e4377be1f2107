package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.OperationBinding;
import com.smartgwt.client.data.RestDataSource;
import com.smartgwt.client.rpc.RPCManager;
import com.smartgwt.client.types.DSDataFormat;
import com.smartgwt.client.types.DSProtocol;
import com.smartgwt.client.widgets.form.DynamicForm;

/**
 * Base for the data sources here. Each subclass declares its fields in initDataSource.
 * Requests go as one JSON message to the RPCManager action URL (no dataURL is set).
 */
public abstract class BDataSource extends RestDataSource {
	
	private String RPCURL;
	
	public DynamicForm editForm;
	/**
	 * setRPCURL also sets the global RPCManager action URL, which affects every RPC.
	 */
	public BDataSource(String dsID,String RPCURL){
		setID(dsID);
		setJSONMessage();
		setRPCURL(RPCURL);
		
		initDataSource();
	}
	
	public BDataSource(String dsID){
		setID(dsID);
		setJSONMessage();
		initDataSource();
	}

	// No per-operation bindings (RestDataSource's defaults send HTTP parameters), so every
	// operation uses this dataProtocol.
	private void setJSONMessage(){
		setDataFormat(DSDataFormat.JSON);
		setDataProtocol(DSProtocol.POSTMESSAGE);
		setOperationBindings(new OperationBinding[0]);
	}

	public String getRPCURL() {
		return RPCURL;
	}

	public void setRPCURL(String rPCURL) {
		RPCURL = rPCURL;
		RPCManager.setActionURL(RPCURL);
	}
	
	//must give specific initilization
	abstract public void initDataSource();
	
	/**
	 * Each call replaces editForm with a new form bound to the given data source.
	 */
	public  DynamicForm getEditForm(BDataSource datasource){
		this.editForm = new DynamicForm();
		editForm.setDataSource(datasource);
		editForm.setAutoFocus(false);
		return editForm;
	}


}
