/*
 * Carries the outcome of one DRM request as six immutable values and lets it pass between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must keep the same field
 * order (ean, status, errorMessage, filePath, reqURL, category) because the parcel stores values
 * by position only. Equality and hashing cover all six fields, and isEanEmpty decides whether
 * toString prints any detail.
 */
package app.drm

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class DrmResult(
    private val ean: String = "",
    private val status: Int = 0,
    private val errorMessage: String? = "",
    private val filePath: String? = "",
    private val reqURL: String? = "",
    private val category: String? = ""
) : Parcelable {

    fun getCategory(): String? {
        return category
    }

    fun getEan(): String {
        return ean
    }

    fun getErrorMessage(): String? {
        return errorMessage
    }

    fun getFilePath(): String? {
        return filePath
    }

    fun getReqURL(): String? {
        return reqURL
    }

    fun getStatus(): Int {
        return status
    }

    fun isEanEmpty(): Boolean {
        return TextUtils.isEmpty(ean)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares every field with null-aware equality, so two results that are both null in the same
     * slots still match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is DrmResult) {
            return false
        }

        if (ean != other.ean) {
            return false
        }

        if (status != other.status) {
            return false
        }

        if (errorMessage != other.errorMessage) {
            return false
        }

        if (filePath != other.filePath) {
            return false
        }

        if (reqURL != other.reqURL) {
            return false
        }

        if (category != other.category) {
            return false
        }

        return true
    }

    /**
     * Folds the fields in the same order as equals, with multiplier 31 and 0 for a null. An Int
     * hashes to itself, so a status of 2 adds exactly 2 before the next multiply.
     */
    override fun hashCode(): Int {
        var result = ean.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        result = 31 * result + (filePath?.hashCode() ?: 0)
        result = 31 * result + (reqURL?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        // An empty ean hides every other field, so two results that differ only in status or path
        // print the same text.
        return if (isEanEmpty())
            "(empty)"
        else
            "($ean): status=$status, errorMessage='$errorMessage', filePath=$filePath" +
                    ", reqURL=$reqURL, category=$category"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(ean)
        out.writeInt(status)
        out.writeString(errorMessage)
        out.writeString(filePath)
        out.writeString(reqURL)
        out.writeString(category)
    }

    companion object CREATOR : Parcelable.Creator<DrmResult> {

        /**
         * Reads values in the exact write order. The !! asserts a non-null ean, which holds for
         * parcels produced by writeToParcel because ean is non-nullable.
         */
        override fun createFromParcel(parcel: Parcel) = DrmResult(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<DrmResult?> {
            return arrayOfNulls(size)
        }
    }
}
