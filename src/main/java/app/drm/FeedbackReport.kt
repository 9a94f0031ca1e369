/*
 * Gathers MD5 digests of a file, its license and its DRM key, their injection counterparts, and a
 * file version, and renders them as localized feedback text. toString builds one line per digest
 * from string resources. Each missing digest prints as "NA", except the key line, which
 * resolveKeyMessage fills. As a Parcelable, hashes travels as a serialized Vector, the strings
 * follow in declaration order, and the optional version sits behind a presence flag, so
 * writeToParcel and createFromParcel must change together.
 */
package app.drm

import android.os.Parcel
import android.os.Parcelable
import app.resources5.StringResources
import com.bn.nook.app.NookApplication
import java.util.Vector

/**
 * The digest fields are public mutable vars. Changing one after the report is placed in a
 * hash-based collection changes its hashCode, and the entry can then no longer be found.
 */
class FeedbackReport(
    private val hashes: Vector<String>,
    @JvmField var fileMD5: String?,
    @JvmField var licenseFileMD5: String?,
    @JvmField var keyMD5: String?,
    @JvmField var injectionFileMD5: String?,
    @JvmField var injectionLicenseMD5: String?,
    @JvmField var injectionDrmKeyMD5: String?,
    @JvmField var fileVersion: Int?
) : Parcelable {


    /**
     * Chooses the key line in priority order. A non-empty key digest wins. Otherwise, if a license
     * digest exists, the message is formatted with the count of hashes, so three entries put 3
     * into the template. Failing both, it returns the message that no license file was available
     * to generate a key.
     */
    private fun resolveKeyMessage(): String? {
        return if (!keyMD5.isNullOrEmpty()) {
            keyMD5
        } else {
            if (!licenseFileMD5.isNullOrEmpty()) {
                String.format(NookApplication.getContext().getString(StringResources.feedback_no_key_found), hashes.size)
            } else {
                NookApplication.getContext()
                    .getString(StringResources.feedback_no_license_file_to_generate_drm_key)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is FeedbackReport) {
            return false
        }

        // Vector equality compares elements in order, so the same hashes in a different order make
        // two reports unequal.
        if (hashes != other.hashes) {
            return false
        }

        if (fileMD5 != other.fileMD5) {
            return false
        }

        if (licenseFileMD5 != other.licenseFileMD5) {
            return false
        }

        if (keyMD5 != other.keyMD5) {
            return false
        }

        if (injectionFileMD5 != other.injectionFileMD5) {
            return false
        }

        if (injectionLicenseMD5 != other.injectionLicenseMD5) {
            return false
        }

        if (injectionDrmKeyMD5 != other.injectionDrmKeyMD5) {
            return false
        }

        if (fileVersion != other.fileVersion) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = hashes.hashCode()
        result = 31 * result + (fileMD5?.hashCode() ?: 0)
        result = 31 * result + (licenseFileMD5?.hashCode() ?: 0)
        result = 31 * result + (keyMD5?.hashCode() ?: 0)
        result = 31 * result + (injectionFileMD5?.hashCode() ?: 0)
        result = 31 * result + (injectionLicenseMD5?.hashCode() ?: 0)
        result = 31 * result + (injectionDrmKeyMD5?.hashCode() ?: 0)
        result = 31 * result + (fileVersion?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        // Every line comes from string resources through the application context, so the text
        // follows the current locale.
        var context = NookApplication.getContext()

        var strBuilder = StringBuilder()
        // Lines appear as file, injection file, license, injection license, key, injection key,
        // which is not the field order. Only the last line lacks a trailing newline.
        strBuilder.append(context.getString(StringResources.feedback_category_problems_data_filemd5,if(fileMD5.isNullOrEmpty()) "NA" else fileMD5)).append("\n")
        strBuilder.append(context.getString(StringResources.feedback_category_problems_data_jnjection_filemd5,if(injectionFileMD5.isNullOrEmpty()) "NA" else injectionFileMD5)).append("\n")
        strBuilder.append(context.getString(StringResources.feedback_category_problems_data_licensemd5,if(licenseFileMD5.isNullOrEmpty()) "NA" else licenseFileMD5)).append("\n")
        strBuilder.append(context.getString(StringResources.feedback_category_problems_data_jnjection_licensemd5,if(injectionLicenseMD5.isNullOrEmpty()) "NA" else injectionLicenseMD5)).append("\n")
        // The key line never prints "NA". An empty key digest is replaced by the explanatory text
        // from resolveKeyMessage.
        strBuilder.append(context.getString(StringResources.feedback_category_problems_data_keymd5,resolveKeyMessage())).append("\n")
        strBuilder.append(context.getString(StringResources.feedback_category_problems_data_jnjection_keymd5,if(injectionDrmKeyMD5.isNullOrEmpty()) "NA" else injectionDrmKeyMD5))
        return strBuilder.toString()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // hashes goes through Java serialization, which Vector supports. createFromParcel casts it
        // back without a type check on the elements.
        out.writeSerializable(hashes)
        out.writeString(fileMD5)
        out.writeString(licenseFileMD5)
        out.writeString(keyMD5)
        out.writeString(injectionFileMD5)
        out.writeString(injectionLicenseMD5)
        out.writeString(injectionDrmKeyMD5)
        // A presence flag precedes the version; a null version writes only the flag 0
        val version = fileVersion
        if (version == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(version)
        }
    }

    companion object CREATOR : Parcelable.Creator<FeedbackReport> {

        /**
         * The version argument reads the presence flag first and reads a value only when the flag
         * is non-zero, mirroring writeToParcel. A stored flag of 0 yields null with no second
         * read.
         */
        override fun createFromParcel(parcel: Parcel) = FeedbackReport(
            parcel.readSerializable() as Vector<String>,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt()
        )

        override fun newArray(size: Int): Array<FeedbackReport?> {
            return arrayOfNulls(size)
        }
    }
}
