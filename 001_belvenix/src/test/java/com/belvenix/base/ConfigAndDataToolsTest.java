/*
 * Exercises Config and DataTools. It checks how a Config subtree is carved out of dotted keys, how
 * persisted properties rewrite a properties file found through the context class loader and update
 * the global Config, and how DataTools.setProperties converts Map values to the types of a bean's
 * setters.
 */
package com.belvenix.base;

import static org.junit.Assert.*;

import com.belvenix.util.DataTools;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ConfigAndDataToolsTest {

    @Test
    public void subtreeStripsPrefixAndKeepsOnlyItsKeys() {
        Map m = new HashMap();
        m.put("mail.system.host", "h");
        m.put("mail.port", "25");
        m.put("mailer.x", "no");
        m.put("mail", "no");
        // Only "mail.system.host" and "mail.port" begin with "mail." and so enter the subtree.
        // "mailer.x" has no dot after "mail", and "mail" has nothing after it, so the size is 2.
        // getInt then turns the String "25" into 25.
        Config sub = new Config(m).getSubtree("mail");
        assertEquals(2, sub.size());
        assertEquals("h", sub.getSubtree("system").getString("host"));
        assertEquals(25, sub.getInt("port", 0));
    }

    @Test
    public void persistRewritesFileKeepingOtherLines() throws Exception {
        File dir = Files.createTempDirectory("cfg").toFile();
        File file = new File(dir, "skel-test.properties");
        FileOutputStream out = new FileOutputStream(file);
        // The "long" entry spans two physical lines through the trailing backslash, so removing it
        // must drop both lines.
        out.write("# keep me\na.b=1\nlong=x\\\n  y\nc=3\n".getBytes("ISO-8859-1"));
        out.close();
        Thread t = Thread.currentThread();
        ClassLoader old = t.getContextClassLoader();
        // With a loader whose URL is the temporary directory, Config finds "skel-test.properties"
        // by name. The finally block restores the old loader so later tests keep the usual one.
        t.setContextClassLoader(new URLClassLoader(new URL[] {dir.toURI().toURL()}, old));
        try {
            Config.persistProperty("a.b", "two words=", "skel-test.properties");
            Map props = new HashMap();
            props.put("long", null);
            props.put("new.key", "n");
            Config.persistProperties(props, "skel-test.properties");
        } finally {
            t.setContextClassLoader(old);
        }
        String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        // In the expected text, the "=" inside the new value is escaped as "\=", "long" and its
        // continuation line are gone because its value was null, and new.key is appended after the
        // kept lines.
        assertEquals("# keep me\na.b=two words\\=\nc=3\nnew.key=n\n", text);
        assertEquals("two words=", Config.getGlobal().getString("a.b"));
        assertNull(Config.getGlobal().get("long"));
    }

    public enum Grade { LOW, HIGH }

    /**
     * The outer test reads these private fields directly, which it may do because the class is
     * nested. name starts as "keep" to show that a property absent from the Map is left alone.
     */
    public static class Bean {
        private int count; private Long id; private double weight; private boolean done;
        private Date when; private Grade grade; private String name = "keep";
        public void setCount(int v) { count = v; }
        public void setId(Long v) { id = v; }
        public void setWeight(double v) { weight = v; }
        public void setDone(boolean v) { done = v; }
        public void setWhen(Date v) { when = v; }
        public void setGrade(Grade v) { grade = v; }
        public void setName(String v) { name = v; }
    }

    @Test
    public void setPropertiesConvertsToPropertyTypes() throws Exception {
        Map v = new HashMap();
        v.put("count", "7");
        v.put("id", Double.valueOf(12));
        v.put("weight", Integer.valueOf(3));
        v.put("done", "true");
        v.put("when", "2011-05-02");
        v.put("grade", "HIGH");
        // There is no setter for "unknown", so the key is skipped without error.
        v.put("unknown", "ignored");
        Bean b = new Bean();
        DataTools.setProperties(v, b);
        assertEquals(7, b.count);
        assertEquals(Long.valueOf(12), b.id);
        assertEquals(3.0, b.weight, 0);
        assertTrue(b.done);
        // The String date must become exactly java.util.Date, not a subclass.
        assertEquals(Date.class, b.when.getClass());
        assertEquals(Grade.HIGH, b.grade);
        assertEquals("keep", b.name);
        try {
            // A fractional String is refused for Integer with NumberFormatException rather than
            // being truncated to 5.
            DataTools.convertType(Integer.class, "5.5");
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}
