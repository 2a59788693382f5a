package com.lanbevex.xml.xslt.xt.conv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatTokensTest
{
   private static String format(String token, int value)
   {
      return FormatTokens.getHandler(token).getFormat(null, null).format(value);
   }

   @Test
   public void zeroPaddingAndDecimalFallback()
   {
      assertEquals("001", format("001", 1));
      assertEquals("042", format("001", 42));
      assertEquals("1234", format("01", 1234));
      assertEquals("7", format("1", 7));
      assertEquals("0", format("001", 0));
      assertEquals("-3", format("A", -3));
      assertEquals("12", format("x", 12));
   }

   @Test
   public void alphabeticPastZ()
   {
      assertEquals("a", format("a", 1));
      assertEquals("z", format("a", 26));
      assertEquals("aa", format("a", 27));
      assertEquals("AZ", format("A", 52));
      assertEquals("BA", format("A", 53));
      assertEquals("ZZ", format("A", 702));
      assertEquals("AAA", format("A", 703));
   }

   @Test
   public void romanNumerals()
   {
      assertEquals("iv", format("i", 4));
      assertEquals("xcix", format("i", 99));
      assertEquals("MCMXCIV", format("I", 1994));
      assertEquals("MMMCMXLVIII", format("I", 3948));
   }
}
