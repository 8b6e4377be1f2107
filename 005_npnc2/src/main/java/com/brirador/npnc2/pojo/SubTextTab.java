package com.brirador.npnc2.pojo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A text tab of a view.
 */
@Entity
public class SubTextTab {

    private long id;
    private View view;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * This side holds the view foreign key; View.subTextTabs is mapped by it.
     */
    @ManyToOne
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
