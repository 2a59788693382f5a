package com.lanbevex.xml.xslt.xt.conv;

/**
 * Turns one int into text in some numbering style.
 */
public interface NumberFormat
{
   String format(int value);
}
