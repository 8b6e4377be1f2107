package com.brirador.NC3DBbro.client.ds;

import com.smartgwt.client.data.fields.DataSourceSequenceField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class VendorDataSource extends BDataSource{
	private static VendorDataSource instance = null;

	/**
	 * Later calls return the first instance and ignore their id.
	 */
	public static VendorDataSource getInstance(String id) {
		if (instance == null) {
			instance = new VendorDataSource(id);
		}
		return instance;
	}

	public VendorDataSource(String dsID) {
		super(dsID);
	}

	@Override
	public void initDataSource() {
		DataSourceSequenceField id = new DataSourceSequenceField("id");
        id.setPrimaryKey(true);
        id.setHidden(true);

		DataSourceTextField name = new DataSourceTextField("name", "Vendor", 128, true);
		DataSourceTextField address = new DataSourceTextField("address", "Address");
		DataSourceTextField city = new DataSourceTextField("city", "City");

		DataSourceTextField stateProvince = new DataSourceTextField("stateProvince", "State&Province");
		DataSourceTextField zip = new DataSourceTextField("zip", "zip");
		DataSourceTextField note = new DataSourceTextField("note", "Note");
		// Record values for this field are keyed by contry, not country; only the title reads
		// Country.
		DataSourceTextField country = new DataSourceTextField("contry", "Country");

		// Note comes before country here, so bound components show them in that order by default.
		setFields(id, name, address, city, stateProvince, zip,note,country);
	}
}
