// Stand-in for the IDE XML module's manager of an XML data object's cookies.
package org.netbeans.modules.xml.core.cookies;

import org.netbeans.modules.xml.core.XMLDataObjectLook;
import org.openide.nodes.CookieSet;
import org.openide.nodes.Node;

public class DataObjectCookieManager implements Node.Cookie {

    public DataObjectCookieManager(XMLDataObjectLook dobj, CookieSet set) {
    }
}
