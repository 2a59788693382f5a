// Stand-in for the IDE hosting the pipeline module: its calls into the module, from a command line.
package org.netbeans.ide;

import com.lanbevex.xml.netbeans.PipelineDataLoader;
import com.lanbevex.xml.netbeans.PipelineDataObject;
import com.lanbevex.xml.netbeans.actions.PipelineAction;

import java.awt.event.ActionEvent;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.HashSet;

import javax.swing.Action;

import org.netbeans.api.xml.cookies.ValidateXMLCookie;
import org.netbeans.modules.xml.core.XMLDataLoader;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.LocalFileSystem;
import org.openide.loaders.DataLoader;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

/**
 * Usage: IdeStandIn pipeline.xml input.xml
 */
public class IdeStandIn {

    public static void main(String[] args) throws Exception {
        PipelineDataLoader loader = DataLoader.getLoader(PipelineDataLoader.class);
        BeanInfo info = Introspector.getBeanInfo(loader.getClass());
        System.out.println("Loader: " + info.getBeanDescriptor().getDisplayName());
        PropertyDescriptor[] props = info.getPropertyDescriptors();
        for (int i = 0; i < props.length; i++) {
            if (props[i].getName().equals("extensions")) {
                System.out.println("Property: " + props[i].getDisplayName() + " (" + props[i].getShortDescription()
                    + ") = " + loader.getExtensions());
            }
        }
        System.out.println("Icons: " + (info.getIcon(BeanInfo.ICON_COLOR_16x16) != null)
            + ", " + (info.getIcon(BeanInfo.ICON_COLOR_32x32) != null));

        DataObject pipeline = DataObject.find(file(args[0]));
        DataObject input = DataLoader.getLoader(XMLDataLoader.class).findDataObject(file(args[1]), new HashSet());
        System.out.println("Data objects: " + pipeline.getClass().getName() + ", "
            + input.getClass().getName());
        if (!(pipeline instanceof PipelineDataObject)) {
            return;
        }
        Node node = pipeline.getNodeDelegate();
        System.out.println("Node: " + node.getDisplayName() + " (" + node.getShortDescription() + ")");
        SystemAction[] actions = pipeline.getLoader().getActions();
        for (int i = 0; i < actions.length; i++) {
            System.out.println("Action: " + (actions[i] == null ? "-" : actions[i].getName()));
        }

        ValidateXMLCookie validate = node.getCookie(ValidateXMLCookie.class);
        System.out.println("Valid: " + validate.validateXML(m -> System.out.println("Message: " + m.getMessage())));

        PipelineAction action = SystemAction.get(PipelineAction.class);
        Lookup context = Lookups.fixed(node, input.getNodeDelegate());
        Action apply = action.createContextAwareInstance(context);
        System.out.println(apply.getValue(Action.NAME) + " enabled: " + apply.isEnabled());
        apply.actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, ""));
        // A context instance computes its state once; a new one is disabled while the run is active.
        while (!action.createContextAwareInstance(context).isEnabled()) {
            Thread.sleep(50);
        }
    }

    /**
     * Without the IDE's own file system, each file is found in a local file system over its folder.
     */
    private static FileObject file(String name) throws Exception {
        File file = new File(name).getAbsoluteFile();
        LocalFileSystem fs = new LocalFileSystem();
        fs.setRootDirectory(file.getParentFile());
        return fs.findResource(file.getName());
    }
}
