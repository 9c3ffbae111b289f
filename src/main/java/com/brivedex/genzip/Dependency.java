/*
 * Holds one dependency of a configured property: name, version, build number, an update action and
 * a comparison type kept as text. The update action and type getters check that text and throw
 * NimException code 90 when it is not allowed, so bad values show up on read rather than on set.
 */
package com.brivedex.genzip;

import com.brivedex.nimbus.NimException;

public class Dependency {

    private String name;
    private String version;

    private String type;
    private String on_update;
    private Integer build;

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

    /**
     * Accepts null, empty or "restart" only.
     */
    public String getOnUpdate() throws NimException {
        if (on_update == null || "".equals(on_update) || "restart".equals(on_update)) {
            return on_update;
        } else {
            throw new NimException(90, "Unknown 'on-update' value (" + on_update + ") specified.  Valid values are: '', 'restart'.");
        }
    }

    public void setOnUpdate(String on_update) {
        this.on_update = on_update;
    }

    public Integer getBuild() {
        return build;
    }

    public void setBuild(Integer build) {
        this.build = build;
    }

    public DependencyType getType() throws NimException {
        return DependencyType.resolveDependencyType(type);
    }

    /**
     * Stores the constant name, e.g. "GE", which getType maps back to GE.
     */
    public void setType(DependencyType dependencyType) {
        this.type = dependencyType.name();
    }


}
