/*
 * Runs an XML pipeline from the command line. It loads a pipeline specification, compiles it into
 * a Pipeline with a component registry, and initializes it with name=value parameters. It then
 * streams an input document through it to a UTF-8 writer or to a destination that drops
 * everything. run() does these steps in a fixed order, prints progress under -d and elapsed
 * milliseconds under -t, and reports failures on standard error. outputXMLException is shared by
 * every error path that receives an XMLException.
 */
package com.lanbevex.xml.tools;

import com.lanbevex.xml.component.ComponentRegistry;
import com.lanbevex.xml.component.standard.Java;
import com.lanbevex.xml.component.standard.RegistrySetComponentRegistry;
import com.lanbevex.xml.component.standard.StandardRegistry;
import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Infoset;
import com.lanbevex.xml.infoset.ItemDestination;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.memory.MemoryInfoset;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;
import com.lanbevex.xml.infoset.util.NullDestination;
import com.lanbevex.xml.infoset.util.WriterItemDestination;
import com.lanbevex.xml.pipeline.BasicCompiler;
import com.lanbevex.xml.pipeline.CompileError;
import com.lanbevex.xml.pipeline.MapComponentContext;
import com.lanbevex.xml.pipeline.Pipeline;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * Command line runner that compiles a pipeline specification and sends an
 * input document through the resulting pipeline.
 */

public class bpipe extends CommandLine {
    static final String OPTION_REGISTRY_SET="s";
    static final String OPTION_REGISTRY="r";
    static final String OPTION_SYSTEM="system";
    static final String OPTION_DEBUG="d";
    static final String OPTION_EXCEPTION_TRACE="e";
    static final String OPTION_OUTPUT_FILE="f";
    static final String OPTION_TIMING="t";
    static final String OPTION_NO_OUTPUT="n";
    static final String OPTION_LOG_LEVEL="l";
    /**
     * doMain strips only one dash, so this option is typed as --prefer-default.
     */
    static final String OPTION_PREFER_DEFAULT="-prefer-default";

    /**
     * Used only to build qualified Names for the pipeline parameters.
     */
    static final Infoset infoset=MemoryInfoset.getDefaultInfoset();

    /**
     * Kept as a field so the catch blocks can decide whether to print stack traces.
     */
    boolean exceptionTrace;

    public void usage() {
        System.err.println("com.lanbevex.xml.tools.bpipe { options } pipeline-config input { param=value ... }");
        System.err.println("\t-system classpath\tSets the class path for the system (for java components).");
        System.err.println("\t-l fine|finer|finest \t\tSets the logging level.");
        System.err.println("\t-r registry");
        System.err.println("\t-s registry-set");
        System.err.println("\t-d \t\tTurns on debug mode for the output infoset.");
        System.err.println("\t-e \t\tTurns on exception tracing.");
        System.err.println("\t-f \t\tSends the output to a file.");
        System.err.println("\t-n \t\tNo output.");
        System.err.println("\t-t \t\tOutput timing.");
    }

    /**
     * Two positional arguments, the specification and the input, are required; any further ones
     * are pipeline parameters of the form name=value.
     */
    @Override
	public void setup() {
        allowOptionWithArgument(OPTION_LOG_LEVEL);
        allowOptionWithArgument(OPTION_REGISTRY);
        allowOptionWithArgument(OPTION_REGISTRY_SET);
        allowOptionWithArgument(OPTION_SYSTEM);
        allowOption(OPTION_DEBUG);
        allowOption(OPTION_EXCEPTION_TRACE);
        allowOption(OPTION_TIMING);
        allowOption(OPTION_NO_OUTPUT);
        allowOption(OPTION_PREFER_DEFAULT);
        allowOptionWithArgument(OPTION_OUTPUT_FILE);
        setMinimumArguments(2);
        allowMoreArguments();
    }

