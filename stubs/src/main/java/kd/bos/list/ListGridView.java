/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list;

import kd.bos.form.control.Control;

public class ListGridView extends Control {
}
