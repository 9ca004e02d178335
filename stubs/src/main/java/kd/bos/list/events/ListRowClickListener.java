/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list.events;

public interface ListRowClickListener {
    default void listRowClick(ListRowClickEvent e) { }
    default void listRowDoubleClick(ListRowClickEvent e) { }
}
