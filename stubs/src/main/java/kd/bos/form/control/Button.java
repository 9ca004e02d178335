/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

public class Button extends Control {
}
