/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.xdb.mservice;

import kd.bos.stub.Host;

public class ShardingMetadataService {
    private static final ShardingMetadataService INSTANCE = new ShardingMetadataService();

    public static ShardingMetadataService getInstance() {
        return INSTANCE;
    }

    public void syncPrivacyXDBConfig(String table, String privacyTable) {
        Host.record("ShardingMetadataService.syncPrivacyXDBConfig(" + table + ", " + privacyTable + ")");
    }
}
