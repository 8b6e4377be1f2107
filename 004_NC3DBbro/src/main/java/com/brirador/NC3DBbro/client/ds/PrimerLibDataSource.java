/*
 * Declares the primer library record as a hidden sequence key, a required name of up to 128
 * characters and an optional description, and serves one cached instance.
 */
package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class PrimerLibDataSource extends BDataSource{

	private static PrimerLibDataSource instance = null;
	
	public static PrimerLibDataSource getInstance(String id){
		
		if(instance==null){
			instance = new PrimerLibDataSource(id);
		}
		
		return instance;
	}
	
	public PrimerLibDataSource(String dsID) {	
		super(dsID);
	}
	
	@Override
	public void initDataSource(){
	    DataSourceSequenceField id = new DataSourceSequenceField("id");
	    id.setPrimaryKey(true);
	    id.setHidden(true);
	    
	    DataSourceTextField name = new DataSourceTextField("name","PrimerLibrary",128,true);
	    // The description is stored under the key describ, not description as in the other library
	    // sources.
	    DataSourceTextField describ = new DataSourceTextField("describ", "Description");
	    
	    this.setFields(id,name,describ);
	}
}
