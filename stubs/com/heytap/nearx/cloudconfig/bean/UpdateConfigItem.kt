// Stand-in for the config SDK's check-update reply item message (Wire, hand-written); url and sign name the file to fetch and its signature.
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * A Wire message and its adapter for tags 1 to 6; unlike a Wire-generated message, it has no copy
 * function.
 */
class UpdateConfigItem(
    val config_code: String? = null,
    val type: Int? = null,
    val version: Int? = null,
    val download_under_wifi: Int? = null,
    val url: String? = null,
    val sign: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateConfigItem, Nothing>(ADAPTER, unknownFields) {

    @Deprecated("No builder", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    private fun fields() = listOf(config_code, type, version, download_under_wifi, url, sign)

    /**
     * Equality and the hash leave out unknownFields, which Wire-generated code compares.
     */
    override fun equals(other: Any?) = other is UpdateConfigItem && other.fields() == fields()

    override fun hashCode() = fields().hashCode()

    override fun toString() = "UpdateConfigItem{config_code=$config_code, type=$type, version=$version, " +
        "download_under_wifi=$download_under_wifi, url=$url, sign=$sign}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<UpdateConfigItem> =
            object : ProtoAdapter<UpdateConfigItem>(FieldEncoding.LENGTH_DELIMITED, UpdateConfigItem::class.java) {
                override fun encodedSize(value: UpdateConfigItem) =
                    STRING.encodedSizeWithTag(1, value.config_code) + INT32.encodedSizeWithTag(2, value.type) +
                        INT32.encodedSizeWithTag(3, value.version) + INT32.encodedSizeWithTag(4, value.download_under_wifi) +
                        STRING.encodedSizeWithTag(5, value.url) + STRING.encodedSizeWithTag(6, value.sign) +
                        value.unknownFields.size

                override fun encode(writer: ProtoWriter, value: UpdateConfigItem) {
                    STRING.encodeWithTag(writer, 1, value.config_code)
                    INT32.encodeWithTag(writer, 2, value.type)
                    INT32.encodeWithTag(writer, 3, value.version)
                    INT32.encodeWithTag(writer, 4, value.download_under_wifi)
                    STRING.encodeWithTag(writer, 5, value.url)
                    STRING.encodeWithTag(writer, 6, value.sign)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): UpdateConfigItem {
                    var code: String? = null
                    val n = arrayOfNulls<Int>(3)
                    var url: String? = null
                    var sign: String? = null
                    val unknown = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> code = STRING.decode(reader)
                            in 2..4 -> n[tag - 2] = INT32.decode(reader)
                            5 -> url = STRING.decode(reader)
                            6 -> sign = STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return UpdateConfigItem(code, n[0], n[1], n[2], url, sign, unknown)
                }

                // Returned as is, while a Wire-generated redact clears the unknown fields.
                override fun redact(value: UpdateConfigItem) = value
            }
    }
}
