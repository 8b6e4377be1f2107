/*
 * Declares the feature record as a hidden sequence key, three required text fields of up to 32
 * characters and two boolean flags, and serves one cached instance. All five visible fields are
 * marked as not editable.
 */
package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class FeatureDataSource extends BDataSource{

	private static FeatureDataSource instance = null;
	
	/**
	 * The id passed on the first call becomes the ID for good; later ids are ignored.
	 */
	public static FeatureDataSource getInstance(String id){	
		if(instance==null){
			instance = new FeatureDataSource(id);
		}
		
		return instance;
	}
	
	public FeatureDataSource(String id) {	
		super(id);
	}
	
	@Override
	public void initDataSource(){
	    DataSourceSequenceField id = new DataSourceSequenceField("id");
	    id.setPrimaryKey(true);
	    id.setHidden(true);
	    
	    // setCanEdit(false) on each visible field stops bound forms and grids from editing it, so
	    // these records are display-only in the UI.
	    DataSourceTextField name = new DataSourceTextField("name", "Feature", 32,true);
	    name.setCanEdit(false);
	    DataSourceTextField featureKey = new DataSourceTextField("featureKey", "FeatureKey", 32,true);
	    featureKey.setCanEdit(false);
	    DataSourceTextField location = new DataSourceTextField("location", "Location", 32,true);
	    location.setCanEdit(false);
	    DataSourceBooleanField partial5 = new DataSourceBooleanField("partial5", "partial5");
	    partial5.setCanEdit(false);
	    DataSourceBooleanField partial3 = new DataSourceBooleanField("partial3", "partial3");
	    partial3.setCanEdit(false);
	    
	    this.setFields(id,name,featureKey,location,partial5,partial3);
	}
}
