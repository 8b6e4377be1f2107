package com.brirador.npnc2.pojo;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;

/**
 * A library of primers.
 */
@Entity
public class PrimerLib {

    private long id;
    private Set<Primer> primers = new HashSet<Primer>();
    private String name;
    private String describ;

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
    public Set<Primer> getPrimers() {
        return primers;
    }

    public void setPrimers(Set<Primer> primers) {
        this.primers = primers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescrib() {
        return describ;
    }

    public void setDescrib(String describ) {
        this.describ = describ;
    }
}
