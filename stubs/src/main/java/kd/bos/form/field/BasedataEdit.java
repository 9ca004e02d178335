/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.field;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
    public void addBeforeF7SelectListener(BeforeF7SelectListener l) { listeners.add(l); }
}
