/*
 * Runs server scripts through BuiltinRPC.evalServerScript and
 * Scripting.devConsoleEvalServerScript. Each call gets a DataTypeMap naming the engine, script
 * text and bindings, and evalResult, stdout and stderr are read from the returned map. The tests
 * cover a JSR-223 JavaScript engine with output capture, then a Groovy script with import
 * directives and header and footer files set in global config, rerun with changed bindings and
 * then with a broken footer. The last test covers the bindings added for a servlet request.
 */
package com.belvenix.rpc;

import static org.junit.Assert.*;

import com.belvenix.base.Config;
import com.belvenix.collections.DataTypeMap;
import com.belvenix.servlet.RequestContext;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

// dmi: server scripting with Groovy and another JSR-223 engine
public class DmiScriptingTest {

    /**
     * Builds the map evalServerScript reads; callers put optional keys such as captureOutput or
     * imports onto it.
     */
    static DataTypeMap script(String engine, String script, Map bindings) {
        DataTypeMap data = new DataTypeMap();
        data.put("engineName", engine);
        data.put("script", script);
        data.put("bindings", bindings);
        return data;
    }

    static Map result(DataTypeMap data) throws Exception {
        return (Map) BuiltinRPC.evalServerScript(data).getData();
    }

    @Test
    public void jsr223EngineCapturesOutput() throws Exception {
        // The available engines map an engine name to its language name.
        assertEquals("ECMAScript", Scripting.getAvailableScriptEngines().get("nashorn"));
        assertEquals("Groovy", Scripting.getAvailableScriptEngines().get("groovy"));
        Map bindings = new HashMap();
        bindings.put("x", new Integer(20));
        // print goes to stdout and the error writer to stderr, and the value of the last
        // expression, 20 + 2 = 22, becomes evalResult.
        DataTypeMap data = script("nashorn", "print('x is ' + x); context.getErrorWriter().write('careful'); x + 2", bindings);
        data.put("captureOutput", Boolean.TRUE);
        Map result = result(data);
        assertEquals(22, ((Number) result.get("evalResult")).intValue());
        assertEquals("x is 20", ((String) result.get("stdout")).trim());
        // Compared without trim, so stderr must hold exactly the text written.
        assertEquals("careful", result.get("stderr"));
    }

    // import directives, the header and footer files of config, and a cached script run with new bindings
    @Test
    public void groovyWithImportsHeaderFooterAndCache() throws Exception {
        File header = File.createTempFile("dmiHeader", ".groovy");
        File footer = File.createTempFile("dmiFooter", ".groovy");
        write(header, "def twice(n) { n * 2 }\n");
        write(footer, "def plusOne(n) { n + 1 }\n");
        Config config = Config.getGlobal();
        // The try/finally below removes both keys and deletes the files, so later scripts in the
        // same JVM do not pick them up.
        config.put("script.groovy.header", header.getPath());
        config.put("script.groovy.footer", footer.getPath());
        try {
            Map bindings = new HashMap();
            bindings.put("x", new Integer(4));
            // With x = 4: twice gives 8 and plusOne gives 9, and then ":7" is appended. The
            // functions exist only in the header and footer, and AtomicInteger resolves only
            // through the imports entry.
            DataTypeMap data = script("groovy", "return plusOne(twice(x)) + ':' + new AtomicInteger(7)", bindings);
            data.put("imports", Arrays.asList(new String[] {"java.util.concurrent.atomic.AtomicInteger;"}));
            assertEquals("9:7", result(data).get("evalResult"));
            bindings.put("x", new Integer(10));
            // The same map is run again after x changed to 10 in the shared bindings map: twice
            // gives 20 and plusOne gives 21, so the result is "21:7".
            assertEquals("21:7", result(data).get("evalResult"));
            // The footer is rewritten with an unfinished expression, and the next run must see the
            // change and fail to parse.
            write(footer, "def plusOne(n) {\n  n +\n}\n");
            try {
                result(data);
                fail();
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Parse error in " + footer.getPath() + " line 3,"));
            }
        } finally {
            config.remove("script.groovy.header");
            config.remove("script.groovy.footer");
            header.delete();
            footer.delete();
        }
    }

    static void write(File file, String text) throws Exception {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    @Test
    public void devConsoleScriptGetsServletBindings() throws Exception {
        MockHttpServletRequest http = new MockHttpServletRequest();
        http.setParameter("who", "ann");
        RequestContext context = new RequestContext(http, new MockHttpServletResponse());
        Map bindings = new HashMap();
        bindings.put("greeting", "hi");
        // Besides the given bindings the script sees request, log and context, all drawn from the
        // RequestContext, so the result is "hi ann" followed by true and true.
        Object value = Scripting.devConsoleEvalServerScript(context,
                script("groovy", "greeting + ' ' + request.getParameter('who') + (log != null) + (context.response != null)", bindings)).getData();
        assertEquals("hi anntruetrue", ((Map) value).get("evalResult"));
    }
}
