package com.lanbevex.xml.netbeans.pipeline;

import com.lanbevex.xml.netbeans.cookies.PipelineableCookie;

import java.net.URI;

import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.RequestProcessor;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

/**
 * Applies the pipeline of one node to the document of the other, writing the result to an output
 * window tab.
 */
public class PipelinePerformer
{
    private final Node[] nodes;
    private PipelineableCookie pipeline;
    private URI pipelineURI;
    private URI inputURI;
    private RequestProcessor.Task task;

    public PipelinePerformer(final Node[] nodes) {
        this.nodes = nodes;
    }

    /**
     * True from perform() until its task has finished.
     */
    public boolean isActive() {
        return task != null && !task.isFinished();
    }

    public void perform() {
        // The first node with the cookie is the pipeline; the other one is the input.
        for (int i = 0; i < nodes.length; i++) {
            final PipelineableCookie cookie = nodes[i].getCookie(PipelineableCookie.class);
            final URI uri = nodes[i].getCookie(DataObject.class).getPrimaryFile().toURI();
            if (cookie != null && pipeline == null) {
                pipeline = cookie;
                pipelineURI = uri;
            }
            else {
                inputURI = uri;
            }
        }
        final InputOutput io = IOProvider.getDefault().getIO("Pipeline", false);
        task = RequestProcessor.getDefault().post(new Runnable() {
            public void run() {
                try {
                    // A reused tab is cleared and shown.
                    io.getOut().reset();
                    io.select();
                    if (pipeline == null || inputURI == null) {
                        io.getErr().println("Select a pipeline and an input document.");
                        return;
                    }
                    pipeline.apply(pipelineURI, inputURI, io.getOut());
                }
                catch (final Exception ex) {
                    io.getErr().println(ex.getMessage());
                    if (ex.getCause() != null) {
                        io.getErr().println(ex.getCause().getMessage());
                    }
                }
                finally {
                    io.getOut().close();
                    io.getErr().close();
                }
            }
        });
    }
}
