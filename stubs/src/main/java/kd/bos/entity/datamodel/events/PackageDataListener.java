// Stand-in for the host platform: told when a list cell is drawn.
package kd.bos.entity.datamodel.events;

public interface PackageDataListener {
    void packageData(PackageDataEvent e);
}
