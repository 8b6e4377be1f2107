/*
 * Persists one annotated feature of a molecule: its key, name, location text, operator and partial
 * flags, with its intervals and qualifiers as child rows. Feature owns the molecule link, because
 * Molecule.features is mapped by it, but owns neither child set, whose rows each hold the feature
 * column. Loading a feature eagerly loads both child sets, and saving, merging or deleting it
 * cascades to them.
 */
package com.brirador.npnc2.pojo;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Cascade;

@Entity
public class Feature {

    private long id;
    private Molecule molecule;
    private Set<FeatureIntervals> featureIntervals = new HashSet<FeatureIntervals>();
    private Set<FeatureQualifier> featureQualifiers = new HashSet<FeatureQualifier>();
    private String name;
    private String featureKey;
    private String location;
    private String operator;
    /**
     * partial5 and partial3 are primitive booleans, stored as false unless set.
     */
    private boolean partial5;
    private boolean partial3;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Saving a feature saves a new molecule with it; deleting a feature leaves the molecule, which
     * other features share.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
    @Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
    public Molecule getMolecule() {
        return molecule;
    }

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    /**
     * FeatureQualifier.feature owns this link, so the cascade saves a qualifier added here, but it
     * is tied to this feature only if its own feature is also set.
     */
    @OneToMany(mappedBy = "feature", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    public Set<FeatureQualifier> getFeatureQualifiers() {
        return featureQualifiers;
    }

    public void setFeatureQualifiers(Set<FeatureQualifier> featureQualifiers) {
        this.featureQualifiers = featureQualifiers;
    }

    /**
     * This set and FeatureIntervals.feature both load eagerly, so fetching either a feature or a
     * single interval pulls in the feature with all of its intervals and qualifiers.
     */
    @OneToMany(mappedBy = "feature", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    public Set<FeatureIntervals> getFeatureIntervals() {
        return featureIntervals;
    }

    public void setFeatureIntervals(Set<FeatureIntervals> featureIntervals) {
        this.featureIntervals = featureIntervals;
    }

    public String getFeatureKey() {
        return featureKey;
    }

    public void setFeatureKey(String featureKey) {
        this.featureKey = featureKey;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public boolean isPartial3() {
        return partial3;
    }

    public void setPartial3(boolean partial3) {
        this.partial3 = partial3;
    }

    public boolean isPartial5() {
        return partial5;
    }

    public void setPartial5(boolean partial5) {
        this.partial5 = partial5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
