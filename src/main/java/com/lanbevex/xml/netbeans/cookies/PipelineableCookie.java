/*
 * A node cookie contract: compile the pipeline at one URI, run the input at another URI through
 * it, and write the result to a writer.
 */
package com.lanbevex.xml.netbeans.cookies;

import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.pipeline.CompileError;

import java.io.IOException;
import java.io.Writer;
import java.net.URI;

import org.openide.nodes.Node;

/**
 * A cookie to apply a pipeline.
 */
public interface PipelineableCookie
    extends Node.Cookie
{
    void apply(URI pipelineLocation, URI inputLocation, Writer output)
        throws IOException, CompileError, XMLException;
}
