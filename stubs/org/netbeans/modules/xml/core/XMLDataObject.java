// Stand-in for the IDE XML module's data object of XML documents.
package org.netbeans.modules.xml.core;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;

public class XMLDataObject extends MultiDataObject {

    public XMLDataObject(FileObject obj, MultiFileLoader loader) throws DataObjectExistsException {
        super(obj, loader);
    }
}
