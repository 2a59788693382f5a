package com.lanbevex.xml.netbeans.cookies;

import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;
import com.lanbevex.xml.pipeline.BasicCompiler;
import com.lanbevex.xml.pipeline.CompileError;

import java.net.URI;

import org.netbeans.api.xml.cookies.CookieMessage;
import org.netbeans.api.xml.cookies.CookieObserver;
import org.netbeans.api.xml.cookies.ValidateXMLCookie;
import org.xml.sax.InputSource;

/**
 * A validator for pipelines.
 */
public class ValidatePipelineSupport
    implements ValidateXMLCookie
{
    private final InputSource inputSource;
    /**
     * Set only during validateXML; messages sent at any other time are dropped.
     */
    private CookieObserver console;
    private int fatalErrors;
    private int errors;

    /**
     * Creates a new validator of the specified input source.
     *
     * @param inputSource an input source of the document to be checked.
     */
    public ValidatePipelineSupport(final InputSource inputSource) {
        this.inputSource = inputSource;
    }

    /**
     * Processes a surfaced XML exception.
     *
     * @param ex an exception to process.
     */
    public void processXMLException(final XMLException ex) {
        // Reports the whole cause chain: nested XMLExceptions recurse, and the first cause of
        // another type ends it with its message.
        sendMessage(ex.getMessage());
        if (ex.getCause() instanceof XMLException) {
            processXMLException((XMLException) ex.getCause());
        }
        else if (ex.getCause() != null) {
            sendMessage(ex.getCause().getMessage());
        }
    }

    /**
     * Validates a pipeline.
     *
     * @param observer an observer to which messages would be sent.
     * @return Returns {@code true} if the pipeline compiles;
     *  returns {@code false} otherwise.
     */
    public boolean validateXML(final CookieObserver observer) {
        // Success means the pipeline parses and compiles; nothing is executed.
        try {
            // A null observer is allowed; messages are then silently dropped.
            console = observer;
            final String checkedFile = inputSource.getSystemId();
            sendMessage(Util.THIS.getString("MSG_checking", checkedFile));
            try {
                final BasicCompiler compiler = new BasicCompiler();
                final SAXDocumentLoader loader = new SAXDocumentLoader();
                // A system id that is null or not a valid URI makes URI.create throw, which the
                // generic catch below reports.
                final Document pdoc = loader.load(
                    inputSource.getCharacterStream(), URI.create(inputSource.getSystemId()));
                compiler.compile(pdoc);
                return true;
            }
            catch (final CompileError error) {
                sendMessage(error.getMessage());
                // A compile error may wrap the XMLException that caused it; that chain is reported
                // too, other causes are not.
                if (error.getCause() instanceof XMLException) {
                    processXMLException((XMLException) error.getCause());
                }
                return false;
            }
            catch (final XMLException ex) {
                processXMLException(ex);
                return false;
            }
            catch (final Exception ex) {
                sendMessage(ex.getMessage());
                return false;
            }
        }
        finally {
            // Cleared even on failure so later messages never reach an observer from a finished
            // validation.
            console = null;
        }
    }

    private void sendMessage(final String message) {
        if (console != null) {
            console.receive(new CookieMessage(message));
        }
    }

    private void sendMessage(final CookieMessage message) {
        if (console != null) {
            console.receive(message);
        }
    }
}
