/*
 * Runs each JSP tag on a mock page whose request has context path /ex, and checks either the exact
 * text the tag writes or the message of the JspException it throws. page builds that page, run
 * drives a tag through setPageContext, doStartTag and doEndTag, and fails expects run to throw.
 * Several tests pass one page to two runs, so the second run sees what the first left on that
 * request, such as a loadISC tag already written or a definition already loaded.
 */
package com.belvenix.taglib;

import static org.junit.Assert.*;

import com.belvenix.base.Config;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

// The JSP tags, each run on a page request made for it (context path /ex).
public class TagsTest {

    /**
     * A new servlet context and request on each call, so nothing scoped to the request carries
     * over between tests; the /ex context path is what every expected URL starts with.
     */
    static MockPageContext page() {
        MockServletContext context = new MockServletContext();
        MockHttpServletRequest request = new MockHttpServletRequest(context);
        request.setContextPath("/ex");
        return new MockPageContext(context, request, new MockHttpServletResponse());
    }

    /**
     * Returns the page's whole content, not only this tag's output, so on a reused page the
     * earlier tags' text comes first.
     */
    static String run(BodyTagSupport tag, MockPageContext page) throws Exception {
        tag.setPageContext(page);
        tag.doStartTag();
        tag.doEndTag();
        return page.getContentAsString();
    }

    /**
     * Any exception other than JspException propagates; fail always throws, so the null return is
     * never reached.
     */
    static String fails(BodyTagSupport tag, MockPageContext page) throws Exception {
        try {
            run(tag, page);
        } catch (JspException e) {
            return e.getMessage();
        }
        fail("no JspException");
        return null;
    }

    @Test
    public void loadISCWritesTheRollupAndSkinOncePerRequest() throws Exception {
        MockPageContext page = page();
        LoadISCTag tag = new LoadISCTag();
        tag.setSuffix("debug");
        tag.setUseSimpleNames("false");
        // suffix debug selects Isomorphic_SmartClient_debug.js, useSimpleNames false adds the
        // isc_useSimpleNames line, and with no skin set the Enterprise skin is loaded.
        assertEquals("<SCRIPT>window.isc_useSimpleNames = false;</SCRIPT>\n"
            + "<SCRIPT>window.isomorphicDir='/ex/isomorphic/';</SCRIPT>\n"
            + "<SCRIPT SRC=/ex/isomorphic/system/Isomorphic_SmartClient_debug.js></SCRIPT>\n"
            + "<SCRIPT SRC=/ex/isomorphic/skins/Enterprise/load_skin.js></SCRIPT>\n", run(tag, page));
        // A second loadISC tag on the same page fails even with no attributes set.
        assertTrue(fails(new LoadISCTag(), page).contains("Multiple loadISC tags on page"));
    }

    @Test
    public void loadISCWritesModulesWithVersionWhenConfigured() throws Exception {
        // The global Config is shared by every test, so the finally block removes both keys and
        // the other tests stay out of modules mode.
        Config config = Config.getGlobal();
        config.put("loadISC.useModules", "true");
        config.put("loadISC.version", "8.0");
        try {
            LoadISCTag tag = new LoadISCTag();
            tag.setSkin("Graphite");
            String out = run(tag, page());
            assertTrue(out, out.startsWith("<SCRIPT>window.isomorphicDir='/ex/isomorphic/';</SCRIPT>\n"
                + "<SCRIPT SRC=/ex/isomorphic/modules/ISC_Core.js?isc_version=8.0></SCRIPT>\n"
                + "<SCRIPT SRC=/ex/isomorphic/modules/ISC_Foundation.js?isc_version=8.0></SCRIPT>\n"));
            assertTrue(out, out.endsWith("<SCRIPT SRC=/ex/isomorphic/modules/ISC_DataBinding.js?isc_version=8.0></SCRIPT>\n"
                + "<SCRIPT SRC=/ex/isomorphic/skins/Graphite/load_skin.js?isc_version=8.0></SCRIPT>\n"));
            // With no useSimpleNames line, 10 lines are the isomorphicDir line, the skin line and
            // 8 module scripts; split drops the trailing empty string after the last newline.
            assertEquals(10, out.split("\n").length);
        } finally {
            config.remove("loadISC.useModules");
            config.remove("loadISC.version");
        }
    }

    @Test
    public void loadDSWritesDefinitionsAndFailsOnUnknownID() throws Exception {
        MockPageContext page = page();
        LoadDSTag tag = new LoadDSTag();
        tag.setID("tagsItem");
        assertEquals("isc.DataSource.create({\"ID\":\"tagsItem\",\"fields\":[{\"length\":40,\"name\":\"name\",\"type\":\"text\"},"
            + "{\"name\":\"price\",\"type\":\"float\"}]});\n", run(tag, page));
        tag = new LoadDSTag();
        tag.setID("tagsNope");
        // The page already holds tagsItem's output; the unknown ID fails on it all the same.
        assertTrue(fails(tag, page).contains("Unable to load DataSource for ID: tagsNope"));
    }

