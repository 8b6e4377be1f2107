/*
 * At module load, sets RPCManager's action URL to HibernateOperations.rpc under the module base,
 * then builds MainPanel, which draws itself.
 */
package com.brirador.NC3DBbro.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.rpc.RPCManager;

/**
 * Main EntryPoint
 */
public class DatabaseBrowser implements EntryPoint {

        @Override
        public void onModuleLoad()
        {
                RPCManager.setActionURL(GWT.getModuleBaseURL() + "/HibernateOperations.rpc");
                new MainPanel();

        }


}
