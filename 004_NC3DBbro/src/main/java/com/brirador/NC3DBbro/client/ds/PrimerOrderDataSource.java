/*
 * Declares the primer order record as a sequence key, six required text fields and an optional
 * float concentration, and serves one cached instance.
 */
package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceFloatField;
import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class PrimerOrderDataSource extends BDataSource{
	
	private static PrimerOrderDataSource instance = null;
	
	/**
	 * Only the first call builds the instance; later ids are ignored.
	 */
	public static PrimerOrderDataSource getInstance(String id){
		
		if(instance==null){
			instance = new PrimerOrderDataSource(id);
		}
		
		return instance;
	}
	
	public PrimerOrderDataSource(String dsID) {	
		super(dsID);
	}

	@Override
	public void initDataSource(){
	    DataSourceSequenceField id = new DataSourceSequenceField("id");
	    // Unlike the other sources, this key is not marked hidden, so bound grids and forms show
	    // it.
	    id.setPrimaryKey(true);

	    DataSourceTextField type = new DataSourceTextField("type", "Type", 128,true);
	    DataSourceTextField amount = new DataSourceTextField("amount", "Amount", 128,true);
	    // grade here is free text of up to 16 characters, not the fixed list of values used by the
	    // primer source.
	    DataSourceTextField grade = new DataSourceTextField("grade", "Grade", 16,true);
	    DataSourceTextField turnAround = new DataSourceTextField("turnAround", "TurnAround", 128,true);
	    DataSourceTextField carrier = new DataSourceTextField("carrier", "Carrier", 128,true);
	    DataSourceTextField note = new DataSourceTextField("note", "Note", 128, true);
	    DataSourceFloatField concentration = new DataSourceFloatField("concentration", "Concentration");
	    
	    this.setFields(id,type,amount,grade,turnAround,carrier,note,concentration);
	}
}
