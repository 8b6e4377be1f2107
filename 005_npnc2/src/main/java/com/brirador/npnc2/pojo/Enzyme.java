/*
 * Persists one enzyme record: its name, recognition sequence, two cut-site integers, displayed
 * upper and lower sequences, overhang, supplier and methylation text, source and reference data.
 * Every property is a plain string or int column except enzymeLibs, the inverse side of a
 * many-to-many that EnzymeLib owns, so reading an enzyme's libraries follows links written from
 * the library side.
 */
package com.brirador.npnc2.pojo;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;

/**
 * Implements Serializable, so an enzyme instance can be written out with Java serialization.
 */
@Entity
public class Enzyme implements Serializable{
	private long id;
	private String name;
	private String recognizeSeq;
	/**
	 * Both cut sites are primitive ints, so an enzyme saved without them stores 0, not null.
	 */
	private int positiveCutSite;
	private int negativeCutSite;
	private String type;
	private String prototype;
	private String microorganism;
	private String resctictionCompanys;
	private String methylationCompanys;

	private String activity;
	private String diplayedUpperSeq;
	private String displayedLowerSeq;
	/**
	 * Exposed only as getOverhang and setOverhang; under property access the column is named
	 * overhang, not originalOverhang.
	 */
	private String originalOverhang;
	private String accessionNumber;
    private String methylation;
	private String source;
	private String strReference;
	private Set<EnzymeLib> enzymeLibs = new HashSet<EnzymeLib>();

	public String getAccessionNumber() {
		return accessionNumber;
	}

	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}

	public int getNegativeCutSite() {
		return negativeCutSite;
	}

	public void setNegativeCutSite(int negativeCutSite) {
		this.negativeCutSite = negativeCutSite;
	}

	public String getOverhang() {
		return originalOverhang;
	}

	public void setOverhang(String overhang) {
		this.originalOverhang = overhang;
	}

	public int getPositiveCutSite() {
		return positiveCutSite;
	}

	public void setPositiveCutSite(int positiveCutSite) {
		this.positiveCutSite = positiveCutSite;
	}

	public String getRecognizeSeq() {
		return recognizeSeq;
	}

	public void setRecognizeSeq(String recognizeSeq) {
		this.recognizeSeq = recognizeSeq;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

	public String getMethylation() {
		return methylation;
	}

	public void setMethylation(String methylation) {
		this.methylation = methylation;
	}

	public String getMicroorganism() {
		return microorganism;
	}

	public void setMicroorganism(String microorganism) {
		this.microorganism = microorganism;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrototype() {
		return prototype;
	}

	public void setPrototype(String prototype) {
		this.prototype = prototype;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * strReference alone is widened to 1000 characters; the other string columns keep the default
	 * length of 255, so longer text there will not fit.
	 */
	@Column(length=1000)
	public String getStrReference() {
		return strReference;
	}

	public void setStrReference(String strReference) {
		this.strReference = strReference;
	}

	public String getDiplayedUpperSeq() {
		return diplayedUpperSeq;
	}

	public void setDiplayedUpperSeq(String diplayedUpperSeq) {
		this.diplayedUpperSeq = diplayedUpperSeq;
	}

	public String getDisplayedLowerSeq() {
		return displayedLowerSeq;
	}

	public void setDisplayedLowerSeq(String displayedLowerSeq) {
		this.displayedLowerSeq = displayedLowerSeq;
	}

	public String getMethylationCompanys() {
		return methylationCompanys;
	}

	public void setMethylationCompanys(String methylationCompanys) {
		this.methylationCompanys = methylationCompanys;
	}

	public String getResctictionCompanys() {
		return resctictionCompanys;
	}

	public void setResctictionCompanys(String resctictionCompanys) {
		this.resctictionCompanys = resctictionCompanys;
	}

	/**
	 * Inverse side of EnzymeLib.enzymes, which stores the link.
	 */
	@ManyToMany(mappedBy = "enzymes")
	public Set<EnzymeLib> getEnzymeLibs() {
		return enzymeLibs;
	}

	/**
	 * Replacing or editing this set changes nothing in the database, since link rows come only
	 * from EnzymeLib.enzymes; to link an enzyme, add it to that set on a library that is then
	 * saved.
	 */
	public void setEnzymeLibs(Set<EnzymeLib> enzymeLibs) {
		this.enzymeLibs = enzymeLibs;
	}
}
