// Stand-in for the host platform: the save-and-new operation (the plug-ins only test for its type).
package kd.bos.entity.operate;

public class SaveAndNew {
}
