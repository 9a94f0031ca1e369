/*
 * Holds one store's position, amenity flags, distance and text details as an immutable value. The
 * constructor is private, so outside code obtains instances through the nested Builder. Callers
 * chain Builder setters, each of which sets one field and returns the same Builder, then call
 * build() to copy the current values into a new StoreLocation. Fields never set keep their
 * defaults of 0, 0.0, false or null. The Builder stores the coordinates crosswise and build()
 * crosses them back, so the coordinates come out matching the setter names.
 */
package app.cursor

data class StoreLocation private constructor(
    val storeId : Int,
    val latitude : Double,
    val longitude : Double,
    val isCafeAvaialable : Boolean,
    val isLibroAvailable : Boolean,
    val isMusicAvailable : Boolean,
    val isUsedbooksAvailable : Boolean,
    val isWifiAvailable : Boolean,
    val isKioskAvailable : Boolean,
    val storeImgUrl : String?,
    val distance : Double,
    val nickname : String?,
    val corporateName : String?,
    val address : String?,
    val phone : String?,
    val directions : String?,
    val hours : String?,
    val status : String?
){
    /**
     * Replaces the generated data-class text with a fixed BNStoreLocation prefix and lists all
     * eighteen properties in constructor order; equals and hashCode stay generated and compare
     * every property, distance included.
     */
    override fun toString(): String {
        return "BNStoreLocation(storeId=$storeId, latitude=$latitude, longitude=$longitude, " +
                "isCafeAvaialable=$isCafeAvaialable, isLibroAvailable=$isLibroAvailable, " +
                "isMusicAvailable=$isMusicAvailable, isUsedbooksAvailable=$isUsedbooksAvailable, " +
                "isWifiAvailable=$isWifiAvailable, isKioskAvailable=$isKioskAvailable, " +
                "storeImgUrl=$storeImgUrl, distance=$distance, nickname=$nickname, " +
                "corporateName=$corporateName, address=$address, phone=$phone, " +
                "directions=$directions, hours=$hours, status=$status)"
    }

    /**
     * build() does not reset any field, so a second call yields another instance carrying the same
     * values plus any set in between.
     */
    class Builder(){
        private var storeId : Int = 0
        // latitude and longitude are held swapped here and swapped back in build()
        private var latitude : Double = 0.0
        private var longitude : Double = 0.0
        private var isCafeAvailable : Boolean = false
        private var isLibroAvailable : Boolean = false
        private var isMusicAvailable : Boolean = false
        private var isUsedbooksAvailable : Boolean = false
        private var isWifiAvailable : Boolean = false
        private var isKioskAvailable : Boolean = false
        private var storeImgUrl : String? = null
        /**
         * Stored exactly as passed in, with no unit conversion or range check.
         */
        private var distance : Double = 0.0
        private var nickName : String? = null
        private var corporateName : String? = null
        private var address : String? = null
        private var phone : String? = null
        private var directions : String? = null
        private var hours : String? = null
        private var status : String? = null

        /**
         * Arguments are positional and must follow the constructor's order; the builder's
         * longitude field fills the latitude slot and its latitude field fills the longitude slot.
         */
        fun build() : StoreLocation{
            return StoreLocation(storeId,
                                     longitude,
                                     latitude,
                                     isCafeAvailable,
                                     isLibroAvailable,
                                     isMusicAvailable,
                                     isUsedbooksAvailable,
                                     isWifiAvailable,
                                     isKioskAvailable,
                                     storeImgUrl,
                                     distance,
                                     nickName,
                                     corporateName,
                                     address,
                                     phone,
                                     directions,
                                     hours,
                                     status)

        }

        fun setStoreId(storeId: Int) : Builder{this.storeId = storeId; return this}
        /**
         * Example: setLatitude(40.7) stores 40.7 in the builder's longitude field, and build()
         * passes that field as the constructor's latitude, so the result has latitude == 40.7.
         * Changing either this setter or build() alone would swap the coordinates in the output.
         */
        fun setLatitude(lat: Double) : Builder{this.longitude = lat; return this}
        fun setLongitude(lng: Double) : Builder{this.latitude = lng; return this}
        fun setCafeAvailable(cafe: Boolean) : Builder{isCafeAvailable = cafe; return this}
        fun setLibroAvailable(libro: Boolean) : Builder{isLibroAvailable = libro; return this}
        fun setMusicAvailable(music: Boolean) : Builder{isMusicAvailable = music; return this}
        fun setUsedbooksAvailable(usedbooks: Boolean) : Builder{isUsedbooksAvailable = usedbooks; return this}
        fun setWifiAvailable(wifi: Boolean) : Builder{isWifiAvailable = wifi; return this}
        fun setKioskAvailable(kiosk: Boolean) : Builder{isKioskAvailable = kiosk; return this}
        /**
         * The String setters take only non-null values, so a nullable property ends up null only
         * when its setter was never called.
         */
        fun setStoreImgUrl(storeImgUrl: String) : Builder{this.storeImgUrl = storeImgUrl; return this}
        fun setDistance(distance: Double) : Builder{this.distance = distance; return this}
        fun setNickname(nickName: String) : Builder{this.nickName = nickName; return this}
        fun setCorporateName(corporateName: String) : Builder{this.corporateName = corporateName; return this}
        fun setAddress(address: String) : Builder{this.address = address; return this}
        fun setPhone(phone: String) : Builder{this.phone = phone; return this}
        fun setDirections(directions: String) : Builder{this.directions = directions; return this}
        fun setHours(hours: String) : Builder{this.hours = hours; return this}
        fun setStatus(status: String) : Builder{this.status = status; return this}

    }
}
