/*
 * Read-only record of an appointment type's text values.
 */
package com.belnofen.ortho.items;

public class AptType {
    private String value = "";
    private String name = "";
    private String service = "";
    private String icon = "";
    private String iconSmall = "";
    private String content = "";

    /**
     * icon and iconSmall are never assigned and there are no setters, so getIcon and getIconSmall
     * always return "".
     */
    public AptType(String value, String name, String service, String content) {
        this.value = value;
        this.name = name;
        this.service = service;
        this.content = content;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getService() {
        return service;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconSmall() {
        return iconSmall;
    }

    public String getContent() {
        return content;
    }
}
