// Stand-in for the IDE XML module's synchronizer bound to a data object.
package org.netbeans.modules.xml.core.sync;

import org.netbeans.modules.xml.core.XMLDataObjectLook;

public class DataObjectSyncSupport extends Synchronizator {

    public DataObjectSyncSupport(XMLDataObjectLook dobj) {
    }
}
