package com.belvenix.servlet;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * The request type of RequestContext.request: the servlet request plus query parameters and multipart uploads.
 * A multipart body is read once, through commons-fileupload; its form fields are then answered by
 * getParameter as the fields of an ordinary form are.
 */
public class ISCHttpServletRequest extends HttpServletRequestWrapper {

    private List items; // the FileItems of a multipart body, once read

    public ISCHttpServletRequest(HttpServletRequest request) {
        super(request);
    }

    public boolean isMultipart() {
        return ServletFileUpload.isMultipartContent((HttpServletRequest) getRequest());
    }

    // the (first) value of the parameter in the URL's query string only, or null
    public String getQueryParameter(String name) {
        String query = getQueryString();
        if (query == null) return null;
        String[] pairs = query.split("&");
        try {
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq), "UTF-8");
                if (key.equals(name)) return eq < 0 ? "" : URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8");
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    public ISCFileItem getUploadedFile(String fieldName) throws Exception {
        return (ISCFileItem) getUploadedFile(fieldName, null);
    }

    /**
     * The file uploaded under fieldName, or null when there is none. Given errors (the file was
     * found too large), the file is refused: its content is dropped and the item carries the
     * errors.
     */
    public Object getUploadedFile(String fieldName, List errors) throws Exception {
        FileItem file = null;
        for (Iterator i = getItems().iterator(); i.hasNext(); ) {
            FileItem item = (FileItem) i.next();
            if (!item.isFormField() && item.getFieldName().equals(fieldName)) file = item;
        }
        if (file == null) return null;
        if (errors == null) return new ISCFileItem(file, null);
        file.delete();
        return new ISCFileItem(null, errors);
    }

    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    public String[] getParameterValues(String name) {
        if (!isMultipart()) return super.getParameterValues(name);
        List values = new ArrayList();
        try {
            for (Iterator i = getItems().iterator(); i.hasNext(); ) {
                FileItem item = (FileItem) i.next();
                if (item.isFormField() && item.getFieldName().equals(name)) values.add(item.getString("UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't read the multipart request: " + e.getMessage(), e);
        }
        String[] fromQuery = super.getParameterValues(name);
        if (fromQuery != null) for (int i = 0; i < fromQuery.length; i++) values.add(fromQuery[i]);
        return values.isEmpty() ? null : (String[]) values.toArray(new String[values.size()]);
    }

    private synchronized List getItems() throws Exception {
        if (items == null) {
            items = isMultipart() ? new ServletFileUpload(new DiskFileItemFactory()).parseRequest((HttpServletRequest) getRequest())
                                  : new ArrayList();
        }
        return items;
    }

}
