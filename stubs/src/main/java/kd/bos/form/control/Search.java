/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    public void addEnterListener(SearchEnterListener l) { listeners.add(l); }
}
