package com.brirador.NC3DBbro.server.vo;

/**
 * A View row: declared fields are the client DataSource's fields in order (see POVOManager).
 */
public class ViewVO {
    private Long id;
    private String name;
    private boolean defaultWindow;

    public ViewVO(Long id, String name, boolean defaultWindow) {
        this.id = id;
        this.name = name;
        this.defaultWindow = defaultWindow;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getDefaultWindow() {
        return defaultWindow;
    }
}
