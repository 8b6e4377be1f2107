package com.brirador.npnc2.pojo;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;

/**
 * A library of adaptors.
 */
@Entity
public class AdaptorLib {

    private long id;
    private Set<Adaptor> adaptors = new HashSet<Adaptor>();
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
    public Set<Adaptor> getAdaptors() {
        return adaptors;
    }

    public void setAdaptors(Set<Adaptor> adaptors) {
        this.adaptors = adaptors;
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
