package com.belvenix.datasource;

import com.belvenix.util.DataTools;

import java.util.List;

/**
 * A repository kept in a DataSource: its entries are the DataSource's records, found by ID.
 */
public class DSRepo {

    DataSource ds;

    public DSRepo(DataSource ds) throws Exception {
        if (ds == null) throw new Exception("No DataSource to keep the repository in");
        this.ds = ds;
    }

    // the record whose ID is the given one
    public Object loadDS(String ID) throws Exception {
        DSRequest request = new DSRequest(ds.getName(), "fetch");
        request.setDataSource(ds);
        request.setCriteria(DataTools.buildMap("ID", ID));
        DSResponse response = ds.execute(request);
        if (response.getStatus() < 0) throw new Exception("Fetch on " + ds.getName() + " failed: " + response.getData());
        List records = (List)response.getData();
        if (records == null || records.isEmpty()) throw new Exception("No entry '" + ID + "' in " + ds.getName());
        return records.get(0);
    }

}
