/*
 * Declares the motif record as a hidden sequence key, a required name and four optional text
 * fields, and serves one cached instance.
 */
package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class MotifDataSource extends BDataSource {

	private static MotifDataSource instance = null;
	
	/**
	 * The first call fixes the ID; later calls return the same object.
	 */
	public static MotifDataSource getInstance(String id){
		
		if(instance==null){
			instance = new MotifDataSource(id);
		}
		
		return instance;
	}
	
	public MotifDataSource(String dsID) {	
		super(dsID);
	}

	@Override
	public void initDataSource(){
	    DataSourceSequenceField id = new DataSourceSequenceField("id");
	    id.setPrimaryKey(true);
	    id.setHidden(true);
	    
	    // Only name is required and capped at 32 characters; the four other fields use the
	    // two-argument constructor, which sets no length and no required flag.
	    DataSourceTextField name = new DataSourceTextField("name", "Motif", 32,true);
	    DataSourceTextField accession = new DataSourceTextField("accession", "Accession");
	    DataSourceTextField seq = new DataSourceTextField("seq", "Sequence");
	    DataSourceTextField description = new DataSourceTextField("description", "Description");
	    DataSourceTextField noteRef = new DataSourceTextField("noteRef", "Note&Reference");
	    
	    this.setFields(id,name,accession, seq,description,noteRef);
	}
}
