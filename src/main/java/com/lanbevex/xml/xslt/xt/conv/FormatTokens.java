package com.lanbevex.xml.xslt.xt.conv;

/**
 * The xsl:number format tokens 1, 01 (zero padding to the token's width), a, A, i and I. Any other
 * token, and any value below 1, is formatted in plain decimal.
 */
public class FormatTokens extends UnambiguousFormatTokenHandler
{
   private static final int[] ROMAN_VALUES =
      { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
   private static final String[] ROMAN_DIGITS =
      { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };

   private final char kind;
   private final int width;

   private FormatTokens(char kind, int width)
   {
      this.kind = kind;
      this.width = width;
   }

   /**
    * Returns the handler for one format token, such as "001" or "A".
    */
   public static FormatTokenHandler getHandler(String token)
   {
      if (token.equals("a") || token.equals("A") || token.equals("i") || token.equals("I")) {
         return new FormatTokens(token.charAt(0), 1);
      }
      return new FormatTokens('1', token.matches("0*1") ? token.length() : 1);
   }

   public String format(int value)
   {
      StringBuffer buf = new StringBuffer();
      if (value <= 0 || kind == '1') {
         buf.append(value);
         while (value > 0 && buf.length() < width) {
            buf.insert(0, '0');
         }
      }
      else if (kind == 'a' || kind == 'A') {
         // Bijective base 26: z is followed by aa, az by ba, zz by aaa.
         for (; value > 0; value = (value - 1) / 26) {
            buf.insert(0, (char) (kind + (value - 1) % 26));
         }
      }
      else {
         for (int i = 0; i < ROMAN_VALUES.length; i++) {
            for (; value >= ROMAN_VALUES[i]; value -= ROMAN_VALUES[i]) {
               buf.append(ROMAN_DIGITS[i]);
            }
         }
         return kind == 'i' ? buf.toString().toLowerCase() : buf.toString();
      }
      return buf.toString();
   }
}
