/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list.events;


public interface ListRowClickListener {
    default void listRowClick(ListRowClickEvent p0) { /*STUB*/ }
    default void listRowDoubleClick(ListRowClickEvent p0) { /*STUB*/ }
}
