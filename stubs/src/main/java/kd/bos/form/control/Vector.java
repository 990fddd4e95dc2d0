// Stand-in for the host platform: Vector control.
package kd.bos.form.control;

public class Vector extends Control {
}
