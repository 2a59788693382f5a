// Stand-in for the IDE XML module's action that gathers the XML actions into one submenu.
package org.netbeans.modules.xml.core.actions;

import java.awt.event.ActionEvent;

import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

public class CollectXMLAction extends SystemAction {

    public String getName() {
        return "XML";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    public void actionPerformed(ActionEvent e) {
    }

    public interface XMLAction {
    }
}
