package kd.bos.privacy.plugin;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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

    /** Runs the input that the tests of a class share, then the test's own lines. */
    protected String run(String[] input, String... lines) {
        return run(String.join("\n", input), String.join("\n", lines));
    }

    /** The shell line that loads a business entity defined for this test only. */
    protected static String load(String definition) throws IOException {
        File def = File.createTempFile("entity", ".json");
        def.deleteOnExit();
        Files.writeString(def.toPath(), definition);
        return "load " + def;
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
