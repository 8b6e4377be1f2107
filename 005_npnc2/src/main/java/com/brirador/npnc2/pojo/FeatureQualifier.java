/*
 * Maps one name/value pair attached to a feature, and the feature key is kept on this row. DaoTest
 * never saves a qualifier on its own. It adds the qualifier to its feature's set, saves the
 * feature, and later reads the qualifier back through the feature.
 */
package com.brirador.npnc2.pojo;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A name/value qualifier of a feature.
 */
@Entity
public class FeatureQualifier {

    /**
     * Zero until the row is saved.
     */
    private long id;
    private Feature feature;
    private String name;
    private String value;
    private Date date;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * This side holds the feature key; Feature.featureQualifiers is mapped by it.
     */
    @ManyToOne
    public Feature getFeature() {
        return feature;
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * DATE stores the day only; the time of day is dropped on reload.
     */
    @Temporal(TemporalType.DATE)
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
