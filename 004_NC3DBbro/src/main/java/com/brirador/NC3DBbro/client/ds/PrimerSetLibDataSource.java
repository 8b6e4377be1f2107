package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class PrimerSetLibDataSource extends BDataSource {
	private static PrimerSetLibDataSource instance = null;

	/**
	 * Creates the shared instance on the first call; any id passed afterwards is ignored.
	 */
	public static PrimerSetLibDataSource getInstance(String id) {
		if (instance == null) {
			instance = new PrimerSetLibDataSource(id);
		}
		return instance;
	}

	public PrimerSetLibDataSource(String dsID) {
		super(dsID);
	}

	@Override
	public void initDataSource() {
	
		DataSourceSequenceField id = new DataSourceSequenceField("id");
		id.setPrimaryKey(true);
		id.setHidden(true);

		DataSourceTextField name = new DataSourceTextField("name", "PrimerSetLibrary", 128, true);
		// The two-argument constructor sets no length and leaves the description optional.
		DataSourceTextField description = new DataSourceTextField("description", "Description");
		setFields(id, name, description);
	}
}
