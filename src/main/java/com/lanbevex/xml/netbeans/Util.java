/*
 * Singleton that gives this package AbstractUtil helpers, such as localized strings through
 * getString.
 */
package com.lanbevex.xml.netbeans;

import org.netbeans.modules.xml.core.lib.AbstractUtil;

class Util extends AbstractUtil {

    public static final Util THIS = new Util();

    private Util() {
        // prevent public instantiation
    }
}
