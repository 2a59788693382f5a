/*
 * Parses a tool's command line against an option table that a subclass fills in setup(), then
 * passes the remaining positional arguments to the subclass's run(). doMain fixes the order of
 * calls. First setup() stores a marker Integer per option. The parse loop then replaces each
 * marker with what was given: SPECIFIED, a String or a List. run() reads these back through
 * hasOption, getOption and getOptionValues.
 */
package com.lanbevex.xml.tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;

/**
 * Base class for command line tools.  You simply allow options to be specified
 * then you override the run() method to execute the command.
 */
public abstract class CommandLine {

	static String fineLog="handlers= java.util.logging.ConsoleHandler\n" +
	".level= FINE\n" +
	"java.util.logging.ConsoleHandler.level = FINE\n" +
	"java.util.logging.ConsoleHandler.formatter = java.util.logging.SimpleFormatter\n";

	static String finerLog="handlers= java.util.logging.ConsoleHandler\n" +
	".level= FINER\n" +
	"java.util.logging.ConsoleHandler.level = FINER\n" +
	"java.util.logging.ConsoleHandler.formatter = java.util.logging.SimpleFormatter\n";

	static String finestLog="handlers= java.util.logging.ConsoleHandler\n" +
	".level= FINEST\n" +
	"java.util.logging.ConsoleHandler.level = FINEST\n" +
	"java.util.logging.ConsoleHandler.formatter = java.util.logging.SimpleFormatter\n";

	/**
	 * Replaces the whole LogManager configuration with one of the fixed property texts above, so
	 * every logger writes to the console at the chosen level. Levels other than FINE, FINER and
	 * FINEST leave the configuration untouched.
	 */
	public void setLogLevel(Level l) {
		if (l==Level.FINE) {
			try {
				LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(fineLog.getBytes()));
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		else if (l==Level.FINER) {
			try {
				LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(finerLog.getBytes()));
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		else if (l==Level.FINEST) {
			try {
				LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(finestLog.getBytes()));
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A leading '!' means the rest is parsed as written ("!urn:a" gives urn:a). Text starting with
	 * file: or http: is parsed as is. Anything else is treated as a file path and becomes an
	 * absolute file URI.
	 */
	public static URI toURI(String uristr) throws URISyntaxException {
		if (uristr.charAt(0)== '!') {
			return new URI(uristr.substring(1));
		} else if (uristr.startsWith("file:") || uristr.startsWith("http:")) {
			return new URI(uristr);
		} else {
			File f=new File(uristr);
			return f.toURI();
		}
	}

    /**
     * FLAG (-1), SINGLE (-2) and LIST (-3) mean the option is allowed but not yet given, and
     * SPECIFIED (1) marks a flag that was given. doMain tells value-taking options by their marker
     * being below FLAG.
     */
    static Integer SPECIFIED = new Integer(1);
    static Integer FLAG = new Integer(-1);
    static Integer SINGLE = new Integer(-2);
    static Integer LIST = new Integer(-3);
    /**
     * Keys are option names without their leading dash.
     */
    Map options=new HashMap();
    /**
     * Required positional arguments: a minimum when allowMore is set, otherwise an exact count.
     */
    int count=0;
    boolean allowMore=false;

    protected CommandLine() {
    }

    protected void allowOption(String name) {
        options.put(name, FLAG);
    }
    protected void allowOptionWithArgument(String name) {
        options.put(name, SINGLE);
    }

    protected void allowOptionWithArguments(String name) {
        options.put(name, LIST);
    }

    protected void setMinimumArguments(int count) {
        this.count=count;
    }

    protected void allowMoreArguments() {
        this.allowMore=true;
    }

    /**
     * True once the option was given, when its marker has become SPECIFIED, a String or a List. A
     * registered option still holding FLAG, SINGLE or LIST gives false.
     */
    protected boolean hasOption(String name) {
        Object value=options.get(name);
        if (value instanceof Integer)
            return value.equals(SPECIFIED);
        else return true;
    }

    /**
     * Only a single-argument option that was given yields a value; flags and list options give
     * null.
     */
    protected String getOption(String name) {
        Object value=options.get(name);
        if (value == null || !(value instanceof String))
            value=null;
        return (String) value;
    }

    protected Iterator getOptionValues(String name) {
        Object value=options.get(name);
        if (value instanceof List) {
            return ((List) value).iterator();
        }
        return null;
    }

    protected abstract void usage();
    protected abstract void setup();
    protected abstract int run(String args[]);

    /**
     * Options must come first, because the loop stops at the first argument not starting with '-'.
     * For example, with two required arguments and more allowed, "-d spec.xml in.xml a=b" sets d,
     * leaves i at 1 and passes three arguments to run. Returns 0 after help, 1 on any parse error,
     * otherwise run's result.
     */
    protected int doMain(String[] args) {
        setup();
        int i;
        for (i=0; i<args.length && args[i].charAt(0) == '-'; i++) {
            String name=args[i].substring(1);
            if (name.equals("h") || name.equals("help") || name.equals("?")) {
                usage();
                return 0;
            }
            // Look this option up in the allowed args list.
            Object value=options.get(name);
            if (value== null) {
                System.err.println("Unknown option "+name);
                return 1;
            }
            if (value instanceof Integer) { // some kind of single thing
                if (((Integer) value).intValue()<FLAG.intValue()) {
                    // deal with getting a value
                    if (i+1>=args.length) {
                        System.err.println("The "+name+" option requires a parameter.");
                        return 1;
                    }

                    i++;
                    if (value.equals(SINGLE)) {
                        options.put(name, args[i]);
                    } else {
                        List values=new ArrayList();
                        options.put(name, values);
                        values.add(args[i]);
                    }
                }
                else {
                    // Giving a flag twice is accepted, since SPECIFIED is above FLAG and lands
                    // here again.
                    options.put(name, SPECIFIED);
                }
            } else if (value instanceof List) {
                // some kind of list
                if (i+1>=args.length) {
                    System.err.println("The "+name+" option requires a parameter.");
                    return 1;
                }
                i++;
                List values=(List) value;
                values.add(args[i]);
            } else {
                System.err.println("The "+name+" option has already been specified.");
                return 1;
            }
        }
        int rem=args.length-i;
        if (rem<count) {
            System.err.println(allowMore?"A minimum of "+count+" arguments must be specified.  See usage.":
                                         "There must be "+count+" number of arguments.  See usage.");
            return 1;
        } else if (!allowMore && rem>count) {
            System.err.println("There may be only "+count+" arguments specified.  See usage.");
            return 1;
        }
        String nargs[]=new String[rem];
        System.arraycopy(args, i, nargs, 0, rem);
        return run(nargs);
    }
}
