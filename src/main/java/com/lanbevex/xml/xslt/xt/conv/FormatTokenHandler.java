package com.lanbevex.xml.xslt.xt.conv;

/**
 * Picks the formatter for one format token from its letter value and language.
 */
public interface FormatTokenHandler
{
   /**
    * return the NumberFormat used to format numbers within `letterValue' and 
    * `lang'.
    */
   NumberFormat getFormat(String letterValue, String lang);
}
