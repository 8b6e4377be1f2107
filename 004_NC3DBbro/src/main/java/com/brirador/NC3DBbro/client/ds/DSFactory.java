/*
 * Maps an integer code to the matching data source singleton, so callers can pick a source by
 * number instead of by class. Each code from 1 to 17 calls that class's getInstance with a fixed
 * ID string, and the public int fields give those codes names. The chosen source is stored in a
 * shared static field and returned from it.
 */
package com.brirador.NC3DBbro.client.ds;

public class DSFactory{
	
	private static DSFactory instance = null;
	private static BDataSource datasource;
	
	public static DSFactory getInstance(){
		if(instance==null){
			instance = new DSFactory();
		}
		return instance;
	}
	
	/**
	 * These fields are not final, and the switch tests the literal numbers, so changing a field's
	 * value does not change which source that name selects.
	 */
	public static int vendorDataSource = 1;
	public static int projectDataSource = 2;
	public static int adaptorDataSource = 3;
	public static int viewDataSource = 4;
	public static int moleculeDataSource = 5;
	public static int enzymeLibDataSource = 6;
	public static int enzymeDataSource = 7;
	public static int primerLibDataSource = 8;
	public static int primerDataSource = 9;
	public static int primerSetLibDataSource = 10;
	public static int primerSetDataSource = 11;
	public static int adaptorLibDataSource = 12;
	public static int motifLibDataSource = 13;
	public static int motifDataSource = 14;
	public static int primerOrderDataSource = 15;
	public static int featureDataSource = 16;
	public static int featureQualifierDataSource = 17;
	
	/**
	 * For example, getDataSource(12) builds or reuses the adaptor library source with ID
	 * adaptorLib and returns it. A code outside 1 to 17 matches no case, so the call returns
	 * whatever the previous call stored, or null if no valid call came first.
	 */
	public static  BDataSource getDataSource(int id){
		
		switch(id){
		case 1: {
			
			datasource = VendorDataSource.getInstance("vendor");
			break;
		}
		
		case 2: {
			datasource = ProjectDataSource.getInstance("project");
			break;
		}
		
		case 3:{
			datasource = AdaptorDataSource.getInstance("adaptor");
			break;
		}	
		
		case 4:{
			datasource = ViewDataSource.getInstance("view");
			break;
		}
		
		case 5:{
			datasource = MoleculeDataSource.getInstance("molecule");
			break;
		}
		
		case 6:{
			datasource = EnzymeLibDataSource.getInstance("enzymeLib");
			break;
		}
		
		case 7:{
			datasource = EnzymeDataSource.getInstance("enzyme");
			break;
		}
		case 8:{
			datasource = PrimerLibDataSource.getInstance("primerLib");
			break;
		}
		case 9:{
			
			datasource = PrimerDataSource.getInstance("primer");
			break;
		}
		case 10:{
			datasource = PrimerSetLibDataSource.getInstance("primerSetLib");
			break;
		}
		case 11:{
			datasource = PrimerSetDataSource.getInstance("primerSet");
			break;
		}
		case 12:{
			datasource = AdaptorLibDataSource.getInstance("adaptorLib");
			break;
		}
		case 13:{
			datasource = MotifLibDataSource.getInstance("motifLib");
			break;
		}
		case 14:{
			datasource = MotifDataSource.getInstance("motif");
			break;
		}
		case 15:{
			datasource = PrimerOrderDataSource.getInstance("primerOrder");
			break;
		}
		case 16:{
			datasource = FeatureDataSource.getInstance("feature");
			break;
		}
		
		case 17:{
			datasource = FeatureQualifierDataSource.getInstance("featureQualifier");
			break;
		}
		
	}

	return datasource;
   }
}
