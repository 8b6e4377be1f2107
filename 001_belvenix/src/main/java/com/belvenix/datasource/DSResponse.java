/*
 * Carries the outcome of one DataSource request back to its caller: a status code, the data or a
 * failure message, validation errors, row paging and export settings. DataSource.execute fills in
 * status, data and paging, while DSRepo and hasRecord treat any negative status as failure and
 * read the message from getData.
 */
package com.belvenix.datasource;

import java.util.List;
import com.belvenix.util.ErrorReport;

/**
 * The response to a DSRequest: status, data, paging, errors and export settings. The status codes
 * are those of the client library's RPCResponse.
 */
public class DSResponse {

    /**
     * Failures are negative, so callers test status < 0, and a validation error (-4) counts as a
     * failure too.
     */
    public static int STATUS_SUCCESS = 0;
    public static int STATUS_FAILURE = -1;
    public static int STATUS_VALIDATION_ERROR = -4;

    public Boolean dropExtraFields;

    private DataSource dataSource;
    /**
     * A new response starts as success, so one whose status is never set reports success.
     */
    private int status = STATUS_SUCCESS;
    private Object data;
    private Object errors;
    /**
     * -1 marks a paging value that was never set; execute with 3 matches sets 0, 3 and 3.
     */
    private long startRow = -1, endRow = -1, totalRows = -1;
    private boolean closeConnection;
    private Boolean exportResults;
    private String exportFilename, exportAs, exportDelimiter, exportTitleSeparatorChar, lineBreakStyle;
    private List exportFields;

    public DSResponse() {
    }

    public DSResponse(DataSource ds) {
        this.dataSource = ds;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFailure() {
        status = STATUS_FAILURE;
    }

    /** A List of ErrorReports, or one ErrorReport (field name to message). */
    public Object getErrors() {
        return errors;
    }

    /**
     * Both error setters overwrite the status with STATUS_VALIDATION_ERROR; a later setStatus
     * replaces it.
     */
    public void setErrors(List errors) {
        this.errors = errors;
        status = STATUS_VALIDATION_ERROR;
    }

    public void setErrorReport(ErrorReport errorReport) {
        this.errors = errorReport;
        status = STATUS_VALIDATION_ERROR;
    }

    /**
     * Only records the request in a flag, which getConnectionCloseRequested reports.
     */
    public void requestConnectionClose() {
        closeConnection = true;
    }

    public boolean getConnectionCloseRequested() {
        return closeConnection;
    }

    public long getStartRow() {
        return startRow;
    }

    public void setStartRow(long startRow) {
        this.startRow = startRow;
    }

    public long getEndRow() {
        return endRow;
    }

    public void setEndRow(long endRow) {
        this.endRow = endRow;
    }

    public long getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(long totalRows) {
        this.totalRows = totalRows;
    }

    public void setExportResults(Boolean exportResults) {
        this.exportResults = exportResults;
    }

    public void setExportFilename(String exportFilename) {
        this.exportFilename = exportFilename;
    }

    public void setExportAs(String exportAs) {
        this.exportAs = exportAs;
    }

    public void setExportDelimiter(String exportDelimiter) {
        this.exportDelimiter = exportDelimiter;
    }

    public void setExportTitleSeparatorChar(String exportTitleSeparatorChar) {
        this.exportTitleSeparatorChar = exportTitleSeparatorChar;
    }

    public void setLineBreakStyle(String lineBreakStyle) {
        this.lineBreakStyle = lineBreakStyle;
    }

    public void setExportFields(List exportFields) {
        this.exportFields = exportFields;
    }

}
