/*
 * Parses one XML document and reports success or failure through the exit status (0 or 1). With -o
 * it builds the document in memory and discards it. Otherwise it streams the parse into a UTF-8
 * writer when OPTION_SERIALIZE is given, or into a destination that drops everything. With -t it
 * reports the streaming time in milliseconds.
 */
package com.lanbevex.xml.tools;

import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;
import com.lanbevex.xml.infoset.util.NullDestination;
import com.lanbevex.xml.infoset.util.WriterItemDestination;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;

public class xparse extends CommandLine {
    static final String OPTION_JAXP_READER_CLASS="s";
    static final String OPTION_DEBUG="d";
    static final String OPTION_OBJECT_MODEL="o";
    static final String OPTION_OUTPUT_FILE="f";
    static final String OPTION_SERIALIZE="s";
    static final String OPTION_TIMING="t";

    public void usage() {
        System.err.println("com.lanbevex.xml.tools.xparse  { options } document");
        System.err.println("\t-s class-name\tSets the JAXP factory class name.");
        System.err.println("\t-d \t\tTurns on debug mode for the output infoset.");
        System.err.println("\t-o \t\tBuilds an object model.");
        System.err.println("\t-s \t\tSerailizes the XML document.");
        System.err.println("\t-f \t\tSends the output to a file.");
        System.err.println("\t-t \t\tOutput timing.");
    }

    @Override
	public void setup() {
        allowOptionWithArgument(OPTION_JAXP_READER_CLASS);
        allowOption(OPTION_DEBUG);
        allowOption(OPTION_OBJECT_MODEL);
        allowOption(OPTION_SERIALIZE);
        allowOption(OPTION_TIMING);
        allowOptionWithArgument(OPTION_OUTPUT_FILE);
        setMinimumArguments(1);
    }

    @Override
	public int run(String[] args) {
        try {

			URI docuri=toURI(args[0]);

            SAXDocumentLoader loader=new SAXDocumentLoader();
			// The writer is opened in every mode, even when nothing is serialized into it.
			Writer out;
			boolean hasOutputFile=hasOption(OPTION_OUTPUT_FILE);
			if (hasOutputFile)
				out=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getOption(OPTION_OUTPUT_FILE)), "UTF8"));
			else
				out=new BufferedWriter(new OutputStreamWriter(System.out, "UTF8"));

            // The loaded document is not kept, and no timing is reported in this mode.
            if (hasOption(OPTION_OBJECT_MODEL)) {
				loader.load(docuri);
            } else {
                // Timing covers only the parse and delivery to the destination, not opening the
                // writer.
                long start=System.currentTimeMillis();
                if (hasOption(OPTION_SERIALIZE))
                    loader.generate(docuri, new WriterItemDestination(out, "UTF-8", hasOutputFile));
                else
                    loader.generate(docuri, new NullDestination());
                if (hasOption(OPTION_TIMING)) {
                    long end=System.currentTimeMillis();
                    System.err.println("Elasped Time: "+(end-start));
                }
            }
			// Only the standard output writer is flushed and closed here.
			if (!hasOutputFile) {
				out.flush();
				out.close();
			}
			return 0;

		} catch (XMLException ex) {
			PrintWriter pw=new PrintWriter(System.err);
			ex.write(pw);
			pw.flush();
		} catch (URISyntaxException ex) {
			System.err.println(ex.getMessage() +" => "+ ex.getInput());
        } catch (Exception ex) {
            ex.printStackTrace();
		}
		return 1;
	}

    public static void main(String args[]) {
        xparse cmd=new xparse();
        System.exit(cmd.doMain(args));
    }
}
