/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity;


public class Tuple<T1, T2> {
    public Tuple() { }
    public Tuple(T1 p0, T2 p1) { /*STUB*/ }
    public T1 item1;
    public T2 item2;
}
