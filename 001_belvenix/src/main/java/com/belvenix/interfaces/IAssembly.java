package com.belvenix.interfaces;

import java.util.Map;

/**
 * The assembly module: reads assembly config files into one configuration map.
 */
public interface IAssembly {

    void addConfigFile(String path) throws Exception;

    Map getAssemblyConfig() throws Exception;
}
