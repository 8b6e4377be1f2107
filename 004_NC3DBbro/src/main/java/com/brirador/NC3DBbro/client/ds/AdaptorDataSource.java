/*
 * Declares the fields of the adaptor record: a hidden sequence key, a required name titled Adaptor
 * of up to 128 characters, three optional text fields and a creation date. Because the base
 * constructor calls initDataSource, the fields exist as soon as the shared instance is built.
 */
package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceDateField;
import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class AdaptorDataSource extends BDataSource {

	private static AdaptorDataSource instance = null;
	
	/**
	 * Only the first call builds the instance; later calls return it and ignore the id they pass.
	 */
	public static AdaptorDataSource getInstance(String id){
		
		if(instance==null){
			instance = new AdaptorDataSource(id);
		}
		
		return instance;
	}
	
	public AdaptorDataSource(String dsID) {	
		super(dsID);
	}
	
	/**
	 * Runs from the BDataSource constructor, before this class's constructor body, so it must not
	 * depend on anything set there.
	 */
	@Override
	public void initDataSource(){
	    DataSourceSequenceField id = new DataSourceSequenceField("id");
	    id.setPrimaryKey(true);
	    id.setHidden(true);
	    
	    DataSourceTextField name = new DataSourceTextField("name","Adaptor",128,true);
	    DataSourceTextField creator = new DataSourceTextField("creator","Creator");
	    DataSourceTextField note = new DataSourceTextField("note","Note");
	    DataSourceTextField reference = new DataSourceTextField("reference","Reference");
	    DataSourceDateField createDate = new DataSourceDateField("createDate","CreateDate");
	    
	    this.setFields(id,name,creator,note,reference,createDate);
	}
	
	
}
