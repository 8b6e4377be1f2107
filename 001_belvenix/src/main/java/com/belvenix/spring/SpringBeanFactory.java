package com.belvenix.spring;

import com.belvenix.interfaces.ISpringBeanFactory;

import javax.servlet.ServletContext;

import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * ISpringBeanFactory over Spring: the root WebApplicationContext of the web application
 * (configure interfaces.ISpringBeanFactory=com.belvenix.spring.SpringBeanFactory).
 */
public class SpringBeanFactory implements ISpringBeanFactory {

    public Object getBeanFactory(ServletContext context) throws Exception {
        return WebApplicationContextUtils.getRequiredWebApplicationContext(context);
    }
}
