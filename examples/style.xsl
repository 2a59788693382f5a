<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:param name="greeting" select="'Hello'"/>
  <xsl:template match="/names">
    <greetings>
      <xsl:for-each select="name">
        <greeting><xsl:value-of select="concat($greeting, ', ', ., '!')"/></greeting>
      </xsl:for-each>
    </greetings>
  </xsl:template>
</xsl:stylesheet>
