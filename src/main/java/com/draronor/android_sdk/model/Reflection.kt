/*
 * Holds one reflection as read from JSON by Gson, where @SerializedName maps snake_case keys onto
 * properties, and lets it pass between Android components as a Parcelable. writeToParcel writes
 * the fields in a fixed order, nesting ThumbnailS3 and User through their own writeToParcel, and
 * each Creator reads them back in that same order. A change to one side of a write and read pair
 * must be mirrored on the other, or later reads pick up the wrong data.
 */
package com.draronor.android_sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

class Reflection(
        val id: Int,
        val name: String,
        @SerializedName("created_at")
        val createdAt: Date,
        @SerializedName("thumbnail_s3uri")
        val thumbnailS3: ThumbnailS3?,
        @SerializedName("prep_state")
        val prepState: PrepState,
        val user: User
) : Parcelable {

    enum class PrepState {
        @SerializedName("ready")
        READY,
        @SerializedName("preparing")
        PREPARING,
        @SerializedName("waiting")
        WAITING,
        @SerializedName("error")
        ERROR,
        @SerializedName("uploading")
        UPLOADING,
        @SerializedName("transcoding")
        TRANSCODING,
        @SerializedName("undecryptable")
        UNDECRYPTABLE,
        @SerializedName("unsupported")
        UNSUPPORTED,
    }

    data class ThumbnailS3(
        val url: String,
    ) : Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
        }

        class Creator : Parcelable.Creator<ThumbnailS3> {
            override fun createFromParcel(parcel: Parcel): ThumbnailS3 {
                // The url was written as a non-null string, so the non-null assertion holds for
                // parcels written by writeToParcel above.
                return ThumbnailS3(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ThumbnailS3?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ThumbnailS3> = Creator()
        }
    }

    data class User(
        @SerializedName("first_name")
        val firstName: String,

        @SerializedName("last_name")
        val lastName: String,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(firstName)
            parcel.writeString(lastName)
        }

        class Creator : Parcelable.Creator<User> {
            override fun createFromParcel(parcel: Parcel): User {
                // Reads first name then last name, the order writeToParcel wrote them in.
                return User(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<User> = Creator()
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        // The Date goes through Java serialization here and is cast back to Date on the read side.
        parcel.writeSerializable(createdAt)
        // A 0 or 1 flag marks whether a thumbnail follows; for a null thumbnail only the 0 is
        // written, so the reader goes straight on to the state string.
        if (thumbnailS3 == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            thumbnailS3.writeToParcel(parcel, flags)
        }
        // Restored with PrepState.valueOf, so a name that matches no constant would throw
        // IllegalArgumentException on read.
        parcel.writeString(prepState.name)
        user.writeToParcel(parcel, flags)
    }

    class Creator : Parcelable.Creator<Reflection> {
        override fun createFromParcel(parcel: Parcel): Reflection =
                Reflection(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readSerializable() as Date,
                        if (parcel.readInt() == 0) null else ThumbnailS3.CREATOR.createFromParcel(
                                parcel
                        ),
                        PrepState.valueOf(parcel.readString()!!),
                        User.CREATOR.createFromParcel(parcel)
                )

        override fun newArray(size: Int): Array<Reflection?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Reflection> = Creator()
    }
}