    @Test
    public void virtualizedTagsStandForDefinitionsLoadedBefore() throws Exception {
        MockPageContext page = page();
        LoadDSTag ds = new LoadDSTag();
        ds.setVirtualize("true");
        ds.setID("tagsItem");
        // A virtualized DataSource tag fails when nothing on this page has loaded that ID yet.
        assertTrue(fails(ds, page).contains("virtualized ds tagsItem is not loaded"));
        LoadAppTag app = new LoadAppTag();
        app.setID("tagsPlain");
        String written = run(app, page);
        app = new LoadAppTag();
        app.setID("tagsPlain");
        app.setVirtualize("true");
        // run returns the whole page, so equality with written means the virtualized tag added
        // nothing after the plain load of tagsPlain.
        assertEquals(written, run(app, page));
    }

    @Test
    public void loadDMIStubsBindsEachServerObjectAndNeedsRpcBindings() throws Exception {
        LoadDMIStubsTag tag = new LoadDMIStubsTag();
        tag.setID("tagsApp");
        // One bind call per server object, TagsGreeter then TagsOrders, each with its method names
        // as a JSON array.
        assertEquals("isc.DMI.bind('tagsApp','TagsGreeter',[\"hello\",\"bye\"]);\n"
            + "isc.DMI.bind('tagsApp','TagsOrders',[\"place\"]);\n", run(tag, page()));
        tag = new LoadDMIStubsTag();
        tag.setID("tagsPlain");
        assertTrue(fails(tag, page()).contains("tagsPlain.app.xml does not define any rpcBindings"));
    }

    @Test
    public void jsStringWritesItsBodyAsStringOrVariable() throws Exception {
        // i == 0 writes the body as a bare JS string literal; i == 1 sets var and wraps it in a
        // declaration.
        for (int i = 0; i < 2; i++) {
            MockPageContext page = page();
            JSStringTag tag = new JSStringTag();
            if (i == 1) tag.setVar("tagsMsg");
            tag.setPageContext(page);
            // The tag asks for a buffered body; MockBodyContent then supplies the text that
            // doAfterBody reads.
            assertEquals(BodyTagSupport.EVAL_BODY_BUFFERED, tag.doStartTag());
            tag.setBodyContent(new MockBodyContent("Say \"hi\"\n", page.getOut()));
            tag.doAfterBody();
            // Quotes and the newline are escaped: Say "hi" plus a newline becomes "Say \"hi\"\n".
            assertEquals(i == 0 ? "\"Say \\\"hi\\\"\\n\"" : "var tagsMsg = \"Say \\\"hi\\\"\\n\";\n", page.getContentAsString());
        }
    }

    @Test
    public void loadAppWritesTheAppComponents() throws Exception {
        LoadAppTag tag = new LoadAppTag();
        tag.setID("tagsApp");
        assertEquals("isc.Label.create({\"ID\":\"tagsLabel\",\"contents\":\"Hi\",\"width\":120});\n", run(tag, page()));
    }

    @Test
    public void loadAssemblyWritesComponentsOrTheAssemblyURI() throws Exception {
        MockPageContext page = page();
        // Only this page's context gets the configFile parameter and the two registered URIs; a
        // page from page() lacks them.
        MockServletContext context = (MockServletContext)page.getServletContext();
        context.addInitParameter("configFile", "/assembly/tagsAssembly.xml");
        context.registerContext("/tagsAll.js", context);
        context.registerContext("/tagsBad.js", context);
        LoadAssemblyTag tag = new LoadAssemblyTag();
        tag.setURI("/tagsAll.js");
        tag.setAssemble("false");
        // With assemble false, each piece is written inline between Start and End comments: a
        // script file as a SCRIPT SRC under isomorphicDir/.., and each definition in its own
        // SCRIPT block.
        assertEquals("<!-- Start assembly: /tagsAll.js -->\n"
            + "<SCRIPT SRC='/ex/isomorphic/../js/tagsHello.js'></SCRIPT>\n"
            + "<SCRIPT>\nisc.DataSource.create({\"ID\":\"tagsItem\",\"fields\":[{\"length\":40,\"name\":\"name\",\"type\":\"text\"},"
            + "{\"name\":\"price\",\"type\":\"float\"}]});\n</SCRIPT>\n"
            + "<SCRIPT>\nisc.Label.create({\"ID\":\"tagsPlainLabel\",\"contents\":\"Plain\"});\n</SCRIPT>\n"
            + "<SCRIPT>\nisc.VLayout.create({\"ID\":\"tagsLayout\",\"width\":\"100%\",\"members\":[{\"_constructor\":\"ListGrid\","
            + "\"ID\":\"tagsGrid\",\"canEdit\":false,\"dataSource\":\"tagsItem\",\"fields\":[{\"name\":\"name\",\"width\":120},"
            + "{\"name\":\"price\"}]}]});\n</SCRIPT>\n"
            + "<!-- End assembly: /tagsAll.js -->\n", run(tag, page));

        tag = new LoadAssemblyTag();
        tag.setURI("/tagsBad.js");
        tag.setAssemble("false");
        // On a new page without the registrations, the URI cannot be located at all.
        assertTrue(fails(tag, page()).contains("Unable to locate assembly URI"));
        // The same handler, run on the configured page, gets past locating the URI and fails on
        // its syntax errors instead.
        tag.setAssemble("false");
        assertTrue(fails(tag, page).contains("JavaScript syntax error(s) in "));

        tag = new LoadAssemblyTag();
        tag.setURI("/tagsAll.js");
        // Without setAssemble, only one script tag pointing at the URI is written, even on a new
        // page.
        assertEquals("<SCRIPT SRC='/ex/isomorphic/../tagsAll.js'></SCRIPT>\n", run(tag, page()));
    }
}
