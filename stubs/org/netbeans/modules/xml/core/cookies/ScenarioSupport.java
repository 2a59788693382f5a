// Stand-in for the IDE XML module's scenario cookie of XML data objects.
package org.netbeans.modules.xml.core.cookies;

import org.netbeans.modules.xml.core.XMLDataObjectLook;
import org.openide.nodes.Node;

public class ScenarioSupport implements Node.Cookie {

    public ScenarioSupport(XMLDataObjectLook dobj) {
    }
}
