// Stand-in for the host platform: options of the property tree builder.
package kd.bos.metadata.treebuilder;

import java.util.List;

public class PropTreeBuildOption {
    private final Class<?> propClass;
    private boolean includeEntryEntityAsKeyPrefix;
    private boolean testIncludeFiledNumber;
    private boolean includeBDRefProp;

    public PropTreeBuildOption() { this(null, null); }
    /** Keeps only properties of the given class (the list argument is not used by the stand-in). */
    public PropTreeBuildOption(List<Class<?>> onlyClasses, Class<?> propClass) {
        this.propClass = propClass;
    }
    public Class<?> getPropClass() { return propClass; }
    public boolean isIncludeEntryEntityAsKeyPrefix() { return includeEntryEntityAsKeyPrefix; }
    public void setIncludeEntryEntityAsKeyPrefix(boolean v) { includeEntryEntityAsKeyPrefix = v; }
    public void setTestIncludeFiledNumber(boolean v) { testIncludeFiledNumber = v; }
    public boolean isIncludeBDRefProp() { return includeBDRefProp; }
    public void setIncludeBDRefProp(boolean v) { includeBDRefProp = v; }
}
