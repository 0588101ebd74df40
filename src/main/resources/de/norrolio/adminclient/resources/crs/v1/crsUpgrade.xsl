<?xml version="1.0" encoding="UTF-8"?>
<!-- Upgrades rules of version 1.0 to 1.1: the content is copied unchanged, only the Version of
     the Rules element changes. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" encoding="UTF-8" indent="yes" doctype-system="crs.dtd"/>
    <xsl:strip-space elements="*"/>

    <xsl:template match="/Rules/@Version">
        <xsl:attribute name="Version">1.1</xsl:attribute>
    </xsl:template>

    <xsl:template match="@* | node()">
        <xsl:copy>
            <xsl:apply-templates select="@* | node()"/>
        </xsl:copy>
    </xsl:template>
</xsl:stylesheet>
