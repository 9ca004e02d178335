/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;
    private String number;
    private String name;
    private int rowKey;

    public ListSelectedRow(Object primaryKeyValue) { this.primaryKeyValue = primaryKeyValue; }

    public Object getPrimaryKeyValue() { return primaryKeyValue; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getRowKey() { return rowKey; }
    public void setRowKey(int rowKey) { this.rowKey = rowKey; }

    @Override
    public String toString() { return primaryKeyValue + (number == null ? "" : " " + number) + (name == null ? "" : " " + name); }
}
