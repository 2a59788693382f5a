/*
 * Data object for a pipeline file. Its constructor fills the cookie set with XML capabilities: a
 * cookie manager, well-formedness checking, pipeline validation, transformation, pipelining,
 * scenarios and text-editor cookies. It appears in the IDE as a leaf node with the pipeline icon,
 * and its synchronization support is created lazily on first request.
 */
package com.lanbevex.xml.netbeans;

import com.lanbevex.xml.netbeans.cookies.PipelineableSupport;
import com.lanbevex.xml.netbeans.cookies.ValidatePipelineSupport;

import javax.xml.transform.Source;

import org.netbeans.modules.xml.core.XMLDataObjectLook;
import org.netbeans.modules.xml.core.cookies.DataObjectCookieManager;
import org.netbeans.modules.xml.core.cookies.ScenarioSupport;
import org.netbeans.modules.xml.core.sync.DataObjectSyncSupport;
import org.netbeans.modules.xml.core.sync.Synchronizator;
import org.netbeans.modules.xml.core.text.TextEditorSupport;
import org.netbeans.spi.xml.cookies.CheckXMLSupport;
import org.netbeans.spi.xml.cookies.DataObjectAdapters;
import org.netbeans.spi.xml.cookies.TransformableSupport;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.UniFileLoader;
import org.openide.nodes.Children;
import org.openide.nodes.CookieSet;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.xml.sax.InputSource;

public final class PipelineDataObject extends MultiDataObject implements XMLDataObjectLook {

    /**
     * The loader adds this MIME type to its extension list, so it decides which files become
     * instances of this class.
     */
    public static final String MIME_TYPE = "application/pipeline+xml";

    private static final String PIPELINE_ICON_BASE =
        "com/lanbevex/xml/netbeans/resources/pipelineObject";

    /**
     * Created once in the constructor and added to the cookie set itself, so it can be found both
     * through the getter and through cookie lookup.
     */
    private final transient DataObjectCookieManager cookieManager;

    private transient Synchronizator synchronizator;

    public PipelineDataObject(FileObject obj, UniFileLoader loader)
        throws DataObjectExistsException {
        super(obj, loader);

        CookieSet set = getCookieSet();

        cookieManager = new DataObjectCookieManager(this, set);
        set.add(cookieManager);

        // The same InputSource object is passed to both the well-formedness checker and the
        // pipeline validator.
        InputSource is = DataObjectAdapters.inputSource(this);
        set.add(new CheckXMLSupport(is));
        set.add(new ValidatePipelineSupport(is));
        // The Source adapter over this data object feeds the transformation cookie.
        Source source = DataObjectAdapters.source(this);
        set.add(new TransformableSupport(source));
        set.add(new PipelineableSupport());

        set.add(new ScenarioSupport(this));
        // The editor is registered with text/xml rather than the pipeline MIME type, so XML editor
        // support applies, and registerCookies adds the editor cookies to the same set.
        TextEditorSupport.TextEditorSupportFactory editorFactory =
            new TextEditorSupport.TextEditorSupportFactory(this, "text/xml");
        editorFactory.registerCookies(set);
    }

    protected Node createNodeDelegate() {
        return new PipelineDataNode(this);
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    public DataObjectCookieManager getCookieManager() {
        return cookieManager;
    }

    /**
     * Synchronized lazy creation ensures each object gets a single DataObjectSyncSupport, built
     * only when first requested.
     */
    public synchronized Synchronizator getSyncInterface() {
        if (synchronizator == null) {
            synchronizator = new DataObjectSyncSupport(this);
        }

        return synchronizator;
    }

    private static class PipelineDataNode extends DataNode {
        public PipelineDataNode(PipelineDataObject obj) {
            // Children.LEAF gives the node no children to expand.
            super(obj, Children.LEAF);
            // The icon base has no file extension; it is the same resource name the bean info
            // loads with .gif and 32.gif suffixes.
            setIconBase(PIPELINE_ICON_BASE);
            setShortDescription(Util.THIS.getString("PROP_PipelineDataNode_desc"));
        }

        public HelpCtx getHelpCtx() {
            return HelpCtx.DEFAULT_HELP;
        }
    }
}
