/*
 * Describes primer-set records for SmartGWT components: a hidden generated key plus upper and
 * lower primer names and sequences and a note. One lazily created instance is shared through
 * getInstance.
 */
package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class PrimerSetDataSource extends BDataSource{
	private static PrimerSetDataSource instance = null;

	/**
	 * Only the first call's id is used; later calls return the same object whatever id they pass.
	 */
	public static PrimerSetDataSource getInstance(String id) {
		if (instance == null) {
			instance = new PrimerSetDataSource(id);
		}
		return instance;
	}

	public PrimerSetDataSource(String id) {
		super(id);
	}

	@Override
	public void initDataSource() {
		// The key is hidden from bound components, so users never see or enter it.
		DataSourceSequenceField id = new DataSourceSequenceField("id");
        id.setPrimaryKey(true);
        id.setHidden(true);

		DataSourceTextField upperName = new DataSourceTextField("upperName","UpperPrimer", 128, true);
		DataSourceTextField upperSeq = new DataSourceTextField("upperSeq","UpperSeq", 128, true);
		DataSourceTextField lowerName = new DataSourceTextField("lowerName","LowerPrimer", 128, true);
		// All five text fields are required, with length 128.
		DataSourceTextField lowerSeq = new DataSourceTextField("lowerSeq","LowerSeq", 128, true);
		DataSourceTextField note = new DataSourceTextField("note","Note", 128, true);

		// The order given here is the default field order in bound grids and forms.
		setFields(id, upperName, upperSeq, lowerName, lowerSeq,note);
	}
}
