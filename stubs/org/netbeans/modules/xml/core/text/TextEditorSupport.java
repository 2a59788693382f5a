// Stand-in for the IDE XML module's text editor support, with its cookie factory.
package org.netbeans.modules.xml.core.text;

import org.netbeans.modules.xml.core.XMLDataObjectLook;
import org.openide.nodes.CookieSet;

public class TextEditorSupport {

    public static class TextEditorSupportFactory {
        public TextEditorSupportFactory(XMLDataObjectLook dobj, String mime) {
        }

        public void registerCookies(CookieSet set) {
        }
    }
}
