/*
 * Declares the primer record, the largest here with twelve fields, and serves one cached instance.
 * name, genbankId, designer, sequence, note and reference are required text of up to 128
 * characters. grade is a required choice, while the date, the upper flag, OD260 and concentration
 * are optional.
 */
package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceDateField;
import com.smartgwt.client.data.fields.DataSourceEnumField;
import com.smartgwt.client.data.fields.DataSourceFloatField;
import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class PrimerDataSource extends BDataSource{
	
	private static PrimerDataSource instance = null;
	
	/**
	 * The first call builds the instance; later calls return it and ignore the id.
	 */
	public static PrimerDataSource getInstance(String id){
		
		if(instance==null){
			instance = new PrimerDataSource(id);
		}
		
		return instance;
	}
	
	public PrimerDataSource(String id) {	
		super(id);
	}

	@Override
	public void initDataSource(){
	    DataSourceSequenceField id = new DataSourceSequenceField("id");
	    id.setPrimaryKey(true);
	    id.setHidden(true);
	    
	    DataSourceTextField name = new DataSourceTextField("name", "Primer", 128,true);
	    DataSourceTextField genbankId = new DataSourceTextField("genbankId", "GenbankId", 128,true);
	    DataSourceTextField designer = new DataSourceTextField("designer","Designer",128,true);
	    DataSourceDateField createDate = new DataSourceDateField("createDate","CreateDate");
	    DataSourceBooleanField upperPrimer = new DataSourceBooleanField("upperPrimer","IsUpper");
	    // OD260 and concentration use the float type, so they hold decimal numbers rather than
	    // text.
	    DataSourceFloatField OD260 = new DataSourceFloatField("OD260", "OD260");
	    // grade is limited to the five listed values, which a bound form offers as its choices.
	    DataSourceEnumField grade = new DataSourceEnumField("grade", "Grade", 16,true);
	    grade.setValueMap("PAGE", "Desalted","RPcartridge","HPLC","others");
	    
	    
	    DataSourceTextField sequence = new DataSourceTextField("sequence", "Sequence", 128,true);
	    DataSourceTextField note = new DataSourceTextField("note", "Note", 128, true);
	    DataSourceTextField reference = new DataSourceTextField("reference", "Reference", 128, true);
	    DataSourceFloatField concentration = new DataSourceFloatField("concentration", "Concentration");
	    
	    this.setFields(id,name,genbankId,designer,createDate,upperPrimer,OD260,grade,sequence,note,reference,concentration);
	}
}
