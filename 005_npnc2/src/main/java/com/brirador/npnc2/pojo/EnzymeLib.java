package com.brirador.npnc2.pojo;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;

/**
 * A library of restriction enzymes.
 */
@Entity
public class EnzymeLib {

    private long id;
    private Set<Enzyme> enzymes = new HashSet<Enzyme>();
    private String name;
    private String description;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * This library side owns the join table: removing an item from this set, or deleting the
     * library, removes only the link; the item stays.
     */
    @ManyToMany
    public Set<Enzyme> getEnzymes() {
        return enzymes;
    }

    public void setEnzymes(Set<Enzyme> enzymes) {
        this.enzymes = enzymes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
