/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.portal.service;

import kd.bos.portal.model.PortalFormShowInfo;

public interface IExtPrivacyStatementService {
    PortalFormShowInfo getExtPsmtFormShowInfo();
}
