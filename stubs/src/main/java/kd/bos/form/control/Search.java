/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    public Search() { }
    public void addEnterListener(SearchEnterListener p0) { /*STUB*/ }
}
