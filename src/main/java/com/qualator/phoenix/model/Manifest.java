/*
 * Bean for a web package description, filled through setters; the signs map is keyed by file path.
 */
package com.qualator.phoenix.model;

import java.util.Map;

/**
 * A local web package: name, version, url prefix to folder mapping and the signature of each
 * file path.
 */
public class Manifest {

    private String name;
    private String version;
    private Map<String, String> mapping;
    private Map<String, String> signs;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, String> getMapping() {
        return mapping;
    }

    public void setMapping(Map<String, String> mapping) {
        this.mapping = mapping;
    }

    public Map<String, String> getSigns() {
        return signs;
    }

    public void setSigns(Map<String, String> signs) {
        this.signs = signs;
    }

    /**
     * Returns null when the signs map, the path or the entry is missing, so callers need one null
     * check instead of three.
     */
    public String getSignByPath(String path) {
        return signs == null || path == null ? null : signs.get(path);
    }
}
