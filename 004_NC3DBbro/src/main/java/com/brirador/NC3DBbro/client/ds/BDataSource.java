package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.rpc.RPCManager;
import com.smartgwt.client.widgets.form.DynamicForm;

/**
 * Base for the data sources here. Each subclass declares its fields in initDataSource.
 */
public abstract class BDataSource extends DataSource {
	
	private String RPCURL;
	
	public DynamicForm editForm;
	/**
	 * setRPCURL also sets the global RPCManager action URL, which affects every RPC.
	 */
	public BDataSource(String dsID,String RPCURL){
		setID(dsID);
		setRPCURL(RPCURL);
		
		initDataSource();
	}
	
	public BDataSource(String dsID){
		setID(dsID);
		initDataSource();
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
