/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import kd.bos.stub.Host;

public class Label extends Control {
    private String text;

    public String getText() { return text; }

    public void setText(String text) {
        this.text = text;
        Host.record("label " + getKey() + ": " + text);
    }
}