    /**
     * Steps run in order. The classpath is set before the registry is loaded and the specification
     * compiled. The pipeline gets its end destination before the loader pushes the input into its
     * start.
     */
    @Override
	public int run(String[] args) {
        try {
            String classpath=getOption(OPTION_SYSTEM);
            if (classpath != null) {
                Java.setClasspath(classpath);
            }

            // Both go through toURI, so plain paths become file URIs.
            URI specuri=toURI(args[0]);
            URI inputuri=toURI(args[1]);

            SAXDocumentLoader loader=new SAXDocumentLoader();
            boolean debug=hasOption(OPTION_DEBUG);
            exceptionTrace=hasOption(OPTION_EXCEPTION_TRACE);
            boolean no_output=hasOption(OPTION_NO_OUTPUT);
            boolean preferDefault=hasOption(OPTION_PREFER_DEFAULT);

            if (hasOption(OPTION_LOG_LEVEL)) {
                String loglevel=getOption(OPTION_LOG_LEVEL);
                // Any other value is ignored and the logging configuration stays as it is.
                if (loglevel.equals("fine"))
                    setLogLevel(Level.FINE);
                else if (loglevel.equals("finer"))
                    setLogLevel(Level.FINER);
                else if (loglevel.equals("finest"))
                    setLogLevel(Level.FINEST);
            }

            String registryRef=getOption(OPTION_REGISTRY);
            String registrySetRef=getOption(OPTION_REGISTRY_SET);
            // This is only a message. Processing continues, and the registry set, loaded second,
            // replaces the registry.
            if (registryRef != null && registrySetRef != null) {
                System.err.println("You can't have both the registry and registry set specified.");
            }

            // The standard registry is used unless -r or -s names a file to load.
            ComponentRegistry registry=StandardRegistry.getInstance();
            if (registryRef != null) {
                if (debug) {
                    System.err.println("Loading registry from "+registryRef);
                }
                try {
                    File f=new File(registryRef);
                    registry=StandardRegistry.load(f.toURL());
                } catch (MalformedURLException ex) {
                    System.err.println("Bad file URL for registry: "+ ex.getMessage());
                    // Registry load failures end the process here with status 1 instead of
                    // returning from run.
                    System.exit(1);
                } catch (XMLException ex) {
                    System.err.println("Cannot load registry due to XML error.");
                    outputXMLException(ex);
                    System.exit(1);
                }
            }
            if (registrySetRef != null) {
                if (debug) {
                    System.err.println("Loading registry set from "+registrySetRef);
                }
                try {
                    File f=new File(registrySetRef);
                    registry=RegistrySetComponentRegistry.load(f.toURL());
                } catch (MalformedURLException ex) {
                    System.err.println("Bad file URL for registry set: "+ ex.getMessage());
                    System.exit(1);
                } catch (XMLException ex) {
                    System.err.println("Cannot load registry set due to XML error.");
                    outputXMLException(ex);
                    System.exit(1);
                }
            }

            if (debug) {
                System.err.println("Loading pipeline specification from "+specuri);
            }

            // init marks the start of both the specification load time and the total elapsed time
            // reported at the end.
            long init=System.currentTimeMillis();
            Document doc=loader.load(specuri);
            if (debug)
                System.err.println("Loaded");
            if (hasOption(OPTION_TIMING)) {
                long end=System.currentTimeMillis();
                System.err.println("Load Specification   : "+(end-init));
            }
            try {
                if (debug)
                    System.err.println("Compiling specification...");
                BasicCompiler compiler=new BasicCompiler();
                compiler.setComponentRegistry(registry);
                long start=System.currentTimeMillis();
                Pipeline pipe=compiler.compile(doc);
                if (debug)
                    System.err.println("Compiled.");

                if (hasOption(OPTION_TIMING)) {
                    long end=System.currentTimeMillis();
                    System.err.println("Compile Time   : "+(end-start));
                }

                if (debug)
                    System.err.println("Initializing...");
                Writer out=null;
                boolean hasOutputFile=hasOption(OPTION_OUTPUT_FILE);
                // With -n no writer is opened; otherwise output goes to the named file or standard
                // output, encoded as UTF-8.
                if (!no_output) {
                    if (hasOutputFile)
                        out=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getOption(OPTION_OUTPUT_FILE)), "UTF8"));
                    else
                        out=new BufferedWriter(new OutputStreamWriter(System.out, "UTF8"));
                }
                Map parameters=new HashMap();
                // Each argument after the first two is split at its first '=', so "p:x=1=2" gives
                // parameter p:x with value "1=2". The name part becomes a Name through the shared
                // infoset.
                for (int i=2; i<args.length; ++i) {
                    int equals=args[i].indexOf('=');
                    String qname=args[i].substring(0, equals);
                    String value=args[i].substring(equals+1);
                    Name name=infoset.createName(qname);
                    parameters.put(name, value);
                }
                start=System.currentTimeMillis();
                try {
                    // The parameters, the current directory and the same loader go into the
                    // pipeline's context. An init failure is reported and returns 1.
                    pipe.init(new MapComponentContext(parameters, null, new File("."), loader));
                } catch (XMLException ex) {
                    outputXMLException(ex);
                    return 1;
                }
                if (hasOption(OPTION_TIMING)) {
                    long end=System.currentTimeMillis();
                    System.err.println("Init Time   : "+(end-start));
                }

