package com.belvenix.interfaces;

import javax.servlet.ServletContext;

/**
 * Gives the Spring bean factory of a web application.
 */
public interface ISpringBeanFactory {

    Object getBeanFactory(ServletContext context) throws Exception;
}
