/*
 * Lets templates reach a DataSource by name, as $dataSources.x, by handing each name to
 * DataSourceManager.getDataSource.
 */
package com.belvenix.velocity;

import com.belvenix.datasource.DataSourceManager;

/**
 * Gives templates DataSources by name ($dataSources.x).
 */
public class DataSourcesHandler {

    public DataSourcesHandler() {
    }

    public Object get(String dataSourceName) throws Exception {
        return DataSourceManager.getDataSource(dataSourceName);
    }
}
