/*
 * A node action that runs a pipeline over the selected nodes through a PipelinePerformer, and
 * stays disabled while the last performer it started is still active. The cookie classes it
 * requires are loaded by name on first use and cached in static fields that all instances share,
 * as is the most recent performer. performAction records each new performer before starting it, so
 * that later enable checks can consult it.
 */
package com.lanbevex.xml.netbeans.actions;

import com.lanbevex.xml.netbeans.pipeline.PipelinePerformer;

import org.netbeans.modules.xml.core.actions.CollectXMLAction;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CookieAction;

/**
 * An action to apply a pipeline.
 */
public class PipelineAction
    extends CookieAction
    implements CollectXMLAction.XMLAction
{
    /**
     * Cleared by ready once the performer is inactive, so a finished run re-enables the action.
     */
    private static PipelinePerformer recentPerformer;
    static Class pipelineableCookieClass;
    static Class pipelineDataObjectClass;
    static Class xmlDataObjectClass;
    static Class pipelineActionClass;

    @Override
    protected boolean enable(final Node[] activatedNodes) {
        return super.enable(activatedNodes) && ready();
    }

    private boolean ready() {
        if (recentPerformer == null) {
            return true;
        }
        if (recentPerformer.isActive()) {
            return false;
        }
        recentPerformer = null;
        return true;
    }

    @Override
    protected Class[] cookieClasses() {
        // With MODE_ALL, every activated node must offer one of these classes for the action to be
        // enabled.
        return new Class[] {
            (pipelineableCookieClass == null)
                ? (pipelineableCookieClass = loadClass("com.lanbevex.xml.netbeans.cookies.PipelineableCookie"))
                : pipelineableCookieClass,
            (pipelineDataObjectClass == null)
                ? (pipelineDataObjectClass = loadClass("com.lanbevex.xml.netbeans.PipelineDataObject"))
                : pipelineDataObjectClass,
            (xmlDataObjectClass == null)
                ? (xmlDataObjectClass = loadClass("org.netbeans.modules.xml.core.XMLDataObject"))
                : xmlDataObjectClass
        };
    }

    @Override
    protected int mode() {
        return CookieAction.MODE_ALL;
    }

    @Override
    public String getName() {
        return Util.THIS.getString("NAME_pipeline_action");
    }

    @Override
    protected String iconResource() {
        return "com/lanbevex/xml/netbeans/resources/apply_pipeline.png";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(pipelineActionClass == null
            ? (pipelineActionClass = loadClass("com.lanbevex.xml.netbeans.actions.PipelineAction"))
            : pipelineActionClass);
    }

    @Override
    protected void performAction(final Node[] nodes) {
        recentPerformer = new PipelinePerformer(nodes);
        recentPerformer.perform();
    }

    @Override
    protected boolean asynchronous() {
        // Returning false makes performAction run on the calling thread instead of in the
        // background.
        return false;
    }

    /**
     * A missing class becomes NoClassDefFoundError, and anything thrown is passed through rethrow
     * so it escapes unchecked.
     */
    static Class loadClass(final String name) {
        try {
            try {
                return Class.forName(name);
            }
            catch (final ClassNotFoundException e) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable t) {
            throw PipelineAction.<RuntimeException>rethrow(t);
        }
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, escape a method declared to
     * throw RuntimeException.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
