package com.lanbevex.xml.xslt.xt.conv;

abstract class UnambiguousFormatTokenHandler 
   implements NumberFormat, FormatTokenHandler
{
   UnambiguousFormatTokenHandler()
   {
   }
   
   /**
    * Both arguments are ignored. The handler is its own format for every language and letter
    * value.
    */
   public NumberFormat getFormat(String letterValue, String lang)
   {
      return this;
   }
}
