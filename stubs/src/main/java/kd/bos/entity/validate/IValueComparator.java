/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.validate;

public interface IValueComparator {
    boolean compareValue(Object value);
}
