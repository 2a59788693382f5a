/*
 * Streams items to a Writer. In the normal mode every item goes to an XMLWriter that wraps the
 * same Writer. In text-only mode the XMLWriter is bypassed and character data goes straight to the
 * Writer. setOutputType only sets the mode flag, so the mode applies to the items sent after it.
 */
package com.lanbevex.xml.infoset.util;

import com.lanbevex.xml.infoset.Characters;
import com.lanbevex.xml.infoset.DestinationSource;
import com.lanbevex.xml.infoset.InfosetFactory;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes each item as it arrives through an events-mode XMLWriter. After setOutputType with the
 * no-namespace name text, only the characters are written.
 */
public class WriterItemDestination implements DestinationSource {

    Writer output;
    XMLWriter writer;
    boolean closeOnEnd;
    boolean textOnly = false;

    public WriterItemDestination(Writer output, String encoding) {
	this(output, encoding, false);
    }

    /**
     * With closeOnEnd, the writer is closed at the document end.
     */
    public WriterItemDestination(Writer output, String encoding, boolean closeOnEnd) {
	this.output = output;
	this.closeOnEnd = closeOnEnd;
	writer = new XMLWriter(true, output, encoding, closeOnEnd);
    }

    public void setPreferDefault(boolean flag) {
	writer.setPreferDefault(flag);
    }

    public void send(Item item) throws XMLException {
	try {
	    if (!textOnly) {
		writer.write(item);
	    } else if (item.getType() == 3) {
		// Character text is written unchanged, and every item other than characters and the
		// document end is dropped in this mode.
		output.write(((Characters) item).getText());
	    } else if (item.getType() == 7) {
		// The document end flushes the Writer and, with closeOnEnd, also closes it.
		output.flush();
		if (closeOnEnd) {
		    output.close();
		}
	    }
	} catch (IOException ex) {
	    throw new XMLException("Cannot write the output: " + ex.getMessage(), ex);
	}
    }

    public void setOutputType(Name name) {
	// The namespace must be the NO_NAMESPACE object itself, compared with ==, and the local name
	// exactly "text"; any other name turns text-only mode off again.
	textOnly = name.getNamespaceName() == Name.NO_NAMESPACE && name.getLocalName().equals("text");
    }

    public ItemConstructor createItemConstructor() {
	return InfosetFactory.getDefaultInfoset().createItemConstructor();
    }
}
