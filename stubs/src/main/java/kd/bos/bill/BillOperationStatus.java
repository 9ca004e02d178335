/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.bill;


public enum BillOperationStatus {
    VIEW;

}
