/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.service.upgrade;


public interface IUpgradeService {
    default UpgradeResult afterExecuteSqlWithResult(String p0, String p1, String p2, String p3) { /*STUB*/ throw new UnsupportedOperationException(); }
    default UpgradeResult beforeExecuteSqlWithResult(String p0, String p1, String p2, String p3) { /*STUB*/ throw new UnsupportedOperationException(); }
}
