package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceDateField;
import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class ProjectDataSource extends BDataSource {
	private static ProjectDataSource instance = null;

	/**
	 * Returns one shared instance; the id matters only on the first call.
	 */
	public static ProjectDataSource getInstance(String id) {
		if (instance == null) {
			instance = new ProjectDataSource(id);
		}
		return instance;
	}

	public ProjectDataSource(String dsID) {
		super(dsID);
	}

	@Override
	public void initDataSource() {
		DataSourceSequenceField id = new DataSourceSequenceField("id");
        id.setPrimaryKey(true);
        id.setHidden(true);
        
		DataSourceTextField name = new DataSourceTextField("name", "Project", 128, true);
		// Bound forms and grids cannot change the name, though a value is still required.
		name.setCanEdit(false);
		
		DataSourceTextField note = new DataSourceTextField("note", "Note");
		note.setCanEdit(false);
		
		DataSourceDateField creatDate = new DataSourceDateField("creatDate","CreatDate");

		DataSourceDateField modifyDate = new DataSourceDateField("modifyDate","ModifyDate");

		setFields(id, name, note, creatDate,modifyDate);
	}
}
