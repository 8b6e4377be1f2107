/*
 * Holds supplier names as public static String fields named by single letters, with no methods.
 * None of the fields is final, so any class can reassign one at runtime, and every later reader in
 * the same class loader then sees the new value.
 */
package com.brirador.npnc2.pojo;

public class Company {

	public static String Y= "CinnaGen Inc.";
	public static String X= "EURx Ltd. ";
	public static String W= "MP Biomedicals ";
	public static String V= "Vivantis Technologies ";
	public static String U= "Bangalore Genei ";
	public static String S= "Sigma Chemical Corporation ";
	public static String R= "Promega Corporation";
	public static String Q= "Molecular Biology Resources - CHIMERx";
	public static String O= "Toyobo Biochemicals ";
	public static String N= "New England Biolabs";
	public static String M= "Roche Applied Science";
	public static String K= "Takara Bio Inc. ";
	public static String J= "Nippon Gene Co., Ltd. ";
	public static String I= "SibEnzyme Ltd. ";
	public static String H= "American Allied Biochemical, Inc. ";
	public static String F= "Fermentas International Inc. ";
	public static String E= "Stratagene";
	public static String C= "Minotech Biotechnology";
}
