/*
 * Lists the version comparison operators a dependency can use, each with a short token and a
 * readable description. resolveDependencyType turns configured text into a constant, and the two
 * array builders report every constant in declaration order; one of them feeds the error message
 * for unknown text.
 */
package com.brivedex.genzip;

import com.brivedex.nimbus.NimException;

import java.util.Arrays;

public enum DependencyType {

    EQ("eq", "eq -> equals"),
    NE("ne", "ne -> not equals"),
    GT("gt", "gt -> greater than"),
    GE("ge", "ge -> greater than or equals"),
    LT("lt", "lt -> less than"),
    LE("le", "le -> less than or equals"),
    /**
     * ANY's token is empty, but lookup goes by constant name, so "any" resolves and "" fails.
     */
    ANY("", "any -> any version");

    private final String typeName;
    private final String description;

    private DependencyType(String typeName, String description) {
        this.typeName = typeName;
        this.description = description;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Matching ignores case through toUpperCase, e.g. "ge" gives GE; null gives null; other text
     * throws code 90 listing eq, ne, gt, ge, lt, le, any.
     */
    public static DependencyType resolveDependencyType(String dependencyTypeName) throws NimException {
        try {
            return dependencyTypeName == null ? null : DependencyType.valueOf(dependencyTypeName.toUpperCase());
        } catch (IllegalArgumentException iae) {
            throw new NimException(90, "Unknown dependency type (" + dependencyTypeName + ") specified.  Valid values are: " + Arrays.toString(getDependencyTypes()), iae);
        }
    }


    public static String[] getDependencyTypeDescriptions(){
        DependencyType[] dependencyTypes = DependencyType.values();
        String[] dependencyTypeDescriptions = new String[dependencyTypes.length];
        for (int i = 0; i < dependencyTypes.length; i++) {
            dependencyTypeDescriptions[i] = dependencyTypes[i].getDescription();
        }
        return dependencyTypeDescriptions;
    }
    /**
     * Uses lowercased constant names, not typeName, so ANY appears as "any".
     */
    public static String[] getDependencyTypes(){
        DependencyType[] dependencyTypes = DependencyType.values();
        String[] dependencyTypeList = new String[dependencyTypes.length];
        for (int i = 0; i < dependencyTypes.length; i++) {
            dependencyTypeList[i] = dependencyTypes[i].name().toLowerCase();
        }
        return dependencyTypeList;
    }

}
