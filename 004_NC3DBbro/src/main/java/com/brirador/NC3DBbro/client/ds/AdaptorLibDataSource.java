/*
 * Declares the adaptor library record as a hidden sequence key, a required name of up to 128
 * characters and an optional description, and serves one cached instance.
 */
package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class AdaptorLibDataSource extends BDataSource{

	private static AdaptorLibDataSource instance = null;
	
	/**
	 * The id from the first call becomes the data source ID; ids passed later have no effect.
	 */
	public static AdaptorLibDataSource getInstance(String id){
		
		if(instance==null){
			instance = new AdaptorLibDataSource(id);
		}
		
		return instance;
	}
	
	public AdaptorLibDataSource(String dsID) {	
		super(dsID);
	}
	
	@Override
	public void initDataSource(){
	    DataSourceSequenceField id = new DataSourceSequenceField("id");
	    id.setPrimaryKey(true);
	    id.setHidden(true);
	    
	    DataSourceTextField name = new DataSourceTextField("name","AdaptorLibrary",128,true);
	    DataSourceTextField description = new DataSourceTextField("description","Description");
	    
	    this.setFields(id,name,description);
	}
}
