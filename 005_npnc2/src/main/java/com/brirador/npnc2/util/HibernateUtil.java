package com.brirador.npnc2.util;

import java.io.File;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;

/**
 * @description Singleton
 * @Class HibernateUtil.java
 */
public class HibernateUtil {

    /**
     * Built on first use, or rebuilt each time setConfigFile is called.
     */
    private static SessionFactory sessionFactory;

    /**
     * hibernate配置文件名
     */
    private static String configFile;

    /**
     *
     * @return sessionFactory 获得由配置文件生成的连接实例
     */
    public static synchronized SessionFactory getSessionFactory() {

        if (sessionFactory == null) {
            //如果配置文件名为空，则读取默认的配置文件: hibernate.cfg.xml
            if (configFile == null) {
                sessionFactory = new AnnotationConfiguration().configure().buildSessionFactory();
            } else {
                //根据特定的配置文件生成sessionFactory        
                sessionFactory = new AnnotationConfiguration().configure(new File(configFile)).buildSessionFactory();
            }
        }

        return sessionFactory;
    }

    /**
     * Hibernate throws here unless the configuration sets a current session context.
     */
    public static Session getCurrentSession() {
        if (sessionFactory == null) {
            sessionFactory = getSessionFactory();
        }
        return sessionFactory.getCurrentSession();
    }

    /**
     * 根据配置文件名设置sessionFactory
     *
     * @param config 配置文件名
     *
     */
    public static synchronized void setConfigFile(String config) {

        // Builds a new factory at once and replaces (and closes) the current one; a null name goes
        // back to the default file. Configuration errors show up here, not on first use.
        if (sessionFactory != null) sessionFactory.close();
        configFile = config;
        //如果配置文件名为空，则读取默认的配置文件: hibernate.cfg.xml 
        if (configFile == null) {
            sessionFactory = new AnnotationConfiguration().configure().buildSessionFactory();
        } else {
            //根据特定的配置文件生成sessionFactory        
            sessionFactory = new AnnotationConfiguration().configure(new File(configFile)).buildSessionFactory();

        }

    }
}
