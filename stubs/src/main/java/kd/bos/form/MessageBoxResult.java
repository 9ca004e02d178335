/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel
}
