/*
 * Declares the enzyme record as a hidden sequence key plus eight required fields and serves one
 * cached instance. Six of these fields are text of up to 128 characters; the two cut sites are
 * integers.
 */
package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class EnzymeDataSource extends BDataSource{

	private static EnzymeDataSource instance = null;
	
	/**
	 * The first call fixes the ID; later calls return the same object whatever id they pass.
	 */
	public static EnzymeDataSource getInstance(String id){
		
		if(instance==null){
			instance = new EnzymeDataSource(id);
		}
		
		return instance;
	}
	
	public EnzymeDataSource(String id) {	
		super(id);
	}

	/**
	 * Runs inside the base constructor, so it cannot use anything this class's constructor sets.
	 */
	@Override
	public void initDataSource(){
	    DataSourceSequenceField id = new DataSourceSequenceField("id");
	    id.setPrimaryKey(true);
	    id.setHidden(true);
	    
	    DataSourceTextField name = new DataSourceTextField("name", "Enzyme", 128,true);
	    DataSourceTextField type = new DataSourceTextField("type", "Type", 128,true);
	    DataSourceTextField recognizeSeq = new DataSourceTextField("recognizeSeq", "RecognizeSeq", 128,true);
	    // The cut-site fields use the integer type with a length of 16, unlike the 128-character
	    // text fields around them.
	    DataSourceIntegerField positiveCutSite= new DataSourceIntegerField("positiveCutSite", "PositiveCutSite", 16,true);
	    DataSourceIntegerField negativeCutSite = new DataSourceIntegerField("negativeCutSite", "NegativeCutSite", 16,true);
	    DataSourceTextField prototype = new DataSourceTextField("prototype", "Prototype",128,true);
	    DataSourceTextField accessionNumber = new DataSourceTextField("accessionNumber", "Accession",128,true);
	    DataSourceTextField source = new DataSourceTextField("source", "Source",128,true);
	    
	    this.setFields(id,name,type,recognizeSeq,positiveCutSite,negativeCutSite,prototype,accessionNumber,source);
	}
}
