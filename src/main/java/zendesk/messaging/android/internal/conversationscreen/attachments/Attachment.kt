package zendesk.messaging.android.internal.conversationscreen.attachments

import android.os.Parcel
import android.os.Parcelable

/**
 * Represents an Attachment.
 *
 * @property name The name of the file.
 * @property uri The Uri of the file.
 * @property mimeType The mimeType of the file.
 * @property size The size of the file.
 */
internal data class Attachment(val name: String, val uri: String, val mimeType: String, val size: Long) : Parcelable {

    /**
     * Reads must follow the write order in writeToParcel: name, uri, mimeType, size. Each !!
     * throws if a null string is read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong()
    )

    /**
     * The field order here must stay in step with the Parcel constructor above.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(uri)
        parcel.writeString(mimeType)
        parcel.writeLong(size)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Attachment> {
        override fun createFromParcel(parcel: Parcel): Attachment = Attachment(parcel)

        override fun newArray(size: Int): Array<Attachment?> = arrayOfNulls(size)
    }
}
