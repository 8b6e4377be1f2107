/*
 * Declares the motif library record as a hidden sequence key, a required name of up to 128
 * characters and an optional description, and serves one cached instance.
 */
package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class MotifLibDataSource  extends BDataSource{

	private static MotifLibDataSource instance = null;
	
	/**
	 * Only the first call builds the instance, using its id; later calls return that instance.
	 */
	public static MotifLibDataSource getInstance(String id){
		
		if(instance==null){
			instance = new MotifLibDataSource(id);
		}
		
		return instance;
	}
	
	public MotifLibDataSource(String dsID) {	
		super(dsID);
	}
	
	@Override
	public void initDataSource(){
	    DataSourceSequenceField id = new DataSourceSequenceField("id");
	    id.setPrimaryKey(true);
	    id.setHidden(true);
	    
	    DataSourceTextField name = new DataSourceTextField("name", "MotifLibrary", 128,true);
	    DataSourceTextField description = new DataSourceTextField("description", "Description");
	    
	    this.setFields(id,name,description);
	}
}
