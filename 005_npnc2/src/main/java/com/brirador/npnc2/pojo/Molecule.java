/*
 * Persists one sequence record: the sequence text in seq, identifier, source and taxonomy text,
 * four dates, a molecule type and flags, plus its features and keywords. Features are owned
 * children whose rows hold the molecule column, so they are saved, merged and deleted with the
 * molecule, while keywords are shared and linked through a join table that this entity owns. Both
 * collections load lazily, so they must be read while the session that loaded the molecule is
 * still open.
 */
package com.brirador.npnc2.pojo;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cascade;

@Entity
public class Molecule {

    private long id;
    private Set<Feature> features = new HashSet<Feature>();
    private Set<MolKeyword> molKeywords = new HashSet<MolKeyword>();
    private MoleculeType molType;
    private boolean isFragment;
    private String accession;
    private String name;
    private String division;
    private String N_P_id;
    private String topology;
    private String source;
    private String organism;
    private String taxonomy;
    private String database_ref;
    private Date update_date;
    private Date create_date;
    private Date update_release;
    private Date create_release;
    private String MolPrimary;
    private String entry_version;
    private boolean strandedness;
    private String comment;
    private String seq; // sequence string
    private String description;
    private String contig;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Feature.molecule owns this link, so a feature joins this molecule in the database only once
     * its molecule is set; a feature that is only added to this set, even through addFeatures, is
     * saved by the cascade with no molecule.
     */
    @OneToMany(mappedBy = "molecule", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    public Set<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(Set<Feature> features) {
        this.features = features;
    }

    /**
     * With no mappedBy, Molecule owns the join table. New keywords are saved with the molecule;
     * deleting the molecule drops only its links, as other molecules may share the keywords.
     */
    @ManyToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH}, fetch = FetchType.LAZY)
    @Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
    public Set<MolKeyword> getMolKeywords() {
        return molKeywords;
    }

    public void setMolKeywords(Set<MolKeyword> molKeywords) {
        this.molKeywords = molKeywords;
    }

    /**
     * Stored as the position of the enum constant, so reordering MoleculeType or inserting a
     * constant into it changes what existing rows mean.
     */
    @Enumerated(EnumType.ORDINAL)
    public MoleculeType getMolType() {
        return molType;
    }

    public void setMolType(MoleculeType molType) {
        this.molType = molType;
    }

    /**
     * Recreates the set if a setter left it null, then adds; the set drops repeats by equals,
     * which for Feature is object identity because Feature does not override it.
     */
    public void addFeatures(Feature feature) {
        if (getFeatures() == null) {
            setFeatures(new HashSet<Feature>());
        }
        getFeatures().add(feature);
    }

    /**
     * Same null guard as addFeatures; the link row is written when the molecule is flushed, and
     * the cascade saves the keyword itself if it is new.
     */
    public void addMolKeyword(MolKeyword molKeyword) {
        if (getMolKeywords() == null) {
            setMolKeywords(new HashSet<MolKeyword>());
        }
        getMolKeywords().add(molKeyword);
    }

    public String getAccession() {
        return accession;
    }

    public void setAccession(String accession) {
        this.accession = accession;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getN_P_id() {
        return N_P_id;
    }

    public void setN_P_id(String n_P_id) {
        N_P_id = n_P_id;
    }

    /**
     * The DATE temporal type keeps only the calendar day, so any time of day in the Date is lost
     * when stored; the other three dates behave the same way.
     */
    @Temporal(TemporalType.DATE)
    public Date getCreate_date() {
        return create_date;
    }

    public void setCreate_date(Date create_date) {
        this.create_date = create_date;
    }

    @Temporal(TemporalType.DATE)
    public Date getCreate_release() {
        return create_release;
    }

    public void setCreate_release(Date create_release) {
        this.create_release = create_release;
    }

    public String getDatabase_ref() {
        return database_ref;
    }

    public void setDatabase_ref(String database_ref) {
        this.database_ref = database_ref;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getEntry_version() {
        return entry_version;
    }

    public void setEntry_version(String entry_version) {
        this.entry_version = entry_version;
    }

    public String getOrganism() {
        return organism;
    }

    public void setOrganism(String organism) {
        this.organism = organism;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTaxonomy() {
        return taxonomy;
    }

    public void setTaxonomy(String taxonomy) {
        this.taxonomy = taxonomy;
    }

    public String getTopology() {
        return topology;
    }

    public void setTopology(String topology) {
        this.topology = topology;
    }

    @Temporal(TemporalType.DATE)
    public Date getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(Date update_date) {
        this.update_date = update_date;
    }

    @Temporal(TemporalType.DATE)
    public Date getUpdate_release() {
        return update_release;
    }

    public void setUpdate_release(Date update_release) {
        this.update_release = update_release;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getContig() {
        return contig;
    }

    public void setContig(String contig) {
        this.contig = contig;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Lob
    @Column(length=16777216)
    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    /**
     * strandedness is a primitive boolean, so an unset value is stored as false.
     */
    public boolean isStrandedness() {
        return strandedness;
    }

    public void setStrandedness(boolean strandedness) {
        this.strandedness = strandedness;
    }

    /**
     * Under property access the column is molPrimary, taken from the getter, not MolPrimary from
     * the field.
     */
    public String getMolPrimary() {
        return MolPrimary;
    }

    public void setMolPrimary(String molPrimary) {
        MolPrimary = molPrimary;
    }

    /**
     * The getter name isIsFragment gives the property, and so the column, the name isFragment; a
     * getter named isFragment would instead give a property called fragment.
     */
    public boolean isIsFragment() {
            return isFragment;
    }

    public void setIsFragment(boolean isFragment) {
            this.isFragment = isFragment;
    }
}
