/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import kd.bos.stub.Host;

public class Html extends Control {
    private String content;

    public String getContent() { return content; }

    public void setConent(String content) {
        this.content = content;
        Host.record("html " + getKey() + ": " + content);
    }
}
