/*
 * A singleton whose THIS instance looks up this package's localized strings.
 */
package com.lanbevex.xml.netbeans.cookies;

import org.netbeans.modules.xml.core.lib.AbstractUtil;

class Util
    extends AbstractUtil
{
    public static final Util THIS = new Util();

    private Util() {
    }
}
