// Stand-in for the IDE XML module's synchronizer of an XML document's representations.
package org.netbeans.modules.xml.core.sync;

public class Synchronizator {
}
