// Stand-in for the IDE XML module's loader of XML documents, with its primary file entry.
package org.netbeans.modules.xml.core;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.loaders.ExtensionList;
import org.openide.loaders.FileEntry;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.UniFileLoader;

public class XMLDataLoader extends UniFileLoader {

    public XMLDataLoader() {
        super("org.netbeans.modules.xml.core.XMLDataObject");
        ExtensionList ext = new ExtensionList();
        ext.addExtension("xml");
        setExtensions(ext);
    }

    protected MultiDataObject createMultiObject(FileObject primaryFile) throws IOException {
        return new XMLDataObject(primaryFile, this);
    }

    public static class XMLFileEntry extends FileEntry {
        public XMLFileEntry(MultiDataObject obj, FileObject file) {
            super(obj, file);
        }
    }
}
