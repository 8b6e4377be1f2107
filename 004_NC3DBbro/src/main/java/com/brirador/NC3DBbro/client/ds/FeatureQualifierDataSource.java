/*
 * Declares the feature qualifier record as a hidden sequence key, a required name and a required
 * value, each of up to 32 characters, and an optional date, and serves one cached instance.
 */
package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceDateField;
import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class FeatureQualifierDataSource extends BDataSource{

	private static FeatureQualifierDataSource instance = null;
	
	/**
	 * The first call builds the instance; later calls return it and ignore the id.
	 */
	public static FeatureQualifierDataSource getInstance(String id){	
		if(instance==null){
			instance = new FeatureQualifierDataSource(id);
		}
		
		return instance;
	}
	
	public FeatureQualifierDataSource(String id) {	
		super(id);
	}
	
	@Override
	public void initDataSource(){
	    DataSourceSequenceField id = new DataSourceSequenceField("id");
	    id.setPrimaryKey(true);
	    id.setHidden(true);
	    
	    DataSourceTextField name = new DataSourceTextField("name", "FeatureQualifier", 32, true);
	    DataSourceTextField value = new DataSourceTextField("value", "Feature_Value", 32, true);
	    // This date has no required flag, unlike the name and value above it.
	    DataSourceDateField date = new DataSourceDateField("date","CreatDate");
	    
	    this.setFields(id,name,value,date);
	}
}
