/*
 * Looks up the entries stored under a key string, returned as an iterator.
 */
package com.lanbevex.xml.xslt.xt;

import java.util.Iterator;

public interface KeyValues
{
   Iterator get(String value);
}
