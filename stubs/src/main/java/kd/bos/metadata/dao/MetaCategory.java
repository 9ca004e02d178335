/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.metadata.dao;


public enum MetaCategory {
    Entity, Form;

}
