/*
 * Recognizes files whose MIME type is application/pipeline+xml and turns each one into a
 * PipelineDataObject whose primary entry is an XML file entry. The MIME type is added to the
 * loader's extension list during initialization. Context-menu actions are built from action
 * classes that are loaded reflectively on first use and cached in the static fields below.
 */
package com.lanbevex.xml.netbeans;

import java.io.IOException;

import org.netbeans.modules.xml.core.XMLDataLoader;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.ExtensionList;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.UniFileLoader;
import org.openide.util.actions.SystemAction;

public final class PipelineDataLoader extends UniFileLoader {

    /**
     * Each static Class field caches what loadClass returned for one action class, so the
     * reflective lookup runs only when the field is still null.
     */
    static Class editActionClass;

    static Class fileSystemActionClass;

    static Class collectXMLActionClass;

    static Class cutActionClass;

    static Class copyActionClass;

    static Class pasteActionClass;

    static Class deleteActionClass;

    static Class renameActionClass;

    static Class saveAsTemplateActionClass;

    static Class toolsActionClass;

    static Class propertiesActionClass;

    public PipelineDataLoader() {
        super("com.lanbevex.xml.netbeans.PipelineDataLoader");
    }

    protected void initialize() {
        // Runs the superclass setup before the extension list is read, so the MIME type is added
        // to the list the superclass has already prepared.
        super.initialize();
        // getExtensions hands back the current list, and setExtensions stores the changed list as
        // the one the loader uses to match files, so matching now also covers
        // application/pipeline+xml.
        ExtensionList ext = getExtensions();
        ext.addMimeType(PipelineDataObject.MIME_TYPE);
        setExtensions(ext);
    }

    protected SystemAction[] defaultActions() {
        // Array order is menu order, and each null entry is a separator, which gives six groups:
        // edit and file system, XML collection, cut/copy/paste, delete and rename, save as
        // template, then tools and properties.
        return new SystemAction[] {
            SystemAction.get(
                editActionClass == null
                    ? (editActionClass = loadClass("org.openide.actions.EditAction"))
                    : editActionClass
            ),
            SystemAction.get(
                fileSystemActionClass == null
                    ? (fileSystemActionClass = loadClass("org.openide.actions.FileSystemAction"))
                    : fileSystemActionClass
            ),
            null,
            SystemAction.get(
                collectXMLActionClass == null
                    ? (collectXMLActionClass = loadClass("org.netbeans.modules.xml.core.actions.CollectXMLAction"))
                    : collectXMLActionClass
            ),
            null,
            SystemAction.get(
                cutActionClass == null
                    ? (cutActionClass = loadClass("org.openide.actions.CutAction"))
                    : cutActionClass
            ),
            SystemAction.get(
                copyActionClass == null
                    ? (copyActionClass = loadClass("org.openide.actions.CopyAction"))
                    : copyActionClass
            ),
            SystemAction.get(
                pasteActionClass == null
                    ? (pasteActionClass = loadClass("org.openide.actions.PasteAction"))
                    : pasteActionClass
            ),
            null,
            SystemAction.get(
                deleteActionClass == null
                    ? (deleteActionClass = loadClass("org.openide.actions.DeleteAction"))
                    : deleteActionClass
            ),
            SystemAction.get(
                renameActionClass == null
                    ? (renameActionClass = loadClass("org.openide.actions.RenameAction"))
                    : renameActionClass
            ),
            null,
            SystemAction.get(
                saveAsTemplateActionClass == null
                    ? (saveAsTemplateActionClass = loadClass("org.openide.actions.SaveAsTemplateAction"))
                    : saveAsTemplateActionClass
            ),
            null,
            SystemAction.get(
                toolsActionClass == null
                    ? (toolsActionClass = loadClass("org.openide.actions.ToolsAction"))
                    : toolsActionClass
            ),
            SystemAction.get(
                propertiesActionClass == null
                    ? (propertiesActionClass = loadClass("org.openide.actions.PropertiesAction"))
                    : propertiesActionClass
            )
        };
    }

    protected String defaultDisplayName() {
        // The display name comes from the package resource bundle through the shared Util
        // instance, under the same key the bean info uses.
        return Util.THIS.getString("NAME_PipelineDataLoader");
    }

    protected MultiDataObject.Entry createPrimaryEntry(MultiDataObject obj, FileObject primaryFile) {
        // The primary file is wrapped in the XML core module's file entry, so operations on the
        // primary file go through that entry type rather than a plain one.
        return new XMLDataLoader.XMLFileEntry(obj, primaryFile);
    }

    protected MultiDataObject createMultiObject(FileObject primaryFile) throws DataObjectExistsException, IOException {
        // Called once the loader has matched the file; a DataObjectExistsException from the data
        // object constructor is passed up to the caller.
        return new PipelineDataObject(primaryFile, this);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original exception as its cause, so the call can sit inside the lazy-caching expressions
     * above without a throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException cnfe) {
            // The cast is needed because initCause is declared to return Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }
}
