package com.belvenix.hibernate;

import com.belvenix.datasource.DataSource;
import com.belvenix.js.JSTranslater;
import com.belvenix.sql.SQLDataSource;
import com.belvenix.store.DataStructCache;
import com.belvenix.taglib.VirtualTag;
import com.belvenix.util.DataTools;

import javax.servlet.jsp.JspException;

/**
 * Builds a DataSource from a database table, either as a Hibernate DataSource
 * (serverType "hibernate") or as an SQL DataSource, and writes it out as JS.
 */
public class LoadDSFromDBTag extends VirtualTag {

    /*
     * public properties of subclass
     */

    public String ID;
    public void setID(String ID) { this.ID = ID; }
    public String getID() { return ID; }

// Alternate property name for ID.
    public void setName(String name) { this.ID = name; }
    public String getName() { return ID; } 
    
    public String serverType;
    public void setServerType(String serverType) { this.serverType = serverType; }
    public String getServerType() { return serverType; }
    
    public String tableName;
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getTableName() { return tableName; }
    
    public String dbName;
    public void setDbName(String dbName) { this.dbName = dbName; }
    public String getDbName() { return dbName; }
    
    public String schema;
    public void setSchema(String schema) { this.schema = schema; }
    public String getSchema() { return schema; }
    
    /*
     * constructors and reset()
     */
    
    private final void reset() {
        
        ID = null;
        serverType = null;
        tableName = null;
        dbName = null;
        schema = null;
    }

    public LoadDSFromDBTag() {

        super();

        reset();
    }
    
    /*
     * public Tag Methods
     * 
     */

    public int doStartTag() throws JspException {

        init();

        // The defaults below go to these copies: a handler the container reuses keeps only what
        // its setters gave.
        String ID = this.ID, tableName = this.tableName;

        try {
            // At least one of ID and tableName is required; whichever is missing is copied from
            // the other.
            if( ID == null && tableName == null ) {
                throw new JspException( "Neither DataSource ID nor tableName "
                                      + "set in tag - unable to proceed." );
            }

            // If no tableName is set, use the DataSource ID.
            if( tableName == null ) {
                tableName = ID;
            } 

            // If no ID is set, we must use table name as DataSource ID.
            if( ID == null ) {
                ID = tableName;
            }

            if( virtualize ) {
                // Virtualized output returns here, after ID and tableName are defaulted but before
                // any cache removal or DataSource build.
                return virtualizeTag( "ds", ID );
            } 

            DataSource ds = null;

            // Done before either fromTable call, keyed by the final ID.
            DataStructCache.removeCachedObjectWithNoConfigFile( ID );

            // Any other serverType, null included, takes the SQL path; dbName is used only there.
            if( "hibernate".equals( serverType ) ) {
                ds = HibernateDataSource.fromTable( tableName, schema, ID );
            } else {
                ds = SQLDataSource.fromTable( null, tableName, schema, ID, 
                                             serverType, dbName );
            }
        
            if( ds == null ) {
                throw new JspException( "Unable to build DataSource for " 
                                      + "tableName: " + tableName );
            }

            JSTranslater.get().toJS( ds, pageContext.getOut() );
            pageContext.getOut().write( ";\n" );
            VirtualTag.written( pageContext, "ds", ID );

        } catch ( Throwable e ) {

            log.error( "Exception while attempting to process " +
                       "a loadDSFromDB tag.", e );

           // Every failure, including the JspExceptions thrown above, is logged and rethrown with
           // the full stack trace as its message.
           throw new JspException( DataTools.getStackTrace( e ) );
        }

        return SKIP_BODY;
    }
}
