/*
 * Persists one row of a codon usage table: a codon string, its amino acid, two percentages and a
 * count. tableName tells which table the row belongs to, so many tables share one entity table.
 */
package com.brirador.npnc2.pojo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class CondonUsageTable {

	private int id;
	private String Codon;
	private String AminoAcid;
	private double percentInAminoAcid;
	private double percentInAll;
	private double condonCounts;
	private String tableName;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
	public String getAminoAcid() {
		return AminoAcid;
	}
	public void setAminoAcid(String aminoAcid) {
		AminoAcid = aminoAcid;
	}
	public String getCodon() {
		return Codon;
	}
	public void setCodon(String codon) {
		Codon = codon;
	}
	public double getCondonCounts() {
		return condonCounts;
	}
	public void setCondonCounts(double condonCounts) {
		this.condonCounts = condonCounts;
	}
	public double getPercentInAll() {
		return percentInAll;
	}
	public void setPercentInAll(double percentInAll) {
		this.percentInAll = percentInAll;
	}
	public double getPercentInAminoAcid() {
		return percentInAminoAcid;
	}
	public void setPercentInAminoAcid(double percentInAminoAcid) {
		this.percentInAminoAcid = percentInAminoAcid;
	}
	
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}	
}
