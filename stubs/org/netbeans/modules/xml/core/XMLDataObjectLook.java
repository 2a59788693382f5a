// Stand-in for the IDE XML module's interface of data objects that behave as XML documents.
package org.netbeans.modules.xml.core;

public interface XMLDataObjectLook {
}
