/*
 * Turns a product's numeric status code into a readable label of the form "code - description",
 * taken from a fixed table. One overload works on a model already in hand. The other first looks
 * the model up by context and EAN, hands it to the first overload, then calls activate on the
 * model it found. A null input yields the plain fallback "NA", and the model overload also answers
 * "NA" when anything inside it throws an exception.
 */
package com.lorvoro.usage

import android.content.Context
import com.bn.nook.model.product.ProductModel
import com.bn.nook.model.product.ProductUtils
import java.util.Locale

object MediaDrmIdDescription {
    /**
     * Fallback text: returned alone for a null input or a caught exception, and placed after the
     * number when a code has no table entry.
     */
    private const val NA = "NA"
    /**
     * Lookup table keyed by status code, with keys from 101 to 199. A code outside it gets null
     * from the map, which from() replaces with NA. Labels are returned exactly as written here, so
     * editing an entry changes every label produced for that code.
     */
    private val sDescriptions: Map<Int, String> =
        mapOf(
             101 to "PDB with eReader DRM"
            ,102 to "PDB with No DRM"
            ,103 to "ePub with eReader DRM"
            ,104 to "ePub with No DRM"
            ,105 to "ePub with ACS4 DRM"
            ,106 to "PDF with eReader DRM"
            ,107 to "PDF with No DRM"
            ,108 to "PDF with ACS4 DRM"
            ,109 to "ePub magazine issue / Gray Scale (gs) with No DRM"
            ,110 to "ePub magazine issue / Low Resolution Color (lrc)  with No DRM"
            ,111 to "ePub magazine issue / High Resolution Color (hrc) with No DRM"
            ,112 to "ePub magazine issue / High Resolution Color Wide (hrcw) with No DRM"
            ,113 to "ePub magazine issue / Digital Reproduction (drp) with No DRM"
            ,114 to "ePub magazine issue / Digital Reproduction Wide (drpw) with No DRM"
            ,115 to "ePub magazine issue / Gray Scale (gs) with eReader DRM"
            ,116 to "ePub magazine issue / Low Resolution Color (lrc)  with eReader DRM"
            ,117 to "ePub magazine issue / High Resolution Color (hrc) with eReader DRM"
            ,118 to "ePub magazine issue / High Resolution Color Wide (hrcw) with eReader DRM"
            ,119 to "ePub magazine issue / Digital Reproduction (drp) with eReader DRM"
            ,120 to "ePub magazine issue / Digital Reproduction Wide (drpw) with eReader DRM"
            ,121 to "ePib - Tier 1 with eReader DRM"
            ,122 to "ePib - Tier 2 with eReader DRM"
            ,123 to "ePib - Tier 3 with eReader DRM"
            ,124 to "Enhanced ePub with eReader DRM"
            ,125 to "Enhanced ePub Premium with eReader DRM"
            ,126 to ".issue / ECM Adobe with No DRM"
            ,127 to ".issue / ECM Telsator with No DRM"
            ,128 to ".issue / ECM Balthaser with No DRM"
            ,129 to "PDB - Google Public Domain with No DRM"
            ,130 to "ePub - Internet Archive Public Domain with No DRM"
            ,131 to "ePub - Google Public Domain with No DRM"
            ,132 to "ePub newspaper issue / Gray Scale (gs) with No DRM"
            ,133 to "ePub newspaper issue / Low Resolution Color (lrc)  with No DRM"
            ,134 to "ePub newspaper issue / High Resolution Color (hrc) with No DRM"
            ,135 to "ePub newspaper issue / High Resolution Color Wide (hrcw) with No DRM"
            ,136 to "ePub newspaper issue / Digital Reproduction (drp) with No DRM"
            ,137 to "ePub newspaper issue / Digital Reproduction Wide (drpw) with No DRM"
            ,138 to "ePub newspaper issue / Gray Scale (gs) with eReader DRM"
            ,139 to "ePub newspaper issue / Low Resolution Color (lrc)  with eReader DRM"
            ,140 to "ePub newspaper issue / High Resolution Color (hrc) with eReader DRM"
            ,141 to "ePub newspaper issue / High Resolution Color Wide (hrcw) with eReader DRM"
            ,142 to "ePub newspaper issue / Digital Reproduction (drp) with eReader DRM"
            ,143 to "ePub newspaper issue / Digital Reproduction Wide (drpw) with eReader DRM"
            ,144 to "ePub newspaper issue / hff with DRM"
            ,145 to "ePub newspaper issue /hff with no DRM"
            ,146 to "ePub magazine issue / hff with DRM"
            ,147 to "ePub magazine issue / hff with no DRM"
            ,148 to "ePib - Tier 2 with NO DRM (Samples)"
            ,149 to "NOOKextra apk"
            ,150 to "ePibf - Tier 3 with eRader DRM"
            ,151 to "Telsator Magazine issue with No DRM"
            ,152 to "Adobe Magazine issue with No DRM"
            ,153 to "Enhanced ePub Premium with No DRM (Samples)"
            ,154 to "ePib - Tier 1 with NO DRM (Samples)"
            ,155 to "ePib - Tier 3 with NO DRM (Samples)"
            ,156 to "ePibf - Tier 3 with NO DRM (Samples)"
            ,157 to "ePub, Pottermore, DRM"
            ,158 to "DRP eBook with DRM"
            ,159 to "DRP eBook no DRM"
            ,160 to "ePub JSON - Web Reader"
            ,161 to "ePub JSON- Web Reader IA"
            ,162 to "Comic Book Archive DRM"
            ,163 to "Comic Book Archive No DRM"
            ,164 to "Non-sellable Downloads"
            ,165 to "Retail Catalog DRP no DRM"
            ,166 to "ePub 3 with eReader DRM"
            ,167 to "ePub 3 with No DRM"
            ,168 to "Enhanced ePub 3 with eReader DRM"
            ,169 to "Enhanced ePub no DRM"
            ,170 to "Kid Tier 1 to 3 ePub3 with eReader DRM"
            ,171 to "Kid Tier 1 to 3 ePub3 no DRM"
            ,172 to "Downloadable Video - SD"
            ,173 to "Downloadable Video - HD"
            ,174 to "Retail Catalog DRP HD no DRM"
            ,175 to "ePub magazine issue / Digital Reproduction (drpHD) with No DRM"
            ,176 to "ePub magazine issue / Digital Reproduction (drphd) with eReader DRM"
            ,177 to "ePub newspaper issue / Digital Reproduction (drphd) with No DRM"
            ,178 to "Telsator Magazine issue with No DRM HD"
            ,179 to "Adobe Magazine issue with No DRM HD"
            ,180 to "Telsator Magazine issue with No DRM HD 7"
            ,181 to "Telsator Magazine issue with No DRM HD 9"
            ,182 to "Adobe Magazine issue with No DRM HD 7"
            ,183 to "Adobe Magazine issue with No DRM HD 9"
            ,184 to "ePub with eReader DRM - smaller file size"
            ,185 to "ePub with No DRM - smaller file size"
            ,186 to "ePub - Glose"
            ,187 to "ePub3FXL - Tier 1 with eReader DRM"
            ,188 to "ePub3FXL - Tier 2 with eReader DRM"
            ,189 to "ePub3FXL - Tier 3 with eReader DRM"
            ,190 to "ePub3FXL - Tier 1 with eReader No DRM"
            ,191 to "ePub3FXL - Tier 2 with eReader No DRM"
            ,192 to "ePub3FXL - Tier 3 with eReader No DRM"
            ,193 to "Findaway"
            ,194 to "Black and white e-comic DRM"
            ,195 to "Black and white e-comic no DRM"
            ,196 to "ePub3 with NCX with eReader DRM"
            ,197 to "ePub3 with NCX with No DRM"
            ,198 to "ePub3 without NCX with eReader DRM"
            ,199 to "ePub3 without NCX with No DRM"
        )

