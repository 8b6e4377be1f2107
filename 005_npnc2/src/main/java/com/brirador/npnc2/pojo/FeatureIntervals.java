/*
 * Persists one interval of a feature's location: from and to positions, a single point, a
 * complementary flag, an accession and an interbp flag. The interval row holds the feature column,
 * so setFeature is what links it; an interval only added to Feature.featureIntervals is saved by
 * that cascade with no feature at all.
 */
package com.brirador.npnc2.pojo;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Cascade;

@Entity
public class FeatureIntervals {

    private long id;
    private Feature feature;
    /**
     * The three positions are primitive longs, so an unset one is stored as 0, not null, and
     * nothing here relates them to each other.
     */
    private long locFrom;
    private long locTo;
    private long point;
    private boolean complementary;
    private String accession;
    private boolean interbp;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Loads eagerly. Saving an interval saves a new feature with it; deleting an interval leaves
     * the feature and its other intervals.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH}, fetch = FetchType.EAGER)
    @Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
    public Feature getFeature() {
        return feature;
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
    }

    public String getAccession() {
        return accession;
    }

    public void setAccession(String accession) {
        this.accession = accession;
    }

    public boolean isComplementary() {
        return complementary;
    }

    public void setComplementary(boolean complementary) {
        this.complementary = complementary;
    }

    public boolean isInterbp() {
        return interbp;
    }

    public void setInterbp(boolean interbp) {
        this.interbp = interbp;
    }

    public long getLocFrom() {
        return locFrom;
    }

    public void setLocFrom(long locFrom) {
        this.locFrom = locFrom;
    }

    public long getLocTo() {
        return locTo;
    }

    public void setLocTo(long locTo) {
        this.locTo = locTo;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }
}
