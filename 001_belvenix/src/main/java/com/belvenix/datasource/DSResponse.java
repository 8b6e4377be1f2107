package com.belvenix.datasource;

import java.util.List;
import com.belvenix.util.ErrorReport;

/**
 * The response to a DSRequest: status, data, paging, errors and export settings.
 */
public class DSResponse {

    public static int STATUS_SUCCESS = 0; // SKELETON

    public static int STATUS_VALIDATION_ERROR = -4; // SKELETON

    public Boolean dropExtraFields; // SKELETON

    // SKELETON
    public DSResponse() {
    }

    // SKELETON
    public DSResponse(DataSource ds) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Object getData() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setData(Object data) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setStatus(int status) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setFailure() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setErrors(List errors) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setErrorReport(ErrorReport errorReport) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void requestConnectionClose() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setStartRow(long startRow) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setEndRow(long endRow) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setTotalRows(long totalRows) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setExportResults(Boolean exportResults) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setExportFilename(String exportFilename) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setExportAs(String exportAs) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setExportDelimiter(String exportDelimiter) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setExportTitleSeparatorChar(String exportTitleSeparatorChar) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setLineBreakStyle(String lineBreakStyle) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setExportFields(List exportFields) {
        throw new UnsupportedOperationException("SKELETON");
    }

}
