// Stand-in for the config SDK's check-update request item message (Wire, hand-written).
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

class CheckUpdateConfigItem(
    val config_code: String? = null,
    val version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigItem, Nothing>(ADAPTER, unknownFields) {

    /** The Java shape of the default-argument constructor: mask bit 2 leaves unknownFields empty. */
    constructor(config_code: String?, version: Int?, unknownFields: ByteString?, mask: Int, marker: Any?) :
        this(config_code, version, if (mask and 4 != 0 || unknownFields == null) ByteString.EMPTY else unknownFields)

    @Deprecated("No builder", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Unlike equals in a Wire message class, unknownFields are not compared, so items that differ
     * only there are equal.
     */
    override fun equals(other: Any?) = other is CheckUpdateConfigItem && other.config_code == config_code &&
        other.version == version

    override fun hashCode() = (config_code?.hashCode() ?: 0) * 31 + (version ?: 0)

    /**
     * Null fields are printed as null here, while a Wire message's toString leaves them out.
     */
    override fun toString() = "CheckUpdateConfigItem{config_code=$config_code, version=$version}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> =
            object : ProtoAdapter<CheckUpdateConfigItem>(FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigItem::class.java) {
                override fun encodedSize(value: CheckUpdateConfigItem) =
                    STRING.encodedSizeWithTag(1, value.config_code) + INT32.encodedSizeWithTag(2, value.version) +
                        value.unknownFields.size

                override fun encode(writer: ProtoWriter, value: CheckUpdateConfigItem) {
                    STRING.encodeWithTag(writer, 1, value.config_code)
                    INT32.encodeWithTag(writer, 2, value.version)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): CheckUpdateConfigItem {
                    var code: String? = null
                    var version: Int? = null
                    val unknown = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> code = STRING.decode(reader)
                            2 -> version = INT32.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return CheckUpdateConfigItem(code, version, unknown)
                }

                // Returns the value itself, where a Wire message's redact returns a copy without
                // unknownFields.
                override fun redact(value: CheckUpdateConfigItem) = value
            }
    }
}
