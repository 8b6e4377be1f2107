package com.belvenix.datasource;

import java.util.Map;

/**
 * A repository of DataSource definitions: the folder (location) of its <ID>.ds.xml files, from
 * its record in the RepoRegistry.
 */
public class Repo {

    String location;

    public Repo(Object source) throws Exception {
        Map record = (Map)source;
        location = (String)record.get("location");
        if (location == null) throw new Exception("Repository " + record.get("ID") + " has no location");
    }

    public String getLocation() {
        return location;
    }

}
