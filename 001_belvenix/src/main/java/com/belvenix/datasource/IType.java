package com.belvenix.datasource;

/**
 * A field type: validates values and creates the typed value from raw input.
 */
public interface IType {

    String getName();

    Object create(Object value, ValidationContext context) throws Exception;

    Object validateValue(Object value, ValidationContext context) throws Exception;
}
