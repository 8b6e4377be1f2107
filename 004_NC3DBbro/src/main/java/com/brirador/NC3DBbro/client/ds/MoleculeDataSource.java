/*
 * Declares the molecule record and serves it as one cached data source. Of the seven visible
 * fields, only molType can be edited; name, accession, description, the fragment flag and both
 * dates are marked as not editable.
 */
package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceDateField;
import com.smartgwt.client.data.fields.DataSourceEnumField;
import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class MoleculeDataSource extends BDataSource{
	
	private static MoleculeDataSource instance = null;
	
	/**
	 * Only the first call builds the instance; later calls return it whatever id they pass.
	 */
	public static MoleculeDataSource getInstance(String id){
		
		if(instance==null){
			instance = new MoleculeDataSource(id);
		}
		
		return instance;
	}
	
	public MoleculeDataSource(String id) {	
		super(id);
	}
	
	@Override
	public void initDataSource(){
	    DataSourceSequenceField id = new DataSourceSequenceField("id");
	    id.setPrimaryKey(true);
	    id.setHidden(true);
	    
	    DataSourceTextField name = new DataSourceTextField("name", "Molecule", 128,true);
	    name.setCanEdit(false);
  
	    // molType is required and limited to the three values DNA, RNA and PROTEIN, so a bound
	    // form offers exactly these choices.
	    DataSourceEnumField molType = new DataSourceEnumField("molType", "MoleculeType", 16,true);
	    molType.setValueMap("DNA","RNA","PROTEIN");
	    
	    DataSourceTextField accession = new DataSourceTextField("accession", "Accession", 128,true);
	    accession.setCanEdit(false);
	    
	    DataSourceTextField description = new DataSourceTextField("description","Description", 128,true);
	    description.setCanEdit(false);
	    
	    DataSourceBooleanField isFragment = new DataSourceBooleanField("isFragment","IsFragment");
	    isFragment.setCanEdit(false);
	    
	    // The two date fields use underscored names, so records must carry the keys create_date
	    // and update_date spelled exactly like this.
	    DataSourceDateField create_date = new DataSourceDateField("create_date","CreateDate");
	    create_date.setCanEdit(false);

	    DataSourceDateField update_date = new DataSourceDateField("update_date","UpdateDate");
	    update_date.setCanEdit(false);
	    
	    this.setFields(id,name,molType,accession,description,isFragment,create_date,update_date);
		
	}

}
