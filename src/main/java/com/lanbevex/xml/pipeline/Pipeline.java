package com.lanbevex.xml.pipeline;

import com.lanbevex.xml.component.Component;
import com.lanbevex.xml.component.ComponentContext;
import com.lanbevex.xml.infoset.ItemDestination;
import com.lanbevex.xml.infoset.XMLException;

import java.util.Iterator;
import java.util.List;

/**
 * The steps in document order, each sending its output to the next; the last one sends to the end.
 */
public class Pipeline {
    List steps;
    ItemDestination end;

    Pipeline(List steps) {
	this.steps = steps;
	for (int i = 1; i < steps.size(); i++) {
	    ((Component) steps.get(i - 1)).setOutput((Component) steps.get(i));
	}
    }

    /**
     * The first step, or the end itself when there are no steps.
     */
    public ItemDestination getStart() {
	return steps.isEmpty() ? end : (ItemDestination) steps.get(0);
    }

    public void setEnd(ItemDestination end) {
	this.end = end;
	if (!steps.isEmpty()) {
	    ((Component) steps.get(steps.size() - 1)).setOutput(end);
	}
    }

    public void init(ComponentContext context) throws XMLException {
	for (Iterator i = steps.iterator(); i.hasNext();) {
	    ((Component) i.next()).init(context);
	}
    }
}
