package com.belvenix.pool;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * Makes the objects of a pool (e.g. database connections); subclasses implement makeObject.
 */
public abstract class ISCPoolableObjectFactory extends BasePoolableObjectFactory {
}
