package com.brirador.NC3DBbro.server.util;

import java.io.File;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;

/**
 * Lightweight hibernate helper class. It uses a static method to provide an initialized and configured Hibernate
 * SessionFactory.
 */
public class HibernateUtil {
    private static SessionFactory sessionFactory;

    /**
     * Null means configure() reads the default hibernate.cfg.xml from the classpath; otherwise
     * this path is read as a file.
     */
    private static String configFile;

    /**
     * Builds lazily on first call, using whatever configFile holds then.
     */
    public static synchronized SessionFactory getSessionFactory() {
        if (sessionFactory==null) {
            if (configFile==null)
                sessionFactory = new AnnotationConfiguration().configure().buildSessionFactory();
            else
                sessionFactory = new AnnotationConfiguration().configure(new File(configFile)).buildSessionFactory();
        }
        return sessionFactory;
    }

    public static Session getCurrentSession() {
        if (sessionFactory==null)
            sessionFactory = getSessionFactory();
        return sessionFactory.getCurrentSession();
    }
    
    /**
     * Rebuilds the factory immediately (closing the old one), so later sessions use the new
     * configuration; passing null returns to the classpath default.
     */
    public static synchronized void setConfigFile(String config) {
        if (sessionFactory != null) sessionFactory.close();
        HibernateUtil.configFile = config;
        if (configFile==null)
            sessionFactory = new AnnotationConfiguration().configure().buildSessionFactory();
        else
            sessionFactory = new AnnotationConfiguration().configure(new File(configFile)).buildSessionFactory();
    }
}
