package com.belvenix.taglib;

import com.belvenix.io.ISCFile;
import com.belvenix.io.SequenceReader;
import com.belvenix.js.JSTranslater;
import com.belvenix.util.DataTools;
import com.belvenix.util.IOUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * Takes in string and writes it out to the Javascript output stream, 
 * deciphering any embedded jsml markup in the process.
 */
public class JSStringTag extends VirtualTag {

    public String filename;
    public String var;

    // Called at start of tag, before body.
    public int doStartTag() throws JspException {
        init();

        // Buffers the body so doAfterBody can read it from bodyContent.
        return EVAL_BODY_BUFFERED;
    }

    // Called at end of tag, after body.
    public int doAfterBody() throws JspException {
        BodyContent body = bodyContent;
        String bodyString = body.getString();
        // Emptied after reading, so the raw markup is not left in the buffer; only the translated
        // output goes to the previous writer.
        body.clearBody();

        // A null or empty body produces no output, even when filename is set.
        if (bodyString == null) return SKIP_BODY;
        if (bodyString.equals("")) return SKIP_BODY;

        try {
            SequenceReader reader = new SequenceReader("<isomorphicXML xmlns:xsi=\"nativeType\">",
																new StringReader(bodyString),
																"</isomorphicXML>");
            // When filename is set the file is translated and the body text is ignored.
            if (getFilename() != null)
                parseFile(getFilename(), getVar(), getPreviousOut());
            else
                parseString(bodyString, getVar(), getPreviousOut());
        } catch (Throwable e) {
            log.error("Exception processing inline String: " + 
							DataTools.getStackTrace(e));
            // The JspException message carries the full stack trace as text.
            throw new JspException(DataTools.getStackTrace(e));
        }
        return SKIP_BODY;
    }


    // Javascript INCLUDE-TO-FILE handler.
    public static void parseFile(String filename, String var, Writer out)
        throws Exception {

        // Attempt to load the file into a String.
        ISCFile isc = new ISCFile(config.getPath("webRoot") + '/' + filename);

        StringWriter sw = new StringWriter();
        IOUtil.copyCharacterStreams(isc.getReader(), sw);
        parseString(sw.toString(), var, out);
    }


    // Translates the string to Javascript, optionally assigned to a variable.
    public static void parseString(String string, String var, Writer out)
        throws Exception {

        // Pass the String to the translator and write the resulting Javascript to out.
        if (var != null) 
            JSTranslater.instance().toJSVariable(string,var,out); 
        else
            JSTranslater.instance().toJS(string, out);
    }


    // Javascript Handler for Parsing Errors. Write the error message to a predefined function.
    public static void outputParseErrors(Exception e, Writer out) throws Exception {
        // staticLog is only non-null after some tag has run init().
        staticLog.info("isc:toString tag outputting errors");
        StringBuffer errorJS = new StringBuffer();
        // Writes isc.Log.logWarn("<stack trace as a JS string>") so the error shows in the client
        // log.
        errorJS.append("isc.Log.logWarn(")
               .append(JSTranslater.instance().toJS(DataTools.getStackTrace(e)))
               .append(")\n");
        out.write(errorJS.toString());
    }

    // Setters and getters all of class level properties

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() { 
        return this.filename;
    }
    
    public void setVar(String var) {
        this.var = var;
    }

    public String getVar() {
        return var;
    }

    public void setRunat(String runat) {
    }

    public String getRunat() {
        return "NOT SUPPORTED";
    }

    private final void initFields() {
        filename = null;
        var = null;
    }

    public JSStringTag() {
        initFields();
    }
}
