// Stand-in for the config SDK's device-condition message sent with a check-update request (Wire, hand-written).
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

class SystemCondition(
    val package_name: String? = null,
    val dimen1: Int? = null,
    val dimen2: String? = null,
    val dimen3: String? = null,
    val dimen4: String? = null,
    val dimen5: String? = null,
    val dimen6: Int? = null,
    val dimen7: String? = null,
    val dimen9: String? = null,
    val dimen10: Int? = null,
    val flags: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<SystemCondition, Nothing>(ADAPTER, unknownFields) {

    /** The Java shape of the default-argument constructor: mask bit 11 leaves unknownFields empty. */
    constructor(
        package_name: String?, dimen1: Int?, dimen2: String?, dimen3: String?, dimen4: String?, dimen5: String?,
        dimen6: Int?, dimen7: String?, dimen9: String?, dimen10: Int?, flags: Int?,
        unknownFields: ByteString?, mask: Int, marker: Any?
    ) : this(
        package_name, dimen1, dimen2, dimen3, dimen4, dimen5, dimen6, dimen7, dimen9, dimen10, flags,
        if (mask and 2048 != 0 || unknownFields == null) ByteString.EMPTY else unknownFields
    )

    @Deprecated("No builder", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    private fun strings() = listOf(package_name, dimen2, dimen3, dimen4, dimen5, dimen7, dimen9)

    private fun ints() = listOf(dimen1, dimen6, dimen10, flags)

    /**
     * Unlike a Wire message, equals and hashCode here ignore unknownFields.
     */
    override fun equals(other: Any?) = other is SystemCondition && other.strings() == strings() && other.ints() == ints()

    override fun hashCode() = strings().hashCode() * 31 + ints().hashCode()

    /**
     * Null fields are printed as null here, while a Wire message's toString leaves them out.
     */
    override fun toString() = "SystemCondition{package_name=$package_name, dimen1=$dimen1, dimen2=$dimen2, " +
        "dimen3=$dimen3, dimen4=$dimen4, dimen5=$dimen5, dimen6=$dimen6, dimen7=$dimen7, dimen9=$dimen9, " +
        "dimen10=$dimen10, flags=$flags}"

    companion object {
        // Tags: strings 1..7 in strings() order, ints 8..11 in ints() order.
        @JvmField
        val ADAPTER: ProtoAdapter<SystemCondition> =
            object : ProtoAdapter<SystemCondition>(FieldEncoding.LENGTH_DELIMITED, SystemCondition::class.java) {
                override fun encodedSize(value: SystemCondition): Int {
                    var size = value.unknownFields.size
                    value.strings().forEachIndexed { i, s -> size += STRING.encodedSizeWithTag(i + 1, s) }
                    value.ints().forEachIndexed { i, n -> size += INT32.encodedSizeWithTag(i + 8, n) }
                    return size
                }

                override fun encode(writer: ProtoWriter, value: SystemCondition) {
                    value.strings().forEachIndexed { i, s -> STRING.encodeWithTag(writer, i + 1, s) }
                    value.ints().forEachIndexed { i, n -> INT32.encodeWithTag(writer, i + 8, n) }
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): SystemCondition {
                    val s = arrayOfNulls<String>(7)
                    val n = arrayOfNulls<Int>(4)
                    val unknown = reader.forEachTag { tag ->
                        when (tag) {
                            in 1..7 -> s[tag - 1] = STRING.decode(reader)
                            in 8..11 -> n[tag - 8] = INT32.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return SystemCondition(s[0], n[0], s[1], s[2], s[3], s[4], n[1], s[5], s[6], n[2], n[3], unknown)
                }

                // Returns the value itself, where a Wire message's redact returns a copy without
                // unknownFields.
                override fun redact(value: SystemCondition) = value
            }
    }
}
