/*
 * Compares two XML documents. The left one is loaded into memory, and the right one is streamed as
 * parse events into an ItemDiff built from it. The ItemDiff writes the differences to standard
 * output or to a file. The process exits with 1 when the documents differ or on any error, and
 * with 0 when they match.
 */
package com.lanbevex.xml.tools;

import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.DocumentLoader;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;
import com.lanbevex.xml.infoset.util.ItemDiff;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

public class diff extends CommandLine {
    /**
     * A field rather than a local so the finally block can reach it.
     */
    PrintWriter output;
    static final String OPTION_LOG_LEVEL="l";
    static final String OPTION_OUTPUT_FILE="f";

    public void usage() {
        System.err.println("com.lanbevex.xml.tools.diff { options } left-doc right-doc");
        System.err.println("\t-l fine|finer|finest \t\tSets the logging level.");
        System.err.println("\t-f \t\tSends the output to a file.");
    }

    @Override
	public void setup() {
        allowOptionWithArgument(OPTION_LOG_LEVEL);
        allowOptionWithArgument(OPTION_OUTPUT_FILE);
        setMinimumArguments(2);
    }

    @Override
	public int run(String[] args) {
        try {

			URI leftURI=toURI(args[0]);
            URI rightURI=toURI(args[1]);

            DocumentLoader loader=new SAXDocumentLoader();
            if (hasOption(OPTION_LOG_LEVEL)) {
                String loglevel=getOption(OPTION_LOG_LEVEL);
                if (loglevel.equals("fine"))
                    setLogLevel(Level.FINE);
                else if (loglevel.equals("finer"))
                    setLogLevel(Level.FINER);
                else if (loglevel.equals("finest"))
                    setLogLevel(Level.FINEST);
            }

            if (hasOption(OPTION_OUTPUT_FILE)) {
                output=new PrintWriter(new FileOutputStream(getOption(OPTION_OUTPUT_FILE)));
            } else {
                output=new PrintWriter(System.out);
            }

            Document leftDoc=loader.load(leftURI);
            ItemDiff differ=new ItemDiff(leftDoc, output);
            // The right document is never built in memory; its items go to the differ as they are
            // parsed.
            loader.generate(rightURI, differ);
            output.flush();
            if (hasOption(OPTION_OUTPUT_FILE))
                output.close();
            // 1 when ItemDiff found any difference, 0 when none.
            return differ.isDifferent() ? 1 : 0;

		} catch (XMLException ex) {
			// XMLException writes its own report, here to a PrintWriter around standard error.
			PrintWriter pw=new PrintWriter(System.err);
			ex.write(pw);
			pw.flush();
		} catch (URISyntaxException ex) {
			System.err.println(ex.getMessage() +" => "+ ex.getInput());
        } catch (Exception ex) {
            ex.printStackTrace();
		} finally {
			// What was written is flushed, and a file closed, even when loading or comparing fails.
			if (output != null) {
				output.flush();
				if (hasOption(OPTION_OUTPUT_FILE))
					output.close();
			}
		}
		return 1;
	}

    public static void main(String args[]) {
        diff cmd=new diff();
        System.exit(cmd.doMain(args));
    }
}