    @JvmStatic
    fun from(p: ProductModel?): String {
        // A null model gets the bare NA with no number, so it can be told apart from an unknown
        // code, which still shows its number.
        return if (null == p) NA
        else try {
            val c: Int = p.statusCode
            val d: String? = sDescriptions[c]
            // Locale.US keeps the digits in ASCII whatever the device locale is, so the label is
            // formatted the same way everywhere.
            String.format(Locale.US, "%03d - %s", c, d ?: NA)
        }
        catch (e: Exception){
            // Any Exception from reading the code or formatting it is caught here and reported as
            // NA, so such failures never reach the caller.
            NA
        }
    }

    /**
     * Overload for callers holding only an EAN: a null context or a null EAN returns NA before any
     * lookup. Unlike the model overload it has no try block, so an exception from the lookup or
     * from activate reaches the caller.
     */
    @JvmStatic
    fun from(context: Context?, ean: String?): String {
        return if (null == context) NA
        else if (null == ean) NA
        else {
            // The lookup may return null, in which case from(d) answers NA.
            val d: ProductModel? = ProductUtils.getProductByEan(context, ean)
            val s: String = from(d)
            // activate runs only after the label is built and only when a model was found; the
            // safe call skips it for a null result.
            d?.activate()
            s
        }
    }
}
