package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class ViewDataSource extends BDataSource{
	private static ViewDataSource instance = null;

	/**
	 * The id is used only when the instance is first created.
	 */
	public static ViewDataSource getInstance(String id) {
		if (instance == null) {
			instance = new ViewDataSource(id);
		}
		return instance;
	}

	public ViewDataSource(String dsID) {
		super(dsID);
	}

	@Override
	public void initDataSource() {
		DataSourceSequenceField id = new DataSourceSequenceField("id");
		id.setPrimaryKey(true);
		id.setHidden(true);

		DataSourceTextField name = new DataSourceTextField("name", "View", 128, true);
		name.setCanEdit(false);
		
		// Holds a true or false value rather than text.
		DataSourceBooleanField defaultWindow = new DataSourceBooleanField("defaultWindow", "DefaultWindow");
		defaultWindow.setCanEdit(false);
		
		setFields(id, name ,defaultWindow);
	}	
}
