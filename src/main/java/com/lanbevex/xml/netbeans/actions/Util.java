/*
 * A singleton whose THIS instance looks up localized strings for this package.
 */
package com.lanbevex.xml.netbeans.actions;

import org.netbeans.modules.xml.core.lib.AbstractUtil;

class Util
    extends AbstractUtil
{
    public static final Util THIS = new Util();

    private Util() {
    }
}
