package com.belvenix.velocity;

/**
 * Gives templates DataSources by name ($dataSources.x).
 */
public class DataSourcesHandler {

    // SKELETON
    public DataSourcesHandler() {
    }

}
