/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.permission.model;


public enum AdminType {
    Administrator;

}
