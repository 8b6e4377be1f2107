package com.belvenix.taglib;

import com.belvenix.datasource.DataSource;
import com.belvenix.datasource.DataSourceManager;
import com.belvenix.js.JSTranslater;
import com.belvenix.util.DataTools;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Load a DataSource declaration in a SmartClient Javascript format.
 */
public class LoadDSTag extends VirtualTag {

    public String ID; //         DataSource ID
    public String serverType; //     DataSource Type of Service (Mechanism of Data Retrieval)
    public String tableName; //      DataBase table name
    public String dbName; //         DataBase Name
    public String repo; //			SmartClient Repository Name (optional)

    // Called at start of tag, before body.
    public int doStartTag() throws JspException {
       init();

        try {
            if (ID == null) throw new JspException("DataSource ID not set in tag - unable to proceed.");

			if (virtualize)
			    return virtualizeTag("ds", ID);

			outputJS(ID, repo, pageContext);
        } catch (Throwable t) {
            log.error("Exception while attempting to process a loadDS tag.", t);
            throw new JspException(DataTools.getStackTrace(t));
        }
        return SKIP_BODY;
    }

	public static void outputJS(String ID, String repo, PageContext pageContext)
        throws Exception
    {

		// Accepts a comma-separated list, and each ID is trimmed, e.g. "orders, items" loads
		// "orders" and then "items".
		String[] multipleIDs = ID.split(",");

		for (int i = 0; i < multipleIDs.length; i++) {
			DataSource ds = null;

			// no repo specified, use default
			if(repo == null || "".equals(repo))
				ds= DataSourceManager.getDataSource(multipleIDs[i].trim());
			else 
				ds = DataSource.forName(multipleIDs[i].trim(), repo);

			// The message shows the untrimmed segment. DataSources already written for earlier IDs
			// stay in the output.
			if(ds == null)
				throw new JspException("Unable to load DataSource for ID: "+multipleIDs[i]);

			JSTranslater.get().toJS(ds, pageContext.getOut());
			VirtualTag.written(pageContext, "ds", multipleIDs[i].trim());
			DataSourceManager.free(ds);

			// Each DataSource JS ends with ";" and a line break, or with a repo, e.g. ID "orders" and
			// repo "r1", with ";orders.repo='r1';".
			if (repo != null && !"".equals(repo))
				pageContext.getOut().write(";" + multipleIDs[i].trim() + ".repo='" + repo + "';");
			else
				pageContext.getOut().write(";\n");
		}
	}


    //  Setters and getters
    //-----------------------------------------------------------------

    public void setID(String ID) {
        this.ID = ID;
    }
    public String getID() {
        return ID;
    }

    public void setName(String name) {
        this.ID = name;
    }
    public String getName() {
        return ID;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }
    public String getServerType() {
        return serverType;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    public String getTableName() {
        return tableName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }
    public String getDbName() {
        return dbName;
    }

    public void setRepo(String repo) {
        this.repo = repo;
    }
    public String getRepo() {
        return repo;
    }

    private final void initFields() {
        ID = null;
        serverType = null;
        tableName = null;
        dbName = null;
        repo = null;
    }

    public LoadDSTag() {
        initFields();
    }
}
