package kd.bos.privacy.plugin;

import static org.junit.Assert.assertTrue;

import org.junit.Before;

import kd.bos.stub.Engine;
import kd.bos.stub.Host;
import kd.bos.stub.Shell;

/** Base of the tests: each starts on a new database and drives the host shell as a user would. */
public abstract class ShellTest {
    protected String out;

    @Before
    public void fresh() {
        Host.reset();
        Engine.reset();
    }

    protected String run(String... lines) {
        out = Shell.script(String.join("\n", lines));
        return out;
    }

    protected void shows(String... texts) {
        for (String t : texts) assertTrue("expected «" + t + "» in:\n" + out, out.contains(t));
    }

    /** Asserts how often a text stands in the output. */
    protected void times(int n, String text) {
        org.junit.Assert.assertEquals("«" + text + "» in:\n" + out, n, out.split(java.util.regex.Pattern.quote(text), -1).length - 1);
    }

    protected void lacks(String... texts) {
        for (String t : texts) assertTrue("did not expect «" + t + "» in:\n" + out, !out.contains(t));
    }
}