                if (debug)
                    System.err.println("Running...");
                start=System.currentTimeMillis();
                ItemDestination output;
                if (no_output)
                    output=new NullDestination();
                else {
                    // The --prefer-default flag is passed on to the writer destination.
                    output=new WriterItemDestination(out, "UTF-8", hasOutputFile);
                    ((WriterItemDestination) output).setPreferDefault(preferDefault);
                }
                // The end must be set before generate, because the loader feeds the input's items
                // into the pipeline start and they flow on to this destination.
                pipe.setEnd(output);
                loader.generate(inputuri, pipe.getStart());
                if (hasOption(OPTION_TIMING)) {
                    long end=System.currentTimeMillis();
                    System.err.println("Pipe Time   : "+(end-start));
                }
                // Only the standard output writer is flushed here.
                if (out != null && !hasOutputFile)
                    out.flush();
                if (debug)
                    System.err.println("Finished.");
                if (hasOption(OPTION_TIMING)) {
                    long end=System.currentTimeMillis();
                    System.err.println("Elasped Time: "+(end-init));
                }
                return 0;
            } catch (CompileError error) {
                // Each path out of this handler returns 1. An XML cause goes through
                // outputXMLException, and any other cause prints its message, plus its stack trace
                // under -e.
                System.err.println(error.getMessage());
                if (error.getCause() != null) {
                    System.err.println("Caused by: ");
                    Throwable cause=error.getCause();
                    if (cause instanceof XMLException) {
                        outputXMLException((XMLException) cause);
                        return 1;
                    } else {
                        System.err.println(cause.getMessage());
                        if (exceptionTrace) {
                            cause.printStackTrace();
                            return 1;
                        }
                    }
                }
                return 1;
            }
        } catch (XMLException ex) {
            // Failures outside the inner block, such as loading the specification, land here and
            // fall through to return 1.
            outputXMLException(ex);
            if (exceptionTrace)
                ex.printStackTrace();
        } catch (URISyntaxException ex) {
            System.err.println(ex.getMessage() +" => "+ ex.getInput());
        } catch (Exception ex) {
            System.err.println("Fatal exception during processing:");
            ex.printStackTrace();
        }
        return 1;
    }

    /**
     * Prints the message, then follows the cause chain recursively while causes are XMLExceptions.
     * A non-XML cause prints the stack trace of the exception holding it. Finally each entry from
     * getErrors() is printed on its own line.
     */
    void outputXMLException(XMLException ex) {
        System.err.println(ex.getMessage());
        Throwable cause=ex.getCause();
        if (cause != null) {
            System.err.println("Caused by: ");
            if (cause instanceof XMLException)
                outputXMLException((XMLException) cause);
            else ex.printStackTrace();
        }

        Iterator errors=ex.getErrors();
        while (errors != null && errors.hasNext()) {
            Error e=(Error) errors.next();
            System.err.println(e.toString());
        }
    }

    /**
     * The exit status is what doMain returns: 0 on success or help, 1 on failure.
     */
    public static void main(String[] args) {
        bpipe cmd=new bpipe();
        System.exit(cmd.doMain(args));
    }
}
