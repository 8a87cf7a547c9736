// Stand-in for the config SDK's check-update reply message (Wire, hand-written).
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * item_list is kept as passed, not copied into an immutable list as a Wire message does.
 */
class CheckUpdateConfigResponse(
    val error_code: Int? = null,
    val item_list: List<UpdateConfigItem> = emptyList(),
    val product_max_version: Int? = null,
    val error_msg: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {

    /** The Java shape of the default-argument constructor: each set mask bit takes that field's default. */
    constructor(
        error_code: Int?, item_list: List<UpdateConfigItem>?, product_max_version: Int?, error_msg: String?,
        unknownFields: ByteString?, mask: Int, marker: Any?
    ) : this(
        error_code, if (mask and 2 != 0 || item_list == null) emptyList() else item_list,
        if (mask and 4 != 0) null else product_max_version, if (mask and 8 != 0) null else error_msg,
        if (mask and 16 != 0 || unknownFields == null) ByteString.EMPTY else unknownFields
    )

    @Deprecated("No builder", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Unlike a Wire message, unknownFields are not compared here, and hashCode leaves them out
     * too.
     */
    override fun equals(other: Any?) = other is CheckUpdateConfigResponse && other.error_code == error_code &&
        other.item_list == item_list && other.product_max_version == product_max_version && other.error_msg == error_msg

    override fun hashCode() = listOf(error_code, item_list, product_max_version, error_msg).hashCode()

    override fun toString() = "CheckUpdateConfigResponse{error_code=$error_code, item_list=$item_list, " +
        "product_max_version=$product_max_version, error_msg=$error_msg}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> =
            object : ProtoAdapter<CheckUpdateConfigResponse>(FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigResponse::class.java) {
                override fun encodedSize(value: CheckUpdateConfigResponse) =
                    INT32.encodedSizeWithTag(1, value.error_code) +
                        UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item_list) +
                        INT32.encodedSizeWithTag(3, value.product_max_version) +
                        STRING.encodedSizeWithTag(4, value.error_msg) + value.unknownFields.size

                override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
                    INT32.encodeWithTag(writer, 1, value.error_code)
                    UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.item_list)
                    INT32.encodeWithTag(writer, 3, value.product_max_version)
                    STRING.encodeWithTag(writer, 4, value.error_msg)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
                    var code: Int? = null
                    val items = mutableListOf<UpdateConfigItem>()
                    var maxVersion: Int? = null
                    var message: String? = null
                    val unknown = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> code = INT32.decode(reader)
                            2 -> items.add(UpdateConfigItem.ADAPTER.decode(reader))
                            3 -> maxVersion = INT32.decode(reader)
                            4 -> message = STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return CheckUpdateConfigResponse(code, items, maxVersion, message, unknown)
                }

                // Returns the value itself, where a Wire message's redact returns a copy without
                // unknownFields and with each item redacted.
                override fun redact(value: CheckUpdateConfigResponse) = value
            }
    }
}
