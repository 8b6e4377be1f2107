package com.brirador.npnc2;

import com.brirador.npnc2.util.HibernateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Scanner;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Each test class runs on the shipped hibernate.cfg.xml pointed at a fresh in-memory H2 database;
 * each test runs in a transaction on the current session, rolled back afterwards.
 */
public abstract class H2Test {

    @BeforeClass
    public static void memoryDatabase() throws Exception {
        String xml = new Scanner(H2Test.class.getResourceAsStream("/hibernate.cfg.xml"), "UTF-8").useDelimiter("\\A").next();
        File f = File.createTempFile("hibernate", ".cfg.xml");
        f.deleteOnExit();
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        w.write(xml.replaceFirst("jdbc:h2:[^<]*", "jdbc:h2:mem:t" + System.nanoTime() + ";DB_CLOSE_DELAY=-1"));
        w.close();
        HibernateUtil.setConfigFile(f.getPath());
    }

    @Before
    public void begin() {
        s().beginTransaction();
    }

    @After
    public void rollback() {
        Transaction t = s().getTransaction();
        if (t.isActive()) t.rollback();
    }

    protected static Session s() {
        return HibernateUtil.getCurrentSession();
    }

    protected static <T> T save(T o) {
        s().save(o);
        return o;
    }
}
