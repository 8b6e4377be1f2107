package com.brirador.npnc2.pojo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A pen used by a drawn ellipse, rectangle or stroke; owned one-to-one by the shape.
 */
@Entity
public class JGoPen {

    private long id;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
