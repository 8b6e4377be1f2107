package com.belvenix.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

/**
 * An uploaded file: the commons-fileupload item of a multipart request, or a refused file that
 * carries only the errors that refused it.
 */
public class ISCFileItem {

    private FileItem item;
    private List errors;
    private String fileName;
    private String shortFileName;

    public ISCFileItem(FileItem item, List errors) {
        this.item = item;
        this.errors = errors;
        fileName = item == null ? null : item.getName();
        shortFileName = fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setShortFileName(String shortFileName) {
        this.shortFileName = shortFileName;
    }

    // the uploaded size in bytes; 0 for a refused file, whose content was not kept
    public long getSize() {
        return item == null ? 0 : item.getSize();
    }

    public InputStream getInputStream() {
        if (item == null) return null;
        try {
            return item.getInputStream();
        } catch (IOException e) {
            throw new IllegalStateException("Can't read uploaded file " + fileName + ": " + e.getMessage(), e);
        }
    }

    // the ErrorReports that refused this file, or null
    public List getErrors() {
        return errors;
    }

}
