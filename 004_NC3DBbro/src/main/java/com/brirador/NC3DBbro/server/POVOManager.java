package com.brirador.NC3DBbro.server;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.ConstructorUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;

public class POVOManager {
    private static POVOManager instance;
    
    /**
     * This is a singleton
     * @return Singleton.
     */
    public static POVOManager getInstance() {
        if(instance==null) instance = new POVOManager();
        return instance;
    }
    
    /**
     * Use new criteria with a projection that uses group by for DISTINCT. 
     * Projections must align with the declared fields of the VO.
     * @param criteria criteria of PO
     * @param poClazz Class of PO
     * @param voClazz Class of VO
     * @return List of VOs
     */
    public static List getVOList(Criteria criteria, Class poClazz, Class voClazz)  {
        ProjectionList proList = Projections.projectionList();
        Field[] fields = voClazz.getDeclaredFields();
        for( int i=0; i < fields.length; i++ ) {
            String strField = fields[i].getName();
            proList.add( Projections.groupProperty(strField) ); // Add every field from VO as a group by property
        } // End for loop       
        criteria.setProjection( proList );  //Set projection to list of properties        
        List matchingPOList = criteria.list();  //Fetch the data and populate PO list
        List voList = new ArrayList();
        Object[] obFields;
        for( int i=0; i < matchingPOList.size(); i++ ) {
            obFields = (Object[]) matchingPOList.get(i);
            for(int j=0; j < obFields.length; j++ ) {
                if( obFields[j]==null ) {
                    if( fields[j].getType() == String.class ) {
                        obFields[j] = "";
                    } else if( fields[j].getType() == Date.class ) {
                        obFields[j] = new Date(0,0,0);  // assign 1899-12-31 value
                    }
                } // End if statement
            } // End for loop
            try {
                voList.add( ConstructorUtils.invokeConstructor(voClazz, obFields) );
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e); // a row that makes no VO fails the fetch
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
        } // End for loop            
        return voList;
    }    
    
}
